/*
 * Holds one server name and its areas, each an id and a name; with getters only, GoldTest gets
 * instances by parsing JSON through JSONUtil.
 */
package com.renvanex.gamebox.vo;

import java.util.List;

/**
 * 挂机金币的服务器和它的分区
 */
public class ServicesVO {
	private String servername;
	private List<Area> areas;

	public String getServername() {
		return servername;
	}

	public List<Area> getAreas() {
		return areas;
	}

	public static class Area {
		private String areaid;
		private String areaname;

		public String getAreaid() {
			return areaid;
		}

		public String getAreaname() {
			return areaname;
		}
	}
}
