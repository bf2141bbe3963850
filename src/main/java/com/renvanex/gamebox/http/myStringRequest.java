package com.renvanex.gamebox.http;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * appApi request: a form body of method=<method>&data=<json>; the reply is read as UTF-8 unless
 * it names another charset.
 */
public class myStringRequest extends StringRequest {

	private Map<String, String> mParams = new HashMap<String, String>();

	public myStringRequest(Context context, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public void setData(String method, JSONObject data) {
		mParams.put("method", method);
		mParams.put("data", data.toString());
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return super.parseNetworkResponse(response);
		}
	}
}
