/*
 * Lets the user pick one of 37 avatars: the default, flagged "-1", and flags "001" to "036". When
 * the user taps a grid cell, the activity sends a modify request with the user's id and current
 * nickname plus the chosen flag. On success it updates mUserVO's avatar index, broadcasts
 * com.userinfo.change and closes. On failure it stays open and shows the server's message or a
 * generic tip. Without a user it closes at once.
 */
package com.renvanex.gamebox.module.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.adapter.HeadIconAdapter;
import com.renvanex.gamebox.http.RenvanexAccountUtils;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.vo.HeadVO;

import java.util.ArrayList;
import java.util.List;

public class ChanegHeadActivity extends BaseActivity implements View.OnClickListener {
	
	private Button mLeftButton;
	
	private Button mRightButton;
	
	private ImageView mTitleImageView;
	
	private GridView mGridView;
	
	private HeadIconAdapter mHeadIconAdapter;
	
	private List<HeadVO> mHeadList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_head_layout);

		initView();
		// initdata sets the adapter on mGridView, so it must run after initView has looked up the
		// grid.
		initdata();
	}

	
	public void initdata(){
		if (mUserVO == null) {
			finish();
		} else {
			mHeadList = new ArrayList<HeadVO>(); 
			// The "-1" flag is the value AccountInfoActivity shows as the default head, so picking
			// it resets the avatar.
			HeadVO headVO = new HeadVO("-1", R.drawable.default_head);
			mHeadList.add(headVO);
			headVO = new HeadVO("001", R.drawable.h_001);
			mHeadList.add(headVO);
			headVO = new HeadVO("002", R.drawable.h_002);
			mHeadList.add(headVO);
			headVO = new HeadVO("003", R.drawable.h_003);
			mHeadList.add(headVO);
			headVO = new HeadVO("004", R.drawable.h_004);
			mHeadList.add(headVO);
			headVO = new HeadVO("005", R.drawable.h_005);
			mHeadList.add(headVO);
			headVO = new HeadVO("006", R.drawable.h_006);
			mHeadList.add(headVO);
			headVO = new HeadVO("007", R.drawable.h_007);
			mHeadList.add(headVO);
			headVO = new HeadVO("008", R.drawable.h_008);
			mHeadList.add(headVO);
			headVO = new HeadVO("009", R.drawable.h_009);
			mHeadList.add(headVO);
			headVO = new HeadVO("010", R.drawable.h_010);
			mHeadList.add(headVO);
			headVO = new HeadVO("011", R.drawable.h_011);
			mHeadList.add(headVO);
			headVO = new HeadVO("012", R.drawable.h_012);
			mHeadList.add(headVO);
			headVO = new HeadVO("013", R.drawable.h_013);
			mHeadList.add(headVO);
			headVO = new HeadVO("014", R.drawable.h_014);
			mHeadList.add(headVO);
			headVO = new HeadVO("015", R.drawable.h_015);
			mHeadList.add(headVO);
			headVO = new HeadVO("016", R.drawable.h_016);
			mHeadList.add(headVO);
			headVO = new HeadVO("017", R.drawable.h_017);
			mHeadList.add(headVO);
			headVO = new HeadVO("018", R.drawable.h_018);
			mHeadList.add(headVO);
			headVO = new HeadVO("019", R.drawable.h_019);
			mHeadList.add(headVO);
			headVO = new HeadVO("020", R.drawable.h_020);
			mHeadList.add(headVO);
			headVO = new HeadVO("021", R.drawable.h_021);
			mHeadList.add(headVO);
			headVO = new HeadVO("022", R.drawable.h_022);
			mHeadList.add(headVO);
			headVO = new HeadVO("023", R.drawable.h_023);
			mHeadList.add(headVO);
			headVO = new HeadVO("024", R.drawable.h_024);
			mHeadList.add(headVO);
			headVO = new HeadVO("025", R.drawable.h_025);
			mHeadList.add(headVO);
			headVO = new HeadVO("026", R.drawable.h_026);
			mHeadList.add(headVO);
			headVO = new HeadVO("027", R.drawable.h_027);
			mHeadList.add(headVO);
			headVO = new HeadVO("028", R.drawable.h_028);
			mHeadList.add(headVO);
			headVO = new HeadVO("029", R.drawable.h_029);
			mHeadList.add(headVO);
			headVO = new HeadVO("030", R.drawable.h_030);
			mHeadList.add(headVO);
			headVO = new HeadVO("031", R.drawable.h_031);
			mHeadList.add(headVO);
			headVO = new HeadVO("032", R.drawable.h_032);
			mHeadList.add(headVO);
			headVO = new HeadVO("033", R.drawable.h_033);
			mHeadList.add(headVO);
			headVO = new HeadVO("034", R.drawable.h_034);
			mHeadList.add(headVO);
			headVO = new HeadVO("035", R.drawable.h_035);
			mHeadList.add(headVO);
			headVO = new HeadVO("036", R.drawable.h_036);
			mHeadList.add(headVO);
			
			mHeadIconAdapter = new HeadIconAdapter(getApplicationContext());
			// The adapter gets the same list object that the click listener indexes, so grid
			// position n is mHeadList entry n.
			mHeadIconAdapter.setMinecraftList(mHeadList);
			mGridView.setAdapter(mHeadIconAdapter);
			mHeadIconAdapter.notifyDataSetChanged();
		}
	}
	
	public void initView(){
		mGridView = (GridView) findViewById(R.id.changhead_gridview);
		mLeftButton = (Button) findViewById(R.id.top_left_btn);
		mRightButton = (Button) findViewById(R.id.top_right_btn);
		mTitleImageView = (ImageView) findViewById(R.id.top_title);
		mLeftButton.setOnClickListener(this);
		mRightButton.setVisibility(View.INVISIBLE);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position goes straight into mHeadList; for example, tapping cell 0 sends
				// "-1" and cell 5 sends "005". The nickname is sent back unchanged.
				modifyUserInfo(mUserVO.getUser_id(), mUserVO.getUser_nick(),
						mHeadList.get(position).getFlag());
			}
		});
	}
	
	public void modifyUserInfo(final String userid ,final String nickname ,final String avatarId){
		// The loading dialog is shown before the request and is cancelled first in the callback on
		// both success and failure.
		showLoadingDialog(getString(R.string.loading_modifyuser_tip));
		RenvanexAccountUtils.modifyUser(getApplicationContext(), userid,
				avatarId, nickname,
				new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {
					@Override
					public void result(boolean state, String message) {
						cancelLoadingDialog();
						if (state) {
							// mUserVO is updated only after the server reports success, so a
							// failed request leaves the local avatar as it was.
							mUserVO.setAvatar_index(avatarId);
							showToast(R.string.modifyuser_success_tip);
							sendBroadcast(new Intent("com.userinfo.change"));
							finish();
						} else {
							// A null message falls back to the generic error string; otherwise the
							// server's own text is shown.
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
		switch (view.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		}
	}

}
