// Stand-in for the Bukkit API (stubs/).
package org.bukkit.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/**
 * Bukkit's Entity also declares getEntityId and more.
 */
public interface Entity {
	World getWorld();

	Location getLocation();

	boolean teleport(Location location);

	boolean teleport(Entity destination);

	EntityType getType();

	List<Entity> getNearbyEntities(double x, double y, double z);

	void remove();

	boolean isDead();

	Vector getVelocity();

	void setVelocity(Vector velocity);

	float getFallDistance();

	void setFallDistance(float distance);
}
