/*
 * Drives kits end to end: each test writes the kits.yml below into the emptied server folder,
 * boots the plug-in and uses the kit selector menu and the /bridges kit command with chosen
 * permissions and balances. Buying takes money through the host economy and records the kit in the
 * DB_Own_kits table, which rows reads back from the SQLite file or, in one test, from a MySQL
 * server. Waiting seven seconds passes the six-second start delay, after which the assertions
 * check the items, armour, enchantments and potion effects that the kit entries produced.
 */
package com.valvivo.bridges;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.StandInPlayer;

class KitTest {

	/**
	 * Four kits in file order basic, tank, archer, archers, which the menu slots and the kit list
	 * follow; costs are tank 100, archer 50 and archers 10, and the name archers contains archer.
	 */
	static final String KITS = "basic:\n  Icon: 272\n  Cost: 0\n  Lore: ['&7Plain']\n  SpecialSkills: []\n"
			+ "  ItemsDefault: ['268,1']\n  ItemsVIP: ['272,1,16,2']\n  ItemsVIP+: ['276,1,16,5']\n"
			+ "  PotionDefault: []\n  PotionVIP: ['1,30,1']\n  PotionVIP+: ['1,9999,2']\n"
			+ "tank:\n  Icon: 307\n  Cost: 100\n  Lore: []\n  SpecialSkills: []\n"
			+ "  ItemsDefault: ['310,3,0,4', '311,1,0,1,34,3', '312,1', '313,1,2', '267,2,16,1']\n"
			+ "  PotionDefault: ['11,9999,0', '1,30,1', '0,10,1']\n"
			+ "archer:\n  Icon: 261\n  Cost: 50\n  Lore: []\n  SpecialSkills: []\n  ItemsDefault: ['261,1']\n"
			+ "archers:\n  Icon: 262\n  Cost: 10\n  Lore: []\n  SpecialSkills: []\n";

	/**
	 * kits.yml is written after the Fixture constructor has emptied the folder and before start,
	 * so the plug-in finds these kits when it is enabled.
	 */
	static Fixture start(boolean eco) throws Exception {
		Fixture f = new Fixture().map("Island", "&a");
		f.config.set("EnableEconomy", eco);
		Fixture.write(new File("plugins/Bridges/kits.yml"), KITS);
		return f.start();
	}

	static StandInPlayer player(Fixture f, String name, String... perms) {
		StandInPlayer p = f.join(name);
		for (String perm : perms) {
			p.setPermission(perm, true);
		}
		return p;
	}

	/**
	 * Hotbar slot 1 holds the kit selector; slot is the menu position, 1 for tank and 2 for
	 * archer.
	 */
	static void pick(Fixture f, StandInPlayer p, int slot) {
		f.use(p, 1);
		assertEquals("Kit selector", p.getOpenInventory().getTitle());
		f.host.click(p, slot);
	}

	/**
	 * Rows come sorted as PlayerUUID=Kit; pairs, so each stored row shows as one pair; the
	 * connection passed in is closed here.
	 */
	static String rows(Connection c) throws Exception {
		String s = "";
		ResultSet r = c.createStatement().executeQuery("SELECT PlayerUUID, Kit FROM DB_Own_kits ORDER BY PlayerUUID");
		while (r.next()) {
			s += r.getString(1) + "=" + r.getString(2) + ";";
		}
		c.close();
		return s;
	}

	/**
	 * The relative path resolves against the working directory, which Fixture uses as the server
	 * root.
	 */
	static Connection sqlite() throws Exception {
		return DriverManager.getConnection("jdbc:sqlite:plugins/Bridges/database.db");
	}

	@Test
	void kitMenuSelectsBuysAndRefuses() throws Exception {
		// Ann may use tank freely, Bob and Cy may buy archer and Dee has no kit permission; only
		// Bob gets 80, enough for archer's 50.
		Fixture f = start(true);
		StandInPlayer a = player(f, "Ann", "bridges.kit.tank"), b = player(f, "Bob", "bridges.buykit.archer"),
				c = player(f, "Cy", "bridges.buykit.archer"), d = player(f, "Dee");
		f.host.economy.depositPlayer(b, 80);
		// Five ticks let the lobby items arrive before the menu is opened.
		f.host.tick(5);
		f.use(a, 1);
		assertEquals("archer", Fixture.name(a.getOpenInventory().getTopInventory().getItem(2)));
		assertEquals(Material.BOW, a.getOpenInventory().getTopInventory().getItem(2).getType());
		// A click in the player's own inventory below the menu is cancelled and leaves the menu
		// open.
		assertTrue(f.clickOwn(a));
		assertEquals("Kit selector", a.getOpenInventory().getTitle());
		f.host.click(a, 1);
		assertTrue(Fixture.got(a, "You selected the kit tank"));
		pick(f, b, 2);
		assertTrue(Fixture.got(b, "You bought the kit archer"));
		// 80 minus the cost of 50 leaves 30; the second pick only selects, so the balance stays at
		// 30.
		assertEquals(30, f.host.economy.getBalance(b));
		assertEquals("Bob=ARCHER;", rows(sqlite()));
		pick(f, b, 2);
		assertTrue(Fixture.got(b, "You selected the kit archer"));
		assertEquals(30, f.host.economy.getBalance(b));
		pick(f, c, 2);
		assertTrue(Fixture.got(c, "You do not have enough money for this kit."));
		pick(f, d, 2);
		assertTrue(Fixture.got(d, "No permissions"));
		// Refused picks write no row.
		assertEquals("Bob=ARCHER;", rows(sqlite()));
		f.host.command(d, "/bridges kit");
		assertTrue(Fixture.got(d, "Kits: basic, tank, archer, archers"));
		// Seven seconds pass the start delay, so each player now carries the selected kit.
		f.seconds(7);
		assertEquals(Material.DIAMOND_HELMET, a.getInventory().getHelmet().getType());
		assertEquals(Material.BOW, b.getInventory().getItem(1).getType());
	}

	@Test
	void secondBuyerBuysThroughMenuAndCommand() throws Exception {
		Fixture f = start(true);
		// Each gets 60, enough for one archer at 50.
		StandInPlayer a = player(f, "Ann", "bridges.buykit.archer"), b = player(f, "Bob", "bridges.buykit.archer"),
				c = player(f, "Cy", "bridges.buykit.archer");
		for (StandInPlayer p : new StandInPlayer[] { a, b, c }) {
			f.host.economy.depositPlayer(p, 60);
		}
		f.host.tick(5);
		pick(f, a, 2);
		pick(f, b, 2);
		assertTrue(Fixture.got(b, "You bought the kit archer"));
		// The command buys as the menu does: 60 minus 50 leaves 10, and a repeat only selects.
		f.host.command(c, "/bridges kit archer");
		assertTrue(Fixture.got(c, "You bought the kit archer"));
		assertEquals(10, f.host.economy.getBalance(c));
		f.host.command(c, "/bridges kit archer");
		assertTrue(Fixture.got(c, "You selected the kit archer"));
		// Each buyer has a row of their own.
		assertEquals("Ann=ARCHER;Bob=ARCHER;Cy=ARCHER;", rows(sqlite()));
		// Buying tank first needs its buykit permission, then 100, which Cy lacks with 10 left.
		f.host.command(c, "/bridges kit tank");
		assertTrue(Fixture.got(c, "No permissions"));
		c.setPermission("bridges.buykit.tank", true);
		f.host.command(c, "/bridges kit tank");
		assertTrue(Fixture.got(c, "You do not have enough money for this kit."));
	}

	@Test
	void aKitWhoseNameHoldsAnotherDoesNotOwnTheOther() throws Exception {
		// 60 pays archers at 10 and archer at 50, leaving 0: archer is still bought though the
		// stored ARCHERS contains ARCHER, and both names share Ann's single row, newest first.
		Fixture f = start(true);
		StandInPlayer a = player(f, "Ann", "bridges.buykit.archer", "bridges.buykit.archers");
		f.host.economy.depositPlayer(a, 60);
		f.host.command(a, "/bridges kit archers");
		f.host.command(a, "/bridges kit archer");
		assertEquals(0, f.host.economy.getBalance(a));
		assertEquals("Ann=ARCHER ARCHERS;", rows(sqlite()));
	}

	@Test
	void gameStartGivesDefaultVipAndVipPlusSets() throws Exception {
		// Economy is off, so the set given depends only on the vip permissions.
		Fixture f = start(false);
		StandInPlayer a = player(f, "Ann"), b = player(f, "Bob", "bridges.vip"),
				c = player(f, "Cy", "bridges.vip", "bridges.vipplus");
		f.seconds(7);
		// Without vip permissions the default entry gives a wooden sword and the empty
		// PotionDefault gives no effect.
		assertEquals(Material.WOOD_SWORD, a.getInventory().getItem(1).getType());
		assertTrue(a.getActivePotionEffects().isEmpty());
		ItemStack s = b.getInventory().getItem(1);
		assertEquals(Material.STONE_SWORD, s.getType());
		// The VIP entry '272,1,16,2' yields a stone sword with DAMAGE_ALL at level 2.
		assertEquals(2, (int) s.getEnchantments().get(Enchantment.DAMAGE_ALL));
		PotionEffect e = b.getActivePotionEffects().iterator().next();
		assertEquals(PotionEffectType.SPEED, e.getType());
		// The potion entry's 30 comes back as 600 ticks, 30 seconds at 20 ticks per second.
		assertEquals(600, e.getDuration());
		// With both permissions the VIP+ set wins, and its 9999 duration comes back as
		// Integer.MAX_VALUE.
		assertEquals(Material.DIAMOND_SWORD, c.getInventory().getItem(1).getType());
		assertEquals(Integer.MAX_VALUE, c.getActivePotionEffects().iterator().next().getDuration());
	}

	@Test
	void kitEntriesFillArmourSlotsEnchantmentsAndEffects() throws Exception {
		// Bob joins only so the two players needed to start are there.
		Fixture f = start(false);
		StandInPlayer a = player(f, "Ann", "bridges.kit.tank");
		f.join("Bob");
		f.host.command(a, "/bridges kit tank");
		assertTrue(Fixture.got(a, "You selected the kit tank"));
		f.seconds(7);
		// The helmet from '310,3,0,4' holds one item with protection level 4, and the chestplate
		// entry with two enchantment pairs carries two enchantments.
		ItemStack h = a.getInventory().getHelmet(), ch = a.getInventory().getChestplate();
		assertEquals(Material.DIAMOND_HELMET, h.getType());
		assertEquals(1, h.getAmount());
		assertEquals(4, (int) h.getEnchantments().get(Enchantment.PROTECTION_ENVIRONMENTAL));
		assertEquals(Material.DIAMOND_CHESTPLATE, ch.getType());
		assertEquals(2, ch.getEnchantments().size());
		assertEquals(Material.DIAMOND_LEGGINGS, a.getInventory().getLeggings().getType());
		// The boots entry '313,1,2' gives boots with no enchantment.
		assertTrue(a.getInventory().getBoots().getEnchantments().isEmpty());
		// The entry '267,2,16,1' keeps its amount of 2 and sharpness 1 in slot 1.
		ItemStack sw = a.getInventory().getItem(1);
		assertEquals(Material.IRON_SWORD, sw.getType());
		assertEquals(2, sw.getAmount());
		assertEquals(1, (int) sw.getEnchantments().get(Enchantment.DAMAGE_ALL));
		// Three potion entries give two effects: speed runs 600 ticks, the other
		// Integer.MAX_VALUE.
		assertEquals(2, a.getActivePotionEffects().size());
		for (PotionEffect e : a.getActivePotionEffects()) {
			assertEquals(e.getType() == PotionEffectType.SPEED ? 600 : Integer.MAX_VALUE, e.getDuration());
		}
	}

	@Test
	void boughtKitsStayInSqliteInOneRowAfterARestart() throws Exception {
		// 150 pays archer at 50 and tank at 100, leaving 0, and both share one row with the newer
		// TANK first.
		Fixture f = start(true);
		StandInPlayer a = player(f, "Ann", "bridges.buykit.archer", "bridges.buykit.tank");
		f.host.economy.depositPlayer(a, 150);
		f.host.command(a, "/bridges kit archer");
		f.host.command(a, "/bridges kit tank");
		assertEquals(0, f.host.economy.getBalance(a));
		assertEquals("Ann=TANK ARCHER;", rows(sqlite()));
		// A new host on the same root restarts the plug-in; with no money left, both selections
		// succeed only if ownership is read back from database.db.
		f.host.shutdown();
		f.host = new Host(f.root);
		f.host.start();
		a = player(f, "Ann");
		f.host.command(a, "/bridges kit archer");
		assertTrue(Fixture.got(a, "You selected the kit archer"));
		f.host.command(a, "/bridges kit tank");
		assertTrue(Fixture.got(a, "You selected the kit tank"));
	}

	@Test
	void purchaseLandsInMariaDb() throws Exception {
		// Needs a MySQL server reachable at this URL with these credentials; dropping the table
		// starts the test with no rows.
		String url = "jdbc:mysql://localhost:3306/bridges";
		Connection db = DriverManager.getConnection(url, "bridges", "bridges");
		db.createStatement().executeUpdate("DROP TABLE IF EXISTS DB_Own_kits");
		db.close();
		Fixture f = new Fixture().map("Island", "&a");
		// MySQL.Enable sends kit storage to that server instead of the SQLite file.
		f.config.set("MySQL.Enable", true);
		f.config.set("EnableEconomy", true);
		Fixture.write(new File("plugins/Bridges/kits.yml"), KITS);
		f.start();
		StandInPlayer a = player(f, "Ann", "bridges.buykit.archer");
		f.host.economy.depositPlayer(a, 50);
		f.host.tick(5);
		pick(f, a, 2);
		assertTrue(Fixture.got(a, "You bought the kit archer"));
		assertEquals("Ann=ARCHER;", rows(DriverManager.getConnection(url, "bridges", "bridges")));
		// No SQLite file is created while MySQL is enabled.
		assertFalse(new File("plugins/Bridges/database.db").exists());
	}
}
