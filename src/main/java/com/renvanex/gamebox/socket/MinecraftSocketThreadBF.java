/*
 * Keeps one TCP connection open and runs a loop that alternates between sending queued requests
 * and reading replies. Callers queue SocketParameter objects with addData. Each pass of run sends
 * at most one of them, head then body, and removes it from the MsgQueue. Reads use a 50 ms
 * timeout, so the loop never blocks for long, and incoming bytes collect in mOutputstream until
 * the head says a whole packet is present. Each complete packet is split off, any extra bytes are
 * kept for the next pass, and the packet goes to dealMsg. A send, read or parse failure, or the
 * server closing, disposes the connection without any broadcast.
 */
package com.renvanex.gamebox.socket;

import android.content.Context;

import com.renvanex.gamebox.util.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class MinecraftSocketThreadBF extends Thread{
	private Socket mSocket = null;
	private InetSocketAddress mInteSocketAddress = null;
	private DataInputStream mDataInputStream=null;
	private DataOutputStream mDataOutStream = null;
	private String mIp = "10.241.95.22";
	private int mPort = 42368;
	private int mSocketSign = 2; //0:UnknowHost;1:Timeout;2:Exception;3:Success
	private boolean mState = false;
	/**
	 * mCurObject holds the queue head just peeked. mCacheObject holds the request being sent; a
	 * new request is taken only while mCacheObject is null.
	 */
	private Object mCurObject = null;
	private Object mCacheObject = null;

		/**
		 * Filled by addData from any thread and drained only by run.
		 */
		private MsgQueue mMsgQueue;
	private SocketParameter mSocketParameter = null;
	private Context mContext;

	public static final int TIMEOUT = 5000;
	private Command mCommand;

	private PackageHead mPackageHead;
	private byte[] mHead;
	private byte[] mBody;
	private ByteArrayOutputStream mOutputstream=new ByteArrayOutputStream();


	/**登陆服务器构造方法*/
	public MinecraftSocketThreadBF(Context context , String ip , int loginPort){
		// The queue is created before connect, because a successful connect starts run, which
		// polls the queue at once.
		this.mContext = context;
		this.mIp = ip;
		this.mPort = loginPort;
		mMsgQueue = new MsgQueue();
		mSocketSign = connect();
		LogManager.e("服务器IP：" + mIp);
	}

	public int connect() {
		mSocketSign = 2;
		try {
			mSocket = new Socket();
			mInteSocketAddress = new InetSocketAddress(mIp,mPort);
			mSocket.connect(mInteSocketAddress,TIMEOUT);
			// The short read timeout lets run return to its queue about every 50 ms instead of
			// waiting on the server.
			mSocket.setSoTimeout(50);
			if(mSocket.isConnected()){
				mState = true;
				mDataOutStream = new DataOutputStream(mSocket.getOutputStream());
				mDataInputStream = new DataInputStream(mSocket.getInputStream());
				mSocketSign = 3;
				LogManager.e("连接成功");
				start();
			} else {
				mSocketSign = 2;
			}
		} catch (UnknownHostException e) {
			LogManager.e("不能解析连接地址");
			mSocketSign = 0;
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			LogManager.e("连接超时，服务器未开放或IP错误");
			mSocketSign = 1;
			e.printStackTrace();
		} catch (IOException e) {
			LogManager.e("连接失败11");
			mSocketSign = 2;
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
			LogManager.e("连接失败22");
			mSocketSign = 2;
		}

		if (mSocketSign != 3) {
			dealFailMsg();
		}
		return mSocketSign;
	}

	@Override
	public void run() {
		super.run();
		int nAvailable = 0;
		byte[] buffer=new byte[1024];
		mOutputstream.reset();

		while (mState) {
			if (mMsgQueue != null)
				mCurObject = mMsgQueue.getFirst();

			if ((mCurObject != null) && (mCacheObject == null)) {
				mCacheObject = mCurObject;
				// addData accepts any Object, but every queued item is cast to SocketParameter
				// here, outside the loop's try, so only SocketParameter objects may be queued.
				mSocketParameter = (SocketParameter)mCacheObject;
				if(mSocketParameter == null){
					mMsgQueue.remove(mCacheObject);
					mCacheObject = null;
					continue;
				}

				else {
					mPackageHead = mSocketParameter.getPackageHead();
					if(mPackageHead == null || mPackageHead.getHead() == null){
						mMsgQueue.remove(mCacheObject);
						mCacheObject = null;
						continue;
					}

					mBody = mSocketParameter.getPackageBody().getBody();
					LogManager.e("发送" + mPackageHead.getPacketCommand());
					mHead = mPackageHead.getHead();
					if (mDataOutStream != null) {
						try {
							if (mHead != null)
								mDataOutStream.write(mHead);

							if (mBody != null)
								mDataOutStream.write(mBody);

							mDataOutStream.flush();
						} catch (Exception e) {
							mOutputstream.reset();
							dealFailMsg();
						}
						finally {
							// The request leaves the queue whether or not the write succeeded. A
							// failed send is not retried, and the connection is closed.
							mMsgQueue.remove(mCacheObject);
							mCacheObject = null;
						}
					}
					else {
						mCacheObject = null;
					}
				}
			}

			try {
				// mOutputstream holds bytes left over from earlier reads, so a packet can span
				// several reads.
				// The read waits at most 50 ms (the socket's read timeout), so queued requests still
				// go out; -1 means the server closed the connection.
				try {
					nAvailable=mDataInputStream.read(buffer);
				} catch (SocketTimeoutException e) {
					nAvailable=0;
				}
				if(nAvailable==-1)
				{
					dealFailMsg();
					continue;
				}
				// read never returns more than buffer.length, so this writes exactly nAvailable
				// bytes. After a timeout it writes nothing, and parsing continues on the bytes
				// already buffered.
				mOutputstream.write(buffer, 0, (nAvailable<buffer.length)?nAvailable:buffer.length);
				byte[] totalByte=mOutputstream.toByteArray();//得到接收的服务器数据byte
				// Nothing is buffered at all. Sleeping 50 ms on top of the 50 ms read timeout
				// spaces idle passes roughly 100 ms apart.
				if(totalByte==null||totalByte.length==0){
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}	
				if(totalByte.length >=PackageHead.HEAD_LENGTH)
				{
					// The head is parsed again from the buffered bytes on every pass until its
					// packet is complete.
					mPackageHead = new PackageHead(cutOut(totalByte, 0, PackageHead.HEAD_LENGTH));
					int nPackLen = mPackageHead.getPacketLength();
					// A packet length smaller than the head itself cannot be framed, so the
					// connection is closed. This also keeps the body length below from going
					// negative.
					if (nPackLen < PackageHead.HEAD_LENGTH) {
						dealFailMsg();
						continue;
					}
					mCommand = Command.valueOf(mPackageHead.getPacketCommand());

					////////////// *** 判断包是否完全 *** ///////////
					int lenth=totalByte.length;
					// For example, with nPackLen 30 and 45 bytes buffered, the body is bytes
					// HEAD_LENGTH through 29 and 15 bytes stay for the next packet. Only one
					// packet is handled per pass; a second complete one is handled on the next
					// pass.
					if(lenth>=nPackLen)
					{		
						 byte[] body=cutOut(totalByte, PackageHead.HEAD_LENGTH, nPackLen-PackageHead.HEAD_LENGTH);
						mCacheObject = null;
						mPackageHead = null;
						mOutputstream.reset();
						mOutputstream.write(totalByte,nPackLen,((totalByte.length-nPackLen)< 0)?0 :totalByte.length-nPackLen);//剩余的数据放入缓存区
						// dealMsg runs on the loop thread, so slow handling delays both sends and
						// reads.
						dealMsg(mCommand,body);
					}
				}
			} catch (Exception e) {
				// Failures from parsing or from dealMsg land here. dispose clears mState, so the
				// loop ends after this pass.
				e.printStackTrace();
				dealFailMsg();
			}

		}

	}

	/**
	 * A body shorter than 12 bytes makes PackageBody throw, which closes the connection through
	 * run's catch. Apart from logging the login and register replies, nothing else happens here.
	 */
	public void dealMsg(Command c,byte[] data){

		if(data!=null)
		{
			// the parsed body is not used yet
			new PackageBody(data);
		}

		switch (c) {
		case CmdNone:
			break;
		case CMDRESLOGIN:
			LogManager.e("登陆返回");
			break;
		case CMDRESREGISTER:
			LogManager.e("注册返回");
			break;
		default:
			break;

		}

	}

	/**
	 * Naive search that returns the first index where pattern occurs in s, or -1. For example,
	 * {1,2,3,2,3} with {2,3} gives 1. An empty pattern, or one longer than s, gives -1.
	 */
	public static int IndexOf(byte[] s,byte[] pattern) {
		int slen = s.length;
		int plen = pattern.length;
		boolean state = false;
		// The bound keeps i + j inside s for every j below plen.
		for (int i = 0; i < slen - (plen - 1); i++) {
			state = false;
			for (int j = 0; j < plen; j++) {
				if (s[i + j] != pattern[j])
				{
					state = false;
					break;
				}

				state = true;
			}

			if (state) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Only closes the connection; no result is broadcast.
	 */
	public void dealFailMsg(){
		dispose();
	}

	/*关闭流*/
	public void dispose()
	{
		mState = false;
		try {
			mSocket.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			if (mDataInputStream != null) {
				mDataInputStream.close();
			}
			if (mDataOutStream != null) {
				mDataOutStream.flush();//将流里剩余的所有字节全部发送
			}
			// Any partly received packet is discarded together with the connection.
			mOutputstream.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MsgQueue also locks itself, so adding from any thread is serialized with run's queue calls.
	 * Items added after dispose stay queued and are never sent.
	 */
	public synchronized void addData(Object objData) {
		if (mMsgQueue != null)
			mMsgQueue.add(objData);
	}
	public int getSocketSign() {
		return mSocketSign;
	}

	public void setSocketSign(int socketSign) {
		this.mSocketSign = socketSign;

	}

	/**
	 * Copies totalleng bytes starting at start. For example, cutOut({a,b,c,d,e}, 1, 3) gives
	 * {b,c,d}. A range past the end throws.
	 */
	public static byte[] cutOut(byte[] buffer, int start, int totalleng) {

		byte[] data = new byte[totalleng];
		for(int i=start;i<totalleng+start;i++)
			data[i-start]=buffer[i];

		return data;
	}
	/**
	 * True only while the loop flag is set and the socket is bound and not yet closed.
	 */
	public boolean getSocketState() {
		return mState&&mSocket.isBound()&&!mSocket.isClosed();
	}


}
