/*
 * Lets the user pick a server and one of its areas from the list held by the application, then
 * starts gold collection by logging in with the chosen area id. Selecting a server records its
 * position in mCurPosition and rebuilds the area spinner from that server's areas, and selecting
 * an area records mCurAreaPosition; onClick reads both. On success the session id is stored,
 * GoldingActivity opens, a stats event is sent and this screen closes. On failure the server's
 * message, or a default text, is shown and the start button becomes tappable again.
 */
package com.renvanex.gamebox.module.gold;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.http.RenvanexAccountUtils;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.stats.MobileStats;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.vo.ServicesVO;

import java.util.ArrayList;
import java.util.List;

public class HangHoldActivity extends BaseActivity implements View.OnClickListener {

	private Button mLeftButton;

	private Button mRightButton;
	
	private Spinner mAreaSpinner;
	
	private Spinner mServiceSpinner;

	private Button mButton;
	
	private List<ServicesVO> mServiceList;
	
	private List<String> mService;
	
	private List<String> mArea;
	
	private ArrayAdapter mAreaAdapter;
	
	private ArrayAdapter mServiceAdapter;
	
	private int mCurPosition,mCurAreaPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hang_gold_layout);

		initView();
		initdata();
	}

	public void initdata(){
		if(mUserVO==null){
			finish();
		}else{
			// The list comes from the application object; when it is null a toast is shown, no
			// spinner gets an adapter and the start button's guard turns every tap into a prompt.
			mServiceList = mApplication.getServiceList();
			if(mServiceList!=null){
				mArea = new ArrayList<String>();
				mService = new ArrayList<String>();
				// Names are added in list order, so a spinner position is also an index into
				// mServiceList.
				for (int i = 0; i < mServiceList.size(); i++) {
					mService.add(mServiceList.get(i).getServername());
				}
				mServiceAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, mService);
				mServiceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Once this adapter is set the spinner reports its first item, which runs
				// changeAreaSpinner(0) and fills the area spinner.
				mServiceSpinner.setAdapter(mServiceAdapter);
			}else{
				showToast("服务器列表为空");
			}
			
		}
	}
	public void changeAreaSpinner(int index){
		getAreaListString(index);
		// A fresh adapter is built on every server change, so the area spinner always mirrors the
		// current mArea contents.
		mAreaAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, mArea);
		mAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAreaSpinner.setAdapter(mAreaAdapter);
	}
	
	public void getAreaListString(int index){
		List<ServicesVO.Area> areas = mServiceList.get(index).getAreas();
		// A server without areas gets an empty list; otherwise mArea, created in initdata, is
		// cleared and refilled. For example, a server with three areas leaves three names in
		// mArea, in the same order as getAreas.
		if(areas==null){
			mArea = new ArrayList<String>();
		}else{
			int len = areas.size();
			mArea.clear();
			for (int i = 0; i < len; i++) {
				mArea.add(areas.get(i).getAreaname());
			}
		}
	}

	public void initView() {

		mLeftButton = (Button) findViewById(R.id.top_left_btn);
		mRightButton = (Button) findViewById(R.id.top_right_btn);

		mLeftButton.setOnClickListener(this);
	
		mRightButton.setBackgroundResource(R.drawable.btn_histroy_bg);
		mRightButton.setOnClickListener(this);
	
		// mServiceSpinner is bound to the view with id gole_area_spinner and lists server names;
		// mAreaSpinner is bound to gole_server_spinner and lists area names.
		mServiceSpinner = (Spinner) findViewById(R.id.gole_area_spinner);
		mAreaSpinner = (Spinner) findViewById(R.id.gole_server_spinner);
		
		mButton = (Button) findViewById(R.id.gold_ok_btn);
		mButton.setOnClickListener(this);
		mServiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                arg0.setVisibility(View.VISIBLE);
                mCurPosition = arg2;
                // Choosing a server rebuilds the area spinner, which then reselects its first item
                // and so resets mCurAreaPosition.
                changeAreaSpinner(mCurPosition);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                arg0.setVisibility(View.VISIBLE);
            }
        });
		mAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                arg0.setVisibility(View.VISIBLE);
                // This position indexes the current server's area list and is checked against its
                // size before use.
                mCurAreaPosition = arg2;
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                arg0.setVisibility(View.VISIBLE);
            }
        });
	}

	public void loginHaofang(String userid, String areaid) {

		RenvanexAccountUtils.loginHaofang(
				getApplicationContext(),
				userid,
				areaid,
				new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {

					@Override
					public void result(boolean state, String message) {
						LogManager.e("state:"+state+",message:"+message);
						if (state) {
							showToast("登陆成功");
							mApplication.setSessionId(message);
							startActivity(new Intent(
									HangHoldActivity.this,
									GoldingActivity.class));
							// The stats event is sent after GoldingActivity has been started and
							// before this screen closes.
							MobileStats.onGetGold(getApplicationContext(), mUserVO.getUser_id());
							finish();
						} else {
							if(!TextUtils.isEmpty(message)){
								showToast(message);
							}else{
								showToast("登陆出错");
							}
							
							// The button is re-enabled only on failure; on success the screen
							// finishes, so it stays disabled.
							mButton.setClickable(true);
						}

					}
				});

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.gold_ok_btn://开始挂机
			// Both indexes come from the spinners' last selections; without a server list, or for
			// a server with no areas, there is nothing to start.
			List<ServicesVO.Area> areas = mServiceList == null ? null : mServiceList.get(mCurPosition).getAreas();
			// An area index beyond the list, such as index 0 for a server with no areas, shows a
			// selection prompt instead of sending a request.
			if (areas == null || mCurAreaPosition >= areas.size()) {
				showToast("请选择服务器和分区");
				break;
			}
			// Disabling the button blocks repeated taps while the login request is pending.
			mButton.setClickable(false);
			// The area id is turned into a string by concatenation, because loginHaofang takes
			// string arguments.
			loginHaofang(mUserVO.getUser_id(), areas.get(mCurAreaPosition).getAreaid()+"");
			break;
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.top_right_btn:
			startActivity(new Intent(HangHoldActivity.this,GoldHistoryActivity.class));
			break;
		default:
			break;
		}
	}

}
