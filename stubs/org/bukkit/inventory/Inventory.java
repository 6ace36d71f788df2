// Stand-in for the Bukkit API (stubs/): an inventory of slots with a title.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
	private final InventoryHolder holder;
	private final InventoryType type;
	private final String title;
	private final ItemStack[] items;

	public Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
		this.holder = holder;
		this.type = type;
		this.title = title;
		this.items = new ItemStack[size];
	}

	public InventoryType getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return title;
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int index) {
		return items[index];
	}

	public void setItem(int index, ItemStack item) {
		items[index] = item;
	}

	public ItemStack[] getContents() {
		return items.clone();
	}

	public void clear() {
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
	}

	/** Fills similar stacks up to 64, then empty slots; what does not fit is returned by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int a = 0; a < add.length; a++) {
			int amount = add[a].getAmount();
			for (int i = 0; i < items.length && amount > 0; i++) {
				if (items[i] != null && items[i].isSimilar(add[a]) && items[i].getAmount() < 64) {
					// The cap is a fixed 64 here, while Bukkit uses the item's and the inventory's
					// maximum stack size, so items like tools stack lower there.
					int moved = Math.min(amount, 64 - items[i].getAmount());
					items[i].setAmount(items[i].getAmount() + moved);
					amount -= moved;
				}
			}
			for (int i = 0; i < items.length && amount > 0; i++) {
				if (items[i] == null) {
					items[i] = add[a].clone();
					items[i].setAmount(Math.min(amount, 64));
					amount -= items[i].getAmount();
				}
			}
			if (amount > 0) {
				ItemStack rest = add[a].clone();
				rest.setAmount(amount);
				left.put(a, rest);
			}
		}
		return left;
	}

	/** Takes the amounts of similar stacks away; what was not there is returned by argument index. */
	public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int a = 0; a < remove.length; a++) {
			int amount = remove[a].getAmount();
			for (int i = 0; i < items.length && amount > 0; i++) {
				if (items[i] != null && items[i].isSimilar(remove[a])) {
					int taken = Math.min(amount, items[i].getAmount());
					items[i].setAmount(items[i].getAmount() - taken);
					amount -= taken;
					if (items[i].getAmount() == 0) {
						items[i] = null;
					}
				}
			}
			if (amount > 0) {
				ItemStack rest = remove[a].clone();
				rest.setAmount(amount);
				left.put(a, rest);
			}
		}
		return left;
	}
}
