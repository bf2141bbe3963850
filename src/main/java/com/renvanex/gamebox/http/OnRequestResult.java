/*
 * Callback through which the request tasks return method name, status code and raw response.
 */
package com.renvanex.gamebox.http;

public interface OnRequestResult {
	public void onRequest(String method, int mCode, String json);
}
