/*
 * Game download and version details; JSONUtil can fill it from the keys down_url, version_code and
 * version_name.
 */
package com.renvanex.gamebox.vo;

public class GameVO {
	/**
	 * Utils.openApp views this URL when the game is not installed.
	 */
	private String down_url;
	private int version_code;
	private String version_name;

	public String getDown_url() {
		return down_url;
	}

	public int getVersion_code() {
		return version_code;
	}

	public String getVersion_name() {
		return version_name;
	}
}
