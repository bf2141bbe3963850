package com.renvanex.gamebox.pocketinveditor.entity;

import com.flowpowered.nbt.CompoundMap;
import com.renvanex.gamebox.pocketinveditor.Level;

/**
 * The player's "abilities" bytes; the public fields are written back by save().
 */
public class PlayerAbilities {

	private final CompoundMap mTags;

	public boolean mayFly;
	public boolean flying;
	public boolean instabuild;
	public boolean invulnerable;

	public PlayerAbilities(CompoundMap tags) {
		mTags = tags;
		mayFly = Level.getNumber(tags, "mayfly") != 0;
		flying = Level.getNumber(tags, "flying") != 0;
		instabuild = Level.getNumber(tags, "instabuild") != 0;
		invulnerable = Level.getNumber(tags, "invulnerable") != 0;
	}

	/**
	 * Creative may fly, build instantly and is invulnerable; survival none of these.
	 */
	public void initForGameType(int gameType) {
		boolean creative = gameType == 1;
		mayFly = creative;
		instabuild = creative;
		invulnerable = creative;
		if (!creative) {
			flying = false;
		}
	}

	public void save() {
		setFlag("mayfly", mayFly);
		setFlag("flying", flying);
		setFlag("instabuild", instabuild);
		setFlag("invulnerable", invulnerable);
	}

	private void setFlag(String name, boolean value) {
		if (mTags.containsKey(name) || value) {
			Level.setNumber(mTags, name, value ? 1 : 0);
		}
	}
}
