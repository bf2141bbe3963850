/*
 * Sends GET and form-encoded POST requests through one shared HttpClient and turns each response
 * into a string, with failures reported as the codes "10000" (connect timeout), "10001" (other
 * request failure or non-200 status) and "10002" (error while reading the body). Before building a
 * request, the GET and POST paths fill in the channel id and UUID in CommParams if they are empty.
 * They then send a pipe-separated User-Agent and pass the response to resolve, which unzips gzip
 * bodies by hand. The log upload posts to a separate host and reports only "success" or "error".
 */
package com.renvanex.gamebox.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renvanex.gamebox.util.CommParams;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.StringUtils;
import com.renvanex.gamebox.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ConnectHelper {

	private static final String TAG = "ConnectHelper";

	/**
	 * Singleton; mClient is static and is taken from HttpClientutil when the single instance is
	 * built, so every caller uses the same client.
	 */
	private static ConnectHelper mConnHelper;
	private static HttpClient mClient = null;
	
	private static final int REQUEST_TIME_OUT = 20000;

	private HttpClientutil mHttpClientutil = new HttpClientutil();

	/**
	 * Synchronized so two tasks starting at once cannot both see null and each build an instance,
	 * reassigning mClient twice.
	 */
	public static synchronized ConnectHelper getInstance() {
		if (mConnHelper == null) {
			mConnHelper = new ConnectHelper();
		}
		return mConnHelper;
	}

	private ConnectHelper() {
		mClient = mHttpClientutil.getHttpClient();
	}

	/**
	 * Blocks the calling thread until the response is read; the result is either the text from
	 * resolve or one of the error codes.
	 */
	public String httpRequest(Context mContext, String url) {

		// The channel id and UUID are cached in CommParams on first use and reused by every later
		// request, including the POST and log paths.
		if ((CommParams.UMENG_CHANNEL == null)
				|| (CommParams.UMENG_CHANNEL.length() == 0)) {
			CommParams.UMENG_CHANNEL = Utils.getChannelId();
		}

		if (StringUtils.isBlank(CommParams.UUID)) {
			CommParams.UUID = Utils.getUUID(mContext).toString();
		}
		LogManager.d("request url:" + url);
		HttpGet mGet = new HttpGet(url);

		// User-Agent fields joined by "|": a literal tag, app version name, Build.MODEL, a literal
		// OS name, SDK_INT, default-locale country, channel, and an MD5 of the UUID, so the raw
		// UUID never appears in the header.
		StringBuilder sb = new StringBuilder();
		sb.append("Market");
		sb.append("|");
		sb.append(Utils.getVersionName(mContext));
		sb.append("|");
		sb.append(Build.MODEL);
		sb.append("|");
		sb.append("Android OS");
		sb.append("|");
		sb.append(Build.VERSION.SDK_INT);
		sb.append("|");
		sb.append(Locale.getDefault().getCountry());
		sb.append("|");
		sb.append(CommParams.UMENG_CHANNEL);
		sb.append("|");
		sb.append(Utils.MD5Encode(CommParams.UUID.toString(), ""));

		mGet.setHeader("User-Agent", sb.toString());

		try {
			HttpResponse response = mClient.execute(mGet);
			String result = resolve(response, mContext);
			return result;
		} catch (ConnectTimeoutException e) {
			return "10000";
		} catch (ClientProtocolException e) {
			return "10001";
		} catch (IOException e) {
			return "10001";
		} catch (Exception e) {
			return "10001";
		} finally {
			// Aborting after resolve has finished releases the connection even when the body was
			// never read, e.g. on a non-200 status.
			mGet.abort();
		}

	}

	/**
	 * Appends Utils.requestUrl(method, para) to the fixed API base and delegates to the GET path,
	 * so it returns the same codes.
	 */
	public String httpRequest(Context mContext, String method, String... para) {
		String url = "http://appservice.example/api?"
				+ Utils.requestUrl(method, para);

		return httpRequest(mContext, url);
	}

	/**
	 * Returns body text only for status 200; a null response or any other status gives "10001",
	 * and read failures give "10002". With gzip encoding the stream is read line by line and
	 * readLine drops the line breaks, so a body "a\nb" comes back as "ab". Without a
	 * Content-Encoding header EntityUtils decodes the body as UTF-8.
	 */
	public String resolve(HttpResponse response, Context context) {
		StringBuffer stringBuffer = new StringBuffer();
		String strResult = null;
		try {
			if ((response != null)
					&& (response.getStatusLine().getStatusCode() == 200)) {
				HttpEntity entity = response.getEntity();
				Header contentEncoding = entity.getContentEncoding();
				if (contentEncoding != null) {
					if (contentEncoding.getValue().equals("gzip")) {
						GZIPInputStream gzinput = new GZIPInputStream(
								entity.getContent());
						BufferedReader bufferReader = new BufferedReader(
								new InputStreamReader(gzinput));
						String s_line;
						while ((s_line = bufferReader.readLine()) != null) {
							stringBuffer.append(s_line);
						}
						strResult = stringBuffer.toString();
						bufferReader.close();
					}

				} else {
					strResult = EntityUtils.toString(entity, "UTF-8");
				}
			} else {
				strResult = "10001";
			}
		} catch (ParseException e) {
			e.printStackTrace();
			strResult = "10002";
		} catch (IOException e) {
			e.printStackTrace();
			strResult = "10002";
		} catch (OutOfMemoryError e) {
			System.gc();

		} catch (Exception e) {
			e.printStackTrace();
			strResult = "10002";

		} finally {
			try {
				stringBuffer.delete(0, stringBuffer.length());
			} catch (Exception e) {
			}

		}

		return strResult;

	}

	
	/**
	 * POSTs one form field named by method with value param, plus a "v" field holding the MD5 of
	 * salt, method and param concatenated with no separator; e.g. method "login" and param "x" are
	 * signed over salt + "loginx".
	 */
	public String httpPostRequest(Context mContext, String method, String param) {
		
		String url = "http://appservice.example/api?";

		if ((CommParams.UMENG_CHANNEL == null)
				|| (CommParams.UMENG_CHANNEL.length() == 0)) {
			CommParams.UMENG_CHANNEL = Utils.getChannelId();
		}

		if (StringUtils.isBlank(CommParams.UUID)) {
			CommParams.UUID = Utils.getUUID(mContext).toString();
		}
		HttpPost mPost = new HttpPost(url);
		mPost.setHeader(
				"User-Agent",
				"Market" + "|" + Utils.getVersionName(mContext) + "|"
						+ Build.MODEL + "|Android OS|" + Build.VERSION.SDK_INT
						+ "|" + Locale.getDefault().getCountry() + "|"
						+ CommParams.UMENG_CHANNEL + "|"
						+ Utils.MD5Encode(CommParams.UUID.toString(), ""));
		// Requests gzip, which resolve detects through the Content-Encoding header.
		mPost.addHeader("Accept-Encoding", "gzip");
		mPost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

		// If building the form entity throws, the exception is swallowed and the request goes out
		// without a body.
		try {
			String salt = "SIGN_SALT_PLACEHOLDER";
			String postKey = salt + method + param;
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair(method, param));
			postParameters.add(new BasicNameValuePair("v", Utils
					.MD5Encode(postKey, "")));
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(
					postParameters);
			mPost.setEntity(p_entity);
		} catch (Exception e) {
		}

		String result = null;
		try {
			HttpResponse response = mClient.execute(mPost);// 获取结果
			result = resolve(response, mContext);
			return result;
		} catch (ConnectTimeoutException e) {
			return "10000";
		} catch (Exception e) {
			return "10001";
		} finally {
			mPost.abort();
		}
		
	}

	/**
	 * Posts the payload as field "v" (param as given) and field "e" (encryptType as a decimal
	 * string), UTF-8 form-encoded, and returns only "success" or "error", never the body.
	 */
	public String httpPostLogRequest(Context mContext, String param, int encryptType) {

		if ((CommParams.UMENG_CHANNEL == null)
				|| (CommParams.UMENG_CHANNEL.length() == 0)) {
			CommParams.UMENG_CHANNEL = Utils.getChannelId();
		}

		if (TextUtils.isEmpty(CommParams.UUID)) {
			CommParams.UUID = Utils.getUUID(mContext).toString();
		}
		
		String result = "success";

		HttpPost mPost = new HttpPost("http://recorder.example/");
		
		try {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("v", param));
			postParameters.add(new BasicNameValuePair("e", String.valueOf(encryptType)));
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(
					postParameters, "UTF-8");
			mPost.setEntity(p_entity);
			HttpResponse response = null;
			StringBuffer stringBuffer = null;
			// The response is handled in finally so it runs after an execute failure too; response
			// is then null and the result stays "error".
			try {
				response = mClient.execute(mPost);
			} catch (ConnectTimeoutException e) {
				result = "error";
			} catch (Exception e) {
				result = "error";
			} finally {
				stringBuffer = new StringBuffer();
				if ((response != null)
						&& (response.getStatusLine().getStatusCode() == 200)) {
					HttpEntity entity = response.getEntity();
					Header contentEncoding = entity.getContentEncoding();
					if (contentEncoding != null) {
						if (contentEncoding.getValue().equals("gzip")) {
							GZIPInputStream gzinput = new GZIPInputStream(
									entity.getContent());
							BufferedReader bufferReader = new BufferedReader(
									new InputStreamReader(gzinput));
							String s_line;
							while ((s_line = bufferReader.readLine()) != null) {
								stringBuffer.append(s_line);
							}
							// The text is built only to consume the body and is not kept.
							stringBuffer.toString();
							bufferReader.close();
						}
					} else {
						EntityUtils.toString(entity, "UTF-8");
					}
					// Any 200 response counts as success, whatever the body contains.
					result = "success";
				} else {
					result = "error";
				}
			}
			
		} catch (Exception e) {
			result = "error";
			mPost.abort();
		}
		mPost.abort();
		return result;
	}
}
