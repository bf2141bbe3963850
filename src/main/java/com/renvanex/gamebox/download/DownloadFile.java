/*
 * Runs one MapVO download on a worker thread and turns the downloader's progress callbacks into
 * Handler messages for the service. Each callback first copies size, total and message into the
 * shared MapVO. Unless the task is paused, it then persists the MapVO and dispatches on status:
 * progress, success and zero-byte results post DownloadService message codes, and errors cancel
 * the downloader first. setPause may be called from another thread; it flips a volatile flag that
 * the callback checks, so a paused task stops writing and posting.
 */
package com.renvanex.gamebox.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renvanex.gamebox.dao.MapDao;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.vo.MapVO;

import java.io.File;

public class DownloadFile implements Runnable {

	private MapDao				mMapDao;
	private Context				mContext;
	private Handler				mHandler;
	private MapVO				mMapInfo;
	private File				mSaveDir;
	private boolean				mIsPatch	= false;
	private FileDownloader		mFileDownloader;
	/**
	 * Last whole percentage for which a message was flagged with arg1 = 1; zero means no baseline
	 * yet.
	 */
	private float					lastprogress	= 0.0f;
	public final static int		DOWNLOAD_ING		= 0;// 下载中
	public final static int		DOWNLOAD_SUCCESS		= 1;// 下载完成
	public final static int		DOWNLOAD_ERROR		= -1;// 下载出现异常
	public final static int		DOWNLOAD_ZERO		= -2;// 下载读取是0字节


	/**
	 * Written by setPause on the caller's thread and read inside the download callback on the pool
	 * thread, hence volatile.
	 */
	private volatile boolean		isPause	;
	private String downloadUrl;

	public DownloadFile(Context context, MapVO fileInfo, File savePath,
			Handler handler) {
		mMapInfo = fileInfo;
		mSaveDir = savePath;
		mContext = context;
		mHandler = handler;
		mMapDao = new MapDao(mContext);

	}

	/**
	 * Does nothing before run has created the downloader.
	 */
	public void cancelDownload() {
		if (mFileDownloader != null)
			mFileDownloader.cancelDownload();
	}

	/**
	 * Sets the flag before cancelling so a callback still in flight returns early; status 2 is
	 * also set on the shared MapVO.
	 */
	public void setPause() {
		isPause = true;
		cancelDownload();
		mMapInfo.setStatus(2);

	}

	public File getSavePath() {

		return mSaveDir;
	}

	public String getDownLoadUrl() {

		return downloadUrl;
	}

	@Override
	public void run() {
		try {
			mFileDownloader = new FileDownloader(mContext,   mSaveDir, 1,
					mMapInfo, mMapDao);
			// 调用方法开始下载
			mFileDownloader.download(new DownloadProgressListener() {
				@Override
				public void onDownloadSize(long size, int statues, int speed,
						String message, Exception exception) {

					LogManager.d("onDownloadSize statues:" + statues
							+ ",message:" + message);
					long mFileLength = mFileDownloader.getFileSize();
					Message msg = mHandler.obtainMessage();
					// 下载中

					mMapInfo.setDownload_size(size);
					mMapInfo.setSize(mFileLength);
					mMapInfo.setMessage(message);
					// Checked after the sizes are copied but before the database write, so a
					// paused task makes no further record update and posts no message.
					if (isPause) {
						mFileDownloader.cancelDownload();
						mMapInfo.setStatus(2);
						return;
					}

					LogManager.d("download update :" +  mMapInfo);
					mMapDao.updateMap(mMapInfo);

					switch (statues) {

					case DOWNLOAD_ING:
						// setPause can set status 2 between callbacks, which suppresses the
						// progress message here.
						if (mMapInfo.getStatus() != 2) {
							// Clamps the reported size to the total when the downloader reaches or
							// passes it.
							if (size >= mFileDownloader.getFileSize()) {
								mMapInfo.setDownload_size(mFileLength);
							}
							mMapInfo.setStatus(1);
							msg.what = DownloadService.DOWNLOADING;
							msg.obj = mMapInfo;

							// Example: total 2000 and size 500 on the first callback give baseline
							// 25 and arg1 = 1. A later size 510 still gives 25, a gap under one
							// point, so arg1 keeps the obtained message's 0. Size 520 gives 26 and
							// flags again. A message is sent either way, and 100% always flags.
							if (lastprogress == 0) {
								msg.arg1 = 1;
								lastprogress = (int) (size * 100.0f / mFileLength);
							} else {
								int progress = (int) (size * 100.0f / mFileLength);
								if (progress - lastprogress < 1f
										&& progress != 100) {
								} else {
									lastprogress = progress;
									msg.arg1 = 1;
								}
							}
							mHandler.sendMessage(msg);
						}
						break;

					// Status 3 is set after the database write above, so the finished state
					// reaches the database only when the service handles DOWNLOADINGFINISH, 500 ms
					// later.
					case DOWNLOAD_SUCCESS:
						mMapInfo.setDownload_size(mFileLength);
						System.out.println("\u4e0b\u8f7d\u5b8c\u6210:" + size + "/t \u603b\u5927\u5c0f"
								+ mFileLength);

						mMapInfo.setStatus(3);

						msg = mHandler.obtainMessage();
						msg.what = DownloadService.DOWNLOADINGFINISH;
						msg.obj = mMapInfo;
						mHandler.sendMessageDelayed(msg, 500);
						// 下载完成,通知状态更新
						break;

					case DOWNLOAD_ERROR:

						// 下载错误
						mFileDownloader.cancelDownload();
						mMapInfo.setStatus(4);
						msg.what = DownloadService.DOWNLOADINGERROR;
						msg.arg1 = 0;
						msg.obj = mMapInfo;
						mHandler.sendMessage(msg);

						break;

					case DOWNLOAD_ZERO:
						// Zero-byte reads get their own code after 500 ms and no status change
						// here; the service handles them like an error.
						msg = mHandler.obtainMessage();
						msg.what = DownloadService.DOWNLOADZERO;
						msg.obj = mMapInfo;
						mHandler.sendMessageDelayed(msg, 500);
						break;
					}

				}
			});
		} catch (Exception e) {
			// Any exception thrown out of construction or download ends here: the downloader, if
			// created, is cancelled and the same error message as DOWNLOAD_ERROR is posted.
			if (mFileDownloader != null)
				mFileDownloader.cancelDownload();
		    LogManager.d("download update exception:" +  mMapInfo);
			Message msg = mHandler.obtainMessage();
			mMapInfo.setStatus(4);
			msg.what = DownloadService.DOWNLOADINGERROR;
			msg.arg1 = 0;
			msg.obj = mMapInfo;
			mHandler.sendMessage(msg);

		}
	}

}
