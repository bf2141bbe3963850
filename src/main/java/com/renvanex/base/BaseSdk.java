/*
 * Static entry point that forwards analytics, lifecycle, plugin and device-info calls to the
 * SdkCore singleton. Each public method except init first calls init(context) with null ids if
 * nothing is initialized yet. It then forwards only if the first launch succeeded; otherwise it
 * logs an error and does nothing. The first init reads the new flags and launches, and every later
 * init goes to SdkCore.init instead. So a lazy init started by another call makes a later explicit
 * init with real ids skip launch.
 */
package com.renvanex.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class BaseSdk {

	/**
	 * Set after the first init and never cleared; it chooses between launch and SdkCore.init.
	 */
	private static boolean initialized;
	/**
	 * Result of the only launch attempt; when false, every forwarding method logs and returns for
	 * the rest of the process.
	 */
	private static boolean launched;

	/**
	 * 初始化Sdk
	 * 
	 * @param context
	 */
	public static void init(Context context, String sdkId, String game,
			String authKey) {
		if (initialized) {
			SdkCore.init(context, sdkId, game, authKey);
		} else {
			// Runs before launch so info objects built afterwards copy the new flags.
			GameEvent.BaseInfo.init(context);
			launched = SdkCore.launch(context, sdkId, game, authKey);
			initialized = true;
		}
	}

	public static void init(Context context) {
		init(context, null, null, null);
	}

	/**
	 * 加载插件
	 * 
	 * @param context
	 * @param pluginName
	 * @param callback
	 */
	public static void loadPlugin(Context context, String pluginName,
			OnLoadPluginListener callback) {
		if (!initialized)
			init(context);
		if (launched)
			SdkCore.getInstance().loadPlugin(context, pluginName, callback);
		else
			Log.e("BaseSdk", "launch base sdk fail");
	}

	/**
	 * 记录自定义事件
	 * 
	 * @param context
	 * @param eventId
	 * @param eventLabel
	 * @param params
	 */
	public static void onEvent(Context context, String eventId,
			String eventLabel, Map<String, Object> params) {
		if (!initialized)
			init(context);
		if (launched)
			SdkCore.getInstance().recordEvent(context, eventId, eventLabel,
					params);
		else
			Log.e("BaseSdk", "launch base sdk fail");
	}

	public static void onEvent(Context context, String eventId,
			String eventLabel) {
		onEvent(context, eventId, eventLabel, null);
	}

	/**
	 * 记录自定义事件
	 * 
	 * @param context
	 * @param eventId
	 */
	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null, null);
	}

	/**
	 * 当 Activity 被切换到后台进程时调用此函数
	 * 
	 * @param activity
	 */
	public static void onPause(Activity activity) {
		if (!initialized)
			init(activity);
		if (launched)
			SdkCore.getInstance().onPause(activity);
		else
			Log.e("BaseSdk", "launch base sdk fail");
	}

	/**
	 * 当 Activity 重新回到前台时调用此函数
	 * 
	 * @param activity
	 */
	public static void onResume(Activity activity) {
		if (!initialized)
			init(activity);
		if (launched)
			SdkCore.getInstance().onResume(activity);
		else
			Log.e("BaseSdk", "launch base sdk fail");
	}

	/**
	 * 获取设备与应用信息
	 * 
	 * @param context
	 * @return
	 */
	public static Information getInformation(Context context) {
		Information info = null;
		if (!initialized)
			init(context);
		if (launched)
			info = SdkCore.getInstance().getInformation(context);
		else
			Log.e("BaseSdk", "launch base sdk fail");
		// Stays null when launch failed.
		return info;
	}

	public static void getDeviceId(Context context,
			ObtainDeviceidCallback callback) {
		if (!initialized)
			init(context);
		if (launched)
			SdkCore.getInstance().obtainDeviceId(context, callback);
		else
			Log.e("BaseSdk", "launch base sdk fail");
	}
}
