/*
 * Reports a loadPlugin result: loaded class and version, or error code.
 */
package com.renvanex.base;

public interface OnLoadPluginListener {

	int ERROR_CODE_NO_PLUGIN = 0;
	
	void onSuccess(Class<?> mClass, int version);
	
	void onFailure(int errorCode, String message);
	
}
