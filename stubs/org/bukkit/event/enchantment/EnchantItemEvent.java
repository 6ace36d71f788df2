// Stand-in for the Bukkit API (stubs/).
package org.bukkit.event.enchantment;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Bukkit's event extends InventoryEvent and also lists the enchantments to add.
 */
public class EnchantItemEvent extends BlockEvent {
	private final Player enchanter;
	private final ItemStack item;
	private int cost;

	public EnchantItemEvent(Player enchanter, Block table, ItemStack item, int cost) {
		super(table);
		this.enchanter = enchanter;
		this.item = item;
		this.cost = cost;
	}

	public Player getEnchanter() {
		return enchanter;
	}

	public ItemStack getItem() {
		return item;
	}

	public int getExpLevelCost() {
		return cost;
	}

	public void setExpLevelCost(int cost) {
		this.cost = cost;
	}
}
