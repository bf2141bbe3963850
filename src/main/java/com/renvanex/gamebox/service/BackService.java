/*
 * Keeps a line-based TCP heartbeat with a server for as long as the service runs. onCreate opens
 * the socket on a worker thread, sends a first heartbeat, starts a reader thread and schedules a
 * repeating check on the main-thread handler. Each heartbeat is the line "hfmc01,<user
 * id>,<session id>". Each reply line is turned into gold and time values and broadcast locally as
 * HEART_BEAT_ACTION. Failures go through disConnectSoceket, which moves the disconnect broadcast,
 * toast and stopSelf onto the main thread. sendTime is shared between the sending threads and the
 * timer.
 */
package com.renvanex.gamebox.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.renvanex.gamebox.MyApplication;
import com.renvanex.gamebox.R;
import com.renvanex.gamebox.util.LogManager;
import com.renvanex.gamebox.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

public class BackService extends Service {
	public static final String DISCONNECT_ACTION = "com.haofang.disconnect_ACTION";
	public static final String HEART_BEAT_ACTION = "com.haofang.heart_beat_ACTION";
	private static final String TAG = "BackService";
	/**
	 * 60,000 ms: the heartbeat timer fires once a minute.
	 */
	private static final long HEART_BEAT_RATE = 1 * 60 * 1000;
	private static final int CONNECT_ERROR_FLAG = 1000;
	private int tryTime = 0;
	/**
	 * Held weakly, so every user must cope with get() returning null; sendMsg treats that as a
	 * failed send.
	 */
	private WeakReference<Socket> mSocket;
	private ReadThread mReadThread;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Created on the thread that builds the service, so work posted here from the socket threads
	 * runs there, including the toast and stopSelf.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case CONNECT_ERROR_FLAG:
				String message = (String) msg.obj;
				Intent intent = new Intent(DISCONNECT_ACTION);
				mLocalBroadcastManager.sendBroadcast(intent);

				tryTime = 0;
				if (message != null) {
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
				stopSelf();
				break;

			}
		}
	};

	/**
	 * Runs on InitSocketThread or a short-lived thread. A failed send only broadcasts
	 * DISCONNECT_ACTION and leaves the service running. Any exception, for example from reading
	 * the user or session, ends in a full disconnect with the login-timeout text.
	 */
	public void checkSendHeart() {
		try {
			boolean isSuccess = sendMsg("hfmc01,"
					+ MyApplication.getInstance().getUserVO().getUser_id()
					+ "," + MyApplication.getInstance().getSessionId());
			if (!isSuccess) {
				Intent intent = new Intent(DISCONNECT_ACTION);
				mLocalBroadcastManager.sendBroadcast(intent);
			} else {
				tryTime = 0;
			}
		}
		catch (Exception e) {
			disConnectSoceket(getString(R.string.gold_login_timeout_tip));
		}
	}

	/**
	 * Sends the heartbeat on a thread of its own: the socket may not be written on the main thread.
	 */
	private void sendHeartInBackground() {
		// The socket may not be written on the main thread, where heartBeatRunnable and
		// onStartCommand run.
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkSendHeart();
			}
		}).start();
	}

	// 心跳任务
	private Runnable heartBeatRunnable = new Runnable() {
		@Override
		public void run() {
			// Sends only if a full period has passed since the last successful write. Example: if
			// onStartCommand sent 30 s before a tick, that tick skips (30 s < 60 s) and the next
			// one sends (90 s).
			if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
				sendHeartInBackground();
			}
			// Reposts itself every period until onDestroy removes it.
			mHandler.postDelayed(this, HEART_BEAT_RATE);
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Only an already open socket gets an immediate heartbeat; on the first start
		// InitSocketThread sends it.
		if (mSocket != null && mSocket.get() != null) {
			sendHeartInBackground();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogManager.e("backserver oncreate");
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		new InitSocketThread().start();
		tryTime = 0;
	}

	/**
	 * Milliseconds of the last successful write, compared by heartBeatRunnable.
	 */
	private long sendTime = 0L;

	
	/**
	 * Returns false without throwing when the socket is gone, closed, has its output shut down, or
	 * the write fails. Appends CRLF, encodes with the platform default charset, and updates
	 * sendTime only on success.
	 */
	public boolean sendMsg(String msg) {
		boolean isSendSuccess = false;
		if (mSocket == null || mSocket.get() == null) {
			return isSendSuccess;
		}
		Socket soc = mSocket.get();
		try {
			if (soc.isClosed()) {
				return isSendSuccess;
			}

			if (soc.isOutputShutdown()) {
				return isSendSuccess;
			}

			OutputStream os = soc.getOutputStream();
			String message = msg + "\r\n";
			os.write(message.getBytes());
			os.flush();
			sendTime = System.currentTimeMillis();
			isSendSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
			return isSendSuccess;
		}
		LogManager.e("=============sendmsg:" + msg + "\r\n");
		return isSendSuccess;
	}

	class InitSocketThread extends Thread {
		@Override
		public void run() {
			super.run();
			LogManager.e("InitSocketThread run");
			initSocket();
		}
	}

	/**
	 * 初始化Socket
	 */
	private void initSocket() {
		try {
			// The DNS lookup and connect block, which is why this runs on InitSocketThread.
			String ip = InetAddress.getByName("mcapp.server.example")
					.getHostAddress();
			Socket so = new Socket(ip, 8833);
			mSocket = new WeakReference<Socket>(so);
			// The first heartbeat goes out before the reader starts; its reply waits in the socket
			// buffer until ReadThread reads it.
			checkSendHeart();
			mReadThread = new ReadThread(so);
			mReadThread.start();
			// The first timer tick comes one period after connecting.
			mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
			LogManager.e("==============connect socket success");
		} catch (UnknownHostException e) {
			LogManager.e("==============connect socket UnknownHostException");

			e.printStackTrace();
			disConnectSoceket(getString(R.string.gold_neterror_tip));
		} catch (IOException e) {
			LogManager.e("==============connect socket IOException");

			e.printStackTrace();
			disConnectSoceket(getString(R.string.gold_neterror_tip));
		}
	}

	class ReadThread extends Thread {
		private WeakReference<Socket> mWeakSocket;
		/**
		 * Cleared by release so the read loop stops at its next check.
		 */
		private boolean isStart = true;

		public ReadThread(Socket socket) {
			mWeakSocket = new WeakReference<Socket>(socket);
		}

		public void release() {
			isStart = false;
			releaseLastSocket(mWeakSocket);
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			super.run();
			Socket socket = mWeakSocket.get();
			if (null != socket) {
				try {
					InputStream is = socket.getInputStream();
					byte[] buffer = new byte[1024 * 4];
					int length = 0;
					while (!socket.isClosed() && !socket.isInputShutdown()
							&& isStart) {
						// read blocks until data arrives; -1 means the server closed the stream.
						if ((length = is.read(buffer)) != -1) {
							if (length > 0) {
								String message = new String(Arrays.copyOf(
										buffer, length)).trim();
								// one read may hold several reply lines
								for (String line : message.split("[\\r\\n]+")) {
									dealMsg(line.trim());
								}
							}
						} else {
							// the server closed the connection
							disConnectSoceket(getString(R.string.gold_neterror_tip));
							break;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException, including one caused by release closing the socket, stops
					// the service without a broadcast. Any other exception only broadcasts
					// DISCONNECT_ACTION and ends the loop.
					stopSelf();
				} catch (Exception e) {
					Intent intent = new Intent(DISCONNECT_ACTION);
					mLocalBroadcastManager.sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * 释放上一次Socket
	 */
	private void releaseLastSocket(WeakReference<Socket> mSocket) {
		// Tolerates a null reference and an already collected or closed socket.
		if (null != mSocket) {
			try {
				Socket sk = mSocket.get();
				if (sk != null && !sk.isClosed()) {
					sk.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A reply must have exactly five comma fields. Field 1 must be "0", and field 4 is the status:
	 * "0" means the heartbeat is fine, "1" shows the timeout text, anything else the other-login
	 * text. Field 2 is a millisecond time and field 3 the gold. Field 0 is ignored. Example:
	 * "a,0,1500000000000,123,0" broadcasts gold "0000123". A non-numeric field 2 throws
	 * NumberFormatException up to ReadThread's generic catch.
	 */
	public void dealMsg(String message) {
		if (null == message) {
			LogManager.e("====================空");
			disConnectSoceket(getString(R.string.gold_login_timeout_tip));
		} else {
			LogManager.e("====================message：" + message);
			String[] strs = message.split(",");
			StringBuffer b = new StringBuffer();
			if (strs.length != 5) {
				disConnectSoceket(getString(R.string.gold_login_timeout_tip));
			} else {
				if (strs[1].equals("0")) {
					if (strs[4].equals("0")) {
						// 时间
						String mTime = StringUtils.LongToTime(Long
								.parseLong(strs[2]));
						// gold，左侧补零到7位
						String mGold = strs[3];
						// Left-pads to seven characters: "123" gives 4 zeros, "0000123"; values of
						// 7 or more characters are unchanged.
						int zero = 7 - mGold.length();
						if (zero > 0) {
							for (int i = 0; i < zero; i++) {
								b.append("0");
							}
						}
						mGold = b.toString() + mGold;
						// 心跳正常，发送广播
						Intent intent = new Intent(HEART_BEAT_ACTION);
						intent.putExtra("gold", mGold);
						intent.putExtra("time", mTime);
						mLocalBroadcastManager.sendBroadcast(intent);
					} else if (strs[4].equals("1")) {
						disConnectSoceket(getString(R.string.gold_login_timeout_tip));
					} else {
						disConnectSoceket(getString(R.string.gold_other_login_tip));
					}
				} else {
					disConnectSoceket(getString(R.string.gold_login_timeout_tip));
				}
			}
		}
	}

	

	/**
	 * Only posts a message, so any thread may call it; the handler does the work on the main
	 * thread.
	 */
	public void disConnectSoceket(String message) {
		mHandler.sendMessage(mHandler
				.obtainMessage(CONNECT_ERROR_FLAG, message));
	}

	@Override
	public void onDestroy() {
		// Stops the timer first so no new heartbeat starts, then ends the reader and closes the
		// socket.
		if (null != heartBeatRunnable) {
			mHandler.removeCallbacks(heartBeatRunnable);
		}
		if (null != mReadThread) {
			mReadThread.release();
		}
		if (null != mSocket) {
			releaseLastSocket(mSocket);
		}
		super.onDestroy();
	}
}
