package com.renvanex.gamebox.pocketinveditor;

import com.flowpowered.nbt.ByteTag;
import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.IntTag;
import com.flowpowered.nbt.LongTag;
import com.flowpowered.nbt.ShortTag;
import com.flowpowered.nbt.StringTag;
import com.flowpowered.nbt.Tag;
import com.renvanex.gamebox.pocketinveditor.entity.Player;

/**
 * A world's level.dat: the storage version of its header and its root compound. Values are read
 * from and written into the tags themselves, so every tag no caller touches is saved unchanged.
 */
public class Level {

	private final int mStorageVersion;
	private final CompoundTag mRoot;
	private final Player mPlayer;

	public Level(int storageVersion, CompoundTag root) {
		mStorageVersion = storageVersion;
		mRoot = root;
		Tag<?> player = root.getValue().get("Player");
		mPlayer = player instanceof CompoundTag ? new Player(((CompoundTag) player).getValue()) : null;
	}

	public int getStorageVersion() {
		return mStorageVersion;
	}

	public CompoundTag getRoot() {
		return mRoot;
	}

	public Player getPlayer() {
		return mPlayer;
	}

	public int getGameType() {
		return (int) getNumber(mRoot.getValue(), "GameType");
	}

	public void setGameType(int gameType) {
		setNumber(mRoot.getValue(), "GameType", gameType);
	}

	public long getTime() {
		return getNumber(mRoot.getValue(), "Time");
	}

	public void setTime(long time) {
		setNumber(mRoot.getValue(), "Time", time);
	}

	/** In seconds. */
	public long getLastPlayed() {
		return getNumber(mRoot.getValue(), "LastPlayed");
	}

	public String getLevelName() {
		Tag<?> name = mRoot.getValue().get("LevelName");
		return name instanceof StringTag ? ((StringTag) name).getValue() : "";
	}

	/** A number tag's value, 0 when it is absent. */
	public static long getNumber(CompoundMap map, String name) {
		Tag<?> tag = map.get(name);
		return tag == null ? 0 : ((Number) tag.getValue()).longValue();
	}

	/** Replaces a number tag with one of the same NBT type (Int when it is absent). */
	public static void setNumber(CompoundMap map, String name, long value) {
		Tag<?> tag = map.get(name);
		if (tag instanceof ByteTag) {
			map.put(new ByteTag(name, (byte) value));
		} else if (tag instanceof ShortTag) {
			map.put(new ShortTag(name, (short) value));
		} else if (tag instanceof LongTag) {
			map.put(new LongTag(name, value));
		} else {
			map.put(new IntTag(name, (int) value));
		}
	}
}
