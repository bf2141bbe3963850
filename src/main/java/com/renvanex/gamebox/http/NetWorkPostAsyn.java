/*
 * AsyncTask that POSTs one signed form field through ConnectHelper.httpPostRequest, using the name
 * from setMethod as the field and the first execute argument as its value. It reports to
 * OnRequestResult with the same mapping as the GET tasks: -1 for "10000" or "10001", -2 for
 * "10002", otherwise JSONUtil's code.
 */
package com.renvanex.gamebox.http;

import android.content.Context;
import android.os.AsyncTask;

import com.renvanex.gamebox.util.JSONUtil;

public class NetWorkPostAsyn extends AsyncTask<String, Void, String> {

	private ConnectHelper conn;
	private Context mContext;
	private OnRequestResult mResult;
	private String method;

	public void setmResult(OnRequestResult mResult) {
		this.mResult = mResult;
	}

	public NetWorkPostAsyn(Context context) {
		this.mContext = context;
		conn = ConnectHelper.getInstance();
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	@Override
	protected String doInBackground(String... arg0) {

		if (mContext == null) {
			return "10002";
		}
		method = getMethod();
		// Only the first argument is sent, and calling execute with no arguments throws here.
		String para = arg0[0];
		return conn.httpPostRequest(mContext, method, para);

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (isCancelled() || mResult == null) {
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
