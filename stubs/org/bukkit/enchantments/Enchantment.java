// Stand-in for the Bukkit API (stubs/): the 1.7 enchantments, with their real ids.
package org.bukkit.enchantments;

import java.util.HashMap;

public final class Enchantment {
	private static final HashMap<Integer, Enchantment> BY_ID = new HashMap<Integer, Enchantment>();
	public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment(0, "PROTECTION_ENVIRONMENTAL");
	public static final Enchantment PROTECTION_FALL = new Enchantment(2, "PROTECTION_FALL");
	public static final Enchantment PROTECTION_PROJECTILE = new Enchantment(4, "PROTECTION_PROJECTILE");
	public static final Enchantment DAMAGE_ALL = new Enchantment(16, "DAMAGE_ALL");
	public static final Enchantment FIRE_ASPECT = new Enchantment(20, "FIRE_ASPECT");
	public static final Enchantment DURABILITY = new Enchantment(34, "DURABILITY");
	public static final Enchantment ARROW_DAMAGE = new Enchantment(48, "ARROW_DAMAGE");
	private final int id;
	private final String name;

	private Enchantment(int id, String name) {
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
	public static Enchantment getById(int id) {
		// Only the seven ids above resolve here, so other ids that Bukkit defines, such as 1, give
		// null.
		return BY_ID.get(id);
	}

	@Override
	public String toString() {
		return name;
	}
}
