/*
 * Lazily creates one fixed pool of four threads and hands back that same pool on every later call.
 */
package com.renvanex.gamebox.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadExecutorServiceUtil {
	private static ExecutorService	mExecutorService	= null;

	public static ExecutorService getInstance() {
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(4);

		}
		return mExecutorService;
	}

}
