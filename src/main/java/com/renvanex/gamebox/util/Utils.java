/*
 * Static helpers for device identity, network and process checks, request strings, formatting, and
 * launching or installing apps. Two of them persist flags through PreferenceUtil: getUUID keeps
 * device_uuid and addShortcut keeps shortcut. Repeated calls therefore reuse the saved id and skip
 * the shortcut broadcast.
 */
package com.renvanex.gamebox.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.vo.GameVO;
import com.renvanex.gamebox.vo.MapVO;

import java.io.File;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Utils {

	public static boolean isNetWorkAvaiable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 渠道号: the manifest's UMENG_CHANNEL meta-data, "" when absent.
	 */
	public static String getChannelId() {
		try {
			MyApplication app = MyApplication.getInstance();
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA);
			Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
			// Uses toString because the meta-data value need not be a String; a numeric channel,
			// for example, still works.
			return channel == null ? "" : channel.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static UUID getUUID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Compared with one fixed value that is treated as unusable; any other id always maps to
		// the same name-based UUID.
		if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
			return UUID.nameUUIDFromBytes(androidId.getBytes());
		}
		// 没有可用的ANDROID_ID时, 随机生成一次并保存
		PreferenceUtil pref = PreferenceUtil.getInstance(context);
		String saved = pref.getString("device_uuid", null);
		if (saved == null) {
			// Generated only when nothing is saved yet, then reused by later calls.
			saved = UUID.randomUUID().toString();
			pref.setPrefrence("device_uuid", saved);
		}
		return UUID.fromString(saved);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String MD5Encode(String origin, String charsetName) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null or empty charset uses the platform default; an unknown charset ends in null.
			byte[] bytes = TextUtils.isEmpty(charsetName) ? origin.getBytes() : origin.getBytes(charsetName);
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(bytes)) {
				// Each digest byte becomes two lowercase hex digits, so the result has 32
				// characters; the mask turns byte -1 into 255, printed as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * appservice query: method=<method>&p1=<first>&p2=<second>..., each value URL-encoded.
	 */
	public static String requestUrl(String method, String... para) {
		StringBuilder sb = new StringBuilder("method=").append(encode(method));
		for (int i = 0; para != null && i < para.length; i++) {
			// Example: requestUrl("login", "a b", null) gives method=login&p1=a+b&p2= .
			sb.append("&p").append(i + 1).append('=').append(encode(para[i]));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			// A null value becomes an empty value rather than the text null.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 桌面快捷方式, 只添加一次
	 */
	public static void addShortcut(Context context) {
		PreferenceUtil pref = PreferenceUtil.getInstance(context);
		if (pref.getBoolean("shortcut", false)) {
			return;
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// Asks the launcher not to add a second icon with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.logo));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		context.sendBroadcast(shortcut);
		// Set only after the broadcast, so later calls return at once.
		pref.setPrefrence("shortcut", true);
	}

	/**
	 * 右侧补 '\0' 到 strLength 位
	 */
	public static String addZeroForNum(String str, int strLength) {
		// Longer strings come back unchanged; ("ab", 4) gives "ab" followed by two NUL characters.
		StringBuilder sb = new StringBuilder(str == null ? "" : str);
		while (sb.length() < strLength) {
			sb.append('\0');
		}
		return sb.toString();
	}

	public static boolean isMobileNO(String mobile) {
		// Eleven digits: the first is 1 and the second is 3 to 9.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 昵称2-12个字
	 */
	public static boolean verifyNickname(String nickname) {
		// The length counts the UTF-16 characters of the trimmed text.
		return nickname != null && nickname.trim().length() >= 2 && nickname.trim().length() <= 12;
	}

	public static boolean isNumberAndLetter(String str) {
		return str != null && str.matches("[A-Za-z0-9]+");
	}

	/**
	 * 头像标识 "001".."036" 对应 R.drawable.h_001..h_036
	 */
	public static int getResource(Context context, String flag) {
		int id = context.getResources().getIdentifier("h_" + flag, "drawable", context.getPackageName());
		// getIdentifier gives 0 for an unknown flag, which falls back to default_head.
		return id == 0 ? R.drawable.default_head : id;
	}

	public static boolean isChangeMethod() {
		// True only below API 11.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * 启动游戏; 未安装时打开游戏的下载地址
	 */
	public static void openApp(Context context, String packageName, GameVO game, String userId) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// If the app is not installed, this falls back to viewing the game's download URL when one
		// is given.
		if (intent == null && game != null && !TextUtils.isEmpty(game.getDown_url())) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(game.getDown_url()));
		}
		if (intent == null) {
			Toast.makeText(context, R.string.hint_noinstall_tip, Toast.LENGTH_SHORT).show();
			return;
		}
		// NEW_TASK is needed because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static PackageInfo getPackageInfoByPackageName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// null means the package is not installed.
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks at most 100 running services, comparing the class name exactly.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for (int i = 0; list != null && i < list.size(); i++) {
			// A process matches only when its name equals the package name exactly, so a package's
			// extra named processes do not count.
			if (list.get(i).processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	public static void killApp(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(packageName);
	}

	/**
	 * 服务器时间(秒)转为日期
	 */
	public static String dateFormat(long seconds) {
		// Seconds become milliseconds; formatting uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
	}

	public static String formatFileTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	public static String formatFileSize(long bytes) {
		// The pattern #.00 always shows two decimals: 1536 gives 1.50K and 1073741824 gives 1.00G.
		DecimalFormat df = new DecimalFormat("#.00");
		if (bytes < 1024) {
			// Under 1024 bytes the plain count is shown: 512 gives 512B.
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return df.format(bytes / 1024d) + "K";
		} else if (bytes < 1024 * 1024 * 1024) {
			return df.format(bytes / 1048576d) + "M";
		}
		return df.format(bytes / 1073741824d) + "G";
	}

	public static long getFileSizes(File file) throws Exception {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		// Sums file lengths recursively; a folder that cannot be listed adds 0.
		for (int i = 0; files != null && i < files.length; i++) {
			size += getFileSizes(files[i]);
		}
		return size;
	}

	/**
	 * 按id找位置, 没有时为-1
	 */
	public static int getPosition(List<MapVO> list, MapVO map) {
		for (int i = 0; list != null && i < list.size(); i++) {
			// Matches by id only, the same rule MapVO.equals uses.
			if (list.get(i).getId() == map.getId()) {
				return i;
			}
		}
		return -1;
	}

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the package installer on a file: URI for the APK.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
