package com.renvanex.gamebox.util;

import com.renvanex.gamebox.vo.WorldListItem;

import java.util.Comparator;

/**
 * Newest world first: by the level's LastPlayed, or the folder's date when the level cannot be
 * read.
 */
public class WorldListDateComparator implements Comparator<WorldListItem> {

	@Override
	public int compare(WorldListItem a, WorldListItem b) {
		// b before a gives descending order, newest first.
		return Long.compare(time(b), time(a));
	}

	private static long time(WorldListItem item) {
		// LastPlayed is in seconds and lastModified in milliseconds, so the seconds are multiplied
		// by 1000.
		return item.level != null ? item.level.getLastPlayed() * 1000L : item.folder.lastModified();
	}
}
