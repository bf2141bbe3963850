/*
 * Android service that queues MapVO downloads, runs at most two at once on its own pool, and keeps
 * the database and observers in step. Intents with action "startDownload" or "stopDownload" enter
 * through onStartCommand. Starts are saved with status 5 and appended to the wait list, and
 * checkDownWait moves queued items into DownloadFile tasks. Those tasks post to mHandler, which
 * updates the running map, the database and DownloadManager on the main thread, then calls
 * checkDownWait again. The running map, wait list and DAO are static, and checkDownWait stops the
 * service when neither the queue nor the map holds anything.
 */
package com.renvanex.gamebox.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.renvanex.gamebox.dao.MapDao;
import com.renvanex.gamebox.util.FileUtils;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.vo.MapVO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {
	public static final int		DOWNLOADZERO		= 100;	// 下载读取是0字节
	public static final int		DOWNLOADING			= 101;	// 下载中
	public static final int		DOWNLOADINGFINISH	= 102;	// 下载完成
	public static final int		DOWNLOADINGERROR	= 103;	// 下载出现异常

	/**
	 * Running tasks by MapVO id; finish, error, pause, stop and cancel paths remove entries, which
	 * frees a slot for checkDownWait.
	 */
	private static final Map<Integer, DownloadFile>	mDownloadThread	= new HashMap<Integer, DownloadFile>();
	/**
	 * Queue in arrival order, recreated on each onCreate; checkDownWait takes from the front.
	 */
	private static List<MapVO>			mWaitList;
	/**
	 * Static so deleteAllDownInfo can use it without an instance; it is set in onCreate, so those
	 * static calls need the service to have been created in this process.
	 */
	private static MapDao				mMapDao;
	/**
	 * Holds only the most recently started task; lookups go through mDownloadThread.
	 */
	private DownloadFile				mDownloadFileThread;
	private PowerManager.WakeLock		mWakeLock;
	private ExecutorService mThreadPool;
	private Context						mContext		= this;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mWaitList = new ArrayList<MapVO>();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is held from creation until onDestroy releases it.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Tag");
		mWakeLock.acquire();
		// Two threads, matching the limit of two running tasks in checkDownWait.
		mThreadPool  =  Executors.newFixedThreadPool(2);
		mMapDao = new MapDao(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		LogManager.e("\u4e0b\u8f7d\u670d\u52a1\u542f\u52a8:onStartCommand");
		// A null intent comes from a sticky restart. With nothing running, the records from
		// getDownloadingList are set to status 2 and the service stops.
		if (intent == null) {
			if (mDownloadThread.size() == 0) {
				stopDownloadService(getApplicationContext()); 
				System.out.println("\u5173\u95ed");
				stopSelf();
			}
			return START_STICKY_COMPATIBILITY;
		}
		String action = intent.getAction();
		MapVO map = (MapVO) intent .getSerializableExtra("map");
		if (action == null)
			return START_STICKY_COMPATIBILITY;
		if (action.equals("startDownload")) {
			startDownload(map);
		} else if (action.equals("stopDownload")) {
			stopDownload(map);
		} 
		
		// The return value comes from the base Service and is a sticky mode; START_STICKY is
		// passed only as the flags argument.
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onTaskRemoved(Intent rootIntent) {
		System.out.println("onTaskRemoved==============");
		// When the app's task is removed, the records from getDownloadingList are saved with
		// status 2.
		deleteAllDownInfo(getApplicationContext());
		super.onTaskRemoved(rootIntent);
	}
	
	@Override
	public void onDestroy() { 
		System.out.println("\u670d\u52a1\u5173\u95ed");
		// shutdownNow attempts to interrupt running DownloadFile tasks; their records are then set
		// to status 2 below.
		mThreadPool.shutdownNow();
		 mThreadPool = null;
		 LogManager.e("\u670d\u52a1\u5173\u95ed");
		try {
			if (mWakeLock != null)
				mWakeLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		deleteAllDownInfo(mContext);
		stopForeground(true);
		super.onDestroy();
	}
	public static void deleteAllDownInfo(Context context) { 
      stopDownloadService(context);		 
	}

	private static void stopDownloadService(Context context) { 
		// Only the database is touched; running tasks and the wait list are left as they are.
		ArrayList<MapVO> info = mMapDao.getDownloadingList();
		for(MapVO map:info){
			map.setStatus(2);
			LogManager.d("stopDownloadService:" + map);
			mMapDao.updateMap(map);
		}
		info.clear();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogManager.e("onLowMemory==============");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Removes every element equal to "c"; removing through the iterator avoids the
	 * ConcurrentModificationException a direct list removal inside the loop would cause.
	 */
	public static void removeListElement3(List<String> list) {
		// 迭代iterator循环
		Iterator<String> iterator = list.iterator();
		while (iterator.hasNext()) {
			String str = iterator.next();
			if ("c".equals(str)) {
				iterator.remove();
			}
		}
	}

	/**
	 * 清除下载
	 * 
	 * @param mapInfo
	 */
	public void deleteMapVO(MapVO mapInfo) {
		
		// Matches by id. A queued match is removed and the method returns, leaving any running
		// task with the same id untouched.
		if (mWaitList != null) {
			for (Iterator<MapVO> iterator = mWaitList.iterator(); iterator.hasNext();) {
				MapVO mMap = iterator.next();
				if (mapInfo.getId() == mMap.getId()) {
					iterator.remove();
					LogManager.e("deleteMapVO mWaitList:" + mWaitList);
					return;
				}
			}
		}
		// Otherwise a running task is paused, which cancels its downloader, and is dropped from
		// the map.
		if (mDownloadThread.containsKey(mapInfo.getId())) {
			mDownloadThread.get(mapInfo.getId()).setPause();
			mDownloadThread.remove(mapInfo.getId());
		} 
	}

	/**
	 * 处理下载错误结果
	 */
	public void dealDownLoadError(MapVO mapInfo) {
		mapInfo.setStatus(4);
		// The database gets status 4 here only for a task that was still running; either way
		// observers are notified and a freed slot is refilled.
		if (mDownloadThread.containsKey(mapInfo.getId())) {
			mDownloadThread.remove(mapInfo.getId());
			mMapDao.updateMap(mapInfo);
		}

		DownloadManager.getInstance(mContext).notifyDownloadStateChanged(mapInfo);
		checkDownWait();
	}

	/**
	 * 检测下载等待队列
	 */
	public void checkDownWait() {
		synchronized (mWaitList) {
			if ((mWaitList != null) && (mWaitList.size() > 0)) {
				LogManager.d("checkDownWait mWaitList size:"+mWaitList.size());
				// Takes waiting tasks while fewer than two run; a task already running or without a
				// database record is dropped from the queue without starting.
				while (mWaitList.size() > 0 && mDownloadThread.size() < 2) {
					// Example: one task is running and the queue is [A, B]. A is taken; if it
					// starts, two are running and B waits. If A fails the free-space check, the
					// running count stays at one and B is taken next.
					MapVO mapInfo = mWaitList.get(0);
					mWaitList.remove(0);
					if (!mDownloadThread.containsKey(mapInfo.getId())
							&& mMapDao.hasDownloaded(mapInfo)) {
						download(mapInfo);
					}
				}
			} else if (mDownloadThread == null || mDownloadThread.size() == 0) {
				System.out.println("\u6ca1\u6709\u6b63\u5728\u4e0b\u8f7d\u7684\u4e86");
				stopSelf();
			}
		}
	}

	/**
	 * 下载线程
	 * 
	 * @param mapInfo
	 */
	private void download(MapVO mapInfo) {
		LogManager.d("download map:" + mapInfo.getName());
		File mFileDir;
		long mSize;
		// Uses external storage and its free space when it is mounted; otherwise it uses the
		// download cache directory and internal free space.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mFileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bf/gamebox/downloads");
			mSize = FileUtils.getAvailableExternalMemorySize();
		} else {
			mFileDir = new File(Environment.getDownloadCacheDirectory().getAbsolutePath() + "/bf/gamebox/downloads");
			mSize = FileUtils.getAvailableInternalMemorySize();
		}
		// mkdirs may fail; the exists check below then sets status 4 without starting.
		if (!mFileDir.exists()) {
			mFileDir.mkdirs();
		}
		if (mFileDir.exists()) {
			// Compares free bytes with the MapVO's size; when space is short, the task is not
			// started and status 4 with a message is saved.
			if (mSize < mapInfo.getSize()) {
				mapInfo.setStatus(4);
				mapInfo.setMessage("\u6ca1\u6709\u8db3\u591f\u7a7a\u95f4");
			} else {
				// A task already registered under this id is paused before the new one replaces it
				// in the map.
				if (mDownloadThread.containsKey(mapInfo.getId())) {
					mDownloadThread.get(mapInfo.getId()).setPause();
					mDownloadThread.remove(mapInfo.getId());
				} 
				// Passing mHandler routes the task's progress back to this service's main-thread
				// handling.
				mDownloadFileThread =  new DownloadFile(mContext, mapInfo, mFileDir, mHandler);
				mThreadPool.execute(mDownloadFileThread);
				mDownloadThread.put(mapInfo.getId(), mDownloadFileThread);

				mapInfo.setStatus(1);
			}
		} else {
			mapInfo.setStatus(4);
		}
		// Observers and the database get the resulting status on every path: 1 when started, 4
		// otherwise.
		DownloadManager.getInstance(mContext).notifyDownloadStateChanged(mapInfo);
		mMapDao.updateMap(mapInfo);
	}

	/**
	 * 取消下載
	 */
	public void cancelDownload(MapVO mapInfo) {

		// Removes the item from the queue or the running map before its files and database record
		// are deleted, then refills from the queue.
		deleteMapVO(mapInfo);
		FileUtils.delFile(mapInfo.getName());
		FileUtils.delTempFile(mapInfo.getLink());

		mMapDao.deleteMap(mapInfo.getId());
		checkDownWait();
	}

	/**
	 * 开始下载
	 * 
	 * @param mapVo
	 */
	public void startDownload(MapVO mapVo) {

		// Status 5 marks the item as queued; an existing record is overwritten and a new one is
		// inserted.
		mapVo.setStatus(5);
		if (!mMapDao.hasDownloaded(mapVo)) {
			mMapDao.insertMap(mapVo);
		} else {
			mMapDao.updateMap(mapVo);
		}
		DownloadManager.getInstance(mContext).notifyDownloadStateChanged(mapVo);
		// The same id can be queued more than once; checkDownWait drops copies whose id is already
		// running.
		mWaitList.add(mapVo);
		checkDownWait();
	}

	/**
	 * 暂停下载
	 */
	public void stopDownload(MapVO mapVo) {
		deleteApkInfo(mapVo);
		mapVo.setStatus(0); 
		mMapDao.updateMap(mapVo);
		DownloadManager.getInstance(mContext).notifyDownloadStateChanged(mapVo);
		checkDownWait();
	}


	public void deleteApkInfo(MapVO mapVo) {
		if (mWaitList != null) {
			// Uses MapVO.equals, so unlike deleteMapVO the queue entry is found by id only if
			// MapVO's equality compares ids.
			if (mWaitList.contains(mapVo)) {
				mWaitList.remove(mWaitList.indexOf(mapVo));
			}
		}
		if (mDownloadThread.containsKey(mapVo.getId())) {
			mDownloadThread.get(mapVo.getId()).setPause();
			mDownloadThread.remove(mapVo.getId());
		} 
	}

	/**
	 * Created without a Looper argument while the service is constructed on the main thread.
	 * Messages posted from pool threads are therefore handled on the main thread, where the
	 * running map and queue are changed.
	 */
	private Handler	mHandler			= new Handler() {
											@Override
											public void handleMessage(android.os.Message msg) {
												int mWhat = msg.what;
												LogManager.d("download service what:"+mWhat);
												MapVO	mapInfo = (MapVO) msg.obj;
												// Messages without a MapVO are ignored.
												if(mapInfo == null){
													return;
												}
												int gameFileId = mapInfo.getId();
											
												switch (mWhat) {
												case DOWNLOADINGFINISH:  
													// Drops the finished task so its slot can be
													// refilled, then saves status 3, which the task
													// itself did not persist.
													deleteMapVO(mapInfo);
													mapInfo.setStatus(3);
													DownloadManager.getInstance(mContext).notifyDownloadStateChanged(mapInfo);
													mMapDao.updateMap(mapInfo);
													checkDownWait();
													break;
												case DOWNLOADZERO: 
													// Zero-byte results take the same path as errors:
													// status 4, removal and refill.
													DownloadService.this.dealDownLoadError(mapInfo);
													break;
												case DOWNLOADING:
													// Progress for a task already marked status 2 is
													// neither checked nor forwarded.
													if (mapInfo.getStatus() != 2) {
														// 下载记录已不存在时停止该任务
														if(!mMapDao.hasDownloaded(mapInfo)){ 
															if (mDownloadThread.containsKey(gameFileId)) {
																mDownloadThread.get(gameFileId).setPause();
																mDownloadThread.remove(gameFileId);
															}
														}
														DownloadManager.getInstance(mContext).notifyDownloadProgressed(mapInfo);
													}
													break;
												case DOWNLOADINGERROR:
													DownloadService.this.dealDownLoadError(mapInfo);
													break;
												}
											}
										};
}
