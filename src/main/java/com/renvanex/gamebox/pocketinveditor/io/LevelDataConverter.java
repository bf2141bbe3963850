package com.renvanex.gamebox.pocketinveditor.io;

import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.stream.NBTInputStream;
import com.flowpowered.nbt.stream.NBTOutputStream;
import com.renvanex.gamebox.pocketinveditor.Level;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * level.dat: a little-endian int storage version, a little-endian int length, then that many bytes
 * of uncompressed little-endian NBT with a compound root.
 */
public class LevelDataConverter {

	public static Level read(File levelDat) throws Exception {
		DataInputStream in = new DataInputStream(new FileInputStream(levelDat));
		try {
			byte[] header = new byte[8];
			in.readFully(header);
			int version = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt();
			return new Level(version, (CompoundTag) new NBTInputStream(in, false, ByteOrder.LITTLE_ENDIAN).readTag());
		} finally {
			in.close();
		}
	}

	/**
	 * Written to a temporary file first, then renamed over level.dat.
	 */
	public static void write(Level level, File levelDat) throws Exception {
		if (level.getPlayer() != null) {
			level.getPlayer().getAbilities().save();
		}
		ByteArrayOutputStream nbt = new ByteArrayOutputStream();
		NBTOutputStream out = new NBTOutputStream(nbt, false, ByteOrder.LITTLE_ENDIAN);
		out.writeTag(level.getRoot());
		out.close();
		File tmp = new File(levelDat.getPath() + ".tmp");
		FileOutputStream file = new FileOutputStream(tmp);
		try {
			file.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(level.getStorageVersion())
					.putInt(nbt.size()).array());
			nbt.writeTo(file);
		} finally {
			file.close();
		}
		if (!tmp.renameTo(levelDat)) {
			throw new IOException("cannot replace " + levelDat);
		}
	}
}
