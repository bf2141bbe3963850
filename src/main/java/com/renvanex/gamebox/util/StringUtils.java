/*
 * String checks plus display formats for file sizes and durations.
 */
package com.renvanex.gamebox.util;

import java.text.DecimalFormat;

public class StringUtils {

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 密码为6-16位字母或数字
	 */
	public static boolean isPwdRight(String pwd) {
		// matches requires the whole string to fit, so 5 or 17 characters fail.
		return pwd != null && pwd.matches("[A-Za-z0-9]{6,16}");
	}

	/**
	 * 文件大小显示, 如 1.5M
	 */
	public static String getSizeStr(long bytes) {
		DecimalFormat df = new DecimalFormat("0.0");
		if (bytes < 1024 * 1024) {
			// Sizes below 1 MiB are shown in K: 1536 gives 1.5K.
			return df.format(bytes / 1024f) + "K";
		}
		return df.format(bytes / 1024f / 1024f) + "M";
	}

	/**
	 * 秒数转为 时:分:秒, 如 3661 为 01:01:01
	 */
	public static String LongToTime(long seconds) {
		// Hours do not wrap: 90000 gives 25:00:00.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}
}
