package com.renvanex.gamebox.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that loads more when it is dragged up while its last row is in view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		final ListView listView = new ListView(context);
		final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
		listView.setOnTouchListener(new View.OnTouchListener() {
			private float mDownY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDownY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE && mDownY - event.getY() > slop
						&& isLastRowVisible(listView)) {
					onPulledUpAtEnd();
				}
				return false;
			}
		});
		return listView;
	}

	private static boolean isLastRowVisible(ListView listView) {
		int count = listView.getCount();
		return count == 0 || listView.getLastVisiblePosition() >= count - 1;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
