/*
 * Stores and reads log entries in the log_cache table. insert, deleteAll and queryAll go through a
 * separate Dao instance, while deleteById uses the inherited delete. Both paths reach the database
 * through the same shared helper. Each row maps to a LogItemInfo holding the id, action, data,
 * flag and remark.
 */
package com.renvanex.gamebox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renvanex.gamebox.stats.bean.LogItemInfo;

import java.util.ArrayList;
import java.util.List;

public class LogCacheDao extends AbstractDao implements ILogCacheDao {

	private Dao mDao;

	/**
	 * 构造函数
	 */
	public LogCacheDao(Context context) {
		super(context);
		mDao = new Dao(context);
	}

	/* (non-Javadoc)
	 * @see com.renvanex.gamebox.dao.ILogCacheDao#insert(java.lang.String, java.lang.String, int, java.lang.String)
	 */
	@Override
	public void insert(String action, String data, int flag, String remark) {
		// Any exception is ignored without logging, so a failed insert leaves no trace.
		try {
			ContentValues cv = new ContentValues();
			cv.put(ILogCacheDao.COLUMN_ACTION, action);
			cv.put(ILogCacheDao.COLUMN_DATA, data);
			cv.put(ILogCacheDao.COLUMN_FLAG, flag);
			cv.put(ILogCacheDao.COLUMN_REMARK, remark);
			mDao.insert(ILogCacheDao.TABLE_NAME, null, cv);
		} catch (Exception e) {
		}
	}

	/* (non-Javadoc)
	 * @see com.renvanex.gamebox.dao.ILogCacheDao#deleteAll()
	 */
	@Override
	public void deleteAll() {
		mDao.delete(ILogCacheDao.TABLE_NAME, null, null);
	}

	/* (non-Javadoc)
	 * @see com.renvanex.gamebox.dao.ILogCacheDao#queryAll()
	 */
	@Override
	public List<LogItemInfo> queryAll() {
		List<LogItemInfo> data = new ArrayList<LogItemInfo>();
		try {
			// Passing null for the columns selects every column, so each name read below is
			// present.
			Cursor cursor = mDao.query(ILogCacheDao.TABLE_NAME, null, null, null);
			if (cursor != null) {
				// Columns are located by name on each row; if an exception occurs partway through,
				// the rows read so far are still returned.
				while (cursor.moveToNext()) {
					LogItemInfo info = new LogItemInfo();
					info.setId(cursor.getInt(cursor.getColumnIndex(ILogCacheDao._ID)));
					info.setAction(cursor.getString(cursor.getColumnIndex(ILogCacheDao.COLUMN_ACTION)));
					info.setData(cursor.getString(cursor.getColumnIndex(ILogCacheDao.COLUMN_DATA)));
					info.setFlag(cursor.getInt(cursor.getColumnIndex(ILogCacheDao.COLUMN_FLAG)));
					info.setRemark(cursor.getString(cursor.getColumnIndex(ILogCacheDao.COLUMN_REMARK)));
					data.add(info);
				}
				cursor.close();
				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/* (non-Javadoc)
	 * @see com.renvanex.gamebox.dao.ILogCacheDao#deleteById(int)
	 */
	@Override
	public void deleteById(int id) {
		String[] selectionArgs = { id + "" };
		// Matches a single row by its primary key, with the id passed as text.
		delete(ILogCacheDao.TABLE_NAME, ILogCacheDao._ID + " =  ? ", selectionArgs);
	}
}
