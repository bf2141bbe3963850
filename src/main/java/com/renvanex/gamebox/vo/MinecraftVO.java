/*
 * One game server entry: name, ip and port, plus a selection mark and an index set through
 * setters.
 */
package com.renvanex.gamebox.vo;

public class MinecraftVO {
	private String name;
	private String ip;
	private int port;
	private int flag;
	private boolean select;
	private int index;

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getFlag() {
		return flag;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 游戏服务器列表 external_servers.txt 的一行: index:name:ip:port
	 */
	@Override
	public String toString() {
		// Example: index 3, name A and port 80 give 3:A:<ip>:80.
		return index + ":" + name + ":" + ip + ":" + port;
	}
}
