/*
 * Lazily creates one shared pool of four threads.
 */
package com.renvanex.gamebox.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorServiceUtil {
	private static ExecutorService	mExecutorService	= null;

	/**
	 * synchronized, so concurrent first calls still create only a single pool.
	 */
	public static synchronized ExecutorService getInstance() {
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(4);
		}
		return mExecutorService;
	}

}
