// Stand-in for the Bukkit API (stubs/): a world of blocks and entities in memory, kept in a folder of the server root.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.StandInEntity;

public class World {
	private final String name;
	private final File folder;
	private final Map<String, Material> blocks = new LinkedHashMap<String, Material>();
	private final List<Entity> entities = new ArrayList<Entity>();
	private Location spawn;

	/** Loads what save() wrote into the folder, if anything. */
	public World(String name, File folder) {
		this.name = name;
		this.folder = folder;
		this.spawn = new Location(this, 0, 64, 0);
		File data = new File(folder, "blocks.txt");
		if (data.exists()) {
			try {
				for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
					String[] p = line.split(",");
					if (p[0].equals("spawn")) {
						spawn = new Location(this, Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
					} else {
						blocks.put(p[0] + "," + p[1] + "," + p[2], Material.valueOf(p[3]));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Keeps only the spawn, cut to whole blocks, and the blocks, whereas a real save also keeps
	 * entities.
	 */
	public void save() {
		List<String> lines = new ArrayList<String>();
		lines.add("spawn," + spawn.getBlockX() + "," + spawn.getBlockY() + "," + spawn.getBlockZ());
		for (Map.Entry<String, Material> e : blocks.entrySet()) {
			lines.add(e.getKey() + "," + e.getValue().name());
		}
		try {
			folder.mkdirs();
			Files.write(new File(folder, "blocks.txt").toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public Material getType(int x, int y, int z) {
		Material m = blocks.get(x + "," + y + "," + z);
		return m == null ? Material.AIR : m;
	}

	public void setType(int x, int y, int z, Material type) {
		if (type == Material.AIR) {
			blocks.remove(x + "," + y + "," + z);
		} else {
			blocks.put(x + "," + y + "," + z, type);
		}
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Block getBlockAt(Location loc) {
		return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
	}

	/** The y above the column's highest block; 0 for an empty column. */
	public int getHighestBlockYAt(Location loc) {
		for (int y = getMaxHeight() - 1; y >= 0; y--) {
			if (getType(loc.getBlockX(), y, loc.getBlockZ()) != Material.AIR) {
				return y + 1;
			}
		}
		return 0;
	}

	public int getMaxHeight() {
		return 256;
	}

	public Location getSpawnLocation() {
		return spawn.clone();
	}

	/** Entities in this world, players included. */
	public List<Entity> getEntities() {
		List<Entity> all = new ArrayList<Entity>(entities);
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (p.getWorld() == this) {
				all.add(p);
			}
		}
		return all;
	}

	public List<Entity> getStoredEntities() {
		return entities;
	}

	/**
	 * Reaches every player in this world at any distance, while a server sends the sound only to
	 * players within range.
	 */
	public void playSound(Location loc, Sound sound, float volume, float pitch) {
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (p.getWorld() == this) {
				p.playSound(loc, sound, volume, pitch);
			}
		}
	}

	public Entity spawnEntity(Location loc, EntityType type) {
		return StandInEntity.spawn(loc, type);
	}

	public <T extends Entity> T spawn(Location loc, Class<T> clazz) {
		return clazz.cast(StandInEntity.spawn(loc, EntityType.of(clazz)));
	}

	public Item dropItem(Location loc, ItemStack item) {
		Item drop = (Item) StandInEntity.spawn(loc, EntityType.DROPPED_ITEM);
		drop.setItemStack(item);
		return drop;
	}

	/** Clears the blocks within the explosion's power around its centre. */
	public boolean createExplosion(Location loc, float power) {
		// Clears every block in the sphere, bedrock too, and hurts no entity, unlike a real
		// explosion. For example, power 2.5 gives r = 3 and clears the cells whose squared
		// distance is at most 6.25.
		int r = (int) Math.ceil(power);
		for (int x = -r; x <= r; x++) {
			for (int y = -r; y <= r; y++) {
				for (int z = -r; z <= r; z++) {
					if (x * x + y * y + z * z <= power * power) {
						setType(loc.getBlockX() + x, loc.getBlockY() + y, loc.getBlockZ() + z, Material.AIR);
					}
				}
			}
		}
		return true;
	}
}
