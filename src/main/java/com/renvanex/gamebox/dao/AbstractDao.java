/*
 * Base class for data-access classes that wraps a SQLite database reached through a shared
 * DBHelper (file "mysql.db3", schema version 4). It offers helpers for insert, update, delete, raw
 * queries and structured queries. Each helper opens the database lazily, writable for changes and
 * readable for queries, and runs under the instance's monitor and its lock object. Exceptions are
 * printed and swallowed, so callers learn of a failure only through the default return value. The
 * transaction methods use the same database handle but do not take the lock.
 */
package com.renvanex.gamebox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class AbstractDao {

	protected Context mContext;
	private SQLiteDatabase mDb;
	private DBHelper mDbHelper;
	/**
	 * A per-instance object, so two DAO instances do not exclude each other through it.
	 */
	private String mLock;

	public AbstractDao(Context context) {
		mContext = context;
		// getHelper returns the same helper for every DAO until that helper is closed, so all
		// subclasses share one database.
		mDbHelper = DBHelper.getHelper(mContext, "mysql.db3", null, 4);
		if (mLock == null) {
			mLock = new String();
		}
	}

	protected synchronized void execute(String sql) {
		synchronized (mLock) {
			try {
				// The handle is reopened whenever it is null or closed, for example after close()
				// ran through another DAO.
				if (mDb == null || !mDb.isOpen()) {
					mDb = mDbHelper.getWritableDatabase();
				}
				mDb.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected synchronized void execute(String sql, Object[] bindArgs) {
		try {
			synchronized (mLock) {
				if (mDb == null || !mDb.isOpen()) {
					mDb = mDbHelper.getWritableDatabase();
				}
				mDb.execSQL(sql, bindArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected synchronized int delete(String tableName, String whereClause, String[] whereArgs) {
		int result = 0;
		try {
			synchronized (mLock) {
				if (mDb == null || !mDb.isOpen()) {
					mDb = mDbHelper.getWritableDatabase();
				}
				result = mDb.delete(tableName, whereClause, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected synchronized long insert(String tableName, String nullColumnHack, ContentValues initialValues) {
		// On failure this stays 0, because insertOrThrow throws instead of returning -1 and the
		// exception is caught here; on success it holds the new row id.
		long result = 0;
		try {
			synchronized (mLock) {
				if (mDb == null || !mDb.isOpen()) {
					mDb = mDbHelper.getWritableDatabase();
				}
				result = mDb.insertOrThrow(tableName, nullColumnHack, initialValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected synchronized int update(String tableName, ContentValues values, String where, String[] whereArgs) {
		int result = 0;
		try {
			synchronized (mLock) {
				if (mDb == null || !mDb.isOpen()) {
					mDb = mDbHelper.getWritableDatabase();
				}
				result = mDb.update(tableName, values, where, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected synchronized Cursor query(String sql, String[] selectionArgs) {
		// Null when the query throws; callers must check for null and close the returned cursor
		// themselves.
		Cursor c = null;
		try {
			synchronized (mLock) {
				if (mDb == null || !mDb.isOpen()) {
					mDb = mDbHelper.getReadableDatabase();
				}
				c = mDb.rawQuery(sql, selectionArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	protected synchronized Cursor query(String tableName, String[] columns, String where, String[] whereArgs) {
		Cursor c = null;
		try {
			synchronized (mLock) {
				if (mDb == null || !mDb.isOpen()) {
					mDb = mDbHelper.getReadableDatabase();
				}
				c = mDb.query(tableName, columns, where, whereArgs, null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	protected synchronized Cursor query(String tableName, String[] columns, String where, String[] whereArgs, String groupby, String having, String orderby) {
		Cursor c = null;
		try {
			synchronized (mLock) {
				if (mDb == null || !mDb.isOpen()) {
					mDb = mDbHelper.getReadableDatabase();
				}
				c = mDb.query(tableName, columns, where, whereArgs, groupby, having, orderby);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Closes the shared helper's database and clears its reference, so the next DAO constructed
	 * gets a new helper.
	 */
	public void close() {
		synchronized (mLock) {
			if (mDb != null && mDb.isOpen()) {
				mDbHelper.closeDBHelper();
			}
		}
	}

	public void beginTransaction() {
		// Opens a writable handle so that commit and rollback have a database to act on; commit,
		// rollback and isLocked use mDb directly, so some method must have opened it first.
		if (mDb == null || !mDb.isOpen()) {
			mDb = mDbHelper.getWritableDatabase();
		}
		mDb.beginTransaction();
	}

	public void commit() {
		// Marks the transaction successful before ending it, so the changes since beginTransaction
		// are kept; rollback ends without marking, and those changes are discarded.
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}

	public void rollback() {
		mDb.endTransaction();
	}

	public boolean isLocked() {
		return mDb.isDbLockedByOtherThreads();
	}

	public boolean isClosed() {
		return (mDb == null || !mDb.isOpen());
	}

}
