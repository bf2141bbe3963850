package com.renvanex.gamebox.pocketinveditor;

import com.flowpowered.nbt.CompoundMap;

/**
 * An item of a slot: id, Damage and Count (an unsigned byte, 0-255).
 */
public class ItemStack {

	private final CompoundMap mTags;

	public ItemStack(CompoundMap tags) {
		mTags = tags;
	}

	public short getTypeId() {
		return (short) Level.getNumber(mTags, "id");
	}

	public short getDurability() {
		return (short) Level.getNumber(mTags, "Damage");
	}

	public int getAmount() {
		return (int) Level.getNumber(mTags, "Count") & 0xFF;
	}

	public void setAmount(int amount) {
		Level.setNumber(mTags, "Count", amount);
	}
}
