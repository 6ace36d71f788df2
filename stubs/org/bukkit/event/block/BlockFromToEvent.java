// Stand-in for the Bukkit API (stubs/): a liquid flowing from a block to another.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockFromToEvent extends BlockEvent {
	private final Block to;

	public BlockFromToEvent(Block block, Block to) {
		super(block);
		this.to = to;
	}
}
