// Stand-in for the Bukkit API (stubs/).
package org.bukkit.event.weather;

import org.bukkit.World;
import org.bukkit.event.Event;

public class WeatherChangeEvent extends Event {
	private final World world;

	/**
	 * Drops to; Bukkit keeps it.
	 */
	public WeatherChangeEvent(World world, boolean to) {
		this.world = world;
	}

	public World getWorld() {
		return world;
	}
}
