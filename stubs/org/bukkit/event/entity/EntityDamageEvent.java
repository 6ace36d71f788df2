// Stand-in for the Bukkit API (stubs/).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent extends EntityEvent {
	/**
	 * Bukkit's DamageCause has many more causes than these six.
	 */
	public enum DamageCause {
		ENTITY_ATTACK, PROJECTILE, FALL, VOID, BLOCK_EXPLOSION, LAVA
	}

	private final DamageCause cause;
	private double damage;

	public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
		super(damagee);
		this.cause = cause;
		this.damage = damage;
	}

	public DamageCause getCause() {
		return cause;
	}

	public double getDamage() {
		return damage;
	}
}
