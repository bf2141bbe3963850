/*
 * Hosts five tool pages in a pager that changes page only through radio-button clicks and
 * broadcasts, and reports each page switch to MobileStats by name. The adapter is filled in
 * onCreate and attached to the pager in onCreateView. The broadcast receiver is registered in
 * onCreate and removed in onDestroy. Three static flags record whether the map button should
 * reopen page 3 or 4, and whether the other buttons should reopen page 2. The receiver sets these
 * flags and the radio click handler reads them, so pressing a tab button returns the user to the
 * sub-page they were last sent to.
 */
package com.renvanex.gamebox.module.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.adapter.ActionTabsAdapter;
import com.renvanex.gamebox.module.BaseFragment;
import com.renvanex.gamebox.stats.MobileStats;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.view.MyViewPager;

public class ToolsFrament extends BaseFragment {

	private ActionTabsAdapter mActionTabsAdapter;
	
	private ActionBrocast mActionBrocast;
	
	private View rootView;
	
	private RadioGroup mRadioGroup;

	private MyViewPager pager;
	
	/**
	 * Static, so the flags are shared by every instance; the receiver sets them and the radio
	 * click handler reads them to pick a sub-page instead of the button's own index.
	 */
	public static boolean mMapState;
	
	public static boolean mMoreMapState;
	
	public static boolean mInventoryState;
	
	public ToolsFrament() {
		super();
		mTag = "辅助工具";
		// Every new instance starts from the first page of each tab
		mMapState = false;
		mMoreMapState = false;
		mInventoryState = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setUserVisibleHint(true);
		
		// The order of the addTab calls below fixes the page indices 0 to 4 that the receiver, the
		// click handler and sendPath all use: map 0, attribute 1, inventory 2, select file 3, down
		// map 4.
		mActionTabsAdapter = new ActionTabsAdapter(getChildFragmentManager(), getActivity());
		
		Bundle mapBundle = new Bundle();
		mActionTabsAdapter.addTab(MapToolsFrament.class, mapBundle,"MapToolsFrament");// 地图
		Bundle attBundle = new Bundle();
		mActionTabsAdapter.addTab(AttributeToolsFrament.class, attBundle,"AttributeToolsFrament");//数值
		Bundle inventoryBundle = new Bundle();
		mActionTabsAdapter.addTab(InventoryToolsFrament.class, inventoryBundle,"InventoryToolsFrament");//背包
		Bundle selectFileBundel = new Bundle();
		mActionTabsAdapter.addTab(SelectFileFragment.class, selectFileBundel,"SelectFileFragment");//导入地图
		Bundle downMapBundel = new Bundle();
		mActionTabsAdapter.addTab(DownMapFragment.class, downMapBundel,"DownMapFragment"); // 更多地图
		
		mActionTabsAdapter.notifyDataSetChanged();
		
		mActionBrocast = new ActionBrocast();
		IntentFilter intentFilter = new IntentFilter("com.minecraft.inventory.go");
		intentFilter.addAction("com.minecraft.inventory.back");
		intentFilter.addAction("com.minecraft.map,go");
		intentFilter.addAction("com.minecraft.map.back");
		intentFilter.addAction("com.minecraft.more.map.go");
		intentFilter.addAction("com.minecraft.more.map.back");
		intentFilter.addAction("com.minecraft.tools.firstpage");
		// Registered on the activity and removed in onDestroy; the receiver touches pager, so a
		// broadcast arriving before onCreateView would hit a null pager.
		getActivity().registerReceiver(mActionBrocast, intentFilter);
	}
	
	private class ActionBrocast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action maps to a fixed page index. The branch calls isInitData on that index,
			// switches to it without animation, sets or clears one flag and logs the page name;
			// for example, inventory.go shows page 2 and sets mInventoryState, so a later click on
			// a non-map button returns to page 2.
			String action = intent.getAction();
			if ("com.minecraft.inventory.go".equals(action)) {
				mActionTabsAdapter.isInitData(2);
				pager.setCurrentItem(2, false);
				mInventoryState = true;
				MobileStats.onPageStart(getActivity(), "背包数量","");
			} else if ("com.minecraft.inventory.back".equals(action)) {
				mActionTabsAdapter.isInitData(1);
				pager.setCurrentItem(1, false);
				mInventoryState = false;
				MobileStats.onPageStart(getActivity(), "角色属性","");
			} else if ("com.minecraft.map,go".equals(action)) {
				mMapState = true;
				mActionTabsAdapter.isInitData(3);
				pager.setCurrentItem(3,false);
				MobileStats.onPageStart(getActivity(), "导入地图","");
			} else if("com.minecraft.map.back".equals(action)){
				mMapState = false;
				mActionTabsAdapter.isInitData(0);
				pager.setCurrentItem(0, false);
				MobileStats.onPageStart(getActivity(), "地图相关","");
			} else if("com.minecraft.more.map.go".equals(action)){
				mActionTabsAdapter.isInitData(4);
				pager.setCurrentItem(4,false);
				mMoreMapState = true;
				MobileStats.onPageStart(getActivity(), "更多地图","");
			} else if("com.minecraft.more.map.back".equals(action)){
				mActionTabsAdapter.isInitData(0);
				pager.setCurrentItem(0, false);
				mMoreMapState = false;
				MobileStats.onPageStart(getActivity(), "地图相关","");
			} else if("com.minecraft.tools.firstpage".equals(action)){
				mActionTabsAdapter.isInitData(0);
				pager.setCurrentItem(0, false);
				mMoreMapState = false;
				mMapState = false;
				mInventoryState = false;
				MobileStats.onPageStart(getActivity(), "地图相关","");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is only created in onCreate, so this check keeps unregisterReceiver from
		// being called with null when onCreate never ran.
		if(mActionBrocast != null){
			getActivity().unregisterReceiver(mActionBrocast);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tools_layout, null);


		mRadioGroup = (RadioGroup) rootView.findViewById(R.id.tools_radio_group);
		pager = (MyViewPager) rootView.findViewById(R.id.tools_main_layout);
		pager.setAdapter(mActionTabsAdapter);
		// The first page is selected and logged here; isInitData(0) for it runs at the end of this
		// method.
		pager.setCurrentItem(0);
		MobileStats.onPageStart(getActivity(), "地图相关","");
		pager.setScrollble(false);
		pager.setOffscreenPageLimit(5);
		
		// A radio button's child index is used directly as its page position, so the order of the
		// buttons in the layout must match the tab order; for example, the second child opens page
		// 1.
		for(int i = 0; i < mRadioGroup.getChildCount(); i++) {
			final int position = i;
			final View radio =  mRadioGroup.getChildAt(i);
			radio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mRadioGroup.check(radio.getId());
					// For the map button, mMapState is checked before mMoreMapState, so page 3
					// wins if both are set. For any other button, a set mInventoryState sends the
					// user to page 2 whichever button was pressed. These redirects return before
					// isInitData is called.
					if(v.getId() == R.id.map_radio_btn){
						if(mMapState) {
							pager.setCurrentItem(3);
							MobileStats.onPageStart(getActivity(), "导入地图","");
							return;
						} else if(mMoreMapState) {
							pager.setCurrentItem(4);
							MobileStats.onPageStart(getActivity(), "更多地图","");
							return;
						}
					}else{
						if (mInventoryState) {
							pager.setCurrentItem(2);
							MobileStats.onPageStart(getActivity(), "背包数量","");
							return;
						}
					}
					
					// This is reached only when no flag redirected the click. Here isInitData runs
					// after the page switch, whereas the receiver calls it before.
					pager.setCurrentItem(position);
					switch (position) {
					case 0:
						MobileStats.onPageStart(getActivity(), "地图相关","");
						break;
					case 1:
						MobileStats.onPageStart(getActivity(), "角色属性","");
						break;
					case 2:
						MobileStats.onPageStart(getActivity(), "背包数量","");
						break;
					case 3:
						MobileStats.onPageStart(getActivity(), "导入地图","");
						break;
					case 4:
						MobileStats.onPageStart(getActivity(), "更多地图","");
						break;
					}
					mActionTabsAdapter.isInitData(position);
				}
			});
		}

		mActionTabsAdapter.isInitData(0);

		
		return rootView;
	}
	
	/**
	 * Only positions 0 and 1 are handled; any other value leaves the pager unchanged.
	 */
	protected void sendPath(int position) {
		switch (position) {
		case 0:
			pager.setCurrentItem(0);
			MobileStats.onPageStart(getActivity(), "地图相关","");
			break;
		case 1:
			pager.setCurrentItem(1);
			MobileStats.onPageStart(getActivity(), "角色属性","");
		break;
		}
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogManager.d("setUserVisibleHint:"+isVisibleToUser);
	}
}
