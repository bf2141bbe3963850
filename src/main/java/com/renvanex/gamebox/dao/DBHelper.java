/*
 * Creates and upgrades the app's SQLite schema and hands out one shared helper instance. onCreate
 * runs the statements in assets/schema/mysql.sql, and onUpgrade adds the map_info and filedownlog
 * tables when moving from version 3. closeDBHelper closes the database and clears the shared
 * reference, so the next getHelper call builds a new helper.
 */
package com.renvanex.gamebox.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBHelper extends SQLiteOpenHelper {
	private static DBHelper mDbHelper;
	private Context mContext;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	public static DBHelper getHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The first caller's context, name and version win; later arguments are ignored until
		// closeDBHelper clears the field.
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(context, name, factory, version);
		}
		return mDbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		execSchema(db, "mysql.sql");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an old version of 3 runs a migration; any other old version leaves the schema
		// unchanged.
		switch (oldVersion) {
		case 3: // 从第三版本到第四版本的升级
			updateDb_3_4(db);
			break;

		default:
			break;
		}
	}

	/**
	 * 3版本到4版本的升级
	 */
	private void updateDb_3_4(SQLiteDatabase db) {
		// Errors are swallowed per table, so a table that already exists does not stop the other.
		try {
			db.execSQL("create table map_info(" + "_id INTEGER PRIMARY KEY," + "mid TEXT," + "name TEXT," + "icon TEXT," + "\tlink INTEGER , file_size long,"
					+ "down_size long," + "\tstatus INTEGER ," + "time long" + ");");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			db.execSQL("create table filedownlog(" + "_id INTEGER PRIMARY KEY," + "threadid INTEGER," + "\tdownlength long," + "downpath TEXT"
					+ ");");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void execSchema(SQLiteDatabase db, String schemaName) {

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("schema/" + schemaName)));
			String result = "";
			String lineStr = "";
			// Lines are joined with no separator until one ends with ';' after trimming; that
			// buffer then runs with every ';' removed. For example, "create table t(" and "a
			// INTEGER);" run as "create table t(a INTEGER)". Any text after the last ';' is never
			// run.
			while ((lineStr = reader.readLine()) != null) {
				result += lineStr;
				if (lineStr.trim().endsWith(";")) {
					db.execSQL(result.replace(";", ""));
					result = "";
				}
			}
		} catch (IOException e) {
			System.out.println("没有找到");
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void closeDBHelper() {
		// Closes the open database and drops the static reference.
		close();
		mDbHelper = null;
	}
}
