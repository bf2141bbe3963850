/*
 * Runs each account call as a GET on a new thread, reads the JSON reply and posts the outcome to
 * the main thread. A reply that cannot be read fails with code -1. A resultCode other than 0, or
 * no resultCode, fails with that code and the URL-decoded message. Otherwise the listener gets
 * success. Login and SMS registration store the returned session as the current token, and the
 * per-call Context arguments are not used.
 */
package com.renvanex.woa;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Stand-in for the sign-in SDK: each call is a GET to the account server under
 * http://account-api.example:8822/woa/ (check_account, send_sms, register_sms, login,
 * change_password), answered with JSON {resultCode, resultMsg (URL-encoded), ...}. Callbacks come
 * on the main thread; a reply that cannot be read fails with "parse response json error".
 */
public class WoaSdk {

	private static final String ROOT = "http://account-api.example:8822/woa/";
	private static final String PARSE_ERROR = "parse response json error";

	private static Context mContext;
	private static TokenInfo mTokenInfo;
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public static TokenInfo getTokenInfo() {
		return mTokenInfo;
	}

	public static void checkAccountExist(Context context, String phone, final OnCheckAccountExistListener listener) {
		call("check_account?phone=" + encode(phone), new Reply() {
			public void ok(JSONObject json) {
				listener.onSuccess(json.optBoolean("exist"), message(json));
			}

			public void fail(int code, String msg) {
				listener.onFailure(code, msg);
			}
		});
	}

	public static void getSmsCaptcha(Context context, String phone, String key, final OnGetSmsCaptchaListener listener) {
		call("send_sms?phone=" + encode(phone) + "&key=" + encode(key), new Reply() {
			public void ok(JSONObject json) {
				listener.onSuccess(json.optString("uuid"));
			}

			public void fail(int code, String msg) {
				listener.onFailure(code, msg);
			}
		});
	}

	public static void registerBySmsCaptcha(Context context, String uuid, String captcha,
			final OnRegisterBySmsListener listener) {
		call("register_sms?uuid=" + encode(uuid) + "&captcha=" + encode(captcha), new Reply() {
			public void ok(JSONObject json) {
				mTokenInfo = new TokenInfo(json.optString("sessionId"));
				listener.onSuccess(json.optString("sessionId"));
			}

			public void fail(int code, String msg) {
				listener.onFailure(code, msg);
			}
		});
	}

	public static void login(Context context, String phone, String password, final OnLoginListener listener) {
		call("login?phone=" + encode(phone) + "&password=" + encode(password), new Reply() {
			public void ok(JSONObject json) {
				mTokenInfo = new TokenInfo(json.optString("sessionId"));
				listener.onSuccess(json.optString("sessionId"), json.optString("sndaId"), "");
			}

			public void fail(int code, String msg) {
				listener.onFailure(code, msg);
			}
		});
	}

	public static void changePassword(Context context, String sessionId, String newPassword,
			final OnChangePasswordListener listener) {
		call("change_password?session_id=" + encode(sessionId) + "&password=" + encode(newPassword), new Reply() {
			public void ok(JSONObject json) {
				listener.onSuccess();
			}

			public void fail(int code, String msg) {
				listener.onFailure(code, msg);
			}
		});
	}

	private interface Reply {
		void ok(JSONObject json);

		void fail(int code, String msg);
	}

	private static void call(final String path, final Reply reply) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(ROOT + path).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
					in.close();
					json = new JSONObject(out.toString("UTF-8"));
				} catch (Exception e) {
				}
				final JSONObject result = json;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							reply.fail(-1, PARSE_ERROR);
						} else if (result.optInt("resultCode", -1) != 0) {
							reply.fail(result.optInt("resultCode", -1), message(result));
						} else {
							reply.ok(result);
						}
					}
				});
			}
		}).start();
	}

	private static String message(JSONObject json) {
		try {
			return URLDecoder.decode(json.optString("resultMsg"), "UTF-8");
		} catch (Exception e) {
			return PARSE_ERROR;
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
