/*
 * Backs a list of downloadable maps: each row shows a map's name, size, icon and download count,
 * plus a button, background, date text and progress bar that depend on the map's status. One
 * shared onClick finds the item through the row position stored on the button, then starts, stops
 * or opens a download through DownloadManager. Opening a finished map unzips its archive into the
 * worlds folder, and ZipUtils reports progress to the handler, which drives the loading dialog. As
 * a DownloadObserver, the adapter updates the matching item in the list given to setList on each
 * state or progress event, then posts a refresh to the handler.
 */
package com.renvanex.gamebox.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.dao.MapDao;
import com.renvanex.gamebox.download.DownloadManager;
import com.renvanex.gamebox.download.DownloadObserver;
import com.renvanex.gamebox.listview.PullToRefreshListView;
import com.renvanex.gamebox.util.BitmapCache;
import com.renvanex.gamebox.util.DisplayUtil;
import com.renvanex.gamebox.util.FileUtils;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.StringUtils;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.util.ZipUtils;
import com.renvanex.gamebox.view.LoadMapDialog;
import com.renvanex.gamebox.vo.MapVO;

import java.io.File;
import java.util.List;

public class DownloadMapAdapter extends BaseAdapter implements View.OnClickListener, DownloadObserver {

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	/**
	 * Held by reference from setList, and the observer callbacks change its items in place, so the
	 * caller's list also sees status and size changes.
	 */
	private List<MapVO> mList;

	private ImageLoader mImageLoader;

	private BitmapCache mBitmapCache;

	/**
	 * Probe object that onDownloadStateChanged rebuilds on each event to look up an item by id
	 * alone.
	 */
	private MapVO mTempMap;

	ListView myListView;
	
	MapDao mDao;
	LoadMapDialog mLoadMapDialog;
	/**
	 * Created with the no-argument constructor, so it runs on the thread that builds the adapter.
	 * It receives the ZipUtils unzip messages (start, percent, done, error, not a map) and also
	 * runs the refresh runnable posted from the observer callbacks.
	 */
	private Handler _handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ZipUtils.START:
				mLoadMapDialog.show();
				mLoadMapDialog.setProgress(0);
				break;
			case ZipUtils.HANDLING:
				// The percentage arrives in the message bundle under ZipUtils.PERCENT and goes
				// straight to the dialog.
				int persent = msg.getData().getInt(ZipUtils.PERCENT);
				mLoadMapDialog.setProgress(persent);
				break;
			case ZipUtils.COMPLETED:
				mLoadMapDialog.setProgress(100);
				mLoadMapDialog.dismiss();
				Toast.makeText(mContext, "解压地图成功", Toast.LENGTH_LONG).show();
				// After a successful unzip, the map is opened and the add-map broadcast tells
				// receivers that a new world folder exists.
				DownloadManager.open(mContext);
				mContext.sendBroadcast(new Intent("com.minecraft.add.map"));
				break;
			case ZipUtils.ERROR:
				mLoadMapDialog.dismiss();
				Toast.makeText(mContext, "解压出错", Toast.LENGTH_LONG).show();
				break;
			case ZipUtils.NOT_MAP_FILE:// 不是正确的地图文件
				mLoadMapDialog.dismiss();
				Toast.makeText(mContext, "不是正确的地图文件", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	private int posStart = 2;

	public DownloadMapAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mBitmapCache = new BitmapCache();
		mLoadMapDialog = new LoadMapDialog(context, R.style.dialog);
		mImageLoader = new ImageLoader(MyApplication.getInstance().getRequestQueue(), mBitmapCache);
		 mDao = new MapDao(mContext);
	}

	public void setList(List<MapVO> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.download_map_list_item_layout, null);
			mHolder.titleTextView = (TextView) convertView.findViewById(R.id.map_title_textview);
			mHolder.dateTextView = (TextView) convertView.findViewById(R.id.map_date_textview);
			mHolder.downNumTextView = (TextView) convertView.findViewById(R.id.map_count_textview);
			mHolder.iconImageView = (NetworkImageView) convertView.findViewById(R.id.map_icon_imageview);
			mHolder.frameImage = (ImageView) convertView.findViewById(R.id.map_frame_imageview);
			mHolder.sizeTextView = (TextView) convertView.findViewById(R.id.map_size_textview);
			mHolder.mDownloadBtn = (Button) convertView.findViewById(R.id.map_down_button);
			mHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.download_progress);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		MapVO map = mList.get(position);
		// A null entry gets a null row view, and its holder is left untouched.
		if (map == null) {
			convertView = null;
		} else {
			mHolder.titleTextView.setText(map.getName());
			mHolder.sizeTextView.setText(StringUtils.getSizeStr(map.getSize()));
			String imagePath = map.getIcon();
			// When the icon URL is null, setImageUrl is skipped, so a recycled NetworkImageView
			// keeps whatever it showed for its previous row.
			if (imagePath != null) {
				mHolder.iconImageView.setDefaultImageResId(R.drawable.map_default);
				mHolder.iconImageView.setErrorImageResId(R.drawable.map_default);
				mHolder.iconImageView.setImageUrl(imagePath, mImageLoader);
			}
			// Rows are recycled, so the position is stored again on every bind; onClick reads it
			// back to find the item.
			mHolder.mDownloadBtn.setTag(position);
			mHolder.mDownloadBtn.setOnClickListener(this);
			mHolder.downNumTextView.setText(map.getDown_count_str());
			handleDataState(map, mHolder.mProgressBar, mHolder.mDownloadBtn, mHolder.dateTextView, convertView,
					mHolder.frameImage);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView titleTextView;
		TextView dateTextView;
		TextView downNumTextView;
		NetworkImageView iconImageView;
		TextView sizeTextView;
		Button mDownloadBtn;
		ProgressBar mProgressBar;
		ImageView frameImage;
	}

	/**
	 * Maps status to row appearance: 0 not downloaded (download button and date), 1 downloading
	 * (button and date hidden, progress bar shown), 5 waiting (cancel button, waiting text), 3
	 * downloaded (open button), 4 failed (pink background, red error text). Any other status
	 * changes no visibility or background, so a recycled row keeps its old look, but text colour,
	 * padding and progress are still applied.
	 */
	private void handleDataState(MapVO map, ProgressBar mProgressBar, Button mDownloadBtn, TextView dateText,
			View convertView, ImageView framImage) {
		int state = map.getStatus();
		Resources resource = mContext.getResources();
		ColorStateList csl = resource.getColorStateList(R.color.map_date_color);
		// Padding is converted from dp to pixels and applied after the switch, because setting a
		// background resource can replace the view's padding with the drawable's.
		int left = DisplayUtil.dip2px(14);
		int top = DisplayUtil.dip2px(7);
		int right = DisplayUtil.dip2px(7);
		int bottom = DisplayUtil.dip2px(12);
		switch (state) {
		case 0: // not downloaded yet
			mDownloadBtn.setVisibility(View.VISIBLE);
			mDownloadBtn.setBackgroundResource(R.drawable.btn_download_map_bg);
			convertView.setBackgroundResource(R.drawable.map_orange_bg);
			framImage.setImageResource(R.drawable.map_icon_orange_frame);
			dateText.setText(Utils.dateFormat(map.getCtime()));
			dateText.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			break;
		case 1: // downloading
			mDownloadBtn.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.map_orange_bg);
			framImage.setImageResource(R.drawable.map_icon_orange_frame);
			dateText.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			break;
		case 5: // waiting
			mDownloadBtn.setVisibility(View.VISIBLE);
			mDownloadBtn.setBackgroundResource(R.drawable.btn_download_map_cancel_bg);
			convertView.setBackgroundResource(R.drawable.map_orange_bg);
			framImage.setImageResource(R.drawable.map_icon_orange_frame);
			dateText.setVisibility(View.VISIBLE);
			dateText.setText("等待中");
			mProgressBar.setVisibility(View.GONE);
			break;
		case 3: // downloaded, can be opened
			mDownloadBtn.setVisibility(View.VISIBLE);
			mDownloadBtn.setBackgroundResource(R.drawable.btn_download_map_open_bg);
			convertView.setBackgroundResource(R.drawable.map_orange_bg);
			framImage.setImageResource(R.drawable.map_icon_orange_frame);
			dateText.setText(Utils.dateFormat(map.getCtime()));
			dateText.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			break;
		case 4: // download failed
			mDownloadBtn.setVisibility(View.VISIBLE);
			mDownloadBtn.setBackgroundResource(R.drawable.btn_download_map_fail_bg);
			convertView.setBackgroundResource(R.drawable.map_pink_bg);
			framImage.setImageResource(R.drawable.map_icon_pink_frame);
			LogManager.d("mapinfo message:" + map.getMessage());
			String message = map.getMessage();
			// Falls back to a check-your-network message when the download manager supplied no
			// error text.
			if (message == null)
				message = "下载失败,请检查网络!";
			dateText.setText(message);
			csl = resource.getColorStateList(R.color.map_down_error_color); // 红色状态的颜色
			dateText.setVisibility(View.VISIBLE);
			// 显示网络错误,点击重新下载字样
			mProgressBar.setVisibility(View.GONE);
			break;
		}
		if (csl != null)
			dateText.setTextColor(csl);
		convertView.setPadding(left, top, right, bottom);
		// 设置进度值
		mProgressBar.setMax((int) map.getSize());
		mProgressBar.setProgress((int) map.getDownload_size());
	}

	/**
	 * 下载按钮事件
	 */
	@Override
	public void onClick(View v) {
		// The tag is the position stored in getView.
		String tag = v.getTag().toString();
		int position = Integer.parseInt(tag);
		final MapVO map = mList.get(position);
		// Status 1 has no case because the button is hidden while a download runs.
		switch (map.getStatus()) {
		// Not downloaded and failed both start the download again.
		case 0:
		case 4:
			DownloadManager.startDownload(mContext, map);
			break;
		// A waiting map shows a cancel button, so a click stops the queued download.
		case 5:
			DownloadManager.stopDownload(mContext, map);
			break;
		case 3:
			// 取消游戏进程
			if (Utils.isRunning(mContext, "com.mojang.minecraftpe")) {
				Utils.killApp(mContext, "com.mojang.minecraftpe");
			}
			final String fileName = map.getName();
			// The map name becomes a folder name, so it must be a single path element; otherwise
			// the handler shows the not-a-map toast.
			if (!isSingleName(fileName)) {
				_handler.sendEmptyMessage(ZipUtils.NOT_MAP_FILE);
				break;
			}
			/** 判断是否有解压地图文件时 **/
			if (!FileUtils.isExist("/games/com.mojang/minecraftWorlds", fileName)) {
				File file = new File(FileUtils.getMapPath(fileName + ".zip"));
				try {
					ZipUtils.Unzip(file, FileUtils.getFilePath("/games/com.mojang/minecraftWorlds", fileName), null, null, _handler, false);
				} catch (Exception e) {
					e.printStackTrace();
					if (mLoadMapDialog != null && mLoadMapDialog.isShowing())
						mLoadMapDialog.dismiss();
					Toast.makeText(mContext, "文件不存在，请重新下载", Toast.LENGTH_LONG).show();
					map.setStatus(0);
					mDao.updateMap(map);
					notifyDataSetChanged();
				}
			} else {
				// World already extracted: it is opened if the zip is still in the downloads
				// folder; otherwise the map is reset to not downloaded as above.
				if (FileUtils.isExist("/bf/gamebox/downloads", fileName + ".zip")) { // 判断是否有解下载文件时
					DownloadManager.open(mContext);
				} else {
					Toast.makeText(mContext, "文件不存在，请重新下载", Toast.LENGTH_LONG).show();
					map.setStatus(0);
					mDao.updateMap(map);
					notifyDataSetChanged();
				}
			}
			break;
		}

	}

	/**
	 * True only for a non-empty name other than "." or ".." that equals its own File name, i.e.
	 * one without a separator. "world" passes, but "a/world" fails because getName gives "world".
	 */
	private static boolean isSingleName(String name) {
		return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.equals(new File(name).getName());
	}

	/**
	 * Keeps the inner ListView of the pull-to-refresh wrapper.
	 */
	public void setPullListView(PullToRefreshListView pullListView) {
		myListView = pullListView.getRefreshableView();
	}

	/**
	 * 下载状态改变
	 */
	@Override
	public void onDownloadStateChanged(MapVO info) {
		int id = info.getId();
		int state = info.getStatus();
		// The probe carries only the id and is passed to Utils.getPosition; a result of -1 means
		// this list does not hold the map, and the event is ignored.
		mTempMap = new MapVO();
		mTempMap.setId(id);
		int index = Utils.getPosition(mList, mTempMap);
		if (index != -1) {
			// A return to status 0 clears the downloaded size, so the bar starts again from zero.
			if (state == 0)
				mList.get(index).setDownload_size(0);
			mList.get(index).setStatus(state);
			// 把错误信息赋值给MapInfo
			mList.get(index).setMessage(info.getMessage());
			// The refresh is posted instead of called, so notifyDataSetChanged runs on the
			// handler's thread.
			_handler.post(runnableUi);
		}
	}

	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			updateCurView();
		}
	};

	/**
	 * 更新视图
	 */
	public void updateCurView() {
		notifyDataSetChanged();
	}

	/**
	 * 地图下载进度更新
	 */
	@Override
	public void onDownloadProgressed(MapVO info) {
		// Here the incoming object itself is the lookup key. Downloaded size, total size and
		// status are copied onto the listed item, then the same refresh is posted.
		int index = Utils.getPosition(mList, info);
		if (index != -1) {
			mList.get(index).setDownload_size(info.getDownload_size());
			mList.get(index).setSize(info.getSize());
			mList.get(index).setStatus(info.getStatus());
			_handler.post(runnableUi);
		}
	}

}
