// Stand-in for the Bukkit API (stubs/): one block of a stand-in world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Material getType() {
		return world.getType(x, y, z);
	}

	public void setType(Material type) {
		// Stores the type with no physics update, unlike Bukkit's setType.
		world.setType(x, y, z, type);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Block && ((Block) o).getLocation().equals(getLocation());
	}

	@Override
	public int hashCode() {
		return getLocation().hashCode();
	}
}
