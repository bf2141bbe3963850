package com.renvanex.gamebox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载记录: filedownlog 中每个线程已下载的长度, 以下载地址为键
 */
public class DownloadDao extends AbstractDao {

	public DownloadDao(Context context) {
		super(context);
	}

	/**
	 * 线程id 对应 已下载长度, 没有记录时为空
	 */
	public Map<Integer, Long> getData(String path) {
		Map<Integer, Long> data = new HashMap<Integer, Long>();
		Cursor cursor = query("select threadid, downlength from filedownlog where downpath=?", new String[] { path });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				data.put(cursor.getInt(0), cursor.getLong(1));
			}
			cursor.close();
		}
		return data;
	}

	public void save(String path, Map<Integer, Long> data) {
		for (Map.Entry<Integer, Long> entry : data.entrySet()) {
			ContentValues values = new ContentValues();
			values.put("downpath", path);
			values.put("threadid", entry.getKey());
			values.put("downlength", entry.getValue());
			insert("filedownlog", null, values);
		}
	}

	/**
	 * 只更新已有的记录
	 */
	public void update(String path, Map<Integer, Long> data) {
		for (Map.Entry<Integer, Long> entry : data.entrySet()) {
			ContentValues values = new ContentValues();
			values.put("downlength", entry.getValue());
			update("filedownlog", values, "downpath=? and threadid=?", new String[] { path, entry.getKey() + "" });
		}
	}

	public void delete(String path) {
		delete("filedownlog", "downpath=?", new String[] { path });
	}
}
