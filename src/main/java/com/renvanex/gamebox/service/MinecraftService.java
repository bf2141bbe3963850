/*
 * Opens a socket session to a game server described by each start intent. onStartCommand copies
 * the ip, port, packet type, user id and nickname extras into fields and builds the request
 * packet. statMinecraftSocket then creates a new MinecraftSocketThread from those fields on a
 * worker thread. A later start replaces the previous thread object, first disposing it when its
 * getSocketState reports false.
 */
package com.renvanex.gamebox.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvanex.gamebox.socket.MinecraftSocketThread;
import com.renvanex.gamebox.socket.PackageBody;
import com.renvanex.gamebox.socket.PackageHead;
import com.renvanex.gamebox.socket.SocketParameter;

/**
 * Minecraft后台服务
 */
public class MinecraftService extends Service {

	/** Minecraft Socket **/
	private MinecraftSocketThread mMinecraftSocketThread;
	private SocketParameter mSocketParameter;

	/** IP地址 **/
	private String mIp;
	/** 端口 **/
	private int mPort;
	/** 包类型 **/
	private int mType;
	/** Minecraft ID **/
	private String mUserid;
	/** Minecraft NickName **/
	private String mNickName;
	

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart brings no intent, so there is nothing to send.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		mIp = intent.getStringExtra("ip");
		mPort = intent.getIntExtra("port", 0);
		mType = intent.getIntExtra("type", 0);
		mUserid = intent.getStringExtra("userid");
		mNickName = intent.getStringExtra("nickname");
		// parseLong throws if the userid extra is missing or not numeric, before any worker thread
		// starts.
		mSocketParameter = buildSocketParameter(mType, Long.parseLong(mUserid), mNickName);
		
		statMinecraftSocket();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Open Minecraft Thread
	 */
	public void statMinecraftSocket() {
		new Thread(new Runnable() {
			public void run() {
				// The fields are read here on the worker thread after onStartCommand set them; a
				// quick second start may change them first.
				if (mMinecraftSocketThread == null) {
					mMinecraftSocketThread = new MinecraftSocketThread(
							getApplicationContext(), mIp, mPort, mType,
							mSocketParameter);
				} else {
					if (!mMinecraftSocketThread.getSocketState()) {
						closeServiceSocket();
					}
					mMinecraftSocketThread = new MinecraftSocketThread(
							getApplicationContext(), mIp, mPort, mType,
							mSocketParameter);
				}
			};
		}).start();
	}

	/**
	 * 构造消息参数
	 */
	public SocketParameter buildSocketParameter(int type, long hfId, String nickName) {
		PackageBody packageBody = new PackageBody();
		packageBody.setHfId(hfId);
		packageBody.setNickName(nickName);
		PackageHead packageHead = new PackageHead();
		packageHead.setPacketCommand(type);
		// The declared length is the body bytes plus the fixed header size.
		packageHead.setPacketLength(packageBody.getBody().length + PackageHead.HEAD_LENGTH);

		return new SocketParameter(packageHead, packageBody);
	}

	/**
	 * 关闭Socket
	 */
	public void closeServiceSocket() {
		if (mMinecraftSocketThread != null) {
			mMinecraftSocketThread.dispose();
		}
	}
}
