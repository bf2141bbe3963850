/*
 * Shows world entries as rows, each with a name and a radio button that reflects the entry's
 * selected flag. The list comes in through the constructor or through setData, which also
 * refreshes the view; getView only reads the items and never changes the selection.
 */
package com.renvanex.gamebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.vo.WorldListItem;

import java.util.List;

public class MapListAdapter extends BaseAdapter {

	Context mContext;
	private LayoutInflater mInflater;
	List<WorldListItem> worldListItems;

	public MapListAdapter(Context context, List<WorldListItem> worldListItems) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.worldListItems = worldListItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Each row's views are inflated once and cached in the tag; both fields are rebound on
		// every call so recycled rows show the current state.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tools_spinner_item, null);
			holder = new ViewHolder();
			holder.mValue = (TextView) convertView.findViewById(R.id.map_name_text);
			holder.mSelectRadio = (RadioButton) convertView.findViewById(R.id.map_select_radio);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WorldListItem item = worldListItems.get(position);

		holder.mValue.setText(item.toString());
		// The radio only mirrors isSelect(); to change the selection, update the items and then
		// call setData or notifyDataSetChanged.
		holder.mSelectRadio.setChecked(item.isSelect());

		return convertView;
	}

	@Override
	public int getCount() {
		return worldListItems == null ? 0 : worldListItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must index their own list to get the
		// WorldListItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setData(List<WorldListItem> worldListItems) {
		this.worldListItems = worldListItems;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView mValue;
		RadioButton mSelectRadio;
	}

}
