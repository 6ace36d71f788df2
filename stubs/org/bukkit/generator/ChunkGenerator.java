// Stand-in for the Bukkit API (stubs/): a world generator. The stand-in keeps no terrain, so every new world starts empty.
package org.bukkit.generator;

import java.util.Random;

import org.bukkit.World;

public abstract class ChunkGenerator {
	public interface BiomeGrid {
	}

	public byte[][] generateBlockSections(World world, Random random, int x, int z, BiomeGrid biomes) {
		return null;
	}
}
