/*
 * Front door for the download service plus a process-wide observer registry. The static start and
 * stop methods wrap a MapVO into an Intent with action "startDownload" or "stopDownload" and extra
 * "map", then deliver it to DownloadService. The service later reports back through the
 * singleton's notify methods. Observers are kept in one list guarded by its own lock.
 */
package com.renvanex.gamebox.download;

import android.content.Context;
import android.content.Intent;

import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.Utils;
import com.renvanex.gamebox.vo.MapVO;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
	private Context 					mContext;
	private static DownloadManager 		instance;
	private List<DownloadObserver> mObservers = new ArrayList<DownloadObserver>();
	
	private DownloadManager(Context context) {
		mContext = context;
	}
	
	/**
	 * Keeps the context from the first call only; later arguments are ignored.
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}
	/**
	 * 开始下载
	 *
	 * @param mContext
	 */
	public static void startDownload(Context mContext, MapVO map) {
		LogManager.e("\u4e0b\u8f7d\u670d\u52a1\u542f\u52a8 startDownload:" + mContext.getClass().getName());
		Intent intent = new Intent();
		intent.setAction("startDownload");
		intent.putExtra("map", map);
		intent.setClass(mContext,DownloadService.class );
		mContext.startService(intent);
	}
   public static void stopDownload(Context mContext, MapVO mInfo) {

		Intent intent = new Intent();
		intent.setAction("stopDownload");
		intent.putExtra("map", mInfo);
		intent.setClass(mContext, DownloadService.class);
		mContext.startService(intent);
	}
	public void notifyDownloadProgressed(MapVO info) {
		// Iterates the list directly while holding its lock, so an observer must not register or
		// unregister from inside a callback on the same thread.
		synchronized (mObservers) {
			for (DownloadObserver observer : mObservers) {
				observer.onDownloadProgressed(info);
			}
		}
	}

	public void notifyDownloadStateChanged(MapVO info) {
		synchronized (mObservers) {
			for (DownloadObserver observer : mObservers) {
				observer.onDownloadStateChanged(info);
			}
		}
	}

	public void registerObserver(DownloadObserver observer) {
		synchronized (mObservers) {
			// Duplicates by equals are ignored, so each observer is called once per notification.
			if (!mObservers.contains(observer))
				mObservers.add(observer);
		}
	}

	public void unRegisterObserver(DownloadObserver observer) {
		synchronized (mObservers) {
			if (mObservers.contains(observer))
				mObservers.remove(observer);
		}
	}
	public static void open(Context mContext){
		// Delegates to Utils.openApp with a fixed package name and the game VO held by the
		// application.
		Utils.openApp(mContext,"com.mojang.minecraftpe",MyApplication.getInstance().getGameVO(),null);
	}
}
