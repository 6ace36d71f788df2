package com.valvivo.bridges;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

import standin.Host;
import standin.StandInPlayer;

/**
 * A server folder (the working directory, emptied first) with the plug-in's files as an admin
 * leaves them, then the stand-in host booted there with the plug-in enabled.
 */
class Fixture {
	final File root = new File(".");
	final YamlConfiguration config = resource("config.yml");
	final YamlConfiguration maps = resource("maps.yml");
	Host host;
	Bridges plugin;

	Fixture() {
		for (File f : root.listFiles()) {
			delete(f);
		}
		Bridges.playerTeams.clear();
		// Short games, as an admin sets them before a start.
		config.set("start-delay", 6);
		config.set("BridgesBuildAt", 1);
		config.set("MaxGameTime", 2);
		config.set("PlayersToStart", 2);
	}

	static YamlConfiguration resource(String name) {
		InputStream in = Fixture.class.getClassLoader().getResourceAsStream(name);
		return YamlConfiguration.loadConfiguration(in);
	}

	static void delete(File f) {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				delete(c);
			}
		}
		f.delete();
	}

	/** A map world in the server root, an island of stone around each team spawn, stored as the wool tool stores it (the floor block), in maps.yml. */
	Fixture map(String name, String color) {
		World w = new World(name, new File(root, name));
		List<String> spawns = Arrays.asList("0,64,0", "40,64,0", "0,64,40", "40,64,40");
		String[] teams = { "red", "yellow", "green", "blue" };
		for (int i = 0; i < 4; i++) {
			Location l = BridgesHelper.GetLocation(w, spawns.get(i));
			for (int x = -2; x <= 2; x++) {
				for (int z = -2; z <= 2; z++) {
					w.setType(l.getBlockX() + x, 64, l.getBlockZ() + z, Material.STONE);
				}
			}
			maps.set(name + ".spawns." + teams[i], Arrays.asList(spawns.get(i)));
		}
		w.save();
		maps.set(name + ".color", color);
		maps.set(name + ".bridge.locations", Arrays.asList("20,64,0,WOOD", "21,64,0,WOOD"));
		return this;
	}

	Fixture start() throws Exception {
		File data = new File(root, "plugins/Bridges");
		config.save(new File(data, "config.yml"));
		maps.save(new File(data, "maps.yml"));
		host = new Host(root);
		plugin = (Bridges) host.start();
		return this;
	}

	/** Starts, lets the start's lobby task run, joins the players (a name ending in "+" picks Red) and waits s seconds. */
	StandInPlayer[] play(int s, String... names) throws Exception {
		start();
		host.tick(5);
		StandInPlayer[] p = new StandInPlayer[names.length];
		for (int i = 0; i < names.length; i++) {
			p[i] = join(names[i].replace("+", ""));
			if (names[i].endsWith("+")) {
				host.command(p[i], "/bridges join Red");
			}
		}
		seconds(s);
		return p;
	}

	StandInPlayer join(String name) {
		return host.join(name);
	}

	StandInPlayer op(String name) {
		StandInPlayer p = host.join(name);
		p.setOp(true);
		return p;
	}

	void seconds(int s) {
		host.tick(20 * s);
	}

	/** Right click in the air with the item of that hotbar slot. */
	boolean use(StandInPlayer p, int slot) {
		p.getInventory().setHeldItemSlot(slot);
		return host.interact(p, Action.RIGHT_CLICK_AIR, null);
	}

	void hold(StandInPlayer p, ItemStack item) {
		p.getInventory().setHeldItemSlot(0);
		p.setItemInHand(item);
	}

	/** Clicks an unnamed item in the player's own inventory, below the open menu; whether the click was cancelled. */
	boolean clickOwn(StandInPlayer p) {
		p.getInventory().setItem(9, new ItemStack(Material.DIRT));
		return host.click(p, p.getOpenInventory().getTopInventory().getSize());
	}

	/** Whether any message the player got contains the text, colours aside. */
	static boolean got(StandInPlayer p, String text) {
		for (String m : p.messages) {
			if (ChatColor.stripColor(m).contains(text)) {
				return true;
			}
		}
		return false;
	}

	static String name(ItemStack item) {
		return item == null || item.getItemMeta() == null ? null : ChatColor.stripColor(item.getItemMeta().getDisplayName());
	}

	static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), text.getBytes("UTF-8"));
	}
}
