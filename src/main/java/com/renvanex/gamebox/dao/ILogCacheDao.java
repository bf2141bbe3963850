/*
 * Defines the log_cache table's column names and the operations for adding, listing and deleting
 * cached log entries, either one by id or all at once.
 */
package com.renvanex.gamebox.dao;

import java.util.List;

public interface ILogCacheDao {
	public static final String TABLE_NAME = "log_cache";
	public static final String _ID = "_id";
	public static final String COLUMN_FLAG = "flag";
	public static final String COLUMN_ACTION = "action";
	public static final String COLUMN_DATA = "data";
	public static final String COLUMN_REMARK = "remark";

	/**
	 * 插入一条日志
	 */
	void insert(String action, String data, int flag, String remark);

	/**
	 * 删除所有，谨慎使用
	 */
	void deleteAll();

	/**
	 * 查询所有
	 */
	<T> List<T> queryAll();

	/**
	 * 根据ID删除
	 */
	void deleteById(int id);

}
