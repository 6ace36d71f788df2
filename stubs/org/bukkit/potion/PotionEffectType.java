// Stand-in for the Bukkit API (stubs/): the 1.7 potion effect types, with their real ids.
package org.bukkit.potion;

import java.util.HashMap;

public final class PotionEffectType {
	private static final HashMap<Integer, PotionEffectType> BY_ID = new HashMap<Integer, PotionEffectType>();
	public static final PotionEffectType SPEED = new PotionEffectType(1, "SPEED");
	public static final PotionEffectType FAST_DIGGING = new PotionEffectType(3, "FAST_DIGGING");
	public static final PotionEffectType INCREASE_DAMAGE = new PotionEffectType(5, "INCREASE_DAMAGE");
	public static final PotionEffectType JUMP = new PotionEffectType(8, "JUMP");
	public static final PotionEffectType REGENERATION = new PotionEffectType(10, "REGENERATION");
	public static final PotionEffectType DAMAGE_RESISTANCE = new PotionEffectType(11, "DAMAGE_RESISTANCE");
	public static final PotionEffectType INVISIBILITY = new PotionEffectType(14, "INVISIBILITY");
	private final int id;
	private final String name;

	private PotionEffectType(int id, String name) {
		this.id = id;
		this.name = name;
		BY_ID.put(id, this);
	}

	@Deprecated
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Deprecated
	public static PotionEffectType getById(int id) {
		// Ids without a constant give null here, unlike Bukkit, where ids 1 to 23 each have a
		// type.
		return BY_ID.get(id);
	}

	@Override
	public String toString() {
		return name;
	}
}
