/*
 * AsyncTask that runs a GET for a full URL, its first argument, through the shared ConnectHelper
 * on a background thread and reports to OnRequestResult on the UI thread. "10000" and "10001"
 * become code -1, "10002" becomes -2, and other text goes to JSONUtil.getJSONCode. The callback's
 * method argument is always null.
 */
package com.renvanex.gamebox.http;

import android.content.Context;
import android.os.AsyncTask;

import com.renvanex.gamebox.util.JSONUtil;

public class HttpNetWorkAsyn extends AsyncTask<String, Void, String> {

	private static String TAG = "NetWorkAsyn";
	private ConnectHelper conn = ConnectHelper.getInstance();
	private Context mContext;
	private OnRequestResult mResult;

	public void setmResult(OnRequestResult mResult) {
		this.mResult = mResult;
	}

	public HttpNetWorkAsyn(Context context) {
		this.mContext = context;
	}

	@Override
	protected String doInBackground(String... arg0) {

		// A null context short-circuits to "10002", which the callback then sees as -2.
		if (mContext == null) {
			return "10002";
		}

		return conn.httpRequest(mContext, arg0[0]);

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
				mResult.onRequest(null, -1, result);
			} else if ("10002".equals(result)) {
				mResult.onRequest(null, -2, result);
			} else {
				int mCode = JSONUtil.getJSONCode(result);

				if (mResult != null) {
					mResult.onRequest(null, mCode, result);
				}

			}

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
