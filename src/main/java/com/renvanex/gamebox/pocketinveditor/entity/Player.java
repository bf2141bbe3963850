package com.renvanex.gamebox.pocketinveditor.entity;

import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.ListTag;
import com.flowpowered.nbt.Tag;
import com.renvanex.gamebox.pocketinveditor.InventorySlot;
import com.renvanex.gamebox.pocketinveditor.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * The local player of level.dat (its "Player" compound).
 */
public class Player {

	private final CompoundMap mTags;
	private final PlayerAbilities mAbilities;
	private final List<InventorySlot> mInventory = new ArrayList<InventorySlot>();

	public Player(CompoundMap tags) {
		mTags = tags;
		Tag<?> abilities = tags.get("abilities");
		if (!(abilities instanceof CompoundTag)) {
			abilities = new CompoundTag("abilities", new CompoundMap());
			tags.put(abilities);
		}
		mAbilities = new PlayerAbilities(((CompoundTag) abilities).getValue());
		Tag<?> inventory = tags.get("Inventory");
		if (inventory instanceof ListTag) {
			for (Object slot : ((ListTag<?>) inventory).getValue()) {
				if (slot instanceof CompoundTag) {
					mInventory.add(new InventorySlot(((CompoundTag) slot).getValue()));
				}
			}
		}
	}

	public PlayerAbilities getAbilities() {
		return mAbilities;
	}

	public short getHealth() {
		return (short) Level.getNumber(mTags, "Health");
	}

	public void setHealth(short health) {
		Level.setNumber(mTags, "Health", health);
	}

	/** The slots in the order of the Inventory list. */
	public List<InventorySlot> getInventory() {
		return mInventory;
	}
}
