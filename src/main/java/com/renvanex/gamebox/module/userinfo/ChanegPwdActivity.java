/*
 * Changes the signed-in user's password. The submit button checks both fields, then logs in with
 * the stored user name and the current password. The session id returned by that login is passed
 * to the password-change request. The outcome is posted to a Handler whose CHANGE_FLAG branch
 * either saves the new password and closes the screen, or shows the server's message.
 */
package com.renvanex.gamebox.module.userinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.http.RenvanexAccountUtils;
import com.renvanex.gamebox.http.RenvanexAccountUtils.OnRenvanexRequestFinishedListener;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.PreferenceUtil;
import com.renvanex.gamebox.util.StringUtils;

/************
 * 修改登录密码
 *
 */
public class ChanegPwdActivity extends BaseActivity implements View.OnClickListener {

    public static final int CHECKACCOUNT_FLAG = 0;
    public static final int SENDSMSCODE_FLAG = 1;
    public static final int CHANGE_FLAG = 2;

    private Button mLeftButton, mRegisterButton, mRightButton;
    private ImageView mTitleImageView;
    private Button mSendCodeButton;
    private EditText mNowPwdEditText, mNewPwdEditText;

    private Handler mHandler;

    /**
     * mNewPwd is kept in a field because the handler writes it to preferences only after the
     * server confirms the change; mUserName is null when no "user_name" preference was saved.
     */
    private String mNowPwd, mNewPwd, mUuid,mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd_layout);
        initView();
        initData();
        // The handler is built here on the main thread, so messages posted from request callbacks
        // run their toasts and finish() on that thread.
        createHandler();
    }

    public void initData(){
	mUserName = PreferenceUtil.getInstance(getApplicationContext()).getString("user_name", null);	
    }
    
    public void initView() {
	mLeftButton = (Button) findViewById(R.id.top_left_btn);
	mTitleImageView = (ImageView) findViewById(R.id.top_title);
	mLeftButton.setOnClickListener(this);
	mRightButton = (Button) findViewById(R.id.top_right_btn);
	mRightButton.setOnClickListener(this);
	mRightButton.setBackgroundResource(R.drawable.btn_submit_bg);
	mNowPwdEditText = (EditText) findViewById(R.id.chang_now_pwd_edit);
	mNewPwdEditText = (EditText) findViewById(R.id.chang_new_pwd_edit);
    }

    public void createHandler() {
	mHandler = new Handler() {
	    @Override
	    public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		switch (msg.what) {
		case CHECKACCOUNT_FLAG:
		    showToast(R.string.register_phone_noexists_tip);
		    break;
		case SENDSMSCODE_FLAG:
		    showToast(R.string.register_code_error_tip);
		    break;
		// A null obj means success, and only then is the stored "user_pwd" replaced, so after any
		// failure the saved password stays the old one; a non-null obj is the error text to show.
		case CHANGE_FLAG:
		    String message = (String) msg.obj;
		    if (null == message) {
			PreferenceUtil.getInstance(getApplicationContext())
				.setPrefrence("user_pwd", mNewPwd);
			showToast(R.string.changepwd_success_tip);
			finish();
		    } else {
			showToast(message);
		    }
		    break;
		}
	    }
	};
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.register_sendcode_btn:
	    mNowPwd = mNowPwdEditText.getEditableText().toString();
	    if (TextUtils.isEmpty(mNowPwd)) {
		showToast(R.string.modifyuser_pwd_now_null_tip);
	    }
	    break;
	case R.id.top_left_btn:
	    finish();
	    break;
	// Checks run in order and stop at the first failure: empty current password, empty new
	// password, then the format of current and of new via StringUtils.isPwdRight, each with its
	// own toast.
	case R.id.top_right_btn:
	    mNowPwd = mNowPwdEditText.getEditableText().toString();
	    if (TextUtils.isEmpty(mNowPwd)) {
		showToast(R.string.modifyuser_pwd_now_null_tip);
		return;
	    }
	    mNewPwd = mNewPwdEditText.getEditableText().toString();
	    if (TextUtils.isEmpty(mNewPwd)) {
		showToast(R.string.modifyuser_pwd_new_null_tip);
		return;
	    }
	    if (!StringUtils.isPwdRight(mNowPwd)) {
		showToast(R.string.register_psd_tip_str);
		return;
	    }

	    if (!StringUtils.isPwdRight(mNewPwd)) {
		showToast(R.string.register_psd_tip_str);
		return;
	    }
	    LogManager.e("mUserName:"+mUserName);
	    
	    // log in with the current password first to obtain a session for the change
	    RenvanexAccountUtils.loginBf(getApplicationContext(),
			    mUserName, mNowPwd, new OnRenvanexRequestFinishedListener() {
			@Override
				public void result(boolean state, String message) {
			    LogManager.e("change pwd state:"+state);
				if (state) {
			    // The message from a successful login is used as the session id that authorizes
			    // the change.
			    changePwd(message,mNewPwd);
				} else {
				    showToast(message);
				}
		    }
		});
	    break;
	}
    }

    
    
    public void changePwd(final String sessionID, String newPwd) {
	RenvanexAccountUtils.changePwd(getApplicationContext(), sessionID,
		newPwd, new OnRenvanexRequestFinishedListener() {
		    @Override
		    public void result(boolean state, String message) {
			// Success posts CHANGE_FLAG with a null obj and failure posts the server's message;
			// the handler tells the two apart by that null.
			if (state) {
			    Message messageMsg = mHandler.obtainMessage(
				    CHANGE_FLAG, null);
			    mHandler.sendMessage(messageMsg);
			    finish();
			} else {
			    Message messageMsg = mHandler.obtainMessage(
				    CHANGE_FLAG, message);
			    mHandler.sendMessage(messageMsg);
			}
		    }
		});
    }

}
