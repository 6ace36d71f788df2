// Stand-in for the Bukkit API (stubs/): an item lying in the world.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
	ItemStack getItemStack();

	void setItemStack(ItemStack stack);
}
