/*
 * Binds DiscuzThemeVO items to rows that show a name and a network-loaded icon. Images are fetched
 * through a Volley ImageLoader built on the application's shared request queue, with a BitmapCache
 * owned by this adapter. MyApplication must therefore already be created when this adapter is
 * constructed. getView recycles rows through a ViewHolder and resets the icon state on every bind.
 */
package com.renvanex.gamebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.util.BitmapCache;
import com.renvanex.gamebox.vo.DiscuzThemeVO;

import java.util.List;

public class DiscuzThemeAdapter extends BaseAdapter {
	private List<DiscuzThemeVO> mList;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private BitmapCache mBitmapCache;
	private ImageLoader mImageLoader;
	
	public DiscuzThemeAdapter(Context context) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mBitmapCache = new BitmapCache();
		// Each adapter gets its own BitmapCache object, while its requests go to the single queue
		// from MyApplication.
		mImageLoader = new ImageLoader(MyApplication.getInstance().getRequestQueue(), mBitmapCache);
	}
	
	public void setList(List<DiscuzThemeVO> list) {
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView expect setList to have been called
		// first.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder mHolder;
		if(view == null) {
			mHolder = new ViewHolder();
			
			view = mLayoutInflater.inflate(R.layout.discuz_theme_item_layout, null);
			mHolder.infoTextView = (TextView) view.findViewById(R.id.info_themename_view);
			mHolder.iconImageView = (NetworkImageView) view.findViewById(R.id.info_icon_view);
			
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder)view.getTag();
		}
		
		DiscuzThemeVO discuzThemeVO = mList.get(i);
		if(discuzThemeVO == null) {
			view = null;
		} else {
			mHolder.infoTextView.setText(discuzThemeVO.getName());
			
			
			String imagePath = discuzThemeVO.getIcon();
			if(imagePath != null) {
				// The same drawable serves as the placeholder while loading and as the fallback
				// when the request fails.
				mHolder.iconImageView.setDefaultImageResId(R.drawable.discuz_default_icon);
				mHolder.iconImageView.setErrorImageResId(R.drawable.discuz_default_icon);
				mHolder.iconImageView.setImageUrl(imagePath, mImageLoader);
			} else {
				// no icon: the default one, not a recycled row's image
				mHolder.iconImageView.setDefaultImageResId(R.drawable.discuz_default_icon);
				// With a null URL, NetworkImageView cancels any load still pending for this
				// recycled view before showing the default image.
				mHolder.iconImageView.setImageUrl(null, mImageLoader);
			}
		}
		
		return view;
	}

	private class ViewHolder{
		TextView infoTextView;
		NetworkImageView iconImageView;
	}
	
}
