package com.renvanex.gamebox.pocketinveditor;

import com.flowpowered.nbt.CompoundMap;

/**
 * One entry of the player's Inventory list; its Slot byte stays in the tags.
 */
public class InventorySlot {

	private final ItemStack mContents;

	public InventorySlot(CompoundMap tags) {
		mContents = new ItemStack(tags);
	}

	public ItemStack getContents() {
		return mContents;
	}
}
