/*
 * Polls the server for messages and posts one notification for each item returned. start schedules
 * a task on a single-thread executor that runs at once and then every 30 minutes; stop cancels it
 * and shuts the executor down. Each run skips the request when there is no network. It ignores the
 * results "10001" and "10000". Otherwise it reads a JSON object whose code 0 carries a data array
 * of title, intro and extra entries.
 */
package com.renvanex.gamebox.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.http.ConnectHelper;
import com.renvanex.gamebox.module.main.MainActivity;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerMessageCheck {

	public static final int TIME_LONG = 10*1000;
	
	private Context mContext;
	private ScheduledExecutorService mExecutorService;
	private ScheduledFuture<?> mFutrue;
	private PendingIntent mPIContent;
	
	public ServerMessageCheck(Context context) {
		this.mContext = context;
		init();
	}
	
	public void init() {
		// One thread, so runs never overlap.
		mExecutorService = Executors.newScheduledThreadPool(1);
	}
	
	
	/**
	 * Initial delay 0 and a period of 1,800,000 ms.
	 */
	public void start() {
		// 每30分钟检查一次
		mFutrue = mExecutorService.scheduleAtFixedRate(mRunnable, 0, 30 * 60 * 1000L, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * cancel(true) interrupts a run in progress. After shutdownNow this instance's executor
	 * accepts no new schedule, so start cannot be reused.
	 */
	public void stop(){
		if (mExecutorService != null) {
			try {
				mFutrue.cancel(true);
				mExecutorService.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(!Utils.isNetWorkAvaiable(mContext)) {
				LogManager.d("request toast nofity network not available");
			} 
			
			else {
				String result = ConnectHelper.getInstance().httpRequest(mContext, "Msg-get", "");
				LogManager.d("ServerMessageCheck:"+result);
				
				if (!result.equals("10001") && !result.equals("10000")) {
					try {
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						
						// Any other code is dropped silently; parse errors are printed and the
						// next run tries again.
						if (code == 0) {
							JSONArray array = object.getJSONArray("data");
							
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								
								String title = obj.getString("title");
								String intro = obj.getString("intro");
								String id = obj.getString("extra");
								showNotification(title, intro, id);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		}
	};
	
	
	/**
	 * 显示通知
	 * @param title 标题
	 * @param content 内容
	 * @param id 跳转目标
	 */
	private void showNotification(String title, String content, String id) {
		// A null or empty extra posts nothing. An extra outside the four names gets an intent with
		// only the action set, no target class and no extra.
		if (!TextUtils.isEmpty(id)) {
			LogManager.d("showNotification title:"+title+",content:"+content+",id:"+id);
			Intent intentContent = new Intent("com.renvanex.gamebox.click.content");
			
			if (id.equals("index")) {
				intentContent.setClass(mContext, MainActivity.class);
				intentContent.putExtra("extra", id);
			}else if (id.equals("tools")) {
				intentContent.setClass(mContext, MainActivity.class);
				intentContent.putExtra("extra", id);
			}else if (id.equals("guide")) {
				intentContent.setClass(mContext, MainActivity.class);
				intentContent.putExtra("extra", id);
			}else if (id.equals("center")) {
				intentContent.setClass(mContext, MainActivity.class);
				intentContent.putExtra("extra", id);
			}
			
			
			// A random request code from 0 to 9999 keeps FLAG_UPDATE_CURRENT from rewriting
			// another notification's intent unless two codes happen to match.
			mPIContent = PendingIntent.getActivity(mContext, (int)(Math.random()*10000), intentContent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext).setContentIntent(mPIContent).setAutoCancel(true)
			.setContentIntent(mPIContent).setTicker(title).setContentTitle(title).setContentText(content).setSmallIcon(R.drawable.logo);
			
			NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// A random id as well, so each message gets its own notification instead of replacing
			// the last.
			nm.notify((int)(Math.random()*10000), builder.build());
		}
	}
}
