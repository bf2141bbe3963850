/*
 * Records downloaded maps in the map_info table and their download progress in filedownlog. A map
 * is inserted whole and later updated only in its status and downloaded size. Maps can be found by
 * link, by id with status 3, or by status 1 or 5. resolveCursor turns query results into MapVO
 * lists and closes the cursor, and deleteMap removes a map's rows from both tables.
 */
package com.renvanex.gamebox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renvanex.gamebox.util.CommParams;
import com.renvanex.gamebox.vo.MapVO;

import java.util.ArrayList;

/*
 * 下载地图的dao
 */
public class MapDao extends AbstractDao {
	private Context mContext;
	private Dao mDao;

	/**
	 * 构造函数
	 */
	public MapDao(Context context) {
		super(context);
		mContext = context;
		mDao = new Dao(context);
	}

	/**
	 * 删除地图中表
	 */
	public void deleteMap(int id) {
		String[] str = { id + "" };
		// Removes the map_info rows whose mid equals the id, then the filedownlog rows through
		// delete(int).
		delete("map_info", "mid= ? ", str);
		delete(id);
	}

	/**
	 * 删除文件下载中的表
	 */
	public void delete(int id) {
		String sql = "downpath = ?";
		String[] params = { String.valueOf(id) };
		// filedownlog rows are matched by comparing their downpath column with the id as text.
		delete("filedownlog", sql, params);
	}

	/**
	 * 地图是否已经下载
	 */
	public boolean hasDownloaded(MapVO mapInfo) {
		boolean state = false;
		String[] whereArgs = { mapInfo.getLink() };
		// Returns true when at least one map_info row has the same link; the cursor is closed
		// either way, and a null cursor from a failed query counts as not downloaded.
		Cursor cursor = query("map_info", new String[] { "mid" }, "link" + " =  ? ", whereArgs);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				state = true;

			}
			cursor.close();
		}
		return state;
	}

	/**
	 * 更新地图的状态和已下载大小
	 */
	public void updateMap(MapVO mapInfo) {
		if (mapInfo == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("status", mapInfo.getStatus());
		values.put("down_size", mapInfo.getDownload_size());
		String where = "mid" + " = ? ";
		String[] whereArgs = { mapInfo.getId() + "" };
		// Only status and down_size change; the row is found by mid equal to the VO's id, and a
		// null VO is ignored.
		update("map_info", values, where, whereArgs);
	}

	/**
	 * 按id查询状态为3的地图
	 */
	public MapVO getMapInfo(int id) {
		String[] selectionArgs = { 3 + "", id + "" };
		Cursor cursor = query("map_info", CommParams.MAP_PROJECTION_DOWNLOAD, "status" + " = ? and " + "mid"
				+ " = ?  ", selectionArgs);
		// Returns the first matching row, or null when no row matches.
		ArrayList<MapVO> marray = resolveCursor(cursor);
		if (marray != null && marray.size() > 0) {
			return marray.get(0);
		}
		return null;
	}

	/**
	 * 查询所有正在下载的地图信息
	 */
	public ArrayList<MapVO> getDownloadingList() {

		String[] selectionArgs = { 1 + "", 5 + "" };
		Cursor cursor = query("map_info", CommParams.MAP_PROJECTION_DOWNLOAD, "status" + " = ?  OR " + "status"
				+ " = ? ", selectionArgs);
		return resolveCursor(cursor);
	}

	/**
	 * 地图表中cursor的解析，返回一个MapVO的列表
	 */
	public ArrayList<MapVO> resolveCursor(Cursor cursor) {
		ArrayList<MapVO> appList = new ArrayList<MapVO>();
		if (cursor != null) {
			// Each row fills a fresh MapVO; a null cursor yields an empty list.
			while (cursor.moveToNext()) {
				MapVO info = new MapVO();
				resolveCursor(cursor, info);
				appList.add(info);
			}
			cursor.close();
			return appList;
		}
		return appList;
	}

	/**
	 * 一行cursor的解析
	 */
	public MapVO resolveCursor(Cursor cursor, MapVO info) {
		// Columns are read by name, so the cursor's projection must include all eight of these
		// columns; for a missing one, getColumnIndex gives -1 and the read fails.
		info.setId(cursor.getInt(cursor.getColumnIndex("mid")));
		info.setName(cursor.getString(cursor.getColumnIndex("name")));
		info.setSize(cursor.getLong(cursor.getColumnIndex("file_size")));
		info.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		info.setLink(cursor.getString(cursor.getColumnIndex("link")));
		info.setCtime(cursor.getLong(cursor.getColumnIndex("time")));
		info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		info.setDownload_size(cursor.getLong(cursor.getColumnIndex("down_size")));
		return info;
	}

	/**
	 * 插入对应地图
	 * 
	 * @param mapVO
	 *            地图信息
	 */
	public void insertMap(MapVO mapVO) {
		ContentValues values = new ContentValues();
		values.put("mid", mapVO.getId());
		values.put("icon", mapVO.getIcon());
		values.put("link", mapVO.getLink());
		values.put("name", mapVO.getName());
		values.put("file_size", mapVO.getSize());
		values.put("down_size", mapVO.getDownload_size());
		values.put("status", mapVO.getStatus());
		// Leaves the time column unset, and any failure is swallowed by the inherited insert.
		insert("map_info", null, values);
	}
}
