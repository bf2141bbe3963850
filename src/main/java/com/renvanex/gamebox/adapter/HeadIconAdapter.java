package com.renvanex.gamebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.vo.HeadVO;

import java.util.List;

/*
 * 头像选择的adapter
 */
public class HeadIconAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<HeadVO> mList;

	public HeadIconAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setMinecraftList(List<HeadVO> list) {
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
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.head_item_layout, null);
		}
		((ImageView) convertView.findViewById(R.id.head_imageview)).setImageResource(mList.get(position).getResourid());
		return convertView;
	}

}
