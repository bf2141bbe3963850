package com.renvanex.gamebox.pocketinveditor.material;

import java.util.Map;

/**
 * 一种物品, from res/xml/item_data.xml; materials stays null until MaterialLoader starts.
 */
public class Material {

	/**
	 * Keyed by MaterialKey, so a lookup must match both typeId and damage.
	 */
	public static Map<MaterialKey, Material> materials;

	private final String name;

	public Material(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
