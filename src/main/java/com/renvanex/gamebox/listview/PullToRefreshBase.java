package com.renvanex.gamebox.listview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvanex.gamebox.R;

/**
 * A view that loads more when the user pulls up at its end: it holds the refreshable view and,
 * below it, a loading text shown while a refresh runs.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_UP_TO_REFRESH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mLoadingView;
	private Mode mMode = Mode.PULL_UP_TO_REFRESH;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mLoadingView = new TextView(context);
		mLoadingView.setGravity(Gravity.CENTER);
		mLoadingView.setText(R.string.pull_to_refresh_refreshing_label);
		mLoadingView.setVisibility(GONE);
		addView(mLoadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void setTextColor(ColorStateList color) {
		mLoadingView.setTextColor(color);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mLoadingView.setVisibility(GONE);
	}

	/**
	 * Called when the user pulls up at the end of the content.
	 */
	protected void onPulledUpAtEnd() {
		if (mMode == Mode.PULL_UP_TO_REFRESH && !mRefreshing && mListener != null) {
			mRefreshing = true;
			mLoadingView.setVisibility(VISIBLE);
			mListener.onPullUpToRefresh(this);
		}
	}
}
