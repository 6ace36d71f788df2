// Stand-in for the Bukkit API (stubs/): the 1.7 materials that the plug-in and its default files use, with their real ids.
package org.bukkit;

import java.util.HashMap;

public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), BEDROCK(7), LAVA(11),
	GLASS(20), WOOL(35), TNT(46), BOOKSHELF(47), WORKBENCH(58), FURNACE(61), BURNING_FURNACE(62), STONE_PLATE(70),
	ENCHANTMENT_TABLE(116), COMMAND(137),
	IRON_SPADE(256), APPLE(260), BOW(261), ARROW(262), IRON_SWORD(267),
	WOOD_SWORD(268), STONE_SWORD(272), STONE_SPADE(273), STONE_PICKAXE(274), DIAMOND_SWORD(276),
	DIAMOND_AXE(279), MUSHROOM_SOUP(282), BREAD(297),
	LEATHER_HELMET(298), LEATHER_CHESTPLATE(299), LEATHER_LEGGINGS(300), LEATHER_BOOTS(301),
	CHAINMAIL_HELMET(302), CHAINMAIL_CHESTPLATE(303), CHAINMAIL_LEGGINGS(304), CHAINMAIL_BOOTS(305),
	IRON_HELMET(306), IRON_CHESTPLATE(307), IRON_LEGGINGS(308), IRON_BOOTS(309),
	DIAMOND_HELMET(310), DIAMOND_CHESTPLATE(311), DIAMOND_LEGGINGS(312), DIAMOND_BOOTS(313),
	GOLD_HELMET(314), GOLD_CHESTPLATE(315), GOLD_LEGGINGS(316), GOLD_BOOTS(317),
	LAVA_BUCKET(327), PAPER(339), SLIME_BALL(341), COMPASS(345), WATCH(347), BONE(352),
	MAP(358), WRITTEN_BOOK(387),
	EMERALD(388), CARROT_ITEM(391), BAKED_POTATO(393), EMPTY_MAP(395), SKULL_ITEM(397), NETHER_STAR(399),
	FIREWORK(401), REDSTONE_COMPARATOR(404), RECORD_12(2266);

	private static final HashMap<Integer, Material> BY_ID = new HashMap<Integer, Material>();
	static {
		for (Material m : values()) {
			BY_ID.put(m.id, m);
		}
	}
	private final int id;

	Material(int id) {
		this.id = id;
	}

	@Deprecated
	public int getId() {
		return id;
	}

	@Deprecated
	public static Material getMaterial(int id) {
		return BY_ID.get(id);
	}

	public static Material getMaterial(String name) {
		try {
			// Upper-cases the name first, so "stone" finds STONE. Bukkit's getMaterial(String)
			// takes only the exact name and gives null otherwise.
			return valueOf(name.toUpperCase());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
