/*
 * Shows history records, one row per HistoryVO with its date, server, duration and gold amount;
 * the list is held by reference from setHistoryList, and a null list counts as empty.
 */
package com.renvanex.gamebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.vo.HistoryVO;

import java.util.List;

public class GoldHistoryAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	private List<HistoryVO> mList;

	public GoldHistoryAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public void setHistoryList(List<HistoryVO> list) {
		mList = list;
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
		// The position doubles as the row id.
		return arg0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder mHolder;
		// Rows are inflated and their text views looked up only once per recycled view; later
		// binds reuse the holder from the tag.
		if (view == null) {
			mHolder = new ViewHolder();
			view = mLayoutInflater.inflate(R.layout.gold_history_item_layout, null);
			mHolder.mTimeTextView = (TextView) view.findViewById(R.id.history_time_textview);
			mHolder.mServiceTextView = (TextView) view.findViewById(R.id.history_service_textview);
			mHolder.mGuaJiTimeTextView = (TextView) view.findViewById(R.id.history_guanjitime_textview);
			mHolder.mGetGoldTextView = (TextView) view.findViewById(R.id.history_gethold_textview);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		HistoryVO historyVO = mList.get(i);
		// A null record gets a null row view.
		if (historyVO == null) {
			view = null;
		} else {
			mHolder.mTimeTextView.setText(historyVO.getDate());
			mHolder.mServiceTextView.setText(historyVO.getServer());
			mHolder.mGuaJiTimeTextView.setText(historyVO.getDruing());
			// Concatenating with an empty string turns the gold value into a String before it
			// reaches setText.
			mHolder.mGetGoldTextView.setText(historyVO.getGold() + "");
		}
		return view;
	}

	private class ViewHolder {
		TextView mTimeTextView;
		TextView mServiceTextView;
		TextView mGuaJiTimeTextView;
		TextView mGetGoldTextView;
	}

}
