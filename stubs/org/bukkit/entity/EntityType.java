// Stand-in for the Bukkit API (stubs/): the entity types that the plug-in and the host spawn.
package org.bukkit.entity;

public enum EntityType {
	PLAYER(Player.class), ARROW(Arrow.class), FIREWORK(Firework.class), PRIMED_TNT(Entity.class),
	DROPPED_ITEM(Item.class), PIG(Animals.class), ZOMBIE(LivingEntity.class);

	private final Class<? extends Entity> clazz;

	EntityType(Class<? extends Entity> clazz) {
		this.clazz = clazz;
	}

	public static EntityType of(Class<?> clazz) {
		for (EntityType t : values()) {
			if (t.clazz == clazz) {
				return t;
			}
		}
		throw new IllegalArgumentException("Cannot spawn " + clazz);
	}
}
