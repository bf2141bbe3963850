/*
 * Runs ServerMessageCheck for as long as this service lives. onCreate builds and starts the
 * periodic check with the application context, and onDestroy stops it.
 */
package com.renvanex.gamebox.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MainServer extends Service {

	private ServerMessageCheck mMessageCheck;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		startMessageCheck();
	}

	@Override
	public void onDestroy() {
		// Set in onCreate, so it is never null here.
		mMessageCheck.stop();
		super.onDestroy();
	}

	
	/**
	 * 启动消息检查
	 */
	public void startMessageCheck() {
		mMessageCheck = new ServerMessageCheck(getApplicationContext());
		mMessageCheck.start();
	}
}
