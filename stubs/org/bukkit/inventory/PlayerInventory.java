// Stand-in for the Bukkit API (stubs/): a player's 36 slots, the held slot and the four armour slots.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
	/** Boots, leggings, chestplate, helmet. */
	private ItemStack[] armor = new ItemStack[4];
	private int held;

	public PlayerInventory(HumanEntity owner) {
		super(owner, InventoryType.PLAYER, 36, "container.inventory");
	}

	public void setArmorContents(ItemStack[] items) {
		armor = items == null ? new ItemStack[4] : items.clone();
	}

	public ItemStack getHelmet() {
		return armor[3];
	}

	public void setHelmet(ItemStack item) {
		armor[3] = item;
	}

	public ItemStack getChestplate() {
		return armor[2];
	}

	public void setChestplate(ItemStack item) {
		armor[2] = item;
	}

	public ItemStack getLeggings() {
		return armor[1];
	}

	public void setLeggings(ItemStack item) {
		armor[1] = item;
	}

	public ItemStack getBoots() {
		return armor[0];
	}

	public void setBoots(ItemStack item) {
		armor[0] = item;
	}

	/**
	 * No range check here, while Bukkit throws unless the slot is 0 to 8.
	 */
	public void setHeldItemSlot(int slot) {
		held = slot;
	}

	public ItemStack getItemInHand() {
		return getItem(held);
	}

	public void setItemInHand(ItemStack item) {
		setItem(held, item);
	}
}
