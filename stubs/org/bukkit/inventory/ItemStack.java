// Stand-in for the Bukkit API (stubs/): a stack of items of one material, with its meta and enchantments.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
	private Material type;
	private int amount;
	private short durability;
	private ItemMeta meta;
	private LinkedHashMap<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short durability) {
		if (type == null) {
			throw new IllegalArgumentException("Material cannot be null");
		}
		this.type = type;
		this.amount = amount;
		this.durability = durability;
	}

	@Deprecated
	public ItemStack(int type) {
		this(type, 1);
	}

	@Deprecated
	public ItemStack(int type, int amount) {
		this(Material.getMaterial(type), amount);
	}

	public Material getType() {
		return type;
	}

	@Deprecated
	public int getTypeId() {
		return type.getId();
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	/** A copy of the meta, or a new one fitting the material; null for air. */
	public ItemMeta getItemMeta() {
		if (meta != null) {
			return meta.clone();
		}
		if (type == Material.AIR) {
			return null;
		}
		return type == Material.WRITTEN_BOOK ? new BookMeta() : type == Material.FIREWORK ? new FireworkMeta() : new ItemMeta();
	}

	/**
	 * Always true here, while Bukkit returns false when the meta does not fit the material.
	 */
	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta == null ? null : meta.clone();
		return true;
	}

	public boolean hasItemMeta() {
		return meta != null;
	}

	public void addUnsafeEnchantment(Enchantment enchantment, int level) {
		enchantments.put(enchantment, level);
	}

	public Map<Enchantment, Integer> getEnchantments() {
		return new LinkedHashMap<Enchantment, Integer>(enchantments);
	}

	/** Same material, data, name and enchantments; the amount aside. */
	public boolean isSimilar(ItemStack o) {
		if (o == null || o.type != type || o.durability != durability || !o.enchantments.equals(enchantments)) {
			return false;
		}
		ItemMeta a = getItemMeta(), b = o.getItemMeta();
		return a == null ? b == null : b != null && String.valueOf(a.getDisplayName()).equals(String.valueOf(b.getDisplayName()));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemStack && isSimilar((ItemStack) o) && ((ItemStack) o).amount == amount;
	}

	@Override
	public int hashCode() {
		return type.hashCode() * 31 + amount;
	}

	@Override
	public ItemStack clone() {
		try {
			ItemStack i = (ItemStack) super.clone();
			i.meta = meta == null ? null : meta.clone();
			i.enchantments = new LinkedHashMap<Enchantment, Integer>(enchantments);
			return i;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "ItemStack{" + type + " x " + amount + (meta != null && meta.hasDisplayName() ? ", " + meta.getDisplayName() : "") + "}";
	}
}
