/*
 * Holds packet body fields in both directions. The byte-array constructor decodes a received
 * reply's result and id, and getBody encodes an outgoing request from the id and nickname.
 */
package com.renvanex.gamebox.socket;

import com.renvanex.gamebox.util.Utils;

public class PackageBody {
	public final static int BYTE_LENGTH = 4;
	public final static int HF_ID_LENGTH = 8;
	public final static int HF_USERNAME_LENGTH = 30;

	private int mResult;
	private long mHfId;
	private String mNickName = "";
	
	public PackageBody() {
		
	}

	public PackageBody(byte[] bodyByte) {
		// A null array leaves the result at 0 and the id at 0.
		if(bodyByte == null){
			return;
		}
		// Reply layout: a 4-byte little-endian result at offset 0 and an 8-byte id at offset 4, so
		// at least 12 bytes are needed.
		mResult = MsgUtils.getIntFromPack(bodyByte, 0);
		mHfId = MsgUtils.getLongFromPack(bodyByte, BYTE_LENGTH);
	}

	public byte[] getBody(){
		// Sized by the nickname's bytes, so a non-ASCII nickname goes out whole.
		byte[] nickName = mNickName.getBytes();
		// With no nickname set the body is just the 8-byte id. mResult is never sent.
		byte[] body = new byte[HF_ID_LENGTH + nickName.length];
		byte[] packetHfIdByte = MsgUtils.LongToBytes(mHfId);
		System.arraycopy(packetHfIdByte, 0, body, 0, packetHfIdByte.length);
		System.arraycopy(nickName, 0, body, packetHfIdByte.length, nickName.length);
		return body;
	}
	
	public int getResult() {
		return mResult;
	}

	public void setNickName(String nickName){
		this.mNickName = Utils.addZeroForNum(nickName , HF_USERNAME_LENGTH);
	}
	
	public void setHfId(long hfId) {
		this.mHfId = hfId;
	}

}
