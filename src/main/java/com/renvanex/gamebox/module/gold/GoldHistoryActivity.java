/*
 * Shows the signed-in user's gold history in a list. onCreate binds the views and then runs
 * initdata, which closes the screen when no user is loaded and otherwise attaches an adapter and
 * calls loadData. The request's callback URL-decodes the reply, parses it as JSON and, on
 * errorCode 0, replaces mHistoryList with the parsed "data" array; freshData then pushes that list
 * into the adapter. loginHaofang stores the returned message as the session id and opens
 * GoldingActivity.
 */
package com.renvanex.gamebox.module.gold;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.adapter.GoldHistoryAdapter;
import com.renvanex.gamebox.http.RenvanexAccountUtils;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.util.JSONUtil;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.vo.HistoryVO;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldHistoryActivity extends BaseActivity implements View.OnClickListener {

	private Button mLeftButton;

	private Button mRightButton;

	private ImageView mTitleImageView;
	
	private ListView mHistoryListView;
	
	private List<HistoryVO> mHistoryList;
	
	private GoldHistoryAdapter mHistoryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_history_layout);

		// initView has to run first because initdata attaches the adapter to mHistoryListView.
		initView();
		initdata();
	}

	public void initdata(){
		// loadData reads the user id from mUserVO, so without a user the screen closes and no
		// request is sent.
		if(mUserVO==null){
			finish();
		}else{
			mHistoryAdapter = new GoldHistoryAdapter(getApplicationContext());
			// mHistoryList is still unset on this first pass; the real rows arrive through
			// freshData once the request answers.
			mHistoryAdapter.setHistoryList(mHistoryList);
			mHistoryListView.setAdapter(mHistoryAdapter);
			mHistoryAdapter.notifyDataSetChanged();
			loadData();
		}
	}

	public void freshData(){
		// The adapter exists only when initdata got past the user check, so a reply that arrives
		// without it leaves the screen unchanged.
		if(mHistoryAdapter!=null){
			mHistoryAdapter.setHistoryList(mHistoryList);
			mHistoryAdapter.notifyDataSetChanged();
		}
	}
	
	public void loadData(){
		RenvanexAccountUtils.getGoldHistory(getApplicationContext(), mUserVO.getUser_id(), new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {
			
			@Override
			public void result(boolean state, String message) {
				LogManager.e("HistoryVO:"+state+",message:"+message+",userid:"+mUserVO.getUser_id());
				if(state){
					try {
						// The reply is URL-encoded JSON; a malformed body or a missing errorCode
						// or data key throws JSONException and shows the same failure toast.
						JSONObject jsonObject = new JSONObject(URLDecoder.decode(message));
						if(jsonObject.getInt("errorCode")==0){
							// Each successful reply replaces the whole list rather than appending
							// to it.
							mHistoryList = JSONUtil.parseJSONArray(jsonObject.getJSONArray("data"), HistoryVO.class);
							freshData();
						}else{
							showToast("获取历史记录失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("获取历史记录失败！");
					}
					
				}else{
					showToast("获取历史记录失败！");
				}
			}
		});

	}
	
	public void initView() {

		mLeftButton = (Button) findViewById(R.id.top_left_btn);
		mRightButton = (Button) findViewById(R.id.top_right_btn);

		mTitleImageView = (ImageView) findViewById(R.id.top_title);

		mLeftButton.setOnClickListener(this);
	
		// The right button gets the history background and a listener but is hidden, so onClick
		// only has to handle the left button.
		mRightButton.setBackgroundResource(R.drawable.btn_histroy_bg);
		mRightButton.setOnClickListener(this);
		mRightButton.setVisibility(View.GONE);
		
		mHistoryListView = (ListView) findViewById(R.id.history_listview);
	}

	public void loginHaofang(String userid, String areaid) {

		RenvanexAccountUtils.loginHaofang(
				getApplicationContext(),
				userid,
				areaid,
				new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {

					@Override
					public void result(boolean state, String message) {
						if (state) {
							showToast("登陆成功");
							// The message of a successful login is kept as the session id in the
							// application object before the running screen opens.
							mApplication.setSessionId(message);
							startActivity(new Intent(
									GoldHistoryActivity.this,
									GoldingActivity.class));
						} else {
							showToast("登陆出错");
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
		
		default:
			break;
		}
	}

}
