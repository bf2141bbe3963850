/*
 * Base fragment that binds the loading, login, server-list and empty-state views handed to it by
 * its parent class, and runs the account login chain. A login tap calls loginBf, then getUserId
 * with the returned session id, then getUserInfo. Error code 1101 detours through registerHf and
 * back to getUserInfo. Success stores the user in the application object and broadcasts a
 * login-success action. A receiver registered in onCreate and unregistered in onDestroy maps the
 * three account broadcasts to the overridable hooks. mIsLogining blocks repeat taps, and mPhone
 * and mPwd carry the typed credentials across the asynchronous steps.
 */
package com.renvanex.gamebox.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.http.RenvanexAccountUtils;
import com.renvanex.gamebox.module.gold.GoldingActivity;
import com.renvanex.gamebox.module.gold.HangHoldActivity;
import com.renvanex.gamebox.module.settting.SettingActivity;
import com.renvanex.gamebox.module.settting.UserProtocolActivity;
import com.renvanex.gamebox.module.userinfo.AccountInfoActivity;
import com.renvanex.gamebox.module.userinfo.ForgetPwdActivity;
import com.renvanex.gamebox.module.userinfo.RegisterActivity;
import com.renvanex.gamebox.service.BackService;
import com.renvanex.gamebox.stats.MobileStats;
import com.renvanex.gamebox.util.JSONUtil;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.PreferenceUtil;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.view.GameHintView;
import com.renvanex.gamebox.vo.ServicesVO;
import com.renvanex.gamebox.vo.UserVO;

import java.net.URLDecoder;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buttons registered with setOnClickListener(this) all land in onClick, which switches on the view
 * id.
 */
public class BaseGameFragment extends BaseAbGameFragment {
	// 加载状态的view
	private Button mLoadingFreshButton;
	private TextView mLoadingTipTextView;
	private Button mLoadingStartButton;
	private ImageView mLoadingIconImageView;
	protected Button mStartButton;

	// 登录界面
	private Button mRegisterButton;
	private Button mLoginButton;
	private EditText mPhoneEditText;
	private EditText mPwdEditText;
	private Button mProtocolButton;
	private Button mForgetButton;
	/**
	 * Kept so onDestroy can unregister the same instance that onCreate registered.
	 */
	private UserInfoBroadcastReceiver mBroadcastReceiver;
	/**
	 * Captured at tap time and read later by registerHf and by the preference save after a
	 * successful getUserInfo.
	 */
	private String mPhone;
	private String mPwd;
	/**
	 * Set only after getUserInfo parses a user; the start buttons fall back to the application's
	 * user while it is null.
	 */
	protected UserVO mUserVO;
	// 做一次登陆的状态改变
	private boolean mIsLogining;
	// 网络提示的控件
	private GameHintView mGameHintView;
	// 是否显示提示
	private boolean mIsShowHint;

	/**
	 * Filled by initInfoView from the info layout.
	 */
	protected ListView mListView;

	// 是否是显示服务器列表
	private boolean mIsShowServerHint;

	// 空的view
	private Button mNetButton;
	private Button mPlayGameButton;
	private Button mFreshButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Caches the host activity in the inherited field before anything else uses it.
		mActivity = getActivity();
		// Registration needs an attached activity, which onCreate provides; it stays active until
		// onDestroy.
		registerReceiver();
	}

	/**
	 * Empty hooks called from the receiver, so an override only needs the events it cares about.
	 */
	protected void loginSuccess() {
	}

	protected void loginOut() {
	}

	protected void userInfoChaneg() {
	}

	public class UserInfoBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action strings must match those added in registerReceiver; any other action is
			// ignored.
			if ("com.login.success".equals(action)) {
				loginSuccess();
			} else if ("com.login.out".equals(action)) {
				loginOut();
			} else if ("com.userinfo.change".equals(action)) {
				userInfoChaneg();
			}
		}

	}

	@Override
	public void initLoadingView(View view) {
		mLoadingFreshButton = (Button) view.findViewById(R.id.loading_fresh_btn);
		mLoadingFreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				freshData();
			}
		});
		mLoadingTipTextView = (TextView) view.findViewById(R.id.loading_fresh_text);
		mLoadingStartButton = (Button) view.findViewById(R.id.game_start_game);
		mLoadingStartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Falls back to the user held by the application; the user id is passed as null
				// when there is still no user.
				if (mUserVO == null && mApplication != null)
					mUserVO = mApplication.getUserVO();
				Utils.openApp(getActivity(), "com.mojang.minecraftpe", mApplication.getGameVO(),
						mUserVO == null ? null : mUserVO.getUser_id());
			}
		});
		mLoadingIconImageView = (ImageView) view.findViewById(R.id.loading_top_icon);
	}

	/**
	 * Reuses the loading view for another screen by hiding its start button and swapping the top
	 * icon.
	 */
	protected void showDiscuzLoading() {
		showView(SHOW_LOADING);
		if (mLoadingStartButton != null)
			mLoadingStartButton.setVisibility(View.GONE);
		if (mLoadingIconImageView != null)
			mLoadingIconImageView.setImageResource(R.drawable.discuz_theme_icon_bg);
	}

	/**
	 * 网络请求失败的提示
	 * 
	 * @param state
	 *            提示状态true 为显示，反之。
	 */
	public void setHintShowState(boolean state) {
		// Stored even when the hint view is not bound yet, so initLoginView can apply it once the
		// view exists.
		mIsShowHint = state;
		if (mGameHintView != null) {
			if (mIsShowHint) {
				mGameHintView.setVisibility(View.VISIBLE);
			} else {
				mGameHintView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 服务器列表加载失败提示
	 * 
	 * @param state
	 */
	public void setServerHintShowState(boolean state) {
		mIsShowServerHint = state;
	}

	@Override
	public void initInfoView(View view) {
		mListView = (ListView) view.findViewById(R.id.servic_listview);
		// Same id as the loading view's start button, but looked up under the info layout's root.
		mStartButton = (Button) view.findViewById(R.id.game_start_game);
	}

	@Override
	public void initLoginView(View view) {
		mRegisterButton = (Button) view.findViewById(R.id.login_register_btn);
		mRegisterButton.setOnClickListener(this);
		mLoginButton = (Button) view.findViewById(R.id.login_login_btn);
		mLoginButton.setOnClickListener(this);
		mPhoneEditText = (EditText) view.findViewById(R.id.login_username_edit);
		mPwdEditText = (EditText) view.findViewById(R.id.login_pwd_edit);
		mProtocolButton = (Button) view.findViewById(R.id.login_protocol_btn);
		mForgetButton = (Button) view.findViewById(R.id.login_forget_pwd_btn);
		mProtocolButton.setOnClickListener(this);
		mForgetButton.setOnClickListener(this);
		// Applies any hint state recorded by setHintShowState before this view was created.
		mGameHintView = (GameHintView) view.findViewById(R.id.game_hint_layout);
		if (mIsShowHint) {
			mGameHintView.setVisibility(View.VISIBLE);
		} else {
			mGameHintView.setVisibility(View.GONE);
		}
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		mBroadcastReceiver = new UserInfoBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.login.out");
		intentFilter.addAction("com.login.success");
		intentFilter.addAction("com.userinfo.change");
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * 注销广播
	 */
	private void unRegisterReceiver() {
		// Unregisters the instance kept in mBroadcastReceiver.
		if (mBroadcastReceiver != null)
			getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void initEmptyView(View view) {
		mNetButton = (Button) view.findViewById(R.id.empty_net_btn);
		mPlayGameButton = (Button) view.findViewById(R.id.empty_playgame_btn);
		mFreshButton = (Button) view.findViewById(R.id.empty_fresh_layout);
		mFreshButton.setOnClickListener(this);
		mNetButton.setOnClickListener(this);
		mPlayGameButton.setOnClickListener(this);
	}

	@Override
	public void initPersionalInfoView(View view) {

	}

	public void setLoadingText() {
		if (mLoadingTipTextView != null)
			mLoadingTipTextView.setText(getString(R.string.loading_loading_tip));
	}

	public void setLoadingErrorText() {
		if (mLoadingTipTextView != null)
			mLoadingTipTextView.setText("加载服务器列表失败，请检查网络刷新...");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	@Override
	public void freshData() {
		// Refresh and the loading view's refresh button share loadData as one entry point.
		loadData();
	}

	@Override
	protected void loadData() {
		// Here loading only switches to the loading state and resets the tip text.
		showView(SHOW_LOADING);
		setLoadingText();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_register_btn:
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_login_btn:
			// Taps are ignored while a login chain runs; each failure branch and every outcome of
			// getUserInfo clear the flag.
			if (!mIsLogining) {
				mPhone = mPhoneEditText.getEditableText().toString();
				if (TextUtils.isEmpty(mPhone)) {
					showToast(R.string.register_phone_null_tip);
					return;
				}
				mPwd = mPwdEditText.getEditableText().toString();
				if (TextUtils.isEmpty(mPwd)) {
					showToast(R.string.register_pwd_null_tip);
					return;
				}
				// Checks run in order (phone, password, network), and each failure shows its own
				// toast and stops before any request.
				if (!Utils.isNetWorkAvaiable(getActivity())) {
					showToast(R.string.loading_neterror_tip);
					return;
				}
				// Set before the request goes out, so a second tap during the network call is
				// dropped.
				mIsLogining = true;
				showLoadingDialog(getString(R.string.loading_login_tip));
				RenvanexAccountUtils.loginBf(getActivity(), mPhone, mPwd,
						new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {

							@Override
							public void result(boolean state, String message) {
								// on success the message is the session id, so it is not logged
								LogManager.e("state:" + state + ",message:" + (state ? "" : message));
								// On success the message is the session id. The service list is
								// requested alongside the login only when none is cached yet.
								if (state) {
									getUserId(message);
									if (mApplication.getServiceList() == null)
										getConfig();
								} else {
									mIsLogining = false;
									// A response parse failure is shown as the network error tip
									// instead of the raw text.
									if (message.equals("parse response json error"))
										showToast(R.string.loading_neterror_tip);
									else
										showToast(message);
									cancelLoadingDialog();
								}
							}
						});
			}
			break;
		case R.id.empty_fresh_layout:
			if (Utils.isNetWorkAvaiable(getActivity())) {
				initData();
			} else {
				showToast(R.string.loading_neterror_tip);
			}
			break;
		case R.id.top_right_btn:
			Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.empty_playgame_btn:
			Utils.openApp(getActivity(), "com.mojang.minecraftpe", mApplication.getGameVO(), mUserVO == null ? null
					: mUserVO.getUser_id());
			break;
		case R.id.empty_net_btn:
			Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
			startActivity(wifiSettingsIntent);
			break;
		case R.id.login_protocol_btn:
			startActivity(new Intent(getActivity(), UserProtocolActivity.class));
			break;
		case R.id.login_forget_pwd_btn:
			startActivity(new Intent(getActivity(), ForgetPwdActivity.class));
			break;
		case R.id.center_username_layout:
			Intent infointent = new Intent(getActivity(), AccountInfoActivity.class);
			startActivity(infointent);
			break;
		case R.id.center_hanggold_layout:
			Intent hanggoldintent;
			// Picks the screen by whether the background service is running: running opens
			// GoldingActivity, otherwise HangHoldActivity.
			if (Utils.isServiceRunning(getActivity(), "com.renvanex.gamebox.service.BackService")) {
				hanggoldintent = new Intent(getActivity(), GoldingActivity.class);
			} else {
				hanggoldintent = new Intent(getActivity(), HangHoldActivity.class);
			}
			startActivity(hanggoldintent);
			break;
		case R.id.center_loginout_layout:
			// Logout clears the saved credentials so the next auto-login finds no user name. It
			// then drops the cached user, stops the background service and broadcasts the logout,
			// which comes back through the receiver to loginOut.
			PreferenceUtil.getInstance(getActivity()).setPrefrence("user_name", null);
			PreferenceUtil.getInstance(getActivity()).setPrefrence("user_pwd", null);
			mApplication.setUserVO(null);
			getActivity().stopService(new Intent(getActivity(), BackService.class));
			getActivity().sendBroadcast(new Intent("com.login.out"));
			break;
		}
	}

	public void getConfig() {
		// Runs independently of the login chain. On failure or a parse error the service list
		// stays null, so the next successful login requests it again.
		RenvanexAccountUtils.getConfig(mApplication, new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {

			@Override
			public void result(boolean state, String message) {
				LogManager.e("state:" + state + "\t message: " + message);
				if (state) {
					try {
						// Expects a body shaped as {"data":{"services":[...]}}; each element is
						// mapped to ServicesVO.
						List<ServicesVO> list = JSONUtil.parseJSONArray(
								new JSONObject(message).getJSONObject("data").getJSONArray("services"),
								ServicesVO.class);
						mApplication.setServiceList(list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void getUserId(String sessionId) {
		// On success the message is the user id, which is handed on to getUserInfo.
		RenvanexAccountUtils.getUserId(sessionId, new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {

			@Override
			public void result(boolean state, String message) {
				LogManager.e("state:" + state + "\t message: " + message);
				if (state) {
					getUserInfo(message);
				} else {
					mIsLogining = false;
					showToast(message);
					cancelLoadingDialog();
				}
			}
		});
	}

	public void getUserInfo(final String userid) {
		RenvanexAccountUtils.getUserInfo(getActivity(), userid, new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {
			@Override
			public void result(boolean state, String message) {
				// Cleared on every outcome of this step, including the 1101 path that continues
				// into registration.
				mIsLogining = false;
				if (state) {
					try {
						// The body is URL-decoded before it is parsed as JSON.
						JSONObject jsonObject = new JSONObject(URLDecoder.decode(message));
						// errorCode 0 means success. For 1101 it calls registerHf(mPhone, userid,
						// userid), and a successful registration calls getUserInfo(userid) again.
						// Any other code shows errorMsg.
						int code = jsonObject.getInt("errorCode");
						if (code == 0) {
							UserVO userVO = JSONUtil.parseJSONObject(jsonObject.getJSONObject("data"), UserVO.class);
							if (userVO != null) {
								mUserVO = userVO;
								mApplication.setUserVO(mUserVO);
								// The broadcast also reaches this fragment's own receiver, which
								// calls loginSuccess.
								getActivity().sendBroadcast(new Intent("com.login.success"));
								if (mPwdEditText != null)
									mPwdEditText.setText("");
								if (mPhoneEditText != null)
									mPhoneEditText.setText("");
								MobileStats.onUserLogin(getActivity(), mUserVO.getUser_id());
								// Saved so LoadingActivity can log in silently on the next start.
								PreferenceUtil.getInstance(getActivity()).setPrefrence("user_name", mPhone);
								PreferenceUtil.getInstance(getActivity()).setPrefrence("user_pwd", mPwd);
							} else {
								showToast("登陆失败");
							}
							// The dialog is dismissed here for both a parsed and an unparsed user;
							// on the 1101 path it stays up through registration.
							cancelLoadingDialog();
						} else if (code == 1101) {
							registerHf(mPhone, userid, userid);
						} else {
							String errorMessage = jsonObject.getString("errorMsg");
							showToast(errorMessage);
							cancelLoadingDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						cancelLoadingDialog();
						showToast("登陆失败");
					}
				} else {
					cancelLoadingDialog();
					// A null or empty failure message is replaced with the generic failure text.
					if (message == null || message.length() == 0) {
						showToast("登陆失败");
					} else {
						showToast(message);
					}
				}
			}
		});
	}

	public void registerHf(String phone, final String nickname, final String userid) {
		Random rand = new Random();
		// nextInt(36) yields 0 to 35, so the head icon array must hold at least 36 entries.
		int index = rand.nextInt(36);
		String[] mHeadStr = this.getResources().getStringArray(R.array.headicon_str);
		String avatarId = mHeadStr[index];
		// The nickname arrives as the user id from getUserInfo's 1101 branch.
		RenvanexAccountUtils.registerHf(getActivity(), userid, phone, nickname, avatarId,
				new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {

					@Override
					public void result(boolean state, String message) {
						LogManager.e(message);
						if (state) {
							// After registering, the user info request is repeated for the same id
							// to finish the login.
							getUserInfo(userid);
						} else {
							showToast("登陆失败");
							cancelLoadingDialog();
						}
					}
				});
	}

}
