/*
 * Resets a forgotten password by phone number in two user steps. The send-code button validates
 * the number and asks the server about the account; depending on the answer it requests an SMS
 * code, keeps the returned uuid in mUuid and starts a 60-second countdown on the button. The
 * submit button sends mUuid with the typed code to obtain a session, then chains changePwd,
 * getUserId and getUserInfo, each started from the previous callback. All results reach the UI
 * through one Handler; a CHANGE_FLAG message with a null obj stores the phone and new password and
 * closes the screen, while any text obj is shown as an error.
 */
package com.renvanex.gamebox.module.userinfo;

import android.content.Intent;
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
import com.renvanex.gamebox.util.JSONUtil;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.PreferenceUtil;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.vo.UserVO;
import com.renvanex.woa.TokenInfo;
import com.renvanex.woa.WoaSdk;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/*************
 * 忘记密码
 * 
 * 
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    
    private static final int CHECKACCOUNT_FLAG = 0;
    private static final int SENDSMSCODE_FLAG = 1;
    private static final int CHANGE_FLAG = 2;
   /**
    * Message id for the one-second ticks of the resend countdown; each tick schedules the next
    * itself.
    */
   private static final int  CODE_TIME_FLAG = 3;
    
    private Button mLeftButton,mRegisterButton,mRightButton;
    private ImageView mTitleImageView;
    private EditText mPhoneEditText,mCodeEditText,mPwdEditText;
    private Button mSendCodeButton;
    
    private Handler mHandler;
    
    /**
     * mUuid is filled by a successful sendSmsCode and read by the submit step; mPhone and mPwd are
     * kept so the handler can save them once the whole chain succeeds.
     */
    private String mPhone,mPwd,mUuid;
    
    /**
     * mTime counts elapsed countdown seconds and mTotal is the countdown length; the button shows
     * mTotal minus mTime.
     */
    private int mTime,mTotal=60 ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_layout);
        initView();
        createHandler();
    }
    
    @Override
    protected void onDestroy() {
        // the code countdown ends with the screen
        mHandler.removeMessages(CODE_TIME_FLAG);
        super.onDestroy();
    }
    
    public void initView(){
        mLeftButton = (Button) findViewById(R.id.top_left_btn);
        mTitleImageView = (ImageView) findViewById(R.id.top_title);
        mLeftButton.setOnClickListener(this);
        mTitleImageView.setImageResource(R.drawable.pic_forgetpwd_icon);
        mSendCodeButton = (Button) findViewById(R.id.register_sendcode_btn);
        mSendCodeButton.setOnClickListener(this);
        mRightButton = (Button) findViewById(R.id.top_right_btn);
        mRightButton.setOnClickListener(this);
        mRightButton.setBackgroundResource(R.drawable.btn_submit_bg);
        mPhoneEditText = (EditText) findViewById(R.id.register_phone_edit);
        mCodeEditText = (EditText) findViewById(R.id.register_code_edit);
        mPwdEditText = (EditText) findViewById(R.id.register_pwd_edit);
    }
    
    public void createHandler(){
        // Created in onCreate on the main thread, so request callbacks that post here have their
        // toasts and view changes run on that thread.
        mHandler = new Handler(){
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                case CHECKACCOUNT_FLAG:
                    showToast(R.string.register_phone_noexists_tip);
                    break;
                case CODE_TIME_FLAG :
                    // Trace: the first tick sets mTime to 1 and shows 59; tick 60 shows 0 and
                    // schedules one more; tick 61 passes 60, resets mTime to 0 and re-enables the
                    // button, so a later send starts again from 60.
                    mTime++;
                    if(mTime>60){
                        mTime = 0;
                       mSendCodeButton.setText(R.string.register_send_code_str);
                       mSendCodeButton.setClickable(true);
                       mSendCodeButton.setBackgroundResource(R.drawable.btn_code_bg);
                    }else{
                        mSendCodeButton.setText(mTotal-mTime+"");
                        mHandler.sendEmptyMessageDelayed(CODE_TIME_FLAG, 1000);
                    }
                    LogManager.e("======================:"+mTime);
                    break;
                case SENDSMSCODE_FLAG:
                    String messageState =(String) msg.obj;
                    // A null text falls back to the generic code-error tip.
                    if(null == messageState){
                        messageState = getString(R.string.register_code_error_tip);
                    }
                    // arg1 is 1 only when sendSmsCode succeeded; only then is the button disabled,
                    // set to show the full 60, and the first tick queued one second later. With
                    // arg1 0 only the toast is shown and the button stays usable.
                    if(msg.arg1==1){
                        mSendCodeButton.setClickable(false);
                        mSendCodeButton.setText(mTotal+"");
                        mSendCodeButton.setBackgroundResource(R.drawable.btn_code_disable);
                        mHandler.sendEmptyMessageDelayed(CODE_TIME_FLAG, 1000);
                    }
                    showToast(messageState);
                    break;
                case CHANGE_FLAG:
                    String message =(String) msg.obj;
                    // A null obj is the success signal from getUserInfo; the phone becomes the
                    // stored user name, saved together with the new password.
                    if(null == message){
                        showToast(R.string.changepwd_success_tip);
                        PreferenceUtil.getInstance(getApplicationContext()).setPrefrence("user_name", mPhone);
                        PreferenceUtil.getInstance(getApplicationContext()).setPrefrence("user_pwd", mPwd);
                       finish();
                    }else{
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
            mPhone = mPhoneEditText.getEditableText().toString();
            if(TextUtils.isEmpty(mPhone)){
               showToast(R.string.register_phone_null_tip);
               return;
            }
            if(!Utils.isMobileNO(mPhone)){
                showToast(R.string.register_phone_error_tip);
                return;
            }
            showLoadingDialog(getString(R.string.loading_sendsms_tip));
            // A false state leads on to sending the code; a true state posts CHECKACCOUNT_FLAG and
            // closes the loading dialog here, since no further request follows.
            RenvanexAccountUtils.checkAccountExist(getApplicationContext(), mPhone, new OnRenvanexRequestFinishedListener() {
                
                @Override
                public void result(boolean state, String message) {
                    if(!state){
                        sendSmsCode(mPhone);
                    }else{
                        mHandler.sendEmptyMessage(CHECKACCOUNT_FLAG);
                        cancelLoadingDialog();
                    }
                }
            });
            break;
        case R.id.top_left_btn:
            finish();
            break;
        case R.id.top_right_btn:
            // Submit checks only that the code and the password are non-empty, in that order; the
            // phone is not re-read, and mUuid comes from the earlier code request.
            String codeStr = mCodeEditText.getEditableText().toString();
            if(TextUtils.isEmpty(codeStr)){
                showToast(R.string.register_code_null_tip);
                return;
            }
            mPwd = mPwdEditText.getEditableText().toString();
            if(TextUtils.isEmpty(mPwd)){
                showToast(R.string.register_pwd_null_tip);
                return;
            }
            showLoadingDialog(getString(R.string.loading_changepwd_tip));
            RenvanexAccountUtils.registerBfAccount(getApplicationContext(), mUuid, codeStr, new OnRenvanexRequestFinishedListener() {
                
                @Override
                public void result(boolean state, String message) {
                    if(state){
                        // When the SDK holds a token, its session id replaces the callback
                        // message; otherwise the message itself is passed on as the session id.
                        TokenInfo tokenInfo = WoaSdk.getTokenInfo();
                        if(tokenInfo!=null){
                            message = tokenInfo.getSessionId();
                        }
                        LogManager.e("转换后的sessid");
                        changePwd(message,mPwd);
                    }else{
                        // The raw parse-failure text is swapped for the network-error tip before
                        // display; sendSmsCode and changePwd do the same mapping.
                        if(message.equals("parse response json error")){
                            message = getApplicationContext().getString(R.string.loading_neterror_tip);
                        }
                        Message registerMsg = mHandler.obtainMessage(CHANGE_FLAG, message);
                        mHandler.sendMessage(registerMsg);
                        cancelLoadingDialog();
                    }
                }
            });
            break;
        }
        
    }
    
    public void sendSmsCode(String phone){
        RenvanexAccountUtils.sendSmsCode(getApplicationContext(), phone, null, new OnRenvanexRequestFinishedListener() {
            
            @Override
            public void result(boolean state, String message) {
                Message messageMsg ;
                // The dialog is closed before either branch because this callback ends the
                // send-code flow whatever the result.
                cancelLoadingDialog();
                if(state){
                    // On success the message is the uuid that the submit step must send with the
                    // code.
                    mUuid = message;
                   messageMsg =  mHandler.obtainMessage(SENDSMSCODE_FLAG, getString(R.string.register_code_success_tip));
                   messageMsg.arg1 = 1;
                }else{
                    if(message.equals("parse response json error")){
                        message = getApplicationContext().getString(R.string.loading_neterror_tip);
                    }
                       messageMsg =  mHandler.obtainMessage(SENDSMSCODE_FLAG, message);
                    messageMsg.arg1=0;
                }
                mHandler.sendMessage(messageMsg);
            }
        });
    }
    
    public void changePwd(final String sessionID,String newPwd){
        RenvanexAccountUtils.changePwd(getApplicationContext(), sessionID, newPwd, new OnRenvanexRequestFinishedListener() {

            @Override
            public void result(boolean state, String message) {
                if(state){
                    // The same session id is reused to look up the user id; the loading dialog
                    // stays open until getUserInfo finishes.
                    getUserId(sessionID);
                }else{
                    if(message.equals("parse response json error")){
                        message = getApplicationContext().getString(R.string.loading_neterror_tip);
                    }
                    Message messageMsg = mHandler.obtainMessage(CHANGE_FLAG, message);
                    mHandler.sendMessage(messageMsg);
                    cancelLoadingDialog();
                }
            }
        });
    }
    public void getUserId(String sessionId){
        RenvanexAccountUtils.getUserId(sessionId, new OnRenvanexRequestFinishedListener() {
            
            @Override
            public void result(boolean state, String message) {
                if (state) {
                    // On success the message is the user id passed on to the profile request.
                    getUserInfo(message);
                } else {
                    Message messageMsg = mHandler.obtainMessage(CHANGE_FLAG,
                            getApplicationContext().getString(
                                    R.string.changepwd_error_tip));
                    mHandler.sendMessage(messageMsg);
                    cancelLoadingDialog();
                }
            }
        });
    }
    public void getUserInfo(String userid){
        RenvanexAccountUtils.getUserInfo(getApplicationContext(), userid, new OnRenvanexRequestFinishedListener() {
            
            @Override
            public void result(boolean state, String message) {
                try {
                    LogManager.e("state:" + state + "\t message: " + message);
                    cancelLoadingDialog();
                    if (state) {
                        // The reply is URL-decoded before parsing, and it counts as success only
                        // with errorCode 0 and a parsable data object.
                        JSONObject resultJson = new JSONObject(URLDecoder.decode(message));
                        int errorcode = resultJson.getInt("errorCode");
                        if (errorcode == 0) {
                            // 获取登录后的用户数据
                            UserVO userInfo = JSONUtil.parseJSONObject(
                                    resultJson.getJSONObject("data"),
                                    UserVO.class);
                            if (userInfo != null) {
                                // The parsed profile becomes the current user in both the activity
                                // and the application. A login-success broadcast is then sent
                                // before the handler saves the credentials and finishes.
                                mUserVO = userInfo;
                                mApplication.setUserVO(mUserVO);
                                // 发送登录成功广播
                                sendBroadcast(new Intent("com.login.success"));
                                Message messageMsg = mHandler.obtainMessage(
                                        CHANGE_FLAG, null);
                                mHandler.sendMessage(messageMsg);
                            }
                            // Returning here skips the failure message below; if UserVO parsing
                            // gave null, nothing is posted.
                            return;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on a false state, a non-zero errorCode or a JSONException, all reported
                // with the same change-error tip.
                Message messageMsg = mHandler.obtainMessage(CHANGE_FLAG, getApplicationContext()
                        .getString(R.string.changepwd_error_tip));
                mHandler.sendMessage(messageMsg);
            }
        });
    }

}
