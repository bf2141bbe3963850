/*
 * Wraps one world folder, reading its level.dat into a Level when the item is built and keeping a
 * selection flag beside it. Items are equal by folder, and the display text is the level name, or
 * a fallback when loading failed.
 */
package com.renvanex.gamebox.vo;

import com.renvanex.gamebox.pocketinveditor.Level;
import com.renvanex.gamebox.pocketinveditor.io.LevelDataConverter;

import java.io.File;

public class WorldListItem {

	boolean isSelect;

	public boolean isSelect() {
		return isSelect;
	}


	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}


	public File folder;
	public File levelDat;
	public Level level;

	public WorldListItem(File folder) {
		this.folder = folder;
		this.levelDat = new File(folder, "level.dat");
		try {
			// A failed read is printed and swallowed, leaving level null; the item is still
			// created and toString then shows the fallback text.
			level = LevelDataConverter.read(levelDat);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean equals(Object o) {
		// The cast has no type check, so an argument of another type throws ClassCastException and
		// null throws NullPointerException.
		WorldListItem to = (WorldListItem) o;

		if (to.folder.equals(this.folder)) {
			return true;
		} else {
			return super.equals(o);
		}
	}

	/**
	 * Equal items share their folder, so they share its hash too.
	 */
	@Override
	public int hashCode() {
		return folder.hashCode();
	}

	@Override
	public String toString() {
		// With no level, a folder named "无" shows "无" and any other folder shows "加载地图失败".
		return level==null ? (folder.getName().equals("无")?"无":"加载地图失败") : level.getLevelName();
	}
}
