package com.valvivo.bridges;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import me.confuser.barapi.BarAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;

public class BridgesHelper {

	private static final BridgesHelper instance = new BridgesHelper();

	/**
	 * The status bar each player is shown when the helper keeps it itself (no BarAPI), keyed by
	 * player name: its text and its fill from 0 to 100.
	 */
	HashMap<String, String> bars = new HashMap<String, String>();
	HashMap<String, Integer> barPercents = new HashMap<String, Integer>();

	public static BridgesHelper ins() {
		return instance;
	}

	public String LANG(String key) {
		return colorize(Bridges.langMessages.get(key));
	}

	public static String colorize(String s) {
		if (s == null) {
			return null;
		}
		return ChatColor.translateAlternateColorCodes('&', s);
	}

	public void setStatus(Player player, String text, int percent) {
		if (!Bridges.configs.getConfig("config.yml").getBoolean("EnableBossBar")) {
			return;
		}
		if (useBarApi()) {
			BarAPI.setMessage(player, text, percent);
			return;
		}
		bars.put(player.getName(), text);
		barPercents.put(player.getName(), percent);
	}

	public void resetUtil() {
		if (useBarApi()) {
			for (Player p : Bukkit.getOnlinePlayers()) {
				BarAPI.removeBar(p);
			}
		}
		bars.clear();
		barPercents.clear();
	}

	private static boolean useBarApi() {
		return Bridges.configs.getConfig("config.yml").getBoolean("UseBarApi")
				&& Bukkit.getServer().getPluginManager().getPlugin("BarAPI") != null;
	}

	public static boolean is1_7_10() {
		return bukkitVersion().equals("1.7.10");
	}

	public static boolean is1_7_9() {
		return bukkitVersion().equals("1.7.9");
	}

	public static boolean is1_8() {
		return bukkitVersion().equals("1.8") || bukkitVersion().startsWith("1.8.");
	}

	// "1.7.10-R0.1-SNAPSHOT" gives "1.7.10"
	private static String bukkitVersion() {
		return Bukkit.getBukkitVersion().split("-")[0];
	}

	/**
	 * Only the first three numbers are read, so bridge entries "x,y,z,TYPE" give their block's
	 * location too.
	 */
	public static Location GetLocation(World world, String s) {
		String[] coords = s.split(",");
		double x = Double.parseDouble(coords[0].trim());
		double y = Double.parseDouble(coords[1].trim());
		double z = Double.parseDouble(coords[2].trim());
		return new Location(world, x, y, z);
	}

	public static ItemStack GetBridgesBlock(String s) {
		String[] entry = s.split(",");
		return new ItemStack(Material.getMaterial(entry[3].trim()));
	}

	public static void sendPlayerToGame(Player player, Bridges plugin) {
		PlayerData data = PlayerData.getData(player);
		data.setAlive(true);
		player.getInventory().setArmorContents(null);
		player.getInventory().clear();
		for (PotionEffect effect : player.getActivePotionEffects())
			player.removePotionEffect(effect.getType());
		player.setHealth(player.getMaxHealth());
		player.setFoodLevel(20);
		player.setGameMode(GameMode.SURVIVAL);
		player.setFlying(false);
		player.setAllowFlight(false);
		player.setFallDistance(0);
		player.teleport(data.getTeam().randomSpawn().clone().add(0, 1, 0));
		data.getKit().giveKit(player);
	}

	// A team is full once it holds its share of the server's slots.
	public static boolean isTeamBig(Team team) {
		return team.getPlayers().size() >= Bukkit.getMaxPlayers() / Bridges.getTeams().size();
	}

	public static Team getLowTeam() {
		Team low = null;
		int lowSize = 0;
		for (Team team : Bridges.getTeams()) {
			int size = team.getPlayers().size();
			if (low == null || size < lowSize) {
				low = team;
				lowSize = size;
			}
		}
		return low;
	}

	/**
	 * Enemies are picked as BridgeEventListener.onInteract picks them: online, not in the
	 * player-teams map, on a team of another name.
	 */
	public static void updateCompass() {
		if (!Bridges.configs.getConfig("config.yml").getBoolean("CompassTracker")
				|| !Bridges.configs.getConfig("config.yml").getBoolean("CompassTrackerAutoUpdate")) {
			return;
		}
		for (Player player : Bukkit.getOnlinePlayers()) {
			PlayerData data = PlayerData.getData(player);
			if (!data.isAlive() || Bridges.getPlayerTeams().containsKey(player)) {
				continue;
			}
			Player nearest = null;
			double nearestDistance = 0;
			for (Player enemy : Bukkit.getOnlinePlayers()) {
				if (Bridges.getPlayerTeams().containsKey(enemy)) {
					continue;
				}
				if (PlayerData.getData(enemy).getTeam().getName().equalsIgnoreCase(data.getTeam().getName())) {
					continue;
				}
				// Distances are only measured within one world.
				if (!enemy.getWorld().equals(player.getWorld())) {
					continue;
				}
				double distance = player.getLocation().distance(enemy.getLocation());
				if (nearest == null || distance < nearestDistance) {
					nearest = enemy;
					nearestDistance = distance;
				}
			}
			if (nearest != null) {
				player.setCompassTarget(nearest.getLocation());
			}
		}
	}

	public static void spawnFirework(Location loc, Color color, Color fade) {
		Firework firework = loc.getWorld().spawn(loc, Firework.class);
		FireworkMeta meta = firework.getFireworkMeta();
		meta.addEffect(FireworkEffect.builder().withColor(color).withFade(fade).with(FireworkEffect.Type.BALL_LARGE).build());
		meta.setPower(1);
		firework.setFireworkMeta(meta);
	}

	/**
	 * Each icon is named green plus the kit's name, which LobbyListener reads back with colours
	 * stripped. The menu takes as many rows of 9 as the kits need, from 1 to 6.
	 */
	public static void ShowKits(Player player, String title) {
		List<Kit> kits = Bridges.getKits();
		int size = (kits.size() + 8) / 9 * 9;
		size = Math.max(9, Math.min(54, size));
		Inventory KitsINV = Bukkit.createInventory(null, size, title);
		for (Kit kit : kits) {
			ItemStack icon = kit.getIconGUI();
			ItemMeta meta = icon.getItemMeta();
			meta.setDisplayName(ChatColor.GREEN + kit.getName());
			List<String> lore = new ArrayList<String>();
			for (String line : kit.getLore()) {
				lore.add(colorize(line));
			}
			meta.setLore(lore);
			icon.setItemMeta(meta);
			KitsINV.addItem(icon);
		}
		player.openInventory(KitsINV);
	}

	/**
	 * Every section of every chunk is left empty, so the world holds only what is built or copied
	 * into it.
	 */
	public static class VoidGenerator extends ChunkGenerator {

		@Override
		public byte[][] generateBlockSections(World world, Random random, int x, int z, BiomeGrid biomes) {
			return new byte[world.getMaxHeight() / 16][];
		}
	}

	/**
	 * The box between two corners, both included, in whichever order the corners come.
	 */
	public static class BridgeSelector {

		private final World world;
		private final int minX, minY, minZ;
		private final int maxX, maxY, maxZ;

		public BridgeSelector(Location first, Location second) {
			world = first.getWorld();
			minX = Math.min(first.getBlockX(), second.getBlockX());
			minY = Math.min(first.getBlockY(), second.getBlockY());
			minZ = Math.min(first.getBlockZ(), second.getBlockZ());
			maxX = Math.max(first.getBlockX(), second.getBlockX());
			maxY = Math.max(first.getBlockY(), second.getBlockY());
			maxZ = Math.max(first.getBlockZ(), second.getBlockZ());
		}

		public List<Block> getBlocks() {
			List<Block> blocks = new ArrayList<Block>();
			for (int x = minX; x <= maxX; x++) {
				for (int y = minY; y <= maxY; y++) {
					for (int z = minZ; z <= maxZ; z++) {
						blocks.add(new Location(world, x, y, z).getBlock());
					}
				}
			}
			return blocks;
		}
	}

	/**
	 * Text entry through the server's own anvil menu. Once open, it listens for that player's
	 * clicks in it, cancels each one and hands clicks on its three slots to the handler.
	 */
	public static class AnvilGUI1_7_10 implements Listener {

		private final Player player;
		private final AnvilClickEventHandler handler;
		private final Plugin plugin;
		private final HashMap<AnvilSlot, ItemStack> items = new HashMap<AnvilSlot, ItemStack>();
		private Inventory inv;

		public AnvilGUI1_7_10(Player player, AnvilClickEventHandler handler, Plugin plugin) {
			this.player = player;
			this.handler = handler;
			this.plugin = plugin;
		}

		public void setSlot(AnvilSlot slot, ItemStack item) {
			items.put(slot, item);
		}

		public void open1_7_10() {
			inv = Bukkit.createInventory(player, InventoryType.ANVIL);
			for (AnvilSlot slot : items.keySet()) {
				inv.setItem(slot.ordinal(), items.get(slot));
			}
			Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
			player.openInventory(inv);
		}

		@EventHandler
		public void onAnvilInventoryClick(InventoryClickEvent event) {
			if (!event.getInventory().equals(inv) || !event.getWhoClicked().equals(player)) {
				return;
			}
			event.setCancelled(true);
			int raw = event.getRawSlot();
			if (raw < 0 || raw >= AnvilSlot.values().length) {
				return;
			}
			ItemStack item = event.getCurrentItem();
			String name = null;
			if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
				name = item.getItemMeta().getDisplayName();
			}
			AnvilClickEvent clickEvent = new AnvilClickEvent(AnvilSlot.values()[raw], name);
			handler.onAnvilClick(clickEvent);
			if (clickEvent.getWillClose()) {
				player.closeInventory();
			}
			if (clickEvent.getWillDestroy()) {
				HandlerList.unregisterAll(this);
			}
		}

		@EventHandler
		public void onAnvilInventoryClose(InventoryCloseEvent event) {
			if (event.getInventory().equals(inv)) {
				HandlerList.unregisterAll(this);
			}
		}

		public interface AnvilClickEventHandler {
			void onAnvilClick(AnvilClickEvent event);
		}

		// The order gives the raw slot: 0, 1 and 2.
		public enum AnvilSlot {
			INPUT_LEFT, INPUT_RIGHT, OUTPUT
		}

		/**
		 * getName is the display name of the item clicked, or null when it has none. On the
		 * OUTPUT slot that is the name the player typed, colour codes untranslated.
		 */
		public static class AnvilClickEvent {

			private final AnvilSlot slot;
			private final String name;
			private boolean close = true;
			private boolean destroy = true;

			public AnvilClickEvent(AnvilSlot slot, String name) {
				this.slot = slot;
				this.name = name;
			}

			public AnvilSlot getSlot() {
				return slot;
			}

			public String getName() {
				return name;
			}

			public boolean getWillClose() {
				return close;
			}

			public void setWillClose(boolean close) {
				this.close = close;
			}

			public boolean getWillDestroy() {
				return destroy;
			}

			public void setWillDestroy(boolean destroy) {
				this.destroy = destroy;
			}
		}
	}

	/**
	 * The same anvil menu; its nested types are those of AnvilGUI1_7_10.
	 */
	public static class AnvilGUI1_7_9 extends AnvilGUI1_7_10 {

		public AnvilGUI1_7_9(Player player, AnvilClickEventHandler handler, Plugin plugin) {
			super(player, handler, plugin);
		}

		public void open1_7_9() {
			open1_7_10();
		}
	}
}
