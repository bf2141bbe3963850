/*
 * Little-endian conversions between Java integers and byte arrays. The insert helpers write a
 * value into a packet at a position and return the next free position, and the get helpers read
 * values back at an offset. sendPackage and sendApPackage frame a JSON string behind a marker, a
 * 2-byte command id and a 4-byte body length. getStringFromPack decodes a fixed-width text field
 * padded with NUL bytes.
 */
package com.renvanex.gamebox.socket;

import com.renvanex.gamebox.util.LogManager;

import java.io.UnsupportedEncodingException;

public class MsgUtils {
	
	/** * int到byte[] 由低位到高位 * @param num 需要转换为byte[]的整数 * @return byte[]数组 */
	public static byte[] intToBytes(int num) {
		// Lowest byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (num >>> (8 * i));
		}
		return b;
	}

	/** * byte[]转int * @param b 需要转换成int的数组 * @return int值 */ 
	public static int bytesToInt(byte[] b) {
		int res = 0;
		
			// Works from b[3] down to b[0], so b needs at least 4 bytes. {0x78, 0x56, 0x34, 0x12}
			// gives back 0x12345678.
			for(int i=3;i>=0;i--){ 
			res <<= 8; 
			int temp = b[i] & 0xff; 
			res |= temp; 
			}
			return res;
	}
	
	/** * Long到byte[] 由低位到高位 * @param num 需要转换为byte[]的长整数 * @return byte[]数组 */
	public static byte[] LongToBytes(long num) {
		byte[] b = new byte[8];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (num >>> (8 * i));
		}
		return b;
	}
	
	/** * byte[]转Long * @param b 需要转换成Long的数组 * @return Long值 */ 
	public static long BytesToLong(byte[] b) {
		long res = 0;
		for(int i=7;i>=0;i--){ 
		res <<= 8; 
		// The 0xffL mask stops a negative byte from sign-extending across the higher bits.
		long temp = b[i] & 0xffl; 
		res |= temp; 
		}
		return res;
	}
	
	/** * int到byte[] 由低位到高位 * @param num 需要转换为byte[]的整数 * @param len 数组长度 * @return byte[]数组 */
	public static byte[] intToBytes(int num,int len) {
		// Java masks int shift counts to 5 bits, so with len 5 byte 4 is num >>> 0 and repeats
		// byte 0.
		byte[] b = new byte[len];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (num >>> (8 * i));
		}
		return b;
	}
	
	/** * byte[]转int * @param b 需要转换成int的数组 * @param len 读取的字节数 * @return int值 */ 
	public static int bytesToInt(byte[] b,int len) {
		int res = 0;
		
			// Reads the first len bytes, lowest first. With len 2, {0x34, 0x12} gives 0x1234.
			for(int i=len-1;i>=0;i--){ 
			res <<= 8; 
			int temp = b[i] & 0xff; 
			res |= temp; 
			}
			return res;
	}
	
	/** * short到byte[] 由低位到高位 * @param num 需要转换为byte[]的短整数 * @return byte[]数组 */
	public static byte[] shortToBytes(short num) {
		byte[] b = new byte[2];
		for (short i = 0; i < b.length; i++) {
			b[i] = (byte) (num >>> (8 * i));
		}
		return b;
	}
	
	/** * byte[]转short * @param b 需要转换成short的数组 * @return short值 */ 
	public static short bytesToShort(byte[] b) {
		short res = 0;
		short mask = 0xff;
		
			for(int i=1;i>=0;i--){ 
			res <<=8; 
			// The compound assignments narrow back to short, so {0xFE, 0xFF} gives -2.
			short temp = (short) (b[i] & mask); 
			res |= temp; 
			}
			return res;
	}
	
	/**将int值加入发送包尾*/
	public static int insertIntToPack(int val,byte[] pack,int pos){
		
		// Returning pos plus 4 lets calls chain field after field. pack must have room from pos
		// onward, or arraycopy throws.
		byte[] b=intToBytes(val);
		System.arraycopy(b, 0, pack, pos, b.length);
		
		return pos+b.length;
	}
	
	/**将short值加入发送包尾*/
	public static int insertShortToPack(short val,byte[] pack,int pos){
		
		byte[] b=shortToBytes(val);
		System.arraycopy(b, 0, pack, pos, b.length);
		
		return pos+b.length;
	}
	
	/**将Long值加入发送包尾*/
	public static int insertLongToPack(Long val,byte[] pack,int pos){
		
		// val is unboxed here, so a null Long throws.
		byte[] b=LongToBytes(val);
		System.arraycopy(b, 0, pack, pos, b.length);
		
		return pos+b.length;
	}
	
	/**将byte 数组加入指定长度*/
	public static int insertByteArray(byte[] p,byte[] pack,int pos){
		System.arraycopy(p, 0, pack, pos, p.length);
		return pos+p.length;
	}
	
	/**
	 * Little-endian: data[pos] is the low byte and data[pos+1] the high byte.
	 */
	public static short getShortFromPack(byte[] data,int pos) { 
		return (short)(((data[pos+1
		]&0xff)<<8) | (data[pos]&0xff)); 
	}
	
	public static int getIntFromPack(byte[] data,int pos){
		byte[] tmp = new byte[4];
		System.arraycopy(data, pos, tmp, 0, 4);
		return MsgUtils.bytesToInt(tmp);
	}
	
	public static long getLongFromPack(byte[] data,int pos){
		byte[] tmp = new byte[8];
		System.arraycopy(data, pos, tmp, 0, 8);
		return MsgUtils.BytesToLong(tmp);
	}


	public static byte []
	sendPackage(String json,short cmdId){
		byte []buf=null;
		try {
			LogManager.d( "cmdId:"+cmdId+",json:"+json );
			byte[] d=json.getBytes("UTF-8");
			// Header of 8 bytes: 2 marker bytes, 2 command bytes and 4 length bytes. For example,
			// json "{}" gives a 10-byte buffer whose length field is {2,0,0,0}.
			buf = new byte[d.length+8];

			int nPos=0;
			// The length field counts only the JSON bytes, not the header.
			nPos = MsgUtils.insertByteArray("BF".getBytes("UTF-8"), buf, nPos);
			nPos = MsgUtils.insertShortToPack((short) cmdId , buf, nPos);
			nPos = MsgUtils.insertIntToPack(d.length, buf, nPos);
			MsgUtils.insertByteArray(d, buf, nPos);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			buf = null;
		}
		return buf;
	}

	public static byte []
	sendApPackage(String json,short cmdId){
		byte []buf=null;
		try {
			LogManager.d( "cmdId:"+cmdId+",json:"+json );
			byte[] d=json.getBytes("UTF-8");
			// The 3-byte marker makes the header 9 bytes here instead of 8.
			buf = new byte[d.length+9];

			int nPos=0;
			nPos = MsgUtils.insertByteArray("yyb".getBytes("UTF-8"), buf, nPos);
			nPos = MsgUtils.insertShortToPack((short) cmdId , buf, nPos);
			nPos = MsgUtils.insertIntToPack(d.length, buf, nPos);
			MsgUtils.insertByteArray(d, buf, nPos);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			buf = null;
		}
		return buf;
	}

	public static void dealMsg(){

	}
	
	public static String getStringFromPack(byte[] data,int length,int pos){
		String res = null;
		// Copies length bytes from pos. For example, bytes "ab\0\0" decode to "ab".
		byte[] str = new byte[length];
		System.arraycopy(data, pos, str, 0, length);

		//非gbk编码的数据
		try {
			res = new String(str, "utf-8");
			// Text is cut at the first NUL. Only when there is no NUL is surrounding whitespace
			// trimmed.
			int idx=res.indexOf("\0");
			if(idx==-1)
			{
				res=res.trim();
			}else
				res=res.substring(0, idx);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// This fallback uses the platform charset and cuts at a NUL without trimming.
			res = new String(str);
			int idx=res.indexOf("\0");
			if(idx==-1)
			{

			}else
				res=res.substring(0, idx);

		}		
		return res;
	}

}
