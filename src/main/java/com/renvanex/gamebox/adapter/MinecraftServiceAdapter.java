/*
 * Binds a list of server entries to rows that show a name, a state icon and a background marking
 * the selected entry. setMinecraftList replaces the list without notifying the view. getView picks
 * the icon from the entry's flag and the background from its selected state.
 */
package com.renvanex.gamebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.vo.MinecraftVO;

import java.util.List;

/*
 * 服务器列表的adapter 
 */
public class MinecraftServiceAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<MinecraftVO> mList;

	public MinecraftServiceAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only stores the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setMinecraftList(List<MinecraftVO> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// The row's views are looked up once and kept in the ViewHolder tag, so recycled rows skip
		// the findViewById calls.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.service_item_layout, null);
			mHolder.mStateImageView = (ImageView) convertView.findViewById(R.id.service_state_imageview);
			mHolder.mNameTextView = (TextView) convertView.findViewById(R.id.service_name_txetview);
			mHolder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.services_layout);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		MinecraftVO minecraftVO = mList.get(position);
		if (minecraftVO == null)
			return null;
		mHolder.mNameTextView.setText(minecraftVO.getName());
		// A flag of 0 selects service_crowd_icon; any other value, including a negative one,
		// selects service_easy_icon.
		if (minecraftVO.getFlag() != 0) {
			mHolder.mStateImageView.setImageResource(R.drawable.service_easy_icon);
		} else {
			mHolder.mStateImageView.setImageResource(R.drawable.service_crowd_icon);
		}
		// The background is set in both branches, so a recycled row that was highlighted loses its
		// highlight when it is bound to an unselected entry.
		if (minecraftVO.isSelect()) {
			mHolder.mRelativeLayout.setBackgroundResource(R.drawable.btn_persion_listview_pressed);
		} else {
			mHolder.mRelativeLayout.setBackgroundResource(R.drawable.list_selector_bg);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView mStateImageView;
		TextView mNameTextView;
		RelativeLayout mRelativeLayout;
	}

}
