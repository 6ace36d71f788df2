// Stand-in for the Bukkit API (stubs/): an open menu over a player's own inventory.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
	private final Inventory top;
	private final HumanEntity player;

	public InventoryView(Inventory top, HumanEntity player) {
		this.top = top;
		this.player = player;
	}

	public Inventory getTopInventory() {
		return top;
	}

	public Inventory getBottomInventory() {
		return player.getInventory();
	}

	public HumanEntity getPlayer() {
		return player;
	}

	public String getTitle() {
		return top.getTitle();
	}

	/** The slot type of a raw slot: the menu's slots first, then the player's 27 main slots and hotbar. */
	public InventoryType.SlotType getSlotType(int rawSlot) {
		if (rawSlot < 0) {
			return InventoryType.SlotType.OUTSIDE;
		}
		if (rawSlot < top.getSize()) {
			return top.getType() == InventoryType.ANVIL && rawSlot == 2 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CONTAINER;
		}
		return rawSlot - top.getSize() < 27 ? InventoryType.SlotType.CONTAINER : InventoryType.SlotType.QUICKBAR;
	}

	public Inventory getInventory(int rawSlot) {
		return rawSlot < top.getSize() ? top : getBottomInventory();
	}

	/** The index within getInventory(rawSlot). */
	public int convertSlot(int rawSlot) {
		int i = rawSlot - top.getSize();
		return rawSlot < top.getSize() ? rawSlot : i < 27 ? i + 9 : i - 27;
	}
}
