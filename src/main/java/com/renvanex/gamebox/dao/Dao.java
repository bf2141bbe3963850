/*
 * A concrete AbstractDao that adds nothing, so other classes can create instances and use its
 * database helpers.
 */
package com.renvanex.gamebox.dao;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("UseSparseArrays") public class Dao extends AbstractDao {

	/**
	 * 构造函数
	 */
	public Dao(Context context) {
		super(context);
	}
}
