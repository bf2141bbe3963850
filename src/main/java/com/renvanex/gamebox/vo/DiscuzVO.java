/*
 * Serializable forum post entry holding an id, title, creation time and type, read through getters
 * only.
 */
package com.renvanex.gamebox.vo;

import java.io.Serializable;

public class DiscuzVO implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * There are no setters; JSONUtil.parseJSONObject fills the fields whose names match JSON keys.
	 */
	private String gid;
	private String title;
	private long ctime;
	private int type;

	public String getGid() {
		return gid;
	}

	public String getTitle() {
		return title;
	}

	public long getCtime() {
		return ctime;
	}

	public int getType() {
		return type;
	}
}
