/*
 * Drives phone-number sign-up as a chain of asynchronous account requests whose callbacks hand
 * results to one Handler. Tapping the send-code button checks the phone and password, confirms the
 * account can be registered, then requests an SMS code. The string that request returns is kept in
 * mUuid, and a 60-second countdown locks the button. Tapping the right title button submits mUuid
 * with the typed code. On success the session id is exchanged for a user id, a platform profile is
 * created with a random avatar, and the fetched user is saved before the screen closes; failures
 * end in a toast.
 */
package com.renvanex.gamebox.module.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.http.RenvanexAccountUtils;
import com.renvanex.gamebox.http.RenvanexAccountUtils.OnRenvanexRequestFinishedListener;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.stats.MobileStats;
import com.renvanex.gamebox.util.JSONUtil;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.PreferenceUtil;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.vo.UserVO;
import com.renvanex.woa.TokenInfo;
import com.renvanex.woa.WoaSdk;

import java.net.URLDecoder;
import java.util.Random;

import org.json.JSONObject;

/**
 * 账号注册页面
 */
public class RegisterActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Handler message codes: the first three mark which request a result belongs to, and
	 * CODE_TIME_FLAG drives the once-per-second countdown tick.
	 */
	private static final int CODE_TIME_FLAG = 3;
	public static final int REGISTER_FLAG = 2;
	public static final int SENDSMSCODE_FLAG = 1;
	public static final int CHECKACCOUNT_FLAG = 0;
	private ImageView mTitleImageView;
	private Button mLeftButton;
	private Button mRightButton;
	private Button mSendCodeButton;
	private EditText mPhoneEditText;
	private EditText mCodeEditText;
	private EditText mPwdEditText;
	private Handler mHandler;
	
	/**
	 * Seconds elapsed in the current countdown; it is reset to 0 when the countdown finishes, so
	 * the next send starts again from 60.
	 */
	private int mTime;
	private String mPhone;
	private String mPwd;
	/**
	 * Token from a successful SMS send, which registration requires; it stays null until a code
	 * has been sent from this screen.
	 */
	private String mUuid;
	
	/**
	 * Countdown length; the button shows mTotal minus mTime.
	 */
	private int mTotal = 60;
	/**
	 * Avatar values loaded in onCreate; registerHf picks one at random, so the array must not be
	 * empty or nextInt throws.
	 */
	private String[] mHeadStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		initView();
		// The no-argument Handler binds to the looper of the calling thread, here the main thread,
		// so every result posted to it updates views on the UI thread.
		createHandler();
		mHeadStr = getResources().getStringArray(R.array.headicon_str);
	}


	public void initView(){
		mLeftButton = (Button) findViewById(R.id.top_left_btn);
		mTitleImageView = (ImageView) findViewById(R.id.top_title);
		
		mLeftButton.setOnClickListener(this);
		mTitleImageView.setImageResource(R.drawable.pic_login_icon);
		
		mSendCodeButton = (Button) findViewById(R.id.register_sendcode_btn);
		mSendCodeButton.setOnClickListener(this);

		mRightButton = (Button) findViewById(R.id.top_right_btn);
		mRightButton.setOnClickListener(this);
		
		mPhoneEditText = (EditText) findViewById(R.id.register_phone_edit);
		mCodeEditText = (EditText) findViewById(R.id.register_code_edit);
		mPwdEditText = (EditText) findViewById(R.id.register_pwd_edit);
	}
	
	public void createHandler(){
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(android.os.Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				
				//检查用户名是否存在handler
				case CHECKACCOUNT_FLAG:
					// Only failures reach this case; a successful check goes straight to
					// sendSmsCode without posting here.
					String rmessage = (String) msg.obj;
					if(rmessage == null){
						rmessage = getString(R.string.register_phone_exists_tip);
					}
					showToast(rmessage);
					break;
				//发送短信验证码handler
				case SENDSMSCODE_FLAG:
					String smsMessage = (String) msg.obj;
					if(smsMessage == null){
						smsMessage = getString(R.string.register_code_error_tip);
					}
					// arg1 is 1 only when sendSmsCode succeeded; the button is then locked showing
					// 60 and the first tick is scheduled one second later.
					if(msg.arg1 == 1){
						mSendCodeButton.setClickable(false);
						mSendCodeButton.setText(mTotal+"");
						mSendCodeButton.setBackgroundResource(R.drawable.btn_code_disable);
						mHandler.sendEmptyMessageDelayed(CODE_TIME_FLAG, 1000);
					}
					showToast(smsMessage);
					break;
					//注册账号handler
				case REGISTER_FLAG:
					// Closes the dialog opened by the register tap, since failures along the
					// register chain report here.
					cancelLoadingDialog();
					String message = (String) msg.obj;
					if(message == null){
						message = getString(R.string.register_error_tip);
					}
					showToast(message);
					break;
				case CODE_TIME_FLAG://计时器
					// Worked example: after the first tick mTime is 1 and the button shows 59, and
					// the 60th tick shows 0. The 61st tick pushes mTime to 61, past the limit,
					// which resets it and re-enables the button, so the lock lasts about 61
					// seconds.
					mTime++;
					if(mTime > 60){
						mTime = 0;
						mSendCodeButton.setText(R.string.register_send_code_str);
						mSendCodeButton.setClickable(true);
						mSendCodeButton.setBackgroundResource(R.drawable.btn_code_bg);
					}else {
						mSendCodeButton.setText((mTotal - mTime) + "");
						mHandler.sendEmptyMessageDelayed(CODE_TIME_FLAG, 1000);
					}
					LogManager.e("======================:"+mTime);
					break;
				}
			};
		};
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_sendcode_btn://发送短信验证码
			// Phone and password are kept in fields because the asynchronous callbacks below and
			// the later save in getUserInfo read them.
			mPhone = mPhoneEditText.getEditableText().toString();
			if(TextUtils.isEmpty(mPhone)){
				showToast(R.string.register_phone_null_tip);
				return;
			}
			if(!Utils.isMobileNO(mPhone)){
				showToast(R.string.register_phone_error_tip);
				return;
			}
			mPwd = mPwdEditText.getEditableText().toString();
			if(TextUtils.isEmpty(mPwd)){
				showToast(R.string.register_pwd_null_tip);
				return;
			}
			
			if(!Utils.isNetWorkAvaiable(getApplicationContext())){
				showToast(R.string.loading_neterror_tip);
				return;
			}
			// The dialog stays up across both requests; it is closed when the check fails or in
			// the sendSmsCode callback.
			showLoadingDialog(getString(R.string.loading_sendsms_tip));
			//先判断用户名是否存在
			RenvanexAccountUtils.checkAccountExist(getApplicationContext(), mPhone, new OnRenvanexRequestFinishedListener() {

				@Override
				public void result(boolean state, String message) {
					//如果发生错误，直接反馈给用户
					if(!state){
						cancelLoadingDialog();
						Message messageObj = mHandler.obtainMessage(CHECKACCOUNT_FLAG,message);
						mHandler.sendMessage(messageObj);
						return;
					}
					//账号可以注册，则发送验证码
					sendSmsCode(mPhone, mPwd);
				}
			});

			break;
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.top_right_btn://注册
			// Registration sends mUuid and later uses the stored mPhone, so edits to the phone
			// field after the code was sent are ignored.
			String codeStr = mCodeEditText.getEditableText().toString();
			if(TextUtils.isEmpty(codeStr)){
				showToast(R.string.register_code_null_tip);
				return;
			}
			showLoadingDialog(getString(R.string.loading_register_tip));
			//注册账号
			RenvanexAccountUtils.registerBfAccount(getApplicationContext(), mUuid, codeStr, new OnRenvanexRequestFinishedListener() {
				
				@Override
				public void result(boolean state, String message) {
					if(state){
						// When the SDK holds a token, its session id replaces the callback
						// message; otherwise the message itself is passed on as the session id.
						TokenInfo tokenInfo = WoaSdk.getTokenInfo();
						if(tokenInfo != null){
							message = tokenInfo.getSessionId();
						}
						getUserId(message);
					}else {
						// A JSON parse failure is shown to the user as the network error tip.
						if(message.equals("parse response json error")){
							message = getApplicationContext().getString(R.string.loading_neterror_tip);
						}
						Message messageObj = mHandler.obtainMessage(REGISTER_FLAG,message);
						mHandler.sendMessage(messageObj);
					}
				}
			});
			
			break;
			
		}
	}
	
	
	/**
	 * Step after account creation: on success the callback message is passed to registerHf as both
	 * nickname and user id.
	 */
	public void getUserId(final String sessionId){
		RenvanexAccountUtils.getUserId(sessionId, new OnRenvanexRequestFinishedListener() {
			
			@Override
			public void result(boolean state, String message) {
				LogManager.e("服务器端验证SessionID后返回信息:"+message);
				if(state){
					registerHf(mPhone, message, message);
				}else {
					Message messageObj = mHandler.obtainMessage(REGISTER_FLAG,getString(R.string.register_error_tip));
					mHandler.sendMessage(messageObj);
				}
			}
		});
	}
	
	/**
	 * 发送短信验证码
	 * @param passwd
	 */
	
	public void sendSmsCode(String phone,String passwd) {
		//发送短信
		RenvanexAccountUtils.sendSmsCode(getApplicationContext(), phone, passwd,new OnRenvanexRequestFinishedListener() {
			
			@Override
			public void result(boolean state, String message) {
				cancelLoadingDialog();
				Message messageObj;
				if(state){
					// Kept for the register tap; a later successful send overwrites it.
					mUuid = message;
					messageObj = mHandler.obtainMessage(SENDSMSCODE_FLAG,getString(R.string.register_code_success_tip));
					messageObj.arg1 = 1;//这里为1，表示发送短信成功
				}else {
					if(message.equals("parse response json error")){
						message = getApplicationContext().getString(R.string.loading_neterror_tip);
					}
					messageObj = mHandler.obtainMessage(SENDSMSCODE_FLAG,message);
					messageObj.arg1 = 0;//这里为0，表示发送短信失败
				}
				mHandler.sendMessage(messageObj);
			}
		});
	}
	
	/**
	 * 通过userid获取用户信息
	 * @param userId
	 */
	public void getUserInfo(String userId){
		RenvanexAccountUtils.getUserInfo(getApplicationContext(),userId, new OnRenvanexRequestFinishedListener() {
			
			@Override
			public void result(boolean state, String message) {
				LogManager.e("state:"+state+"\t message: "+message);
				cancelLoadingDialog();
				if(state){
					try {
						// The response is URL-decoded before parsing; the one-argument decode uses
						// the platform default charset. errorCode 0 means success, with the user
						// object under data.
						JSONObject jsonObject = new JSONObject(URLDecoder.decode(message));
						int errorCode = jsonObject.getInt("errorCode");
						if(errorCode == 0){
							UserVO userVO = JSONUtil.parseJSONObject(jsonObject.getJSONObject("data"), UserVO.class);
							if(userVO != null){
								mUserVO = userVO;
								mApplication.setUserVO(mUserVO);
								PreferenceUtil.getInstance(getApplicationContext()).setPrefrence("user_name", mPhone);
								PreferenceUtil.getInstance(getApplicationContext()).setPrefrence("user_pwd", mPwd);
								MobileStats.onUserReg(getApplicationContext(), mUserVO.getUser_id());
								MobileStats.onUserLogin(getApplicationContext(), mUserVO.getUser_id());
								
								// Receivers registered for this action are notified before the
								// screen closes.
								sendBroadcast(new Intent("com.login.success"));
								finish();
							}
							// This toast shows whenever errorCode is 0, including when the data
							// parses to null and the screen stays open.
							showToast(R.string.register_success_tip);
							
						}else {
							showToast(jsonObject.getString("errorMsg"));
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						// A parse error and a failed fetch both close the screen with a tip,
						// because registerHf had already succeeded by this point.
						closeRegister();
					}
				}else {
					closeRegister();
				}
			}
		});
	}

	/**
	 * Reached when the account was created but its profile could not be loaded; it shows a tip and
	 * leaves the screen.
	 */
	public void closeRegister() {
		showToast(R.string.register_success_and_login_tip);
		finish();
	}

	/**
	 * 注册平台用户，并随机分配头像
	 * @param phone 用户名
	 * @param nickname 昵称
	 * @param userid 用户ID
	 */
	public void registerHf(String phone,String nickname,String userid) {
		Random random = new Random();
		// nextInt(n) returns 0 to n-1, so with 8 avatars the index runs from 0 to 7 and every
		// entry can be chosen.
		int avatarIndex = random.nextInt(mHeadStr.length);
		String value = mHeadStr[avatarIndex];
		LogManager.e("avatarIndex:"+avatarIndex+",value:"+value);
		RenvanexAccountUtils.registerHf(getApplicationContext(), userid, phone, nickname, value, new OnRenvanexRequestFinishedListener() {
			
			@Override
			public void result(boolean state, String message) {
				LogManager.e(message);
				// On success the same userid is used to fetch the profile, which ends the chain; a
				// failure goes to the register handler case with the server message.
				if(state){
					//若注册成功，则返回用户信息
					getUserInfo(userid);
				}else {
					Message messageObj = mHandler.obtainMessage(REGISTER_FLAG,message);
					mHandler.sendMessage(messageObj);
				}
			}
		} );
	}

	@Override
	protected void onDestroy() {
		// the code countdown ends with the screen
		mHandler.removeMessages(CODE_TIME_FLAG);
		super.onDestroy();
	}

}
