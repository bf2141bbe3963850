/*
 * Wraps account and game-platform calls and reports every outcome through one callback,
 * OnRenvanexRequestFinishedListener.result. Account checks, SMS captcha, registration, login and
 * password changes go through WoaSdk and translate its success or failure listeners into that
 * callback. The other calls use Volley and are handed to MyApplication's addToRequestQueue.
 * getUserId issues a GET against the account root, and checkGameUpdate posts form fields. The
 * remaining requests are myStringRequest POSTs to appApiUrl, each given an action name and a JSON
 * object through setData before being queued. Each listener call is guarded, so a null listener
 * just means the result is dropped.
 */
package com.renvanex.gamebox.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.woa.OnChangePasswordListener;
import com.renvanex.woa.OnCheckAccountExistListener;
import com.renvanex.woa.OnGetSmsCaptchaListener;
import com.renvanex.woa.OnLoginListener;
import com.renvanex.woa.OnRegisterBySmsListener;
import com.renvanex.woa.WoaSdk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录的类
 */
public class RenvanexAccountUtils {

	/**
	 * Public, static and mutable, so any caller can read or replace it.
	 */
	public static String mSessionId = null;
	/**
	 * 获取的当前账号在享玩的id
	 */
	public static String accountId = null;

	/**
	 * 登录之后的一些事件回调
	 */
	public interface OnRenvanexRequestFinishedListener {
		/**
		 * success tells the caller whether the call worked. data's meaning depends on the method:
		 * a session id, user id or raw response on success, and on failure a message or null.
		 */
		public void result(boolean success, String data);
	}


	/**
	 * 需要知道这个手机号是否存在
	 * 
	 * @param context
	 * @param userName
	 * @param onRenvanexRequestFinishedListener
	 */
	public static void checkAccountExist(final Context context,
			final String userName,
			final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener) {
		// The SDK result is inverted here because registration needs an unused number. exist ==
		// true is reported as a failure carrying the localized "phone exists" tip, and exist ==
		// false is reported as success with the SDK's message.
		WoaSdk.checkAccountExist(context, userName,
				new OnCheckAccountExistListener() {

					@Override
					public void onSuccess(boolean exist, String msg) {
						String str = "arg0:=" + exist + "\t arg1:=" + msg;
						LogManager.e(str);
						if (onRenvanexRequestFinishedListener != null) {
							if(exist){
								onRenvanexRequestFinishedListener.result(false,context.getString(R.string.register_phone_exists_tip));
							}else{
								onRenvanexRequestFinishedListener.result(true, msg);
							}
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						String str = "arg0:=" + code + "\t arg1:=" + msg;
						LogManager.e(str);
						if (onRenvanexRequestFinishedListener != null) {
							onRenvanexRequestFinishedListener.result(false, msg);
						}
					}
				});
	}

	/**
	 * 发送验证码
	 * 
	 * @param userName
	 *            用户名
	 * @param key
	 * @param onRenvanexRequestFinishedListener
	 */
	public static void sendSmsCode(final Context context, final String userName,
			final String key,
			final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener) {
		// A null key is replaced by an empty string, so the SDK never receives null for it.
		WoaSdk.getSmsCaptcha(context, userName, key == null ? "" : key,
				new OnGetSmsCaptchaListener() {

					@Override
					public void onSuccess(String result) {
						LogManager.e(result);
						if (onRenvanexRequestFinishedListener != null) {
							onRenvanexRequestFinishedListener.result(true, result);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						String str = "arg0:=" + code + "\t arg1:=" + msg;
						LogManager.e(str);
						if (onRenvanexRequestFinishedListener != null) {
							onRenvanexRequestFinishedListener.result(false, msg);
						}
					}
				});
	}

	/**
	 * 注册享玩账号
	 * 
	 * @param uuid
	 * @param codeStr
	 *            短信验证码
	 * @param onRenvanexRequestFinishedListener
	 */
	public static void registerBfAccount(final Context context, final String uuid,final String codeStr,
			final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener) {
		// uuid and codeStr pass straight to the SDK. On success the SDK's result string goes to
		// the caller unchanged.
		WoaSdk.registerBySmsCaptcha(context, uuid, codeStr,
				new OnRegisterBySmsListener() {

					@Override
					public void onSuccess(String result) {
						LogManager.e(result);
						if (onRenvanexRequestFinishedListener != null) {
							onRenvanexRequestFinishedListener.result(true,result);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						String str = "arg0:=" + code + "\t arg1:=" + msg;
						LogManager.e(str);
						if (onRenvanexRequestFinishedListener != null) {
							onRenvanexRequestFinishedListener.result(false,msg);
						}
					}
				});
	}


	/**
	 * 修改享玩账号的密码
	 * 
	 * @param token
	 *            登陆之后的凭据
	 * @param pwd
	 *            新密码
	 * @param onRenvanexRequestFinishedListener
	 */
	public static void changePwd(Context context,String token, String pwd,
			final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener) {
		// On success data is null, since the SDK listener returns nothing. A failure's code is
		// only logged, and the caller receives just msg.
		WoaSdk.changePassword(context, token, pwd, new OnChangePasswordListener() {

			@Override
			public void onSuccess() {
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(true,null);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				String str = "arg0:=" + code + "\t arg1:=" + msg;
				LogManager.e(str);
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(false,msg);
				}
			}
		});
	}

	/**
	 * 通过token来请求userid
	 * 
	 * @param token
	 * @param onRenvanexRequestFinishedListener
	 */
	public static void getUserId(String token,final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener) {
		try {
			// renvanexRoot is declared further down, but as a static final compile-time constant
			// it is already set here. The token is URL-encoded first, so "a b" becomes "a+b". A
			// null token makes encode throw a NullPointerException, which is not caught here.
			String url = renvanexRoot + "woa_validate?session_id="
					+ URLEncoder.encode(token, "UTF-8");
			// Passing null as the body makes Volley's JsonObjectRequest issue a GET. The listeners
			// run on Volley's delivery thread, normally the main thread.
			JsonObjectRequest req = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogManager.d("response:" + response);
							// optInt yields 0 when resultCode is missing, so such a response
							// counts as success. optString then gives "" when sndaId is absent.
							int code = response.optInt("resultCode");
							if (onRenvanexRequestFinishedListener != null) {
								if (code == 0) {
									onRenvanexRequestFinishedListener.result(true, response.optString("sndaId"));
								} else {
									// The server message is URL-decoded before it reaches the
									// caller, so "bad%20token" is delivered as "bad token".
									onRenvanexRequestFinishedListener.result(false, URLDecoder.decode(response.optString("resultMsg")));
								}
							}
							
							LogManager.e(response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (onRenvanexRequestFinishedListener != null) {
								// Network or HTTP errors carry no message, so the caller sees
								// (false, null).
								onRenvanexRequestFinishedListener.result(false,null);
							}
						}
					});


			MyApplication.getInstance().addToRequestQueue(req);
		} catch (UnsupportedEncodingException e) {
			// The encoding failure is reported to the caller the same way as a network error, as
			// (false, null).
			VolleyLog.v("UnsupportedEncodingException");
			e.printStackTrace();
			if (onRenvanexRequestFinishedListener != null) {
				onRenvanexRequestFinishedListener.result(false, null);
			}
		}
	}

	public static void checkGameUpdate(final HashMap<String, String> map,final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener){
		// The POST body comes from getParams below. The response is always passed on as success
		// without looking at its contents.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,"http://update-api.example/check",
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogManager.e("检查游戏:",response);
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(true, response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(false, null);
					// When a listener is present, the error is logged twice, here and on the next
					// logging line.
					LogManager.e("检查游戏"+"  null:"+error);
				}
				LogManager.e("检查游戏"+"onErrorResponse:"+error);
			}
		}){

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley form-encodes the returned map as the POST body. A null or empty map means
				// no body is sent.
				return map;
			}
		};

		MyApplication.getInstance().addToRequestQueue(stringRequest);
	}



	/**
	 * Used only by getUserId, which appends the woa_validate path and query.
	 */
	private static final String renvanexRoot = "http://account-api.example:8822/woa/";

	/**
	 * Every myStringRequest in this class posts to this URL, and the action name given to setData
	 * selects the operation.
	 */
	private static final String appApiUrl = "http://platform-api.example/appApi";

	/**
	 * 获取配置
	 * @param onRenvanexRequestFinishedListener
	 */
	public static void getConfig(final Context context, final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener){
		// The raw response string is returned as success without parsing. Any Volley error becomes
		// (false, null).
		myStringRequest stringRequest = new myStringRequest(context,Request.Method.POST,appApiUrl,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(true, response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(false, null);
				}
			}
		});
		// The fixed payload here is {"config":"gameZone"}. A constant key and value cannot make
		// put fail in practice.
		JSONObject obj = new JSONObject();
		try {
			obj.put("config","gameZone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Action "getConfig" is paired with the JSON object before the request is queued. setData
		// is called before addToRequestQueue.
		stringRequest.setData("getConfig",obj);
		MyApplication.getInstance().addToRequestQueue(stringRequest);

	}

	/**
	 * 获取金币历史
	 * @param context
	 * @param userid
	 * @param onRenvanexRequestFinishedListener
	 */
	public static void getGoldHistory(final Context context,
			String userid, final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener){

		// Like getConfig, success hands back the unparsed response for the caller to interpret.
		myStringRequest stringRequest = new myStringRequest(context,Request.Method.POST,appApiUrl,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(true, response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(false, null);
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			// userId is put as a string, unlike registerHf, which tries to send it as a number.
			obj.put("userId",userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		stringRequest.setData("getGoldHistory",obj);
		MyApplication.getInstance().addToRequestQueue(stringRequest);
	}

	/**
	 * 注册用户
	 * @param userid
	 * @param userAccount
	 * @param nickname
	 * @param avatarId
	 * @param onRenvanexRequestFinishedListener
	 */
	public static void registerHf(final Context context,String userid,String userAccount,String nickname,String avatarId,
			final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener){

		myStringRequest stringRequest = new myStringRequest(context,Request.Method.POST,appApiUrl,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (onRenvanexRequestFinishedListener != null) {
					try{
						JSONObject jsonObject = new JSONObject(response);
						// errorCode is read as a string and compared with "0". A missing key makes
						// getString throw, which the catch turns into (false, null).
						String code = jsonObject.getString("errorCode");
						if(code.equals("0")){
							onRenvanexRequestFinishedListener.result(true, response);
						}else if(code.equals("user_1006")){
							// "user_1006" is mapped to a local message rather than passing on the
							// server's errorMsg.
							onRenvanexRequestFinishedListener.result(false, context.getString(R.string.register_error_phone_exists_tip));
						}else {
							onRenvanexRequestFinishedListener.result(false, jsonObject.getString("errorMsg"));
						}
					}catch(Exception e){
						e.printStackTrace();
						onRenvanexRequestFinishedListener.result(false, null);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(false, null);
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			// userId is sent as a number when it parses, otherwise as the raw string
			try{
				// For example, "12345" is sent as the number 12345. "u12" fails to parse, so the
				// catch below puts the original string instead.
				long intUserid = Long.parseLong(userid);
				obj.put("userId",intUserid);
			}catch(Exception e){
				obj.put("userId",userid);
			}

			obj.put("userAccount",userAccount);
			obj.put("nickName",nickname);
			obj.put("avatarId",avatarId);
			LogManager.e("register:"+obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Action "regUser" carries userId, userAccount, nickName and avatarId.
		stringRequest.setData("regUser",obj);
		MyApplication.getInstance().addToRequestQueue(stringRequest);
	}

	/**
	 * 享玩账号的登陆
	 * 
	 * @param phone
	 *            登陆的手机号
	 * @param pwd
	 *            密码
	 * @param onRenvanexRequestFinishedListener
	 */
	public static void loginBf(final Context context, final String phone, final String pwd,
			final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener) {
		// Only sessionId is handed to the caller. sndaId and ext from the SDK are not passed on.
		WoaSdk.login(context, phone, pwd, new OnLoginListener() {

			@Override
			public void onSuccess(String sessionId, String sndaId, String ext) {
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(true,sessionId);
				}
			}


			@Override
			public void onFailure(int code, String msg) {
				if (onRenvanexRequestFinishedListener != null) {
					// A failure message equal to the localized server-side password text is
					// swapped for the app's own password-error text. Any other message, or null,
					// passes through unchanged.
					if(msg!=null&&msg.equals(context.getString(R.string.login_pwd_server_error_str))){
						msg = context.getString(R.string.login_pwd_error_str);
					}
					onRenvanexRequestFinishedListener.result(false,msg);
				}
			}
		});
	}

	public static void modifyUserPwd(Context context,String sessionid,String pwd,final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener){
		// Makes the same SDK call as changePwd, with the same results, except that a failure is
		// not logged.
		WoaSdk.changePassword(context, sessionid, pwd, new OnChangePasswordListener() {

			@Override
			public void onSuccess() {
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(true,null);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(false,msg);
				}
			}
		});
	}

	/**
	 * 获取个人信息
	 * @param context
	 * @param userId
	 * @param onRenvanexRequestFinishedListener
	 */
	public static void getUserInfo(final Context context,String userId,
			final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener){
		// Action "getUser" with {"userId": userId}. Success returns the raw response string.
		myStringRequest stringRequest = new myStringRequest(context,Request.Method.POST,appApiUrl,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(true, response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(false, null);
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId",userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// setData must come before addToRequestQueue so the request carries its action and payload
		// when queued.
		stringRequest.setData("getUser",obj);
		MyApplication.getInstance().addToRequestQueue(stringRequest);
	}

	/**
	 * 1.修改昵称，头像信息
	 * @param context
	 * @param userId
	 * @param avatarId
	 * @param nickName
	 */
	public static void modifyUser(final Context context,String userId,String avatarId,String nickName,final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener){
		myStringRequest stringRequest = new myStringRequest(context,Request.Method.POST,appApiUrl,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogManager.e("修改的结果:"+response);
				if (onRenvanexRequestFinishedListener != null) {
					try{
						JSONObject jsonObject = new JSONObject(response);
						// Only errorCode 0 is success. A missing errorCode or unparsable JSON
						// throws, and the catch reports (false, null).
						if(jsonObject.getInt("errorCode")==0){
							onRenvanexRequestFinishedListener.result(true, response);
						}else{
							// keep only the part after the first ':' of the server message
							String error = jsonObject.getString("errorMsg");
							if(error!=null){
								// Only the piece after the first ':' is kept. "E1:name taken"
								// gives "name taken", and "a:b:c" gives "b". "abc:" keeps the
								// whole text, since split drops the trailing empty piece.
								String[] str = error.split(":");
								if(str!=null&&str.length>=2){
									error = str[1];
								}
							}
							onRenvanexRequestFinishedListener.result(false, error);
						}
					}catch(Exception e){
						e.printStackTrace();
						onRenvanexRequestFinishedListener.result(false, null);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(false, null);
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId",userId);
			// The nickname is URL-encoded inside the JSON, so "a b" is sent as "a+b". A null
			// nickName makes encode throw a NullPointerException, which propagates before anything
			// is queued.
			obj.put("nickName",URLEncoder.encode(nickName,"UTF-8"));
			obj.put("avatarId",avatarId);
			LogManager.e("obj:"+obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogManager.e("obj:"+obj);
		stringRequest.setData("modifyUser",obj);
		MyApplication.getInstance().addToRequestQueue(stringRequest);
	}

	/**
	 * 2.登录游戏
	 * @param context
	 * @param userid
	 * @param areaID
	 */
	public static void loginHaofang(final Context context,String userid,String areaID,
			final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener){
		// The request is posted with action "loginLog" and action "login". On success the callback
		// carries data.sessionId, and on failure the server's errorMsg.
		myStringRequest stringRequest = new myStringRequest(context,Request.Method.POST,appApiUrl,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogManager.e("result received");
				if (onRenvanexRequestFinishedListener != null) {
					try{
						JSONObject obj = new JSONObject(response);
						// optInt gives 0 when errorCode is absent, so such a reply is treated as
						// success.
						int errorCode = obj.optInt("errorCode");
						if(errorCode == 0){
							// If "data" is missing, dataobj is null. optString then throws a
							// NullPointerException, which the catch turns into (false, null).
							JSONObject dataobj = obj.optJSONObject("data");
							onRenvanexRequestFinishedListener.result(true, dataobj.optString("sessionId"));
						}else{
							onRenvanexRequestFinishedListener.result(false, obj.optString("errorMsg"));
						}
					}catch(Exception e){
						// This also covers a response that is not JSON, and it passes no message.
						onRenvanexRequestFinishedListener.result(false, null);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogManager.e("result:"+error.toString());
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(false, null);
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId",userid);
			// The gameZone value is the areaID argument. loginOutHaofang reuses the same
			// "loginLog" action, sending "logout" and no zone.
			obj.put("action", "login");
			obj.put("gameZone", areaID);
			LogManager.e("userid:"+userid+",areaID:"+areaID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		stringRequest.setData("loginLog",obj);
		MyApplication.getInstance().addToRequestQueue(stringRequest);

	}

	public static void loginOutHaofang(final Context context,String userid,
			final OnRenvanexRequestFinishedListener onRenvanexRequestFinishedListener){
		// This mirrors loginHaofang, except that a non-zero errorCode returns a null message
		// instead of errorMsg.
		myStringRequest stringRequest = new myStringRequest(context,Request.Method.POST,appApiUrl,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (onRenvanexRequestFinishedListener != null) {
					try{
						JSONObject obj = new JSONObject(response);
						int errorCode = obj.optInt("errorCode");
						if(errorCode == 0){
							JSONObject dataobj = obj.optJSONObject("data");
							onRenvanexRequestFinishedListener.result(true, dataobj.optString("sessionId"));
						}else{
							// The caller cannot tell a server refusal from a network failure,
							// since both arrive as (false, null).
							onRenvanexRequestFinishedListener.result(false, null);
						}
					}catch(Exception e){
						onRenvanexRequestFinishedListener.result(false, null);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (onRenvanexRequestFinishedListener != null) {
					onRenvanexRequestFinishedListener.result(false, null);
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId",userid);
			obj.put("action", "logout");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Logout uses the same action name as login. The "action" field in the payload is the only
		// thing that tells the two apart.
		stringRequest.setData("loginLog",obj);
		MyApplication.getInstance().addToRequestQueue(stringRequest);
	}

}
