/*
 * Hosts the app's main screen: four fragments sit in a FragmentTabHost whose own tab widget is
 * hidden, and a RadioGroup drives the tab switches instead. onCreate builds the tab data, then the
 * tabs, then the radio listener. It then starts an update check, a config request and a
 * game-version request, whose callbacks store their results on the application object. An "extra"
 * intent string picks a starting tab by checking the matching radio button, both at creation and
 * in onNewIntent. Back on the first tab must be pressed twice within two seconds to finish; on
 * other tabs it returns either to a tools sub-page's first page or to the game tab.
 */
package com.renvanex.gamebox.module.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.http.RenvanexAccountUtils;
import com.renvanex.gamebox.module.discuz.DiscuzFrament;
import com.renvanex.gamebox.module.game.GameFrament;
import com.renvanex.gamebox.module.persional.PersionalFrament;
import com.renvanex.gamebox.module.tools.ToolsFrament;
import com.renvanex.gamebox.util.JSONUtil;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.PreferenceUtil;
import com.renvanex.gamebox.util.TxtUtils;
import com.renvanex.gamebox.util.UpdateManager;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.vo.GameVO;
import com.renvanex.gamebox.vo.ServicesVO;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity{
	private FragmentTabHost mTabHost;
	private RelativeLayout mTabItemView;
	private String[] mTitleArray;
	private Class[] mFragmentArray;
	/**
	 * Set true by the first Back press on tab 0 and cleared by a timer task 2000 ms later; a
	 * second Back press while it is true finishes the activity.
	 */
	private boolean isExit = false;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton;
	/**
	 * A single Timer lives as long as the activity, and each first Back press schedules one reset
	 * task on it.
	 */
	private Timer mExitTimer = new Timer();
	private MyApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		initTabData();
		setTabView();
		initView();
		checkUpdate();
		getConfig();
		checkGameVersion();
		Random r = new Random();
		int random = r.nextInt(36);
		LogManager.e("random"+random);
		String[] headArray = getResources().getStringArray(R.array.headicon_str);
		// Must run after initView, because it reads mRadioGroup.
		initIntentData(getIntent());
	}
	
	/**
	 * Maps the extra to a radio child index and checks that button, which fires the listener from
	 * initView and switches the tab. A null or unknown extra leaves the current tab unchanged. The
	 * child indices follow the button order in the layout, not the tab order.
	 */
	private void initIntentData(Intent intent) {
		String extra = intent.getStringExtra("extra");
		LogManager.d("initIntentData:"+extra);
		if(extra != null){
			if(extra.equals("index")){
				LogManager.d("initIntentData:"+extra);
				RadioButton button = (RadioButton)mRadioGroup.getChildAt(0);
				button.setChecked(true);
			}else if(extra.equals("tools")){
				LogManager.d("initIntentData:"+extra);
				RadioButton button = (RadioButton)mRadioGroup.getChildAt(1);
				button.setChecked(true);
			}else if(extra.equals("center")){
				LogManager.d("initIntentData:"+extra);
				RadioButton button = (RadioButton)mRadioGroup.getChildAt(3);
				button.setChecked(true);
			}else if(extra.equals("guide")){
				LogManager.d("initIntentData:"+extra);
				RadioButton button = (RadioButton)mRadioGroup.getChildAt(2);
				button.setChecked(true);
			}
		}
		
	}

	/**
	 * 初始化视图
	 */
	public void initView(){
		mRadioGroup = (RadioGroup) findViewById(R.id.main_group);
		mRadioButton = (RadioButton) findViewById(R.id.main_game_btn);
		// Button ids map to tab indices in mFragmentArray order: game 0, tools 1, discuz 2,
		// personal 3.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.main_game_btn){
					mTabHost.setCurrentTab(0);
				}else if(checkedId == R.id.main_tools_btn){
					mTabHost.setCurrentTab(1);
				}else if(checkedId == R.id.main_persional_btn){
					mTabHost.setCurrentTab(3);
				}else if(checkedId == R.id.main_discuz_btn){
					mTabHost.setCurrentTab(2);
				}
				
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	public void initTabData(){
		mTitleArray=getResources().getStringArray(R.array.tab_title);

		// This order fixes the tab indices used by the radio listener and by onKeyDown, where tab
		// 0 is the home tab.
		mFragmentArray = new Class[] {
				GameFrament.class,
				ToolsFrament.class,
				DiscuzFrament.class,
				PersionalFrament.class};
		// Set here so that the later getConfig and checkGameVersion callbacks find it non-null.
		mApplication = (MyApplication) getApplication();
	}
	
	/**
	 * 设置数据源
	 */
	private void setTabView() {
		mTabHost = (FragmentTabHost) findViewById(R.id.fragmentTabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		// The hidden widget still needs indicators for each TabSpec, but they are never seen; the
		// RadioGroup is the visible navigation.
		mTabHost.getTabWidget().setVisibility(View.GONE);
		int count = mFragmentArray.length;
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTitleArray[i]).setIndicator(getTabItemView(i));
			Bundle bundle = new Bundle();
			// The bundle becomes the fragment's arguments and carries its class name under
			// FRAGMENTTABHOST_KEY.
			bundle.putString("FRAGMENTTABHOST_KEY",mFragmentArray[i].getName());
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, mFragmentArray[i], bundle);
		}
	}
	
	public void checkUpdate() {
		UpdateManager updateManager = UpdateManager.getInstance();
		updateManager.checkUpdate(MainActivity.this, false);
	}
	
	
	/**
	 * 第一个Tab使用左侧布局，其余使用右侧布局
	 * @param position
	 * @return
	 */
	private View getTabItemView(int position) {
		// Each call overwrites mTabItemView, so the field keeps only the last inflated indicator.
		if(position == 0){
			mTabItemView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_left_layout, null);
		}else{
			mTabItemView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_right_layout, null);
		}
		return mTabItemView;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				LogManager.d("mTabHost currenttab:"+mTabHost.getCurrentTab());
				if(mTabHost.getCurrentTab() == 0){
					if (!isExit) {
						isExit = true;
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.press_again_exit),
								Toast.LENGTH_SHORT).show();
						// Reset after two seconds so the next Back press shows the prompt again; a
						// TimerTask runs once, so each press schedules a new one.
						mExitTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								isExit = false;
							}
						}, 2000);
					} else {
						finish();
					}
				}else if(mTabHost.getCurrentTab() != 0){
					// If one of the tools fragment's static sub-page flags is set, the broadcast
					// asks that page to return to its first page. Otherwise checking the game
					// button makes the listener switch to tab 0.
					if(ToolsFrament.mMapState || ToolsFrament.mInventoryState || ToolsFrament.mMoreMapState){ //是否是常见二级页面
						sendBroadcast(new Intent("com.minecraft.tools.firstpage"));
					}else{
						mRadioButton.setChecked(true);
					}
					
				}

			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// 监听手机Home键盘的动作
			}
		}
		// Back is always consumed, so finish() is its only way out; other keys, such as volume,
		// keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	public void getConfig() {
		// On success, data.services is parsed into ServicesVO objects and stored on the
		// application. A parse error is printed and leaves the stored list unchanged.
		RenvanexAccountUtils.getConfig(getApplicationContext(), new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {
			
			@Override
			public void result(boolean state, String message) {
				LogManager.e("state:"+state+"\t message: "+message);
				if(state){
					try {
						JSONObject json = new JSONObject(message);
						JSONObject data = json.getJSONObject("data");
						List<ServicesVO> list = JSONUtil.parseJSONArray(data.getJSONArray("services"), ServicesVO.class);
						mApplication.setServiceList(list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void checkGameVersion(){
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			// The version code is 0 when the package is not installed, so the request then sends
			// list = {"com.mojang.minecraftpe":0}.
			PackageInfo pi = Utils.getPackageInfoByPackageName(getApplicationContext(), "com.mojang.minecraftpe");
			int vCode = 0;
			if(pi != null){
				 vCode = pi.versionCode;
			}
			json.put("com.mojang.minecraftpe", vCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("list", json.toString());
		// ver carries the device's Android release string.
		params.put("ver", Build.VERSION.RELEASE);
		RenvanexAccountUtils.checkGameUpdate(params,new RenvanexAccountUtils.OnRenvanexRequestFinishedListener() {
			
			@Override
			public void result(boolean state, String message) {
				LogManager.e("result state:"+state+",message:"+message);
				if(state){
					resolveJson(message);
				}
				
			}
		});
	}
	
	/**
	 * Only a response with code 0 is used. Its first data element is cached under "game_info",
	 * parsed into a GameVO on the application, and then announced by broadcast. An empty data
	 * array throws at getJSONObject(0), which is caught, so nothing is stored or broadcast.
	 */
	public void resolveJson(String json) {
		LogManager.e("resolveJson:"+json);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				JSONObject dataJSONObject = dataArray.getJSONObject(0);
				if (dataJSONObject != null) {
					PreferenceUtil.getInstance(getApplicationContext()).setPrefrence("game_info", dataJSONObject.toString());
					GameVO gameVO = JSONUtil.parseJSONObject(dataJSONObject, GameVO.class);
					mApplication.setGameVO(gameVO);
					sendBroadcast(new Intent("com.getgameserver.success"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the TxtUtils singleton when the activity is torn down.
		TxtUtils.getInstance().close();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When a running instance receives a new intent, its extra switches the tab in the same
		// way as at creation.
		initIntentData(intent);
	}

}
