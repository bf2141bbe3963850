/*
 * Pairs a string flag with an int resource id; both fields are public and also reachable through
 * plain getters and setters.
 */
package com.renvanex.gamebox.vo;

public class HeadVO {
	public String flag;
	public int resourid;

	public HeadVO() {
	}

	public HeadVO(String flag, int resourid) {
		this.flag = flag;
		this.resourid = resourid;

	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getResourid() {
		return resourid;
	}

	public void setResourid(int resourid) {
		this.resourid = resourid;
	}

}
