/*
 * Splash screen that starts MainServer, restores cached game info and tries a silent login before
 * moving to MainActivity. readData runs on a background thread and is not awaited. It reconciles
 * the uuid and channel stored in the "worldtmp" file with local values into CommParams, then
 * writes them back. initData parses the saved "game_info" into the application and calls
 * autoLogin, which walks loginBf, getUserId and getUserInfo with the saved credentials. Each
 * branch of that chain, success or failure, ends in goToHomeActivity.
 */
package com.renvanex.gamebox.module;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.http.RenvanexAccountUtils;
import com.renvanex.gamebox.module.main.MainActivity;
import com.renvanex.gamebox.service.MainServer;
import com.renvanex.gamebox.stats.MobileStats;
import com.renvanex.gamebox.util.CommParams;
import com.renvanex.gamebox.util.FileUtils;
import com.renvanex.gamebox.util.JSONUtil;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.PreferenceUtil;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.vo.GameVO;
import com.renvanex.gamebox.vo.UserVO;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {

	private final static int TIMESPACE = 3000;
	/**
	 * Used by the readData thread to save the channel.
	 */
	PreferenceUtil mpreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_activity);
		mpreference = PreferenceUtil.getInstance(this);
		startService(new Intent(getApplicationContext(), MainServer.class));
		// readData runs concurrently, so the login requests started by initData do not wait for
		// CommParams to be filled.
		readData();
		initData();
		sendLogs();
	}

	public void goToHomeActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so back from MainActivity does not
		// return here.
		finish();
	}

	public void autoLogin() {
		// Offline launches skip the login and go straight home.
		if (!Utils.isNetWorkAvaiable(getApplicationContext())) {
			goToHomeActivity();
		} else {
			String username = PreferenceUtil.getInstance(getApplicationContext()).getString("user_name",
					null);
			String pwd = PreferenceUtil.getInstance(getApplicationContext()).getString("user_pwd", null);
			// A null or empty saved name, for example after logout cleared it, means no silent
			// login is attempted.
			if (username == null || username.length() == 0) {
				goToHomeActivity();
				return;
			}
			RenvanexAccountUtils.loginBf(getApplicationContext(), username, pwd,
					new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {

						@Override
						public void result(boolean state, String message) {
							if (state) {
								getUserId(message);
							} else {
								goToHomeActivity();
							}
						}
					});
		}
	}

	public void getUserId(String sessionId) {
		RenvanexAccountUtils.getUserId(sessionId, new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {

			@Override
			public void result(boolean state, String message) {
				if (state) {
					getUserInfo(message);
				} else {
					goToHomeActivity();
				}
			}
		});
	}

	public void getUserInfo(String userid) {
		RenvanexAccountUtils.getUserInfo(getApplicationContext(), userid, new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {
			@Override
			public void result(boolean state, String message) {
				LogManager.e("state:" + state + "\t message: " + message);
				// errorCode is not examined. A body without a data object throws JSONException and
				// goes home with no user set.
				if (state) {
					try {
						UserVO userVO = JSONUtil.parseJSONObject(
								new JSONObject(URLDecoder.decode(message)).getJSONObject("data"), UserVO.class);
						if (userVO != null) {
							// mUserVO here is the field inherited from BaseActivity.
							mUserVO = userVO;
							mApplication.setUserVO(mUserVO);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						goToHomeActivity();
						return;
					}
					goToHomeActivity();
				} else {
					showToast("登陆失败");
					goToHomeActivity();
				}
			}
		});
	}

	public void initData() {
		String gameInfo = PreferenceUtil.getInstance(getApplicationContext()).getString("game_info", null);
		// Missing game info leaves the application's GameVO unchanged; malformed JSON is logged,
		// and the login is still attempted.
		if (gameInfo != null) {
			try {
				JSONObject jsonObject = new JSONObject(gameInfo);
				mApplication.setGameVO(JSONUtil.parseJSONObject(jsonObject, GameVO.class));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		autoLogin();
	}

	private void sendLogs() {
		// Defaults to true, so the first launch ever counts as a first start. The flag is flipped
		// before reporting, so onStart runs with true then false on that launch and only with
		// false afterwards.
		boolean isFirstStart = PreferenceUtil.getInstance(getApplicationContext()).getBoolean("first_start", true);
		if (isFirstStart) {
			PreferenceUtil.getInstance(getApplicationContext()).setPrefrence("first_start", false);
			MobileStats.onStart(getApplicationContext(), isFirstStart);
		}
		MobileStats.onStart(getApplicationContext(), false);
	}

	// 读取下sd卡的数据
	protected void readData() {

		// Reads and writes external storage off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String content = FileUtils.readSdCard("worldtmp");
					JSONObject writeObj = new JSONObject();
					JSONObject readobj;
					// An empty file content becomes an empty object, so optString returns "" for
					// both keys.
					if (TextUtils.isEmpty(content)) {
						readobj = new JSONObject();
					} else {
						readobj = new JSONObject(content);
					}
					String channel = readobj.optString("channel");
					String uuid = readobj.optString("uuid");
					// A stored uuid wins. Otherwise a generated one is used, and "uuid_null" if
					// that is empty.
					if (TextUtils.isEmpty(uuid)) {
						String getUUID = Utils.getUUID(LoadingActivity.this).toString();
						if (TextUtils.isEmpty(getUUID)) {
							getUUID = "uuid_null";
						}
						CommParams.UUID = getUUID;
					} else {
						CommParams.UUID = uuid;
					}
					String localChannel = Utils.getChannelId();
					// Any build channel other than "updateChannel" wins. With "updateChannel", a
					// channel from the file is used if present; otherwise the local value is used
					// and saved as "worldbox_channel".
					if (!localChannel.equals("updateChannel")) {
						CommParams.UMENG_CHANNEL = localChannel;
					} else {
						if (TextUtils.isEmpty(channel)) {
							if (TextUtils.isEmpty(channel)) {
								CommParams.UMENG_CHANNEL = localChannel;
								mpreference.setPrefrence("worldbox_channel", localChannel);
							} else {
								CommParams.UMENG_CHANNEL = channel;
							}
						} else {
							CommParams.UMENG_CHANNEL = channel;
						}

					}
					// Writing both values back lets later launches reuse the same uuid and
					// channel.
					writeObj.put("uuid", CommParams.UUID);
					writeObj.put("channel", CommParams.UMENG_CHANNEL);
					FileUtils.writeToSdCard("worldtmp", writeObj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
