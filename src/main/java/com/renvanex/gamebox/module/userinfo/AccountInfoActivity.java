/*
 * Shows the signed-in user's nickname and avatar from mUserVO and opens separate screens to change
 * the avatar, the nickname or the password. The data is reloaded in onResume rather than onCreate,
 * so changes made on those screens appear when the user comes back. If there is no user, the
 * activity closes.
 */
package com.renvanex.gamebox.module.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.util.Utils;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mHeadLayout ,mNickNameLayout ,mPwdLayout;
	
	private Button mLeftButton, mRightButton;

	private ImageView mTitleImageView, mIconImageView;

	private TextView mUsernameTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persional_info_layout);

		initView();
	}

	/**
	 * initData needs the views to exist, so it must run after initView; onCreate calls initView
	 * before the onResume that reaches this method.
	 */
	public void initData() {
		if (mUserVO == null) {
			finish();
		} else {
			mUsernameTextView.setText(mUserVO.getUser_nick());
			// An avatar index of "-1" means the default head; any other index is turned into a
			// drawable id by Utils.getResource.
			if ("-1".equals(mUserVO.getAvatar_index())) {
				mIconImageView.setImageResource(R.drawable.default_head);
			} else {
				mIconImageView.setImageResource(Utils.getResource(
						getApplicationContext(), mUserVO.getAvatar_index()));
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	public void initView() {
		mHeadLayout = (RelativeLayout) findViewById(R.id.account_head_layout);
		mHeadLayout.setOnClickListener(this);
		mNickNameLayout = (RelativeLayout) findViewById(R.id.account_nickname_layout);
		mNickNameLayout.setOnClickListener(this);
		mPwdLayout = (RelativeLayout) findViewById(R.id.account_pwd_layout);
		mPwdLayout.setOnClickListener(this);

		mIconImageView = (ImageView) findViewById(R.id.info_icon_view);
		mUsernameTextView = (TextView) findViewById(R.id.info_nickname_view);

		mLeftButton = (Button) findViewById(R.id.top_left_btn);
		mRightButton = (Button) findViewById(R.id.top_right_btn);
		mTitleImageView = (ImageView) findViewById(R.id.top_title);
		mLeftButton.setOnClickListener(this);
		// The right button is hidden but still takes up its space in the layout.
		mRightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.account_head_layout:
			Intent intent = new Intent(this , ChanegHeadActivity.class);
			startActivity(intent);
			break;
			case R.id.account_nickname_layout:
				Intent nicknameintent = new Intent(this , ChanegNickNameActivity.class);
				startActivity(nicknameintent);
				break;
			case R.id.account_pwd_layout:
				Intent pwdintent = new Intent(this , ChanegPwdActivity.class);
				startActivity(pwdintent);
			break;
		}
	}
}
