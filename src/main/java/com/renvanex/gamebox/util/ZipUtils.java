/*
 * Unpacks a zip archive into a folder and reports progress to an Android Handler as it goes. Unzip
 * checks the archive and each entry's target path before anything is written, then starts a
 * polling thread and has zip4j extract in its own background thread. The polling thread reads the
 * shared ProgressMonitor once a second and posts START, then HANDLING with a PERCENT value, and
 * finally COMPLETED or ERROR.
 */
package com.renvanex.gamebox.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.zip.ZipException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ZipUtils
{
	/**
	 * Bundle key for the 0–100 progress value carried by HANDLING messages.
	 */
	public final static String PERCENT = "PERCENT";
	/**
	 * Bundle key for the exception text carried by an ERROR message sent after an interrupt.
	 */
	public final static String ERROR_STR = "ERROR";

	/**
	 * Values for Message.what sent to the caller's Handler.
	 */
	public final static int START = 0;

	public final static int HANDLING = 1;

	public final static int COMPLETED = 2;

	public final static int ERROR = 3;

	public final static int NOT_MAP_FILE = 4;

	public static void Unzip(final File zipFile, final String destFolder, final String passwd, final String charsetName, final Handler handler, final boolean isDeleteZipFile) throws Exception
	{
		ZipFile zFile = new ZipFile(zipFile);
		// A null or empty charsetName falls back to UTF-8, which is used to decode entry names.
		final String charset = TextUtils.isEmpty(charsetName) ? "UTF-8" : charsetName;
		zFile.setFileNameCharset(charset);
		if (!zFile.isValidZipFile())
		{ // 验证.zip文件是否合法，包括文件是否存在、是否为zip文件、是否被损坏等
			throw new ZipException("Compressed files are not illegal, may be damaged.");
		}

		File destDir = new File(destFolder);

		if (!destDir.exists())
		{
			// mkdir creates only the last folder level, so the parent of destFolder must already
			// exist.
			destDir.mkdir();// 创建压缩文件解压到的文件目录
		}

		if (zFile.isEncrypted())
		{ // 判断ZIP是否加密，如果加密，必须有密码，否则无法解压
			// passwd must be non-null when the archive is encrypted, since toCharArray is called
			// on it.
			zFile.setPassword(passwd.toCharArray());// 如果有密码，设置密码
		}

		String destPath = destDir.getCanonicalPath();
		List<?> fileHeaders = zFile.getFileHeaders();
		if (fileHeaders != null)
		{
			for (Object header : fileHeaders)
			{
				String entryName = ((FileHeader) header).getFileName();
				// Canonical paths resolve "..", so an entry "../x" under destination /a/maps
				// becomes /a/x and is rejected before extraction starts.
				String entryPath = new File(destPath, entryName).getCanonicalPath();
				// Appending the separator stops a sibling such as /a/maps2 from passing as inside
				// /a/maps.
				if (!entryPath.equals(destPath) && !entryPath.startsWith(destPath + File.separator))
				{
					throw new ZipException("Compressed file entry is outside the destination folder: " + entryName);
				}
			}
		}

		final ProgressMonitor progressMonitor = zFile.getProgressMonitor();

		Thread progressThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					if (handler != null)
					{
						handler.sendEmptyMessage(START);
					}
					else
					{
						return;
					}

					// Polls once per second, so the last HANDLING message can lag completion by up
					// to a second.
					while (true)
					{

						Thread.sleep(1000);

						int percentDone = progressMonitor.getPercentDone();

						Message msg;
						Bundle bun = new Bundle();
						bun.putInt(PERCENT, percentDone);

						msg = new Message();

						msg.what = HANDLING;

						msg.setData(bun);

						handler.sendMessage(msg);

						// zip4j sets percentDone back to 0 when it finishes, so the monitor's return
						// to ready is what marks the end.
						if (percentDone >= 100 || progressMonitor.getState() == ProgressMonitor.STATE_READY)
						{
							break;
						}
					}
					// 解压完成标志
					if (handler != null)
					{
						handler.sendEmptyMessage(progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR ? ERROR : COMPLETED);
					}

				}
				catch (InterruptedException e)
				{
					Bundle bun = new Bundle();
					bun.putString(ERROR_STR, e.getMessage());
					Message msg;
					msg = new Message();
					msg.what = ERROR;
					msg.setData(bun);
					handler.sendMessage(msg);
					e.printStackTrace();
				}
				finally
				{
					// The zip goes once extraction has ended.
					if (isDeleteZipFile)
						zipFile.delete();
				}
			}
		});
		progressThread.start();
		// With run-in-thread set, extractAll returns at once and the progress thread is the only
		// thing that reports the outcome.
		zFile.setRunInThread(true);
		zFile.extractAll(destFolder);
	}
}
