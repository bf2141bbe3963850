/*
 * Each on* method only picks an action name and fills the data object. onEvent wraps that data
 * with the action, time and version. It then queues a task that first replays the rows in
 * log_cache through ConnectHelper and then sends the new event.
 */
package com.renvanex.gamebox.stats;

import android.content.Context;

import com.renvanex.gamebox.dao.LogCacheDao;
import com.renvanex.gamebox.http.ConnectHelper;
import com.renvanex.gamebox.stats.bean.LogItemInfo;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计: each event is posted to the recorder as v=<json>, e=0 (plain text) off the UI thread. An
 * event whose post fails is kept in log_cache and sent again, oldest first, before the next event.
 */
public class MobileStats {

	/** v 为明文json **/
	private static final int ENCRYPT_NONE = 0;

	/**
	 * There is one worker thread, so events go out in call order and no two tasks work on
	 * log_cache at once.
	 */
	private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public static void onStart(Context context, boolean isFirstStart) {
		onEvent(context, isFirstStart ? "first_start" : "start", new JSONObject());
	}

	public static void onUserReg(Context context, String userId) {
		onEvent(context, "user_reg", put(new JSONObject(), "userId", userId));
	}

	public static void onUserLogin(Context context, String userId) {
		onEvent(context, "user_login", put(new JSONObject(), "userId", userId));
	}

	public static void onGetGold(Context context, String userId) {
		onEvent(context, "get_gold", put(new JSONObject(), "userId", userId));
	}

	public static void onPageStart(Context context, String pageName, String extra) {
		onEvent(context, "page_start", put(put(new JSONObject(), "page", pageName), "extra", extra));
	}

	/**
	 * Queues one event; data is the event's own fields.
	 */
	public static void onEvent(Context context, final String action, JSONObject data) {
		// Uses the application context, since the queued task outlives the call.
		final Context appContext = context.getApplicationContext();
		JSONObject log = new JSONObject();
		put(log, "action", action);
		// The time is taken on the caller's thread, so a cached and resent event keeps the moment
		// it happened.
		put(log, "time", String.valueOf(System.currentTimeMillis()));
		put(log, "version", Utils.getVersionName(appContext));
		put(log, "data", data);
		final String payload = log.toString();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				LogCacheDao dao = new LogCacheDao(appContext);
				for (LogItemInfo info : dao.queryAll()) {
					// The first failed resend stops the loop: the new event is cached as well, and
					// the remaining rows wait for the next onEvent.
					if (!send(appContext, info.getData(), info.getFlag())) {
						dao.insert(action, payload, ENCRYPT_NONE, "");
						return;
					}
					dao.deleteById(info.getId());
				}
				if (!send(appContext, payload, ENCRYPT_NONE)) {
					dao.insert(action, payload, ENCRYPT_NONE, "");
				}
			}
		});
	}

	private static boolean send(Context context, String payload, int encryptType) {
		String result = ConnectHelper.getInstance().httpPostLogRequest(context, payload, encryptType);
		LogManager.d("stats " + result + ": " + payload);
		// Only the exact reply "success" counts; null or any other text keeps the event for a
		// retry.
		return "success".equals(result);
	}

	/**
	 * Swallows JSONException so that calls can chain; if the put fails, the key is simply missing.
	 */
	private static JSONObject put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
		return json;
	}
}
