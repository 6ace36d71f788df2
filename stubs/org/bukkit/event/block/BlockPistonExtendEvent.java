// Stand-in for the Bukkit API (stubs/).
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockPistonExtendEvent extends BlockEvent {
	public BlockPistonExtendEvent(Block piston) {
		super(piston);
	}
}
