/*
 * Holds four user strings (user_id, bf_account, avatar_index, user_nick) behind plain getters and
 * setters; nothing is parsed or checked, and the constructor leaves all four null.
 */
package com.renvanex.gamebox.vo;

public class UserVO {
	private String user_id;
	private String bf_account;
	private String avatar_index;
	private String user_nick;

	
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getBf_account() {
		return bf_account;
	}

	public void setBf_account(String bf_account) {
		this.bf_account = bf_account;
	}

	public String getAvatar_index() {
		return avatar_index;
	}

	public void setAvatar_index(String avatar_index) {
		this.avatar_index = avatar_index;
	}

	public String getUser_nick() {
		return user_nick;
	}

	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}

	public UserVO() {
		super();
	}
}
