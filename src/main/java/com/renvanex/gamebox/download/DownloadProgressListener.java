/*
 * Callback through which a downloader reports bytes so far, a status code, speed, message and
 * error.
 */
package com.renvanex.gamebox.download;

public interface DownloadProgressListener {
	public void onDownloadSize(long size, int statues, int speed, String statuesMessage, Exception e);
}
