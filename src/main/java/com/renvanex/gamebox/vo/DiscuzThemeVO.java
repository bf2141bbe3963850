/*
 * Serializable forum section holding cid, name and icon, read through getters only.
 */
package com.renvanex.gamebox.vo;

import java.io.Serializable;

public class DiscuzThemeVO implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * JSONUtil.parseJSONObject can fill these fields by matching the keys cid, name and icon.
	 */
	private String cid;
	private String name;
	private String icon;

	public String getCid() {
		return cid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
