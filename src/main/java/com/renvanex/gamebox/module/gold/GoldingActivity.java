/*
 * Shows the running time and gold totals while BackService runs, fed by local broadcasts. onCreate
 * builds the receiver, the service intent and a filter for the heart-beat and disconnect actions.
 * onStart registers the receiver and starts the service, and onStop unregisters it, so updates
 * reach the screen only between those two calls. A heart-beat broadcast carries "gold" and "time"
 * extras that replace mGold and mTime and are formatted into the two text views; a disconnect
 * broadcast closes the screen. The stop button stops the service, sends a logout for the user and
 * closes the screen.
 */
package com.renvanex.gamebox.module.gold;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.http.RenvanexAccountUtils;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.service.BackService;

public class GoldingActivity extends BaseActivity implements View.OnClickListener {

	private Button mLeftButton;

	private Button mRightButton;

	private LocalBroadcastManager mLocalBroadcastManager;

	private ImageView mTitleImageView;

	private Button mStopButton;

	private TextView mTotalTime, mTotalGold;

	private MessageBackReciver mReciver;

	private Intent mServiceIntent;
	
	private IntentFilter mIntentFilter;
	
	private LinearLayout mBottomLayout;
	
	/**
	 * These defaults are what the screen shows until the first heart-beat arrives.
	 */
	private String mTime="00:00";
	
	private String mGold="0000000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.golding_layout);
		// initView formats the default time and gold, so the labels are filled before any
		// broadcast comes in.
		initView();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mReciver = new MessageBackReciver();
		mServiceIntent = new Intent(this, BackService.class);
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(BackService.HEART_BEAT_ACTION);
		mIntentFilter.addAction(BackService.DISCONNECT_ACTION);
	}

	private void initView() {

		mTotalTime=(TextView) findViewById(R.id.gold_time_edit);
		mTotalGold=(TextView) findViewById(R.id.gold_gold_edit);
		
		mTotalTime.setText(String.format(getString(R.string.login_time), mTime));
		// The gold label is passed through Html.fromHtml, so the login_gold resource may carry
		// markup around the number.
		mTotalGold.setText(Html.fromHtml(String.format(getString(R.string.login_gold), mGold)));
		
		mLeftButton = (Button) findViewById(R.id.top_left_btn);
		mRightButton = (Button) findViewById(R.id.top_right_btn);

		mTitleImageView = (ImageView) findViewById(R.id.top_title);

		mLeftButton.setOnClickListener(this);
	
		mRightButton.setBackgroundResource(R.drawable.btn_histroy_bg);
		mRightButton.setOnClickListener(this);
		
		mStopButton = (Button) findViewById(R.id.gold_stop_btn);
		mStopButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.top_right_btn:
			startActivity(new Intent(GoldingActivity.this,
					GoldHistoryActivity.class));
			break;
		
		case R.id.gold_stop_btn://停止挂机
			// This intent names the same service class as mServiceIntent, so it stops the service
			// started in onStart.
			stopService(new Intent(GoldingActivity.this,
					BackService.class));
			// The listener is null, so the outcome of the logout is not observed on this screen.
			RenvanexAccountUtils.loginOutHaofang(getApplicationContext(), mUserVO.getUser_id(), null);
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);
		// The service is started on every onStart; for a service that is already running, Android
		// delivers another start command rather than creating a second instance.
		startService(mServiceIntent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Broadcasts sent while the screen is stopped are lost; the labels catch up with the next
		// heart-beat after onStart.
		mLocalBroadcastManager.unregisterReceiver(mReciver);
	}

	StringBuffer receiveBuffer;
	public String[] strs;

	class MessageBackReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			receiveBuffer = new StringBuffer();
			if (action.equals(BackService.HEART_BEAT_ACTION)) {//心跳包发送数据
				mGold=intent.getStringExtra("gold");
				mTime=intent.getStringExtra("time");
				
				// The same two format strings as in initView are reused, so the labels keep one
				// layout whether they show defaults or live values.
				mTotalTime.setText(String.format(getString(R.string.login_time), mTime));
				mTotalGold.setText(Html.fromHtml(String.format(getString(R.string.login_gold), mGold)));
			}else if(action.equals(BackService.DISCONNECT_ACTION)){//断线
				
				finish();
			}

		}
	}

}
