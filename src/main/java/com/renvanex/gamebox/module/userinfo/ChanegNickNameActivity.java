/*
 * Edits the user's nickname. When the user presses the save button, the text is checked for
 * emptiness and then with Utils.verifyNickname. It is then sent with the current avatar index. On
 * success the new nickname is stored in mUserVO, com.userinfo.change is broadcast and the screen
 * closes. Without a user it closes at once.
 */
package com.renvanex.gamebox.module.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.http.RenvanexAccountUtils;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.util.Utils;

public class ChanegNickNameActivity extends BaseActivity implements View.OnClickListener{

	private Button mLeftButton ,mRightButton;

	private EditText mNickNameEditText;
	
	/**
	 * Set on each save click and read again in the request callback to update mUserVO.
	 */
	private String mNickName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_nickname_layout);
		initView();
		initdata();
	}
	
	public void initdata(){
		if (mUserVO == null) {
			finish();
		} 
	}
	
	public void initView() {
		mLeftButton = (Button) findViewById(R.id.top_left_btn);
		mRightButton = (Button) findViewById(R.id.top_right_btn);
		mLeftButton.setOnClickListener(this);
		// The shared top-right button is reused here as the save button.
		mRightButton.setBackgroundResource(R.drawable.btn_save_bg);
		mRightButton.setOnClickListener(this);
		
		mNickNameEditText = (EditText) findViewById(R.id.chang_nickname_edit);
	}
	
	public void modifyUserInfo(final String userid, final String nickname,
			final String avatarId) {
		showLoadingDialog(getString(R.string.loading_modifyuser_tip));
		RenvanexAccountUtils.modifyUser(getApplicationContext(), userid,
				avatarId, nickname,
				new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {
					@Override
					public void result(boolean state, String message) {
						cancelLoadingDialog();
						if (state) {
							showToast(R.string.modifyuser_success_tip);
							// The nickname is written locally only after the server accepts it.
							mUserVO.setUser_nick(mNickName);
							sendBroadcast(new Intent("com.userinfo.change"));
							finish();
						} else {
							if(message == null){
								showToast(R.string.modifyuser_error_tip);
							}else{
								showToast(message);
							}
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.top_right_btn:
			mNickName = mNickNameEditText.getEditableText().toString();
			// Emptiness is checked before Utils.verifyNickname, so an empty field shows the "null"
			// tip rather than the length-error tip.
			if(TextUtils.isEmpty(mNickName)){
				showToast(R.string.modifyuser_nickanem_null_tip);
				return;
			}
			if(!Utils.verifyNickname(mNickName)){
				showToast(R.string.modifyuser_nicknamelengtherror_tip);
				return;
			}
			// The current avatar index is sent back unchanged, so only the nickname differs from
			// the stored profile.
			modifyUserInfo(mUserVO.getUser_id() ,mNickName ,mUserVO.getAvatar_index());
			break;
		}
	}

}
