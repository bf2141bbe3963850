/*
 * Feeds a ViewPager with fragments built from an ordered list of tabs, each holding a fragment
 * class, its arguments and a title. addTab and removeLastTab edit that list, and getCount and
 * getPageTitle read it. instantiateItem caches each BaseFragment it creates under its position as
 * a SoftReference and reuses it while the referent lives. destroyItem clears that reference, and
 * isInitData lets callers run a fragment's initData once its page exists.
 */
package com.renvanex.gamebox.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.renvanex.gamebox.module.BaseFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * fragment逐个使用的adapter
 */
public class ActionTabsAdapter extends FragmentStatePagerAdapter {
	
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	/**
	 * Keyed by pager position; when a referent is reclaimed, the next instantiateItem builds the
	 * fragment again.
	 */
	private final SparseArray<SoftReference<BaseFragment>> mFragmentArray = new SparseArray<SoftReference<BaseFragment>>();
	/**
	 * Scratch slot holding whichever cache entry the last method looked up, not tied to one
	 * position.
	 */
	private SoftReference<BaseFragment> mWeakFragment;
	private final Context mContext;

	final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;
		private String tag;

		TabInfo(String _tag, Class<?> _class, Bundle _args) {
			tag = _tag;
			clss = _class;
			args = _args;
		}

		@Override
		public boolean equals(Object o) {
			// Defers to Object.equals, so two TabInfo objects are equal only when they are the
			// same object.
			return super.equals(o);
		}
	}

	public ActionTabsAdapter(FragmentManager fm, Context c) {
		super(fm);
		mContext = c;
	}

	public void clear() {
		if (mTabs != null) {
			mTabs.clear();
		}
		if (mFragmentArray != null) {
			mFragmentArray.clear();
		}
		if (mWeakFragment != null) {
			mWeakFragment.clear();
		}
	}

	/**
	 * 得到标签信息
	 * @param tabIndex
	 * @return
	 */
	public TabInfo getTabInfo(int tabIndex) {
		return mTabs.get(tabIndex);
	}
	
	public void getTab(){
		
	}
	
	/**
	 * 添加View
	 * @param clss
	 * @param args
	 * @param title
	 */
	public void addTab(Class<?> clss, Bundle args, String title) {
		TabInfo info = new TabInfo(title, clss, args);
		mTabs.add(info);
	}

	/**
	 * 删除标签
	 */
	public void removeLastTab() {
		if (mTabs != null && mTabs.size() > 0) {
			int pos = mTabs.size() - 1;
			mTabs.remove(pos);
		}
	}
	
	public int getItemPosition(Object object) {	
		// POSITION_NONE makes the pager re-instantiate every page on notifyDataSetChanged, so
		// changes to the tab list take effect.
		return POSITION_NONE;
	}
	
	public int getFragmentItem(String title){
		// Linear scan that returns the first tab whose title equals the argument, or -1 when none
		// matches.
		int index = -1;
		for (int i = 0; i < mTabs.size(); i++) {
			TabInfo info = mTabs.get(i);
			if(info.tag.equals(title)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int childIndex) {
		mWeakFragment = mFragmentArray.get(childIndex);
		// Returns a cached fragment that is still alive; otherwise creates a new instance of the
		// tab's class with its Bundle.
		return (mWeakFragment != null && mWeakFragment.get() != null) ? mWeakFragment
				.get()
				: Fragment.instantiate(mContext,
						mTabs.get(childIndex).clss.getName(),
						mTabs.get(childIndex).args);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final BaseFragment fragment;
		mWeakFragment = mFragmentArray.get(position);
		if (mWeakFragment == null || mWeakFragment.get() == null) {
			// The superclass calls getItem; the cast requires every tab class to extend
			// BaseFragment.
			fragment = (BaseFragment) super.instantiateItem(container, position);
			mFragmentArray.put(position, new SoftReference<BaseFragment>(fragment));
			mWeakFragment = mFragmentArray.get(position);
		} else {
			fragment = mWeakFragment.get();
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		mWeakFragment = mFragmentArray.get(position);
		if (mWeakFragment != null) {
			// Clearing makes the next instantiateItem for this position go through the superclass
			// again.
			mWeakFragment.clear();
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTabs.get(position).tag;
	}
	
	public void isInitData(int position) {

		mWeakFragment = mFragmentArray.get(position);
		if (mWeakFragment != null && mWeakFragment.get() != null) {
			// Does nothing if the page was never instantiated or its fragment was reclaimed;
			// otherwise initData runs only while isInit reports false.
			if (!mWeakFragment.get().isInit()) {
				mWeakFragment.get().initData();
			}
		}
	}
}
