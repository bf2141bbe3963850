/*
 * Loads the guide categories with the "Guide-getCate" request and lists them; tapping a row opens
 * DiscuzListActivity with that DiscuzThemeVO as the "info" extra. initTopView sets the header and
 * calls initData, which calls loadData. loadData checks the network, and getDiscuzTheme starts a
 * NetWorkAsyn whose reply arrives in onRequest. onRequest parses the "data" array into
 * mDiscuzThemeVOList and freshViewData binds it to the list, or it switches to the loading view
 * with error text.
 */
package com.renvanex.gamebox.module.discuz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.adapter.DiscuzThemeAdapter;
import com.renvanex.gamebox.http.NetWorkAsyn;
import com.renvanex.gamebox.http.OnRequestResult;
import com.renvanex.gamebox.module.BaseGameFragment;
import com.renvanex.gamebox.stats.MobileStats;
import com.renvanex.gamebox.util.ExecutorServiceUtil;
import com.renvanex.gamebox.util.JSONUtil;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.vo.DiscuzThemeVO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscuzFrament extends BaseGameFragment implements OnRequestResult {
	private ListView mDiscuzListView;
	private List<DiscuzThemeVO> mDiscuzThemeVOList;
	private DiscuzThemeAdapter mDiscuzThemeAdapter;
	private NetWorkAsyn mNetWorkAsyn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initData() {
		super.initData();
		loadData();
	}
	
	@Override
	public void loadData() {
		showDiscuzLoading();
		// Without a network no request is sent, and the loading view stays up with error text in
		// it.
		if (Utils.isNetWorkAvaiable(getActivity())) {
			getDiscuzTheme();
		} else {
			showToast(R.string.game_serverlist_error_tip);
			setLoadingErrorText();
		}
	}
	
	@Override
	public void initTopView(View view){
		view.findViewById(R.id.top_left_btn).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.top_right_btn).setVisibility(View.INVISIBLE);
		((ImageView)view.findViewById(R.id.top_title)).setImageResource(R.drawable.pic_discuz_center_icon);
		initData();
	}
	
	@Override
	public void initDiscuzView(View view){
		mDiscuzListView = (ListView) view.findViewById(R.id.discuz_listview);
		mDiscuzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {
				Intent intent = new Intent(getActivity(),DiscuzListActivity.class);
				// The row position is used directly as the index into the last stored category
				// list.
				intent.putExtra("info", mDiscuzThemeVOList.get(positon));
				startActivity(intent);
			}
		});
	}

	public void freshViewData() {
		if (mDiscuzThemeAdapter == null) {
			// The adapter is created once and reused; each refresh hands it the current list.
			mDiscuzThemeAdapter = new DiscuzThemeAdapter(getActivity());
		}
		mDiscuzListView.setAdapter(mDiscuzThemeAdapter);
		mDiscuzThemeAdapter.setList(mDiscuzThemeVOList);
		mDiscuzThemeAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void freshData() {
		super.freshData();
	}

	public void getDiscuzTheme() {
		setLoadingText();
		mNetWorkAsyn = new NetWorkAsyn(getActivity());
		mNetWorkAsyn.setmResult(this);
		mNetWorkAsyn.setMethod("Guide-getCate");
		// Both branches send one empty argument. The flag only picks between the task's default
		// executor and the shared pool from ExecutorServiceUtil.
		if (Utils.isChangeMethod()) {
			mNetWorkAsyn.execute("");
		} else {
			mNetWorkAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),
					"");
		}
	}

	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("获取的信息的啦:" + json);
		// a reply that comes after the screen was left has no list to fill
		if (method.equals("Guide-getCate") && getActivity() != null) {
			// Code 0 is a reply to parse and -1 a failed request; any other code leaves the screen
			// as it is.
			if (code == 0) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					List<DiscuzThemeVO> themes = JSONUtil.parseJSONArray(
							jsonObject.getJSONArray("data"),
							DiscuzThemeVO.class);
					showView(SHOW_DISCUZ);
					// An empty or missing array shows the error text and keeps any list stored
					// earlier.
					if (themes == null || themes.size() == 0) {
						showView(SHOW_LOADING);
						setLoadingErrorText();
					} else {
						mDiscuzThemeVOList = themes;
						freshViewData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showView(SHOW_LOADING);
					setLoadingErrorText();
				}
				// Runs after every parse attempt, so the list is rebound to whatever categories
				// were last stored, even after an error.
				freshViewData();
			} else if (code == -1) {
				showToast(R.string.game_serverlist_error_tip);
				showView(SHOW_LOADING);
				setLoadingErrorText();
			}

		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobileStats.onPageStart(getActivity(), "攻略首页", "");
	}
}
