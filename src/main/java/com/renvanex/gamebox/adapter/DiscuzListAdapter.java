/*
 * Binds a list of DiscuzVO items to rows that show a title, a formatted creation time and a type
 * icon. setList only swaps the reference, so callers must call notifyDataSetChanged to refresh the
 * list. getCount treats a null list as empty, and getView reuses recycled rows through a
 * ViewHolder stored in each view's tag.
 */
package com.renvanex.gamebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.vo.DiscuzVO;

import java.util.List;

public class DiscuzListAdapter extends BaseAdapter {
	private List<DiscuzVO> mList;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	public DiscuzListAdapter(Context context) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public void setList(List<DiscuzVO> list) {
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Position doubles as the id, so ids are not stable when the list changes.
		return arg0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder mHolder;
		if(view == null) {
			mHolder = new ViewHolder();
			
			view = mLayoutInflater.inflate(R.layout.discuz_list_item_layout, null);
			mHolder.titleTextView = (TextView)view.findViewById(R.id.discuz_list_title_textview);
			mHolder.dateTextView = (TextView)view.findViewById(R.id.discuz_list_date_textview);
			mHolder.iconImageView = (ImageView)view.findViewById(R.id.discuz_list_icon_imageview);
			
			// The holder in the tag lets recycled rows skip the findViewById lookups.
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder)view.getTag();
		}
		
		DiscuzVO discuzVO = mList.get(i);
		if(discuzVO == null) {
			view = null;
		} else {
			mHolder.titleTextView.setText(discuzVO.getTitle());
			mHolder.dateTextView.setText(Utils.dateFormat(discuzVO.getCtime()));
			// Type 1 shows the text icon and type 2 the image icon; 0 and any other value hide the
			// icon but keep its space (INVISIBLE rather than GONE). Every branch sets visibility,
			// so a recycled row never keeps an earlier item's icon.
			switch (discuzVO.getType()) {
			case 0:
				mHolder.iconImageView.setVisibility(View.INVISIBLE);
				break;
			case 1: 
				mHolder.iconImageView.setVisibility(View.VISIBLE);
				mHolder.iconImageView.setImageResource(R.drawable.discuz_list_icon_text);
				break;
			case 2:
				mHolder.iconImageView.setVisibility(View.VISIBLE);
				mHolder.iconImageView.setImageResource(R.drawable.discuz_list_icon_image);
				break;
			default:
				mHolder.iconImageView.setVisibility(View.INVISIBLE);
				break;
			}
		}
		
		return view;
	}
	
	private class ViewHolder{
		TextView titleTextView;
		ImageView iconImageView;
		TextView dateTextView;
	}
	
}
