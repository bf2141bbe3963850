/*
 * Performs one request and one reply over TCP and reports the outcome through a broadcast Intent.
 * Constructing the object connects at once, and a successful connect starts the thread. Its run
 * sends the SocketParameter's head and body in a single write, then reads a head followed by
 * packet length minus HEAD_LENGTH body bytes. The body's result int is broadcast and dispose
 * clears mState, which ends the read loop. Failures to connect, send or read go through
 * dealFailMsg, which closes the connection and broadcasts -1 instead.
 */
package com.renvanex.gamebox.socket;

import android.content.Context;
import android.content.Intent;

import com.renvanex.gamebox.util.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class MinecraftSocketThread extends Thread{
	private Socket mSocket = null;
	private InetSocketAddress mInteSocketAddress = null;
	private DataInputStream mDataInputStream=null; 
	private DataOutputStream mDataOutStream = null;
	private String mIp = "10.241.95.22";
	private int mPort = 42368;
	private int mSocketSign = 2; //0:UnknowHost;1:Timeout;2:Exception;3:Success
	/**
	 * Set by a successful connect and cleared by dispose; run keeps reading only while it is true.
	 */
	private boolean mState = false;

	private SocketParameter mSocketParameter = null;
	private Context mContext;

	/**
	 * In milliseconds; it limits the connect attempt here and, through setSoTimeout, each read.
	 */
	public static final int TIMEOUT = 5000; 
	private Command mCommand;

	private PackageHead mPackageHead;
	private byte[] mHead;
	private byte[] mBody;
	/**
	 * In sendBrocastReceiver only the value 5 selects the login result action; any other value
	 * selects the register one.
	 */
	private int mType;

	/**登陆服务器构造方法*/
	public MinecraftSocketThread(Context context , String ip , int loginPort,int type, SocketParameter socketParameter){
		// The fields must be set before connect, because connect uses mIp and mPort and, on
		// success, starts run, which reads mSocketParameter and mType.
		this.mContext = context;
		this.mIp = ip;
		this.mPort = loginPort;
		this.mSocketParameter = socketParameter;
		this.mType = type;
		mSocketSign = connect();
		LogManager.e("服务器IP：" + mIp);
	}

	/**
	 * Returns the value it also stores in mSocketSign. A second successful call on the same object
	 * fails: start() on a thread that is already started throws IllegalThreadStateException, which
	 * the last catch turns into sign 2 and a -1 broadcast.
	 */
	public int connect() {
		mSocketSign = 2;
		try {
			mSocket = new Socket();
			mInteSocketAddress = new InetSocketAddress(mIp , mPort);
			mSocket.connect(mInteSocketAddress,TIMEOUT);
			// A server that sends no reply within TIMEOUT fails the read, as one that closes does.
			mSocket.setSoTimeout(TIMEOUT);
			if(mSocket.isConnected()){
				mState = true;
				mDataOutStream = new DataOutputStream(mSocket.getOutputStream());
				mDataInputStream = new DataInputStream(mSocket.getInputStream());
				mSocketSign = 3;
				LogManager.e("连接成功");
				// start() comes last, so run begins with both streams open and mState already
				// true.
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

		// Every failure path both records its sign and broadcasts -1, so listeners hear of a
		// failed connect the same way as a failed reply.
		if (mSocketSign != 3) {
			dealFailMsg();
		}
		return mSocketSign;
	}

	@Override
	public void run() {
		super.run();
		// The request is sent once, before any read. Because dealPackageBodyMsag disposes after
		// the first reply, the loop normally reads only one reply.
		sendMsg();
		while (mState) {
			dealReceiveMsag(mDataInputStream);
		}

	}

	public void sendMsg(){
		// A missing parameter or head closes the connection with a -1 broadcast. A null output
		// stream skips the send without any broadcast.
		if(mSocketParameter == null){
			dealFailMsg();
		} else {
			mPackageHead = mSocketParameter.getPackageHead();
			if(mPackageHead == null || mPackageHead.getHead() == null){
				dealFailMsg();
			}else{
				mBody = mSocketParameter.getPackageBody().getBody();
				LogManager.e("发送" + mPackageHead.getPacketCommand());
				mHead = mPackageHead.getHead();

				if (mDataOutStream != null) {
					try {
						// Head and body go out as one merged buffer, so one write carries the
						// whole request.
						mDataOutStream.write(getMergeBytes(mHead, mBody));
						mDataOutStream.flush();
					} catch (Exception e) {
						dealFailMsg();
					}
				}
			}
		}
	}
	/**
	 * Concatenates A then B. For example, a 3-byte head and a 2-byte body give 5 bytes, with the
	 * body at indices 3 and 4. A null argument throws.
	 */
	public static byte[] getMergeBytes(byte[] pByteA,byte[] pByteB){  
        int aCount = pByteA.length;  
        int bCount = pByteB.length;  
        byte[] b = new byte[aCount + bCount];  
        for(int i = 0; i < aCount ; i++){  
            b[i] = pByteA[i];  
        }  
        for(int i = 0; i< bCount ; i++){  
            b[aCount + i] = pByteB[i];  
        }  
        return b;  
    }  



	/**
	 * Handles one reply per call. A null stream counts as a failure, and so does any exception
	 * thrown while handling the reply.
	 */
	public void dealReceiveMsag(DataInputStream dataInputStream){

		if (dataInputStream != null) {
			try {
				// Waits for the whole 16-byte head: a closed stream throws EOFException and a silent
				// server SocketTimeoutException, both ending in dealFailMsg below.
				byte[] buffer = new byte[PackageHead.HEAD_LENGTH];
				dataInputStream.readFully(buffer);
				PackageHead packageHead = new PackageHead(buffer);
				dealPackageBodyMsag(dataInputStream,packageHead);
			} catch (Exception e) {
				e.printStackTrace();
				dealFailMsg();
			}
		}else{
			dealFailMsg();
		}
	}


	/**
	 * The body length is the packet length from the head minus HEAD_LENGTH. For example, a head
	 * that reports 40 leads to reading 40 minus HEAD_LENGTH further bytes.
	 */
	public void dealPackageBodyMsag(DataInputStream dataInputStream , PackageHead packageHead){
		Command.valueOf(packageHead.getPacketCommand());
		int length = packageHead.getPacketLength()-PackageHead.HEAD_LENGTH;
		PackageBody bodyPacket = readContent(dataInputStream,length);
		if (bodyPacket != null) {
			sendBrocastReceiver(bodyPacket.getResult());
		}
		// dispose runs whether or not the body parsed. When parsing fails, readContent has already
		// broadcast -1, so each reply handled here produces exactly one broadcast.
		dispose();
	}
	/**
	 * A negative length means the head reported fewer bytes than a head takes, so it fails before
	 * reading. PackageBody reads an int at 0 and a long at 4, so a body shorter than 12 bytes
	 * throws and is reported here as -1.
	 */
	public PackageBody readContent(DataInputStream dataInputStream,int length){
		PackageBody packageBody = null;
		if (length < 0) {
			dealFailMsg();
			return packageBody;
		}
		try {
			byte[] recvbuffer = readBytes(dataInputStream, length);
			packageBody = new PackageBody(recvbuffer);
		} catch (Exception e) {
			e.printStackTrace();
			dealFailMsg();
		}
		return packageBody;
	}

	/**
	 * Loops because a single read may return fewer bytes than asked. For example, a length of 2500
	 * takes reads of at most 1024, 1024 and 452 bytes. A length of 0 returns an empty array
	 * without reading.
	 */
	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		byte[] chunk = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			// The stream ended before the declared body length arrived. The EOFException reaches
			// readContent, which reports a failure.
			if (n == -1) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Closes the connection first, then sends -1 under the same "result" extra that a server reply
	 * uses.
	 */
	public void dealFailMsg(){
		dispose();
		sendBrocastReceiver(-1);
	}

	/**
	 * Every broadcast carries the server address under "ip" and either the body's result or -1
	 * under "result".
	 */
	public void sendBrocastReceiver(int result){
		Intent intent;
		if (mType == 5) {
			intent = new Intent("com.minecraft.login。result");
		}else{
			intent = new Intent("com.minecraft.register.result");
		}
		intent.putExtra("ip", mIp);
		intent.putExtra("result", result);
		mContext.sendBroadcast(intent);
	}

	/*关闭流*/
	public void dispose()
	{
		// Clearing the flag first makes run's loop stop once the current call returns.
		mState = false;
		try {
			mSocket.close();
		} catch (Exception e1) {
			// Errors while closing are printed and ignored, so dealFailMsg still goes on to
			// broadcast.
			e1.printStackTrace();
		}
		try {
			if (mDataInputStream != null) {
				mDataInputStream.close();
			}
			if (mDataOutStream != null) {
				mDataOutStream.flush();//将流里剩余的所有字节全部发送
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getSocketSign() {
		return mSocketSign;
	}

	public void setSocketSign(int socketSign) {
		this.mSocketSign = socketSign;

	}

	/**
	 * True only while the loop flag is set and the socket is bound and not yet closed.
	 */
	public boolean getSocketState() {
		return mState&&mSocket.isBound()&&!mSocket.isClosed();
	}


}
