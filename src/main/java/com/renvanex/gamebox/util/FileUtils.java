/*
 * File helpers over two roots: small UTF-8 text files in the application cache directory, and map
 * downloads under the external storage directory. Paths are joined as plain strings, so dir
 * arguments need a leading slash. The listing, zip checking, free-space and deletion helpers all
 * work on those paths.
 */
package com.renvanex.gamebox.util;

import android.os.Environment;
import android.os.StatFs;

import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.dao.DownloadDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

	/** 地图下载目录 **/
	private static final String DOWNLOAD_DIR = "/bf/gamebox/downloads";

	private static String sdPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 读取应用目录下的小文件, 没有时为null
	 */
	public static String readSdCard(String name) {
		File file = new File(MyApplication.getAppCacheDir(), name);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			// The whole file goes into one array sized by its length; the loop repeats because
			// read may return fewer bytes than asked, and it ends at end of stream.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
			return new String(data, 0, read, "UTF-8");
		} catch (Exception e) {
			// Any read or decoding error gives null, the same as a missing file.
			return null;
		}
	}

	public static void writeToSdCard(String name, String content) {
		try {
			File dir = MyApplication.getAppCacheDir();
			dir.mkdirs();
			// Replaces any earlier file of that name; failures are only logged.
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			LogManager.e("writeToSdCard " + name + ": " + e);
		}
	}

	/**
	 * 文件夹在前, 再按名字
	 */
	public static File[] sort(File[] files) {
		if (files == null) {
			// A null array, as listFiles returns for a missing folder, becomes an empty array.
			return new File[0];
		}
		// Sorts the given array in place and returns that same array.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		return files;
	}

	public static boolean isExist(String dir, String name) {
		return new File(getFilePath(dir, name)).exists();
	}

	public static String getMapPath(String fileName) {
		return getFilePath(DOWNLOAD_DIR, fileName);
	}

	public static String getFilePath(String dir, String name) {
		// Example: getMapPath("a.zip") gives the external root followed by
		// /bf/gamebox/downloads/a.zip.
		return sdPath() + dir + "/" + name;
	}

	/**
	 * 地图压缩包: 根目录下有 level.dat
	 */
	public static boolean chechIsMapFile(File file) throws Exception {
		ZipFile zip = new ZipFile(file);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				// The name must match exactly, so world/level.dat inside a subfolder does not
				// count; errors opening the zip reach the caller.
				if (entries.nextElement().getName().equals("level.dat")) {
					return true;
				}
			}
			return false;
		} finally {
			// Runs in finally, so the zip is closed after the early return too.
			zip.close();
		}
	}

	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(sdPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * 删除下载的地图和它的临时文件
	 */
	public static void delFile(String name) {
		File dir = new File(sdPath() + DOWNLOAD_DIR);
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String fileName = files[i].getName();
			// Matches name.zip and any file starting with name.tmp; if the folder is missing,
			// listFiles is null and nothing is deleted.
			if (fileName.equals(name + ".zip") || fileName.startsWith(name + ".tmp")) {
				files[i].delete();
			}
		}
	}

	/**
	 * 删除下载记录
	 */
	public static void delTempFile(String link) {
		// Removes only the DownloadDao row for this link; no file is touched.
		new DownloadDao(MyApplication.getInstance()).delete(link);
	}
}
