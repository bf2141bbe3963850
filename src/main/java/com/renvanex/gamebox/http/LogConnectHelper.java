/*
 * Fires tracking events as GET requests, each on a new background thread, without waiting for or
 * returning any result. sendLog hashes a device UUID into a client id, gathers channel, model and
 * OS release, URL-encodes the free-text parts, and lets requestUrl assemble the query. LogThread
 * sends that URL through a lazily built static HttpClient, skips it when Utils reports no network,
 * and swallows timeout, protocol and I/O failures.
 */
package com.renvanex.gamebox.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renvanex.gamebox.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class LogConnectHelper {

	private static final String TAG = "LogConnectHelper";
	private static final String SOURCE = "3";
	private static LogConnectHelper mInstance;

	private static HttpClient mClient = null;
	
	private Context mContext;

	/**
	 * The context given on the first call is kept for the singleton's lifetime; contexts passed on
	 * later calls are ignored.
	 */
	public static LogConnectHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LogConnectHelper(context);
		}
		return mInstance;
	}

	public LogConnectHelper(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Used only to build deviceFlag as clientId followed by this value.
	 */
	private String getMacAddress(){
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);   
		WifiInfo info = wifi.getConnectionInfo();   
		//获取MAC地址   
		String macAdd = info.getMacAddress();
		Log.i("text", "手机macAdd:"+macAdd);
		
		return macAdd;
	}

	/**
	 * Overload that sends an empty behavior field.
	 */
	public void sendLog(String name, String status, String appId, String comment) {
		sendLog(name,status,appId,"",comment);
	}


	public void sendLog(String name, String status, String appId,String behavior ,String comment) {

		try {
			mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// The UUID is name-based on ANDROID_ID unless that is null or equals one specific
		// constant; otherwise it is based on the telephony device id, and if that is null a random
		// UUID is used, which differs on every call.
		String androidId = android.provider.Settings.Secure.getString(mContext.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		UUID deviceUuid = null;
		try {
			if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
				deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
			} else {
				TelephonyManager telephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = telephonyManager.getDeviceId();
				if (deviceId != null) {
					deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
				} else {
					deviceUuid = UUID.randomUUID();
				}
			}
		} catch (UnsupportedEncodingException ex) {
			// "utf8" is a standard charset alias that is always present, so this rethrow only
			// converts the checked exception.
			throw new RuntimeException(ex);
		}

		//获取ClientId
		String clientId = Utils.MD5Encode(deviceUuid.toString(), "");

		//获取渠道号
		String channel = Utils.getChannelId();

		// os reads like "<model> android <release>", e.g. "Pixel android 13", until URL encoding
		// turns the spaces into "+".
		StringBuilder sb = new StringBuilder();
		sb.append(android.os.Build.MODEL);
		sb.append(" android");
		sb.append(" ");
		sb.append(android.os.Build.VERSION.RELEASE);
		String os = sb.toString();

		String action = null;
		String url = null;
		try {
			action = URLEncoder.encode(name, "UTF-8");
			os = URLEncoder.encode(os, "UTF-8");
			// String.valueOf turns a null behavior or comment into the text "null" before
			// encoding.
			behavior = URLEncoder.encode(String.valueOf(behavior), "UTF-8");
			comment = URLEncoder.encode(String.valueOf(comment), "UTF-8");
			StringBuilder urlbuilder = new StringBuilder();
			urlbuilder.append("http://tracker.example").append("?");
			// channel, status and appId are not encoded here, so callers must pass URL-safe
			// values.
			urlbuilder.append(requestUrl(clientId, channel, action, os, status, appId,behavior,comment,clientId+getMacAddress()));
			url = urlbuilder.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogThread logThread = new LogThread(url,mContext);
		new Thread(logThread).start();
		
	}

	/**
	 * Joins the fields in a fixed order as key=value pairs separated by "&", starting with source;
	 * values are appended exactly as passed.
	 */
	private String requestUrl(String clientId, String channel, String action,
			String os, String status, String appId ,String behavior,String comment,String deviceId) {
		StringBuffer sb = new StringBuffer();
		sb.append("source=" + SOURCE);
		sb.append("&" + "channel" + "=" + channel);
		sb.append("&" + "action" + "=" + action);
		sb.append("&" + "client_id" + "=" + clientId);
		sb.append("&" + "client_ver" + "=" + Utils.getVersionName(mContext));
		sb.append("&" + "os" + "=" + os);
		sb.append("&" + "app_id" + "=" +  appId );
		sb.append("&" + "status" + "=" + status);
		sb.append("&" + "deviceFlag" + "=" + deviceId);
		sb.append("&" + "behavior" + "=" + behavior);
		sb.append("&" + "comment" + "=" + comment);
		return sb.toString();
	}

	/**
	 * Lazily builds the static client that all LogThreads share; the thread-safe connection
	 * manager lets several log threads execute at once. It registers http on 80 and https on 443,
	 * and sets HTTP/1.1, UTF-8 content charset, Expect: 100-continue and a fixed browser-style
	 * User-Agent.
	 */
	private static synchronized HttpClient  getHttpClient() {
		if (mClient == null) {
			HttpParams mParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(mParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(mParams, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(mParams, true);
			String agent = "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1";
			HttpProtocolParams.setUserAgent(mParams, agent);
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					mParams, schReg);

			mClient = new DefaultHttpClient(conMgr, mParams);

		}
		return mClient;
	}

	/**
	 * 一个线程已连接后在一个线程一部分继续发送采集的数据
	 * 
	 */
	private class LogThread implements Runnable {
		String url = "";
		Context c;

		private LogThread(String url,Context c) {
			this.url = url;
			this.c = c;
		}
		@Override
		public void run() {
			// With no network the event is dropped; nothing is queued for retry.
			if (!Utils.isNetWorkAvaiable(c)) {
				return;
			}
			
			mClient = getHttpClient();
			HttpGet mGet = null;
			try {
				mGet = new HttpGet(url);
				HttpResponse response = mClient.execute(mGet);
				// A 200 body is read and discarded; other statuses are ignored.
				if (response.getStatusLine().getStatusCode() == 200) {
					// 获取内容
					HttpEntity entity = response.getEntity();
					// 采用utf-8格式解码
					EntityUtils.toString(entity, "UTF-8");
					
				}
			} catch (ConnectTimeoutException e) {
				
				
			} catch (ClientProtocolException e) {
				
				
			} catch (IOException e) {
				
			
				
			} finally {
				// Runs in every outcome, releasing the connection after success or a caught
				// exception.
				if (mGet != null){
					mGet.abort();
				}
				
			}
			
		}

	}

}
