/*
 * One row of log_cache: its id, action, JSON payload, encryption flag and a remark.
 */
package com.renvanex.gamebox.stats.bean;

/**
 * 一条未发送的统计日志 (log_cache 中的一行)
 */
public class LogItemInfo {
	/**
	 * MobileStats deletes the row by this id, and only after its resend succeeds.
	 */
	private int id;
	private String action;
	private String data;
	/**
	 * Passed back as the encryption type when the row is resent; MobileStats always stores 0.
	 */
	private int flag;
	private String remark;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
