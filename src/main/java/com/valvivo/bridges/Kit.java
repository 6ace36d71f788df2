/*
 * Wraps one section of kits.yml as a kit and equips players from it. giveKit first puts a VIP item
 * and a compass into slots set in config.yml. It then picks one tier by permission, checking VIP+
 * before VIP before default, and runs that tier's giver. Each giver parses comma-separated item
 * entries into armor slots or inventory stacks, and potion entries into effects. Ownership comes
 * from a per-kit permission or a space-separated kit list in the own-kits table, while buying
 * depends on a permission alone. Every getKit call makes a fresh instance, but all instances read
 * the same static configuration object.
 */
package com.valvivo.bridges;

import com.google.common.collect.Lists;
import com.valvivo.bridges.DB.Table;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Kit {

	/**
	 * Loaded once when the class is first used and shared by every Kit instance; each instance
	 * keeps only the section for its own name.
	 */
	private static YamlConfiguration KitConfig = Bridges.configs.getConfig("kits.yml");
	/**
	 * Lazily filled cache for getSpecialSkills, held per instance, so it lasts only as long as the
	 * Kit returned by one getKit call.
	 */
	private List<String> specialSkills = Lists.newArrayList();
	/**
	 * Null when kits.yml has no section with exactly the given name, so the accessors below need
	 * the kit to exist there.
	 */
	private ConfigurationSection kitconf;
	private String name;

	/**
	 * No lookup of existing kits: each call builds a new Kit, and a missing section is not
	 * detected here.
	 */
	public static Kit getKit(String kit) {
		return new Kit(kit);
	}

	/**
	 * The section is looked up with the name as given, while getName lowercases it, so the config
	 * key is case-sensitive but permission and ownership checks use the lowercase form.
	 */
	private Kit(String k) {
		name = k;
		kitconf = KitConfig.getConfigurationSection(k);
	}

	@SuppressWarnings("deprecation")
	public void giveKit(Player p){

		// The VIP item and compass are placed before the tier items, so items added later with
		// addItem fill the remaining free slots, and anything already in these two slots is
		// replaced.
		int ItemUp = Bridges.configs.getConfig("config.yml").getInt("VIPItem");
		// VIPItem is read as a numeric material id and resolved through the deprecated id lookup.
		ItemStack VIPIS = new ItemStack(Material.getMaterial(ItemUp));
		ItemMeta VIPMeta = VIPIS.getItemMeta();
		VIPMeta.setDisplayName(BridgesHelper.ins().LANG("VipItemName"));
		VIPIS.setItemMeta(VIPMeta);
		int VIPITEMSLOT = Bridges.configs.getConfig("config.yml").getInt("VIPItemSlot");
		p.getInventory().setItem(VIPITEMSLOT, VIPIS);

		ItemStack CompassItem = new ItemStack(Material.COMPASS);
		ItemMeta CompassMeta = CompassItem.getItemMeta();
		// The compass name is a red colour code followed by two spaces, so it shows as a
		// blank-looking name.
		CompassMeta.setDisplayName(ChatColor.RED + "  ");
		CompassItem.setItemMeta(CompassMeta);
		int CompassSlot = Bridges.configs.getConfig("config.yml").getInt("CompassTrackerSlot");
		p.getInventory().setItem(CompassSlot, CompassItem);

		try{

			// VIP+ is checked first, so a player holding both tier permissions gets only the VIP+
			// items and potions.
			if(isPlayerVIPPLUS(p)){
				giveItemsVIPPLUS(p);
			} else if(isPlayerVIP(p)){
				giveItemsVIP(p);
			} else {
				giveItemsDefault(p);
			}
		} catch(Exception ex){
			// Any exception from parsing, such as a non-numeric field, stops the tier giver at
			// that entry. Items already handed out stay, and only the kit and player names are
			// logged before the stack trace.
			Bukkit.getLogger().log(Level.SEVERE, "Error trying to get kit " + getName() + " for user " + p.getName());
			ex.printStackTrace();
		}
	}

	public boolean isOwnedBy(Player p) {
		// A permission per lowercase kit name, for example bridges.kit.archer, grants ownership
		// without touching the database.
		if (p.hasPermission("bridges.kit." + getName())) return true;

		// The table's existence is checked before querying; the row is matched in the PlayerUUID
		// column against the player's name.
		if (Bridges.database.tableExists(Table.DB_Own_kits.getName())
				&& Bridges.database.contains(Table.DB_Own_kits, "PlayerUUID",
						p.getName())) {
			// Stored lists are lowercased and padded on both sides. For example, "Archer Tank"
			// becomes " archer tank ", which contains " tank " but not " tan ", so a name at
			// either end still matches.
			String kitsnames = (Bridges.database.get(Table.DB_Own_kits,
					"PlayerUUID", "Kit", p.getName()).toLowerCase() + " ");
			// The lowercased kit list is matched on whole names, each followed by a space.
			if ((" " + kitsnames).contains(" " + getName() + " "))
				return true;
		}
		return false;
	}

	public boolean canBuy(Player p) {

		// Buying is decided by the bridges.buykit.<name> permission alone; getCost is not
		// consulted here.
		if (p.hasPermission("bridges.buykit." + getName())) return true;

		return false;
	}

	public List<String> getLore(){
		// Bukkit returns an empty list when the Lore key is absent.
		return kitconf.getStringList("Lore");
	}

	public int getCost(){
		// An absent Cost key gives 0.
		return kitconf.getInt("Cost");
	}

	public String getName() {
		return name.toLowerCase();
	}

	/**
	 * Only a permission check; giveKit tests this before isPlayerVIP.
	 */
	public static boolean isPlayerVIPPLUS(Player p){
		if(p.hasPermission("bridges.vipplus")){
			return true;
		} else {
			return false;
		}
	}

	public static boolean isPlayerVIP(Player p){
		if(p.hasPermission("bridges.vip")){
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	public ItemStack getIconGUI(){
		// Icon must hold an integer item id for the deprecated numeric ItemStack constructor; any
		// other text throws NumberFormatException.
		return new ItemStack(Integer.valueOf(kitconf.getString("Icon")));
	}

	public List<String> getSpecialSkills(){
		// An empty cache triggers a reread, so a kit with no SpecialSkills reads the config on
		// every call. The cached list itself is returned, so changes made by callers persist in
		// this instance.
		if(specialSkills.isEmpty()){
			for(String ss : kitconf.getStringList("SpecialSkills"))
				specialSkills.add(ss);
		}

		return specialSkills;
	}

	@SuppressWarnings("deprecation")
	public void giveItemsDefault(Player p){
		// Each entry holds id,amount followed by up to four enchantId,level pairs. For example,
		// 10,2,3,4 gives a stack of 2 of id 10 with enchantment 3 at level 4.
		List<String> kititems = kitconf.getStringList("ItemsDefault");
		for(String item : kititems) {
			String[] itm = item.split(",");
			ItemStack i = null;
			Integer id = null;
			Integer amount = null;
			// Entries with a single field are skipped entirely.
			if(itm.length > 1) {
				id = Integer.parseInt(itm[0]);
				amount = Integer.parseInt(itm[1]);
				i = new ItemStack(id, amount);
				// Only lengths 4, 6, 8 and 10 add enchantments; other lengths such as 3 or 12 keep
				// the item but add none. addUnsafeEnchantment allows levels beyond normal limits.
				if (itm.length == 4)
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[2])), Integer.parseInt(itm[3]));
				else if (itm.length == 6) {
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[2])), Integer.parseInt(itm[3]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[4])), Integer.parseInt(itm[5]));
				} else if (itm.length == 8) {
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[2])), Integer.parseInt(itm[3]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[4])), Integer.parseInt(itm[5]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[6])), Integer.parseInt(itm[7]));
				} else if (itm.length == 10) {
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[2])), Integer.parseInt(itm[3]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[4])), Integer.parseInt(itm[5]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[6])), Integer.parseInt(itm[7]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[8])), Integer.parseInt(itm[9]));
				}
				// Ids 298 to 317 form four groups stepping by 4, so each id in that range lands in
				// exactly one armor slot. Its amount is forced to 1 and it replaces whatever is
				// worn there, never going to the main inventory.
				if (id >= 298 && 317 >= id) {
					if (id == 298 || id == 302 || id == 306 || id == 310 || id == 314) {
						//HELMET
						i.setAmount(1);
						p.getInventory().setHelmet(i);
					} else if (id == 299 || id == 303 || id == 307 || id == 311 || id == 315) {
						//CHESTPLATE
						i.setAmount(1);
						p.getInventory().setChestplate(i);
					} else if (id == 300 || id == 304 || id == 308 || id == 312 || id == 316) {
						//LEGGINGS
						i.setAmount(1);
						p.getInventory().setLeggings(i);
					} else if (id == 301 || id == 305 || id == 309 || id == 313 || id == 317) {
						//BOOTS
						i.setAmount(1);
						p.getInventory().setBoots(i);
					}
				} else
					p.getInventory().addItem(i);
			}
		}
		// Potion entries read effectId,seconds,amplifier.
		List<String> pots = kitconf.getStringList("PotionDefault");
		for(String pot : pots) {
			// Blank entries are skipped before splitting.
			if ((pot != null && !pot.isEmpty()) && !pot.equals(0)) {
				String potion[] = pot.split(",");
				// An effect id of 0 marks an entry to ignore.
				if (Integer.parseInt(potion[0]) != 0){
					// a duration of 9999 seconds or more means a permanent effect
					if(Integer.parseInt(potion[1]) >= 9999){
						// Integer.MAX_VALUE ticks serves as the permanent duration.
						p.addPotionEffect(new PotionEffect(PotionEffectType.getById(Integer.parseInt(potion[0])), Integer.MAX_VALUE, Integer.parseInt(potion[2])));
					} else {
						// Seconds become ticks at 20 per second, so 5,30,1 gives 600 ticks at
						// amplifier 1.
						p.addPotionEffect(new PotionEffect(PotionEffectType.getById(Integer.parseInt(potion[0])), Integer.parseInt(potion[1]) * 20, Integer.parseInt(potion[2])));
					}
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void giveItemsVIP(Player p){
		// Same parsing, armor handling and potion rules as giveItemsDefault, but reading the
		// ItemsVIP and PotionVIP lists.
		List<String> kititems = kitconf.getStringList("ItemsVIP");
		for(String item : kititems) {
			String[] itm = item.split(",");
			ItemStack i = null;
			Integer id = null;
			Integer amount = null;
			if(itm.length > 1) {
				id = Integer.parseInt(itm[0]);
				amount = Integer.parseInt(itm[1]);
				i = new ItemStack(id, amount);
				if (itm.length == 4)
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[2])), Integer.parseInt(itm[3]));
				else if (itm.length == 6) {
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[2])), Integer.parseInt(itm[3]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[4])), Integer.parseInt(itm[5]));
				} else if (itm.length == 8) {
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[2])), Integer.parseInt(itm[3]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[4])), Integer.parseInt(itm[5]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[6])), Integer.parseInt(itm[7]));
				} else if (itm.length == 10) {
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[2])), Integer.parseInt(itm[3]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[4])), Integer.parseInt(itm[5]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[6])), Integer.parseInt(itm[7]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[8])), Integer.parseInt(itm[9]));
				}
				// As in the default tier, armor ids go straight to equipment slots with amount 1
				// and replace worn pieces.
				if (id >= 298 && 317 >= id) {
					if (id == 298 || id == 302 || id == 306 || id == 310 || id == 314) {
						//HELMET
						i.setAmount(1);
						p.getInventory().setHelmet(i);
					} else if (id == 299 || id == 303 || id == 307 || id == 311 || id == 315) {
						//CHESTPLATE
						i.setAmount(1);
						p.getInventory().setChestplate(i);
					} else if (id == 300 || id == 304 || id == 308 || id == 312 || id == 316) {
						//LEGGINGS
						i.setAmount(1);
						p.getInventory().setLeggings(i);
					} else if (id == 301 || id == 305 || id == 309 || id == 313 || id == 317) {
						//BOOTS
						i.setAmount(1);
						p.getInventory().setBoots(i);
					}
				} else
					p.getInventory().addItem(i);
			}
		}
		// VIP potions share the effectId,seconds,amplifier format and the permanent threshold.
		List<String> pots = kitconf.getStringList("PotionVIP");
		for(String pot : pots) {
			if ((pot != null && !pot.isEmpty()) && !pot.equals(0)) {
				String potion[] = pot.split(",");
				if (Integer.parseInt(potion[0]) != 0){
					// a duration of 9999 seconds or more means a permanent effect
					if(Integer.parseInt(potion[1]) >= 9999){
						p.addPotionEffect(new PotionEffect(PotionEffectType.getById(Integer.parseInt(potion[0])), Integer.MAX_VALUE, Integer.parseInt(potion[2])));
					} else {
						p.addPotionEffect(new PotionEffect(PotionEffectType.getById(Integer.parseInt(potion[0])), Integer.parseInt(potion[1]) * 20, Integer.parseInt(potion[2])));
					}
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void giveItemsVIPPLUS(Player p){
		// Reads the ItemsVIP+ and PotionVIP+ keys, including the plus sign, with the same entry
		// format as the other tiers.
		List<String> kititems = kitconf.getStringList("ItemsVIP+");
		for(String item : kititems) {
			String[] itm = item.split(",");
			ItemStack i = null;
			Integer id = null;
			Integer amount = null;
			if(itm.length > 1) {
				id = Integer.parseInt(itm[0]);
				amount = Integer.parseInt(itm[1]);
				i = new ItemStack(id, amount);
				if (itm.length == 4)
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[2])), Integer.parseInt(itm[3]));
				else if (itm.length == 6) {
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[2])), Integer.parseInt(itm[3]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[4])), Integer.parseInt(itm[5]));
				} else if (itm.length == 8) {
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[2])), Integer.parseInt(itm[3]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[4])), Integer.parseInt(itm[5]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[6])), Integer.parseInt(itm[7]));
				} else if (itm.length == 10) {
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[2])), Integer.parseInt(itm[3]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[4])), Integer.parseInt(itm[5]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[6])), Integer.parseInt(itm[7]));
					i.addUnsafeEnchantment(Enchantment.getById(Integer.parseInt(itm[8])), Integer.parseInt(itm[9]));
				}
				// Armor ids 298 to 317 fill one equipment slot each instead of going to the
				// inventory.
				if (id >= 298 && 317 >= id) {
					if (id == 298 || id == 302 || id == 306 || id == 310 || id == 314) {
						//HELMET
						i.setAmount(1);
						p.getInventory().setHelmet(i);
					} else if (id == 299 || id == 303 || id == 307 || id == 311 || id == 315) {
						//CHESTPLATE
						i.setAmount(1);
						p.getInventory().setChestplate(i);
					} else if (id == 300 || id == 304 || id == 308 || id == 312 || id == 316) {
						//LEGGINGS
						i.setAmount(1);
						p.getInventory().setLeggings(i);
					} else if (id == 301 || id == 305 || id == 309 || id == 313 || id == 317) {
						//BOOTS
						i.setAmount(1);
						p.getInventory().setBoots(i);
					}
				} else
					p.getInventory().addItem(i);
			}
		}
		// A VIP+ player receives only these effects, never the VIP or default ones, since giveKit
		// runs a single tier.
		List<String> pots = kitconf.getStringList("PotionVIP+");
		for(String pot : pots) {
			if ((pot != null && !pot.isEmpty()) && !pot.equals(0)) {
				String potion[] = pot.split(",");
				if (Integer.parseInt(potion[0]) != 0){
					// a duration of 9999 seconds or more means a permanent effect
					if(Integer.parseInt(potion[1]) >= 9999){
						p.addPotionEffect(new PotionEffect(PotionEffectType.getById(Integer.parseInt(potion[0])), Integer.MAX_VALUE, Integer.parseInt(potion[2])));
					} else {
						p.addPotionEffect(new PotionEffect(PotionEffectType.getById(Integer.parseInt(potion[0])), Integer.parseInt(potion[1]) * 20, Integer.parseInt(potion[2])));
					}
				}
			}
		}
	}

}
