/*
 * Shows a paged list of maps fetched from the server with the "Map-get" request, loading the next
 * page each time the user pulls up. loadData checks connectivity and starts the request; onRequest
 * parses the data.pages count and data.rows, marks maps already stored locally, appends them, and
 * advances mPage. After the last page, pulling is disabled and, when there was more than one page,
 * a footer is shown. The adapter is registered with DownloadManager as an observer on first
 * display and unregistered in onDestroy.
 */
package com.renvanex.gamebox.module.tools;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.adapter.DownloadMapAdapter;
import com.renvanex.gamebox.dao.MapDao;
import com.renvanex.gamebox.download.DownloadManager;
import com.renvanex.gamebox.http.NetWorkAsyn;
import com.renvanex.gamebox.http.OnRequestResult;
import com.renvanex.gamebox.listview.PullToRefreshBase;
import com.renvanex.gamebox.listview.PullToRefreshListView;
import com.renvanex.gamebox.module.BaseFragment;
import com.renvanex.gamebox.util.ExecutorServiceUtil;
import com.renvanex.gamebox.util.JSONUtil;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.vo.MapVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownMapFragment extends BaseFragment  implements OnRequestResult {
	private PullToRefreshListView mListView;
	private View mFootView;
	TextView tv;
	private Button backBtn;
	ArrayList<MapVO> mArrayList;
	View mNetErrorView;
	private Button freshBtn;
	DownloadMapAdapter mAdapter;
	/**当前请求开始的页码**/
	protected int mPage = 1;
	/**当前服务器端有多少页**/
	protected int mPages;
	protected int mPageSize = 20;
	MapDao mDao;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mDao = new MapDao(mActivity);
	}
	
	@Override
	public void initData() {
		super.initData();
		loadData();
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.downmap_list_layout, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.downmap_list_listview);
		
		ColorStateList csl = mActivity.getResources().getColorStateList(R.color.white);
		mListView.setTextColor(csl);
		
		mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mListView.setOnItemClickListener(null);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// mPages is 0 until the first reply arrives (or when the reply omits it), so
				// loading is allowed then; for example, with 3 pages and mPage at 4 the pull just
				// ends without a request.
				if (mPages >= mPage || mPages == 0) {
					loadData();
				} else {
					onRefreshComplete();
				}
			}
		});
		backBtn = (Button) view.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.sendBroadcast(new Intent("com.minecraft.more.map.back"));
			}
		});
		mNetErrorView = view.findViewById(R.id.net_error_view);
		freshBtn = (Button) view.findViewById(R.id.loading_fresh_btn);
		freshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		return view;
	}
	/**
	 * mPage is sent as it stands, so retrying with the refresh button after a failure asks again
	 * for the same page.
	 */
	private void loadData(){
		if(Utils.isNetWorkAvaiable(mActivity)){
			showView(0);
			NetWorkAsyn mAsyn = new NetWorkAsyn(mActivity);
			mAsyn.setmResult(this);
			mAsyn.setMethod("Map-get");
			// Both branches send the same page and page-size strings; when Utils.isChangeMethod()
			// returns false, the task runs on the pool from ExecutorServiceUtil.
			if(Utils.isChangeMethod()){
				mAsyn.execute(mPage+"",mPageSize+"");
			}else{
				mAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),mPage+"",mPageSize+"");
			}
			
		}else{
			showView(1);
			showToast(R.string.net_work_connect_fail_text);
			// a pull-up that started this load stops waiting
			onRefreshComplete();
		}
	}
	private void showView(int type){
		LogManager.d("showView type:"+type);
		if(type == 0){
			mListView.setVisibility(View.VISIBLE);
			mNetErrorView.setVisibility(View.GONE);
			
		}else{
			mListView.setVisibility(View.GONE);
			mNetErrorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("获取的信息的啦:"+json+",code:"+code);
		if(method.equals("Map-get")){
			// The pull indicator is stopped before parsing, so it ends on success, error codes and
			// parse failures alike.
			onRefreshComplete();
			if (code == 0) {
				try {
					JSONObject mObj = new JSONObject(json);
					JSONObject dataObj = mObj.getJSONObject("data");
					// optInt yields 0 when "pages" is missing, which the pull-up check treats as
					// an unknown count and keeps loading.
					mPages = dataObj.optInt("pages");
					JSONArray mArray = dataObj.getJSONArray("rows");
					List<MapVO> mMaplist = JSONUtil.parseJSONArray(mArray, MapVO.class);
					
					if (mArrayList == null) {
						mArrayList = new ArrayList<MapVO>();
					}
					// Page 1 replaces the list instead of appending, so a fresh load does not
					// duplicate earlier rows.
					if(mPage == 1){
						mArrayList.clear();
					}
					if (mMaplist != null) {
						mArrayList.addAll(initState(mMaplist));
					}
					// Example: pages 1 at page 1 disables pulling without a footer; pages 3 at
					// page 3 disables it and adds the footer.
					if (mPages  <= mPage) {
						if (mPage == 1) {
							setLastPage(false);
						} else {
							setLastPage(true);
						}
					}
					// mPage advances only after a successful parse, so a failed reply leaves the
					// same page to be requested again.
					mPage++;
					freshViewData();
				} catch(JSONException e) {
					showView(1);
					e.printStackTrace();
				}
			} else {// 返回错误
				showToast(R.string.game_serverlist_error_tip);
				showView(1);
			}
		}
	}
	/**
	 * Each map costs one MapDao lookup; maps found locally get status 3, and the rest keep the
	 * status parsed from JSON.
	 */
	private List<MapVO> initState(List<MapVO> mMaplist) {
		List<MapVO> marray = new ArrayList<MapVO>();
		for(MapVO mapVO:mMaplist){
			int id = mapVO.getId();
			MapVO mDataMap =  mDao.getMapInfo(id);
			if(mDataMap != null){
				// 本地已有该地图
				mapVO.setStatus(3);
			}
			marray.add(mapVO);
		}
		return marray;
	}
	public void freshViewData() {
		
		// The adapter is created and registered once, on the first successful page; later pages
		// only swap in the grown list.
		if(mAdapter == null){
			mAdapter = new DownloadMapAdapter(mActivity);
			DownloadManager.getInstance(mActivity).registerObserver(mAdapter);
			mListView.setAdapter(mAdapter);
		}
		
		mAdapter.setList(mArrayList);
		mAdapter.notifyDataSetChanged();
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// the adapter was registered with the download manager in freshViewData
		if (mAdapter != null) {
			DownloadManager.getInstance(mActivity).unRegisterObserver(mAdapter);
		}
	}
	/**
	 * 底部刷新完成
	 */
	protected void onRefreshComplete() {
		// Posting defers the call to a later pass of this thread's message loop instead of running
		// it inside the current callback.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (mListView != null) {
					mListView.onRefreshComplete();
				}
			}
		});
	}
	/**
	 * 显示最后一页
	 */
	protected void setLastPage(final boolean isShow) {

		// Switching the mode to DISABLED stops further pull-up loads, so onPullUpToRefresh is not
		// reached after the last page.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				mListView.onRefreshComplete();
				if (isShow) {
					addFootView(mActivity);
				}
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		});

	}
	public void addFootView(Context context) {
		initFootView(context);
		if (mListView != null) {
			// The footer is added only while the list holds at most one footer view.
			if (mListView.getRefreshableView().getFooterViewsCount() <= 1) {
				mListView.getRefreshableView().addFooterView(mFootView);
			}
		}
	}

	public void removeFootView() {
		if (mListView != null) {
			if (mFootView != null) {
				if (mListView.getRefreshableView().getFooterViewsCount() > 0) {
					mListView.getRefreshableView().removeFooterView(mFootView);
				}
			}
		}
	}

	private void initFootView(Context context) {
		if (context != null) {
			if (mFootView == null) {
				// The footer is inflated once and reused; it has no parent, so layout params come
				// from the list when it is added.
				mFootView = (View) LayoutInflater.from(context).inflate(R.layout.foot_view, null);
				tv = (TextView) mFootView.findViewById(R.id.pull_to_refresh_text);
				ColorStateList csl = context.getResources().getColorStateList(R.color.white);
				tv.setTextColor(csl);
			}
		}
	}

}
