/*
 * Shows the paged guide entries of one category. onCreate runs initView before initdata, since
 * initdata sets the adapter and title on views that initView looks up. loadData sends
 * "Guide-getList" with the category cid and mPage. onRequest appends the reply's "rows" to
 * mDiscuzList, records the total in mPages and moves mPage on. Pulling up loads the next page
 * until the last one, when pulling is disabled, and tapping an entry opens DiscuzDetailActivity
 * with it as "info".
 */
package com.renvanex.gamebox.module.discuz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.adapter.DiscuzListAdapter;
import com.renvanex.gamebox.http.NetWorkAsyn;
import com.renvanex.gamebox.http.OnRequestResult;
import com.renvanex.gamebox.listview.PullToRefreshBase;
import com.renvanex.gamebox.listview.PullToRefreshListView;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.stats.MobileStats;
import com.renvanex.gamebox.util.ExecutorServiceUtil;
import com.renvanex.gamebox.util.JSONUtil;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.vo.DiscuzThemeVO;
import com.renvanex.gamebox.vo.DiscuzVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 攻略子列表页面 .
 */
public class DiscuzListActivity extends BaseActivity implements
		View.OnClickListener, OnRequestResult {

	/**
	 * Page to request next, starting at 1. onRequest raises it by one only after a parsed reply,
	 * so a failed page is asked for again on the next pull.
	 */
	protected int mPage = 1;

	/**
	 * Total page count from the latest reply. It stays 0 before the first reply or when the reply
	 * has no "pages" value.
	 */
	protected int mPages;
	private List<DiscuzVO> mDiscuzList;
	private PullToRefreshListView mListView;
	private DiscuzListAdapter mDiscuzAdapter;
	private DiscuzThemeVO mDiscuzThemeVO;
	private Button mLeftButton;
	private Button mRightButton;
	private ImageView mTitleImageView;
	private TextView mTextView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuz_list_layout);
		initView();
		initdata();
	}

	public void initdata() {
		mDiscuzThemeVO = (DiscuzThemeVO) getIntent().getSerializableExtra(
				"info");
		if (mDiscuzThemeVO != null) {
			mDiscuzAdapter = new DiscuzListAdapter(getApplicationContext());
			// mDiscuzList is still null here; onRequest creates it when the first page arrives.
			mDiscuzAdapter.setList(mDiscuzList);
			mListView.setAdapter(mDiscuzAdapter);
			mDiscuzAdapter.notifyDataSetChanged();
			
			mTextView.setText(mDiscuzThemeVO.getName());
			loadData();
		}
	}

	public void freshData() {
		if (mDiscuzAdapter != null) {
			mDiscuzAdapter.setList(mDiscuzList);
			mDiscuzAdapter.notifyDataSetChanged();
		}
	}

	public void loadData() {
		if (Utils.isNetWorkAvaiable(getApplicationContext())) {
			NetWorkAsyn asyn = new NetWorkAsyn(this);
			asyn.setmResult(this);
			asyn.setMethod("Guide-getList");
			if (Utils.isChangeMethod()) {
				// Both arguments are strings, e.g. cid 7 on page 2 sends "7" and "2".
				asyn.execute(mDiscuzThemeVO.getCid() + "", mPage + "");
			} else {
				asyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), ""
						+ mDiscuzThemeVO.getCid(), mPage + "");
			}
		} else {
			showToast(R.string.net_work_connect_fail_text);
			// a pull-up that started this load stops waiting
			onRefreshComplete();
		}
	}
	
	public void initView(){
		mLeftButton = (Button) findViewById(R.id.top_left_btn);
		mRightButton = (Button) findViewById(R.id.top_right_btn);
		mTitleImageView = (ImageView) findViewById(R.id.top_title);
		mLeftButton.setOnClickListener(this);
		mRightButton.setVisibility(View.GONE);
		mTitleImageView.setImageResource(R.drawable.pic_discuz_center_icon);
		
		mListView = (PullToRefreshListView) findViewById(R.id.discuz_list_listview);
		
		// Only pulling up loads more; onPullDownToRefresh does nothing, so the first page is not
		// reloaded by a pull.
		mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {
				// Positions count the list's header rows, so with one header position 3 is entry
				// 2. The checks skip header and footer rows.
				int i = mListView.getRefreshableView().getHeaderViewsCount();
				if((positon-i) < mDiscuzList.size() && positon >= i){
					Intent intent = new Intent(DiscuzListActivity.this,
							DiscuzDetailActivity.class);
					intent.putExtra("info", mDiscuzList.get(positon - i));
					startActivity(intent);
				}
			}
		});
		mTextView = (TextView) findViewById(R.id.discuz_list_title_layput);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With mPages 3 and mPage 4 every page has arrived and the spinner just
						// stops. mPages 0 means no count yet, so the load goes ahead.
						if ((mPages < mPage && mPages != 0)) {
							onRefreshComplete();
						} else {
							loadData();
						}
					}
				});
	}

	protected void onRefreshComplete() {
		// Posting defers the reset to a later turn of the message loop instead of running it
		// inside the current callback.
		new Handler().post(new Runnable() {

					@Override
					public void run() {
						if (mListView != null) {
							mListView.onRefreshComplete();
						}
					}
				});
	}

	protected void setLastPage(final boolean isShow) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				mListView.onRefreshComplete();
				if (isShow)
					addFootView(getApplicationContext());
				// Disabling the mode stops further pull-up loads once the last page is shown.
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		});
	}

	public void addFootView(Context context) {
		initFootView(context);
		if (mListView != null
				&& mListView.getRefreshableView().getFooterViewsCount() <= 1) {
			mListView.getRefreshableView().addFooterView(mFootView);
		}
	}

	public void removeFootView() {
		if (mListView != null && mFootView != null
				&& mListView.getRefreshableView().getFooterViewsCount() > 0) {
			mListView.getRefreshableView().removeFooterView(mFootView);
		}
	}

	private View mFootView;

	private void initFootView(Context context) {
		if (context != null && mFootView == null) {
			mFootView = LayoutInflater.from(context).inflate(
					R.layout.foot_view, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("获取的信息的啦:" + json);
		if (method.equals("Guide-getList")) {
			// The pull spinner stops for every reply to this request, successful or not.
			onRefreshComplete();
			if (code == 0) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject dataJsonObject = jsonObject.getJSONObject("data");
					mPages = dataJsonObject.optInt("pages");
				 	List<DiscuzVO> list = JSONUtil.parseJSONArray(dataJsonObject.getJSONArray("rows"),
							DiscuzVO.class);
					if (mDiscuzList == null) {
						mDiscuzList = new ArrayList<DiscuzVO>();
					}
					// Page 1 replaces what is listed; later pages are appended.
					if(mPage == 1){
						mDiscuzList.clear();
					}
					if(list != null){
						mDiscuzList.addAll(list);
					}
					// With pages 3, the reply to page 3 ends paging and adds the footer. A
					// category with one page, or with no count (0), ends paging on page 1 without
					// a footer.
					if (mPages <= mPage) {
						setLastPage(mPage != 1);
					} 
					freshData();
					mPage++;
					freshData();
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(R.string.discuz_list_error_tip);
				}
			} else if (code == -1) {
				// Code -1 only shows a toast; any other code is ignored apart from the stopped
				// spinner.
				showToast(R.string.discuz_list_error_tip);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobileStats.onPageStart(this, "攻略列表页", "");
	}
}
