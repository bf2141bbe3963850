/*
 * Maps the numeric command codes found in packet heads to enum constants, and back to text.
 */
package com.renvanex.gamebox.socket;

// 请求类型
public enum Command {
	CmdNone(0x0), 		//空命令
	CMDRESLOGIN(0x02), 	//登陆返回
	CMDRESREGISTER(0x04); //注册返回
	
	private int mCode;
	
	private Command(int code){
		this.mCode = code;
	}
	@Override
	public String toString() {
		// Returns the decimal code, for example "2" for CMDRESLOGIN, rather than the constant's
		// name.
		return String.valueOf(mCode);
	}
	public static Command valueOf(int code){
		switch (code) {
		// Any code other than 0x02 or 0x04, including 0x0, yields CmdNone.
		case 0x02:
			return CMDRESLOGIN;
		case 0x04:
			return CMDRESREGISTER;
		default:
			return CmdNone;
		}
	}
}
