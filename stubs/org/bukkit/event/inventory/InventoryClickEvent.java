// Stand-in for the Bukkit API (stubs/): a click on a raw slot of an open menu.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps only the view and raw slot; Bukkit's event also has the click type, action and cursor.
 */
public class InventoryClickEvent extends Event {
	private final InventoryView view;
	private final int rawSlot;

	public InventoryClickEvent(InventoryView view, int rawSlot) {
		this.view = view;
		this.rawSlot = rawSlot;
	}

	public Inventory getInventory() {
		return view.getTopInventory();
	}

	public HumanEntity getWhoClicked() {
		return view.getPlayer();
	}

	public int getRawSlot() {
		return rawSlot;
	}

	public int getSlot() {
		return rawSlot < 0 ? rawSlot : view.convertSlot(rawSlot);
	}

	public InventoryType.SlotType getSlotType() {
		return view.getSlotType(rawSlot);
	}

	public ItemStack getCurrentItem() {
		if (rawSlot < 0) {
			return null;
		}
		ItemStack item = view.getInventory(rawSlot).getItem(getSlot());
		return item == null ? new ItemStack(org.bukkit.Material.AIR) : item;
	}
}
