package com.renvanex.gamebox.util;

import android.util.Log;

import com.renvanex.gamebox.BuildConfig;

/**
 * Log wrapper: quiet in release builds, and a null message is logged as "null".
 */
public class LogManager {

	private static final String TAG = "gamebox";

	public static void d(String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into "null".
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void printStackTrace(Exception e) {
		if (BuildConfig.DEBUG) {
			// Only in debug builds; the trace goes to standard error.
			e.printStackTrace();
		}
	}
}
