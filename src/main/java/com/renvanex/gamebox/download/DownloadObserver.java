/*
 * Callbacks that DownloadManager fans out for progress updates and state changes of a MapVO.
 */
package com.renvanex.gamebox.download;

import com.renvanex.gamebox.vo.MapVO;

public interface DownloadObserver {
	public void onDownloadProgressed(MapVO info);

	public void onDownloadStateChanged(MapVO info);
}
