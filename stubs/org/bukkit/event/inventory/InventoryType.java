// Stand-in for the Bukkit API (stubs/).
package org.bukkit.event.inventory;

public enum InventoryType {
	/**
	 * Bukkit defines more types than these.
	 */
	CHEST(27), PLAYER(36), CRAFTING(5), ANVIL(3);

	private final int size;

	InventoryType(int size) {
		this.size = size;
	}

	public int getDefaultSize() {
		return size;
	}

	public enum SlotType {
		CONTAINER, QUICKBAR, RESULT, OUTSIDE
	}
}
