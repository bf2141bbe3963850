package com.renvanex.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.renvanex.gamebox.stats.MobileStats;
import com.renvanex.gamebox.util.Utils;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * The base SDK behind BaseSdk: events go out through the app's statistics path (MobileStats),
 * device values are read from the device, plugins are APKs under the app's "plugins" folder.
 */
public class SdkCore {

	private static SdkCore mInstance;

	private String mSdkId;
	private String mGame;
	private String mAuthKey;

	public static boolean launch(Context context, String sdkId, String game, String authKey) {
		mInstance = new SdkCore();
		init(context, sdkId, game, authKey);
		return true;
	}

	public static void init(Context context, String sdkId, String game, String authKey) {
		mInstance.mSdkId = sdkId;
		mInstance.mGame = game;
		mInstance.mAuthKey = authKey;
	}

	public static SdkCore getInstance() {
		return mInstance;
	}

	/**
	 * Loads <pluginName>.apk from the plugins folder; its application class is the entry class.
	 */
	public void loadPlugin(Context context, String pluginName, OnLoadPluginListener callback) {
		PluginInfo plugin = new PluginInfo();
		plugin.pluginName = pluginName;
		plugin.apkPath = new File(context.getDir("plugins", Context.MODE_PRIVATE), pluginName + ".apk").getPath();
		PackageInfo info = new File(plugin.apkPath).exists()
				? context.getPackageManager().getPackageArchiveInfo(plugin.apkPath, 0) : null;
		if (info == null || info.applicationInfo == null || info.applicationInfo.className == null) {
			callback.onFailure(OnLoadPluginListener.ERROR_CODE_NO_PLUGIN, "no plugin " + pluginName);
			return;
		}
		plugin.className = info.applicationInfo.className;
		plugin.dexOutputDir = context.getDir("dex", Context.MODE_PRIVATE).getPath();
		plugin.classLoader = new DexClassLoader(plugin.apkPath, plugin.dexOutputDir, null, context.getClassLoader());
		try {
			callback.onSuccess(plugin.classLoader.loadClass(plugin.className), info.versionCode);
		} catch (ClassNotFoundException e) {
			callback.onFailure(OnLoadPluginListener.ERROR_CODE_NO_PLUGIN, e.toString());
		}
	}

	public void recordEvent(Context context, String eventId, String eventLabel, Map<String, Object> params) {
		JSONObject data = new JSONObject(params == null ? new java.util.HashMap<String, Object>() : params);
		try {
			data.put("eventId", eventId);
			data.put("eventLabel", eventLabel);
			data.put("sdkId", mSdkId);
			data.put("game", mGame);
		} catch (Exception e) {
		}
		MobileStats.onEvent(context, "sdk_event", data);
	}

	public void onPause(Activity activity) {
		recordEvent(activity, "pause", activity.getClass().getSimpleName(), null);
	}

	public void onResume(Activity activity) {
		recordEvent(activity, "resume", activity.getClass().getSimpleName(), null);
	}

	@SuppressWarnings("deprecation")
	public Information getInformation(Context context) {
		Information info = new Information();
		info.putData("deviceId", Utils.getUUID(context).toString());
		info.putData("deviceOS", "Android");
		info.putData("deviceOsVer", Build.VERSION.RELEASE);
		info.putData("deviceType", Build.MODEL);
		info.putData("deviceVersionCode", String.valueOf(Build.VERSION.SDK_INT));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
		info.putData("deviceNetwork", network == null ? null : network.getTypeName());
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		info.putData("deviceCarrier", tm == null ? null : tm.getNetworkOperatorName());
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		info.putData("devicePixel", dm.widthPixels + "x" + dm.heightPixels);
		info.putData("deviceMobile", Build.MANUFACTURER);
		info.putData("appVersionName", Utils.getVersionName(context));
		try {
			info.putData("appVersionCode", String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode));
		} catch (Exception e) {
		}
		return info;
	}

	public void obtainDeviceId(Context context, ObtainDeviceidCallback callback) {
		callback.onReceived(Utils.getUUID(context).toString());
	}
}
