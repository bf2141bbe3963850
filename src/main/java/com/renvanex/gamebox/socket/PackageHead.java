package com.renvanex.gamebox.socket;

/**
 * The 16-byte packet head, little-endian: the command at 0, the whole packet's length (head and
 * body) at 4; bytes 8-15 are reserved and zero.
 */
public class PackageHead {
	public final static int HEAD_LENGTH = 16;

	private int mPacketCommand;
	private int mPacketLength;

	/**
	 * Command and length stay 0 until set.
	 */
	public PackageHead() {
	}

	public PackageHead(byte[] head) {
		// Only bytes 0-7 are read; the reserved bytes are not checked.
		mPacketCommand = MsgUtils.getIntFromPack(head, 0);
		mPacketLength = MsgUtils.getIntFromPack(head, 4);
	}

	public byte[] getHead() {
		// A new array is all zero, which keeps the reserved bytes 8-15 zero as the head requires.
		byte[] head = new byte[HEAD_LENGTH];
		MsgUtils.insertIntToPack(mPacketCommand, head, 0);
		MsgUtils.insertIntToPack(mPacketLength, head, 4);
		return head;
	}

	public int getPacketCommand() {
		return mPacketCommand;
	}

	public void setPacketCommand(int packetCommand) {
		mPacketCommand = packetCommand;
	}

	public int getPacketLength() {
		return mPacketLength;
	}

	public void setPacketLength(int packetLength) {
		mPacketLength = packetLength;
	}
}
