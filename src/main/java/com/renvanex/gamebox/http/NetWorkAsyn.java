/*
 * AsyncTask that calls ConnectHelper's method-based GET, using the name set earlier with setMethod
 * and the execute arguments to build the query, and reports the outcome to OnRequestResult on the
 * UI thread. The method name is echoed back in the callback; "10000" and "10001" map to -1,
 * "10002" to -2, and anything else to the code JSONUtil.getJSONCode finds. A cancelled task or one
 * without a callback reports nothing.
 */
package com.renvanex.gamebox.http;

import android.content.Context;
import android.os.AsyncTask;

import com.renvanex.gamebox.util.JSONUtil;

public class NetWorkAsyn extends AsyncTask<String, Void, String> {

	private static String TAG = "NetWorkAsyn";
	private ConnectHelper conn = ConnectHelper.getInstance();
	private Context mContext;
	private OnRequestResult mResult;
	private boolean isShowDialog;
	private String method;

	public void setmResult(OnRequestResult mResult) {
		this.mResult = mResult;
	}

	public NetWorkAsyn(Context context) {
		this.mContext = context;
		this.isShowDialog = true;

	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	@Override
	protected String doInBackground(String... arg0) {

		// setMethod has to be called before execute; otherwise null is passed on as the method
		// name.
		method = getMethod();

		if (mContext == null) {
			return "10002";
		}

		return conn.httpRequest(mContext, method, arg0);

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

	}

	@Override
	protected void onPostExecute(String result) {
		if (!isCancelled()) {
			super.onPostExecute(result);
			if (mResult == null) {
				return;
			}

			if ("10001".equals(result) || "10000".equals(result)) {
				mResult.onRequest(method, -1, result);
			} else if ("10002".equals(result)) {
				mResult.onRequest(method, -2, result);
			} else {
				int mCode = JSONUtil.getJSONCode(result);

				if (mResult != null) {
					mResult.onRequest(method, mCode, result);
				}

			}

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void setNotShow() {
		isShowDialog = false;
	}
}
