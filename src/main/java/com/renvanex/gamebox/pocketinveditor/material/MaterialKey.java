/*
 * Value equality on both shorts lets a freshly built key find an entry that was stored under an
 * equal key.
 */
package com.renvanex.gamebox.pocketinveditor.material;

/**
 * 物品的 id 和 damage, 作为 Material 和 MaterialIcon 的键
 */
public class MaterialKey {
	private final short typeId;
	private final short damage;

	public MaterialKey(short typeId, short damage) {
		this.typeId = typeId;
		this.damage = damage;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MaterialKey && ((MaterialKey) o).typeId == typeId && ((MaterialKey) o).damage == damage;
	}

	@Override
	public int hashCode() {
		// Example: typeId 1 with damage 2 hashes to 33.
		return typeId * 31 + damage;
	}
}
