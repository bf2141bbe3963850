package com.renvanex.gamebox.socket;

import com.renvanex.gamebox.util.Utils;

/**
 * Reply layout: a 4-byte result, then an 8-byte id; request layout: an 8-byte id, then the padded
 * nickname.
 */
public class PackageBody {
	public final static int BYTE_LENGTH = 4;
	public final static int HF_ID_LENGTH = 8;
	public final static int HF_USERNAME_LENGTH = 30;

	private int mResult;
	private long mHfId;
	private String mNickName = "";
	
	public PackageBody() {
		
	}

	/**
	 * The reply must hold at least 12 bytes or arraycopy throws.
	 */
	public PackageBody(byte[] headByte) {
		if(headByte == null){
			return;
		}
		mResult = MsgUtils.getIntFromPack(headByte, 0);
		mHfId = MsgUtils.getLongFromPack(headByte, BYTE_LENGTH);
	}

	public byte[] getBody(){
		// Sized by the nickname's bytes, so a non-ASCII nickname goes out whole.
		byte[] nickName = mNickName.getBytes();
		byte[] head = new byte[HF_ID_LENGTH + nickName.length];
		byte[] packetHfIdByte = MsgUtils.LongToBytes(mHfId);
		System.arraycopy(packetHfIdByte, 0, head, 0, packetHfIdByte.length);
		System.arraycopy(nickName, 0, head, packetHfIdByte.length, nickName.length);
		return head;
	}
	
	public int getResult() {
		return mResult;
	}

	public void setNickName(String nickName){
		// The nickname is passed to Utils.addZeroForNum with a width of 30.
		this.mNickName = Utils.addZeroForNum(nickName , 30);
	}
	
	public void setHfId(long hfId) {
		this.mHfId = hfId;
	}

}
