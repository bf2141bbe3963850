package com.renvanex.gamebox.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper on the application context; a null string value removes the key.
 */
public class PreferenceUtil {

	private SharedPreferences mPreferences;

	private PreferenceUtil(Context context) {
		// Every wrapper uses the same private file, gamebox.
		mPreferences = context.getSharedPreferences("gamebox", Context.MODE_PRIVATE);
	}

	/**
	 * Android keeps one SharedPreferences per file, so each wrapper reads and writes the same data.
	 */
	public static PreferenceUtil getInstance(Context context) {
		return new PreferenceUtil(context.getApplicationContext());
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void setPrefrence(String key, String value) {
		if (value == null) {
			// commit writes synchronously, so these calls block the calling thread on disk.
			mPreferences.edit().remove(key).commit();
		} else {
			mPreferences.edit().putString(key, value).commit();
		}
	}

	public void setPrefrence(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}
}
