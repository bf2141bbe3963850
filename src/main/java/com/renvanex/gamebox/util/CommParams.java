/*
 * Process-wide values: a device id and a channel, both null until assigned elsewhere, plus the
 * column list used to query downloads in map_info.
 */
package com.renvanex.gamebox.util;

public class CommParams {

	/** 手机唯一标示 **/
	public static String UUID;

	/** 渠道号 **/
	public static String UMENG_CHANNEL;

	/** map_info 中下载地图的列 **/
	public static final String[] MAP_PROJECTION_DOWNLOAD = { "mid", "name", "file_size", "icon", "link", "time",
			"status", "down_size" };
}
