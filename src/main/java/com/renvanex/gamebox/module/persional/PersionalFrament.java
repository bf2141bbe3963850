/*
 * Personal-center tab: shows a login view or a profile view depending on whether the application
 * holds a user. Base-class hooks drive it: initTopView sets up the top bar and then calls
 * initData, initPersionalInfoView binds the profile views, and the login callbacks refresh from
 * the application's user. paddingInfo fills in the nickname and avatar and skips any view not yet
 * bound.
 */
package com.renvanex.gamebox.module.persional;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.module.BaseGameFragment;
import com.renvanex.gamebox.util.Utils;

public class PersionalFrament extends BaseGameFragment implements View.OnClickListener{
	private Button mLeftButton,mRightButton;
	private RelativeLayout mHangGoldLayout,mLoginOutLayout,mUsernameLayout;
	private ImageView mIconImageView;
	private TextView mUsernameTextView;
	@Override
	public void initTopView(View v){
		mLeftButton = (Button) v.findViewById(R.id.top_left_btn);
		mRightButton = (Button) v.findViewById(R.id.top_right_btn);
		mRightButton.setBackgroundResource(R.drawable.btn_top_setting_bg);
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		// INVISIBLE hides the left button but keeps its space in the top bar.
		mLeftButton.setVisibility(View.INVISIBLE);
		initData();
		setHintShowState(true);
	}
	
	@Override
	public void initData() {
		// mApplication and mUserVO are inherited fields, refreshed here from the application.
		mApplication = (MyApplication) getActivity().getApplication();
		mUserVO = mApplication.getUserVO();
		if(mUserVO == null){
			// The login view is shown when no user is logged in and the personal view when one is;
			// loginSuccess and loginOut switch between the same two.
			showView(SHOW_LOGIN);
		}else{
			showView(SHOW_PERSIONAL);
			paddingInfo();
		}
	}
	
	@Override
	public void initPersionalInfoView(View v){
		mUsernameLayout = (RelativeLayout) v.findViewById(R.id.center_username_layout);
		mUsernameLayout.setOnClickListener(this);
		mHangGoldLayout = (RelativeLayout) v.findViewById(R.id.center_hanggold_layout);
		mHangGoldLayout.setOnClickListener(this);
		mLoginOutLayout = (RelativeLayout) v.findViewById(R.id.center_loginout_layout);
		mLoginOutLayout.setOnClickListener(this);
		mIconImageView = (ImageView) v.findViewById(R.id.info_icon_view);
		mUsernameTextView = (TextView) v.findViewById(R.id.info_username_view);
	}
	
	public void paddingInfo(){
		if(mUserVO != null){
			if(mUsernameTextView != null){
				mUsernameTextView.setText(mUserVO.getUser_nick());
			}
			if(mIconImageView != null){
				// An index of "-1" shows the default head. Any other value, null included, is
				// resolved to a drawable by Utils.getResource.
				if("-1".equals(mUserVO.getAvatar_index())){
					mIconImageView.setImageResource(R.drawable.default_head);
				}else{
					mIconImageView.setImageResource(Utils.getResource(getActivity(), mUserVO.getAvatar_index()));
				}
			}
		}
	}

	@Override
	public void loginSuccess() {
		// The user is reread because the login stored the new user on the application.
		mUserVO = mApplication.getUserVO();
		showView(SHOW_PERSIONAL);
		paddingInfo();
	}
	
	@Override
	public void loginOut() {
		// Only the view switches here; mUserVO keeps its old value until the next loginSuccess or
		// initData.
		showView(SHOW_LOGIN);
	}

	@Override
	public void userInfoChaneg() {
		paddingInfo();
	}

	
}
