/*
 * Wraps one icon bitmap and keeps a shared static map from MaterialKey to icon.
 */
package com.renvanex.gamebox.pocketinveditor.material.icon;

import android.graphics.Bitmap;

import com.renvanex.gamebox.pocketinveditor.material.MaterialKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 物品图标, filled by MaterialIconLoader from res/xml/item_icon.xml.
 */
public class MaterialIcon {

	/**
	 * A concurrent map, so one thread may fill it while others read it; it rejects null keys and
	 * values.
	 */
	public static Map<MaterialKey, MaterialIcon> icons = new ConcurrentHashMap<MaterialKey, MaterialIcon>();

	public Bitmap bitmap;

	public MaterialIcon(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
