package com.renvanex.gamebox.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Map import browser: folders and .zip files, no hidden files.
 */
public class MyFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		if (file.isHidden()) {
			return false;
		}
		// The .zip check ignores case, so MAP.ZIP is accepted.
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".zip");
	}
}
