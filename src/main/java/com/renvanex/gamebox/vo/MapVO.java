/*
 * Serializable downloadable map record. Equality and hashing use only id, so list and set lookups
 * find a map whatever its download state.
 */
package com.renvanex.gamebox.vo;

import java.io.Serializable;

public class MapVO implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The key field for equals, hashCode and Utils.getPosition.
	 */
	private int id;
	private String name;
	private long size;
	private String icon;
	private String link;
	private long ctime;
	/**
	 * There is no setter; JSONUtil can fill it through the key down_count_str.
	 */
	private String down_count_str;
	private int status;
	private long download_size;
	private String message;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public String getDown_count_str() {
		return down_count_str;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getDownload_size() {
		return download_size;
	}

	public void setDownload_size(long download_size) {
		this.download_size = download_size;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 同一个地图id即为同一个地图
	 */
	@Override
	public boolean equals(Object o) {
		// Two records with the same id but a different status or download_size are equal.
		return o instanceof MapVO && ((MapVO) o).id == id;
	}

	@Override
	public int hashCode() {
		// The id itself is the hash, which stays consistent with equals.
		return id;
	}

}
