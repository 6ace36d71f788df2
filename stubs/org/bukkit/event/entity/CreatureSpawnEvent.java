// Stand-in for the Bukkit API (stubs/).
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class CreatureSpawnEvent extends EntityEvent {
	/**
	 * Bukkit defines many more reasons than these two.
	 */
	public enum SpawnReason {
		NATURAL, CUSTOM
	}

	private final SpawnReason reason;

	public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason reason) {
		super(spawnee);
		this.reason = reason;
	}

	@Override
	public LivingEntity getEntity() {
		return (LivingEntity) entity;
	}

	public SpawnReason getSpawnReason() {
		return reason;
	}
}
