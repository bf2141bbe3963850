package com.renvanex.gamebox.util;

/**
 * A page that can reload its data.
 */
public interface LoadDataMessage {
	void freshData();
}
