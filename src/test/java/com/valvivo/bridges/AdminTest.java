/*
 * Drives the admin command, the admin menus, the anvil name entry and the bridge tool through a
 * test server. It then checks the player's world, game mode, chat and status bar, and the maps.yml
 * and blocks.txt files written under plugins/Bridges. Each test sets up a Fixture's maps and
 * config, starts the plugin and joins players. It then replays commands, menu clicks and block
 * interactions in order.
 */
package com.valvivo.bridges;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.StandInPlayer;

class AdminTest {

	/**
	 * Rereads maps.yml from disk on every call, so assertions see what the plugin has saved.
	 */
	private static YamlConfiguration maps() {
		return YamlConfiguration.loadConfiguration(new File("plugins/Bridges/maps.yml"));
	}

	/**
	 * Saves a world that holds one stone block at 0,70,0, so map creation can load it and the
	 * block shows up in blocks.txt.
	 */
	private static void world(String name) {
		World w = new World(name, new File(name));
		w.setType(0, 70, 0, Material.STONE);
		w.save();
	}

	/**
	 * Opens /admin gui, then clicks each slot in turn. Each click acts on the menu the previous
	 * click opened: 4 opens Setup Maps, and 4 followed by 17 opens the anvil.
	 */
	private static void menu(Fixture f, StandInPlayer p, int... slots) {
		f.host.command(p, "/admin gui");
		for (int s : slots) {
			f.host.click(p, s);
		}
	}

	private static void rightClick(Fixture f, StandInPlayer p, int slot, int x, int y, int z) {
		// The tool that acts is the held item, so the hotbar slot is chosen before the
		// interaction.
		p.getInventory().setHeldItemSlot(slot);
		f.host.interact(p, Action.RIGHT_CLICK_BLOCK, p.getWorld().getBlockAt(x, y, z));
	}

	private static void anvil(Fixture f, StandInPlayer p, String name) {
		menu(f, p, 4, 17);
		ItemStack i = new ItemStack(Material.EMPTY_MAP);
		ItemMeta m = i.getItemMeta();
		m.setDisplayName(name);
		i.setItemMeta(m);
		// Raw slot 2 is OUTPUT. An item named with the typed text is placed there and clicked, as
		// a player confirming a name would do.
		p.getOpenInventory().getTopInventory().setItem(2, i);
		f.host.click(p, 2);
	}

	@Test
	void adminCommandsCreateAMapTeleportAndStartAndStopTheGame() throws Exception {
		Fixture f = new Fixture().map("Island", "&a");
		// Nine players are needed, so only /admin start begins this game.
		f.config.set("PlayersToStart", 9);
		f.start();
		world("Sky");
		StandInPlayer a = f.join("Ada");
		a.setPermission("bridges.admin", true);
		f.host.command(a, "/admin");
		assertTrue(Fixture.got(a, "Admin Commands:"));
		f.host.command(a, "/admin map");
		assertTrue(Fixture.got(a, "/admin map create <Mapname>"));
		// The leading &b is stored as the map colour and stripped from the map name and the world
		// name.
		f.host.command(a, "/admin map create &bSky");
		assertEquals("Sky", a.getWorld().getName());
		assertEquals(71, a.getLocation().getBlockY());
		assertEquals(GameMode.CREATIVE, a.getGameMode());
		YamlConfiguration m = maps();
		assertEquals("&b", m.getString("Sky.color"));
		// Spawn keys are written in the order red, yellow, green, blue, and blue defaults to
		// 0,64,0.
		assertEquals(Arrays.asList("red", "yellow", "green", "blue"), new ArrayList<String>(m.getConfigurationSection("Sky.spawns").getKeys(false)));
		assertEquals(Arrays.asList("0,64,0"), m.getStringList("Sky.spawns.blue"));
		assertTrue(m.isSet("Island.color"));
		// The save message arrives after exactly 21 ticks: it is absent at 20 and present at 21.
		f.host.tick(20);
		assertFalse(Fixture.got(a, "Saved in \"/maps/Sky\""));
		f.host.tick(1);
		assertTrue(Fixture.got(a, "Saved in \"/maps/Sky\""));
		assertTrue(new String(Files.readAllBytes(new File("plugins/Bridges/maps/Sky/blocks.txt").toPath())).contains("0,70,0,STONE"));
		f.host.command(a, "/admin map tp lobby");
		assertEquals("lobby", a.getWorld().getName());
		// The map name is matched ignoring case, so sky finds Sky.
		f.host.command(a, "/admin map tp sky");
		assertEquals("Sky", a.getWorld().getName());
		f.host.command(a, "/admin gui");
		assertEquals("\u00a7cAdmin Setup", a.getOpenInventory().getTitle());
		a.closeInventory();
		f.host.command(a, "/admin start");
		assertTrue(Fixture.got(a, "Starting game.."));
		// One second after the start, the countdown shows 5.
		f.seconds(1);
		assertTrue(Fixture.got(a, "The game starts in 5"));
		f.host.command(a, "/admin start");
		assertTrue(Fixture.got(a, "Game already started"));
		f.host.command(a, "/admin stop");
		assertTrue(Fixture.got(a, "Game stopped.."));
		f.seconds(1);
		// The draw text lands in BridgesHelper.bars, which is filled when BarAPI is not in use, so
		// the test can read it directly.
		assertTrue(BridgesHelper.ins().bars.get("Ada").contains("Draw!"));
	}

	@Test
	void adminCommandRefusesNamesWithoutColourPlayersWithoutPermissionAndTheConsole() throws Exception {
		Fixture f = new Fixture().map("Island", "&a").start();
		world("Sky");
		StandInPlayer a = f.op("Ada"), b = f.join("Bob");
		// A name without a leading & is refused. Neither maps.yml nor the player's world changes.
		f.host.command(a, "/admin map create Sky");
		// The command's error text has two spaces before using, unlike the anvil's.
		assertTrue(Fixture.got(a, "Error! you need include color  using \"&\" at the start"));
		assertTrue(Fixture.got(a, "Example: &aSky"));
		assertFalse(maps().isSet("Sky"));
		assertEquals("lobby", a.getWorld().getName());
		// Slot 8 in the lobby gives Ada the lobby spawn tool in hotbar slot 0, which Bob borrows
		// below.
		menu(f, a, 8);
		f.host.command(b, "/admin map create &bSky");
		f.host.command(b, "/admin stop");
		// Without bridges.admin, admin subcommands show the game help and change nothing.
		assertTrue(Fixture.got(b, "Game Commands:"));
		assertFalse(Fixture.got(b, "Game stopped"));
		assertFalse(maps().isSet("Sky"));
		assertFalse(Fixture.got(b, "Bridges V"));
		// Only the Version subcommand answers Bob.
		f.host.command(b, "/admin Version 1.0");
		assertTrue(Fixture.got(b, "Bridges V1.0"));
		f.hold(b, a.getInventory().getItem(0));
		// Bob holds the lobby tool but lacks the permission, so lobby.spawn keeps 0,64,0.
		f.host.interact(b, Action.RIGHT_CLICK_BLOCK, b.getWorld().getBlockAt(7, 63, 7));
		assertEquals("0,64,0", maps().getString("lobby.spawn"));
		// The console is refused: the command returns false and the console gets the red No
		// console! message.
		assertFalse(f.host.command(f.host.console, "/admin start"));
		assertTrue(((Host.Console) f.host.console).messages.contains("\u00a7cNo console!"));
	}

	@Test
	void adminMenusStartStopTeleportSaveAndHandOutSpawnTools() throws Exception {
		Fixture f = new Fixture().map("Island", "&a");
		f.config.set("PlayersToStart", 9);
		f.start();
		StandInPlayer a = f.op("Ada");
		// Slot 0 starts the game. The same slot clicked again stops it, and the game ends in a
		// draw.
		menu(f, a, 0);
		f.seconds(1);
		assertTrue(Fixture.got(a, "The game starts in 5"));
		menu(f, a, 0);
		f.seconds(1);
		assertTrue(BridgesHelper.ins().bars.get("Ada").contains("Draw!"));
		menu(f, a, 4);
		assertEquals("\u00a7cSetup Maps!", a.getOpenInventory().getTitle());
		assertTrue(f.clickOwn(a));
		// Slot 1 of the map's menu takes Ada into the Island world in creative mode.
		f.host.click(a, 1);
		assertEquals("Island", a.getWorld().getName());
		assertEquals(GameMode.CREATIVE, a.getGameMode());
		a.getWorld().setType(3, 64, 3, Material.GLASS);
		// Slot 16 saves the world's blocks, so the placed glass shows up as 3,64,3,GLASS.
		menu(f, a, 4, 16);
		assertTrue(Fixture.got(a, "Saved!"));
		assertTrue(new String(Files.readAllBytes(new File("plugins/Bridges/maps/Island/blocks.txt").toPath())).contains("3,64,3,GLASS"));
		menu(f, a, 8);
		// In a map world, slot 8 puts the Red spawn tool in hotbar slot 0 and the bridge tool in
		// slot 4.
		assertEquals("Set Red spawnpoint", Fixture.name(a.getInventory().getItem(0)));
		assertEquals("Set Bridges Points", Fixture.name(a.getInventory().getItem(4)));
		// Hotbar 0 sets red and hotbar 1 sets blue. Yellow keeps the fixture's 40,64,0, and the
		// key order stays red, yellow, green, blue.
		rightClick(f, a, 0, 2, 64, 2);
		rightClick(f, a, 1, 38, 64, 42);
		YamlConfiguration m = maps();
		assertEquals(Arrays.asList("2,64,2"), m.getStringList("Island.spawns.red"));
		assertEquals(Arrays.asList("38,64,42"), m.getStringList("Island.spawns.blue"));
		assertEquals(Arrays.asList("40,64,0"), m.getStringList("Island.spawns.yellow"));
		assertEquals(Arrays.asList("red", "yellow", "green", "blue"), new ArrayList<String>(m.getConfigurationSection("Island.spawns").getKeys(false)));
		// Slot 0 of Setup Maps returns Ada to the lobby.
		menu(f, a, 4, 0);
		assertEquals("lobby", a.getWorld().getName());
		menu(f, a, 8);
		assertEquals("Set Lobby spawnpoint", Fixture.name(a.getInventory().getItem(0)));
		// In the lobby, slot 8 gives only the lobby tool.
		assertNull(a.getInventory().getItem(1));
		rightClick(f, a, 0, 5, 63, 5);
		// The lobby tool stores the clicked block's own coordinates, 5,63,5.
		assertEquals("5,63,5", maps().getString("lobby.spawn"));
	}

	@Test
	void anvilCreatesAMapAndRefusesANameWithoutColour() throws Exception {
		Fixture f = new Fixture().start();
		world("Island");
		StandInPlayer a = f.op("Ada");
		// The anvil applies the same colour rule as the command, with a single space in its error
		// text.
		anvil(f, a, "Island");
		assertTrue(Fixture.got(a, "Error! you need include color using \"&\" at the start"));
		assertFalse(maps().isSet("Island"));
		anvil(f, a, "&bIsland");
		assertEquals("Island", a.getWorld().getName());
		assertEquals(GameMode.CREATIVE, a.getGameMode());
		assertEquals("&b", maps().getString("Island.color"));
		// A coloured name creates the map, and green defaults to 0,64,0.
		assertEquals(Arrays.asList("0,64,0"), maps().getStringList("Island.spawns.green"));
	}

	@Test
	void bridgeToolSavesTheBoxAndRemovesItsBlocks() throws Exception {
		Fixture f = new Fixture().map("Island", "&a");
		// One existing entry lies outside the box built later, and one, 21,64,0, lies inside it.
		f.maps.set("Island.bridge.locations", Arrays.asList("5,64,5,STONE", "21,64,0,WOOD"));
		f.start();
		StandInPlayer a = f.op("Ada");
		menu(f, a, 4, 1);
		menu(f, a, 8);
		World w = a.getWorld();
		w.setType(20, 64, 0, Material.WOOD);
		w.setType(21, 64, 0, Material.WOOD);
		w.setType(21, 65, 0, Material.WOOL);
		// A right click before any left click only asks for the first point and leaves the world
		// alone.
		rightClick(f, a, 4, 21, 65, 0);
		assertTrue(Fixture.got(a, "Use left click to select the first bridge point"));
		assertEquals(Material.WOOL, w.getType(21, 65, 0));
		// A left click stores the first corner.
		f.host.interact(a, Action.LEFT_CLICK_BLOCK, w.getBlockAt(20, 64, 0));
		assertTrue(Fixture.got(a, "Point 1: 20,64,0"));
		// The second right click closes the box from 20,64,0 to 21,65,0. The list holds its
		// non-air blocks in BridgeSelector's x, then y, then z order, and then the outside entry.
		// 21,64,0 appears once, and the empty 20,65,0 is skipped.
		rightClick(f, a, 4, 21, 65, 0);
		assertEquals(Arrays.asList("20,64,0,WOOD", "21,64,0,WOOD", "21,65,0,WOOL", "5,64,5,STONE"), maps().getStringList("Island.bridge.locations"));
		// Saved blocks are turned to air in the world.
		assertEquals(Material.AIR, w.getType(20, 64, 0));
		assertEquals(Material.AIR, w.getType(21, 65, 0));
	}

	@Test
	void onAnOlderBukkitTheGameStartsWithItsScoreboardAndTheAnvilIsRefused() throws Exception {
		Fixture f = new Fixture().map("Island", "&a");
		f.config.save(new File("plugins/Bridges/config.yml"));
		f.maps.save(new File("plugins/Bridges/maps.yml"));
		// 1.7.2 matches none of is1_7_10, is1_7_9 or is1_8.
		f.host = new Host(f.root, "1.7.2-R0.4-SNAPSHOT");
		f.plugin = (Bridges) f.host.start();
		StandInPlayer a = f.op("Ada"), b = f.join("Bob");
		assertTrue(a.getScoreboard().getEntries().contains("\u00a7a\u00a7lIsland"));
		// Seven seconds let the countdown finish. Bob moves to Island on team Red, whose player
		// count reads 1.
		f.seconds(7);
		assertEquals("Island", b.getWorld().getName());
		assertTrue(b.getScoreboard().getEntries().contains("\u00a7c\u00a7lTeam Red"));
		assertEquals("\u00a7c1", b.getScoreboard().getTeam("\u00a7c Players").getPrefix());
		menu(f, a, 4, 17);
		// The anvil slot answers Incompatible version! instead of opening an anvil.
		assertTrue(Fixture.got(a, "Incompatible version!"));
	}
}
