/*
 * Checks which player actions are allowed or refused: building, breaking and using blocks in a
 * running game, the lobby and world protections, and the kit skills reviver, forager, demoman and
 * enchanter. Most tests call game, which boots Island, joins players to named teams with a kit and
 * waits out the start delay; w is set there, or in lobbyAndWorldRules. place, breakBlock and
 * damage return whether the action went through, while interact and fire return whether it was
 * cancelled.
 */
package com.valvivo.bridges;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;
import standin.StandInPlayer;

class ProtectionTest {
	Fixture f = new Fixture();
	World w;

	/**
	 * Players are looked up by name after they joined through game.
	 */
	StandInPlayer p(String n) {
		return (StandInPlayer) f.host.getPlayer(n);
	}

	// Players "Name:Team[:kit]" join, choose, and the game starts.
	void game(String... specs) throws Exception {
		f.map("Island", "&a").start();
		for (String s : specs) {
			// Appending :default fills a[2] for specs without a kit; a spec with a kit keeps its
			// own at a[2]. Each player gets that kit's permission so the command selects it.
			String[] a = (s + ":default").split(":");
			StandInPlayer p = f.join(a[0]);
			f.host.command(p, "/bridges join " + a[1]);
			p.setPermission("bridges.kit." + a[2], true);
			f.host.command(p, "/bridges kit " + a[2]);
		}
		// Six seconds match the start delay, so the game is running while PVP and bridges still
		// wait for the build time.
		f.seconds(6);
		w = f.host.getWorld("Island");
	}

	boolean place(String n, int x, int y, int z, Material m) {
		return f.host.place(p(n), new Location(w, x, y, z), m);
	}

	boolean click(String n, Block b) {
		return f.host.interact(p(n), Action.RIGHT_CLICK_BLOCK, b);
	}

	void die(String n) {
		// 100 fall damage kills; five ticks let the death and respawn handling run.
		f.host.damage(p(n), DamageCause.FALL, 100);
		f.host.tick(5);
	}

	boolean fire(Event e) {
		// Returns the event's cancelled flag after the host has dispatched it.
		f.host.fire(e);
		return e.isCancelled();
	}

	int count(EntityType t) {
		int n = 0;
		for (Entity e : w.getEntities()) {
			n += e.getType() == t ? 1 : 0;
		}
		return n;
	}

	@Test
	void gameRefusesVoidBuildingTeammatesOnFurnaceAndBreakingBridges() throws Exception {
		game("Ann:Red", "Bob:Blue", "Cy:Red");
		// x 10 lies between the islands, which span two blocks either side of x 0 and x 40, so
		// nothing is below it.
		assertFalse(place("Ann", 10, 65, 0, Material.STONE));
		assertTrue(Fixture.got(p("Ann"), "You cannot build over the void."));
		assertTrue(place("Ann", 1, 65, 1, Material.FURNACE));
		Block fu = w.getBlockAt(1, 65, 1);
		// A teammate's use of Ann's furnace is cancelled, and breaking it is refused with the
		// owner's name.
		assertTrue(click("Cy", fu));
		assertFalse(f.host.breakBlock(p("Cy"), fu));
		assertTrue(Fixture.got(p("Cy"), "This block belongs to Ann."));
		// 61 seconds pass the build time, so the bridges are placed, and an enemy cannot break
		// them.
		f.seconds(61);
		Block br = w.getBlockAt(20, 64, 0);
		assertEquals(Material.WOOD, br.getType());
		assertFalse(f.host.breakBlock(p("Bob"), br));
	}

	@Test
	void ownedBlocksPassOwnerAndEnemiesAndAreFreedWhenTheOwnerDies() throws Exception {
		game("Ann:Red", "Bob:Blue", "Cy:Red");
		place("Ann", 1, 65, 1, Material.FURNACE);
		place("Ann", 2, 65, 2, Material.WORKBENCH);
		Block fu = w.getBlockAt(1, 65, 1), wb = w.getBlockAt(2, 65, 2);
		// The owner and an enemy may use the owned furnace; only a teammate is refused, for use
		// and for breaking.
		assertFalse(click("Ann", fu));
		assertFalse(click("Bob", fu));
		assertFalse(click("Cy", wb));
		assertFalse(f.host.breakBlock(p("Cy"), wb));
		// Once Ann dies, her blocks are free for teammates to use and break.
		die("Ann");
		assertFalse(click("Cy", fu));
		assertTrue(f.host.breakBlock(p("Cy"), wb));
	}

	@Test
	void lobbyAndWorldRules() throws Exception {
		// Nine players are needed, so the server stays in the lobby throughout.
		f.config.set("PlayersToStart", 9);
		f.map("Island", "&a").start();
		StandInPlayer a = f.join("Ann");
		w = a.getWorld();
		Location spawn = a.getLocation();
		// Hunger changes, item drops, piston pushes and weather changes are cancelled, and fall
		// damage is refused.
		assertTrue(fire(new FoodLevelChangeEvent(a, 3)));
		assertFalse(f.host.place(a, new Location(w, 1, 64, 1), Material.STONE));
		// An operator may build in the lobby where a plain player may not.
		assertTrue(f.host.place(f.op("Oz"), new Location(w, 1, 64, 1), Material.STONE));
		assertFalse(f.host.breakBlock(a, w.getBlockAt(1, 64, 1)));
		assertTrue(fire(new PlayerDropItemEvent(a, w.dropItem(spawn, new ItemStack(Material.APPLE)))));
		assertFalse(f.host.damage(a, DamageCause.FALL, 3));
		// Void damage below the world sends the player back to the lobby spawn.
		a.teleport(new Location(w, 5, -30, 5));
		f.host.damage(a, DamageCause.VOID, 4);
		assertEquals(spawn, a.getLocation());
		assertTrue(fire(new BlockFromToEvent(w.getBlockAt(5, 64, 5), w.getBlockAt(5, 64, 6))));
		assertFalse(fire(new BlockFromToEvent(w.getBlockAt(1, 65, 1), w.getBlockAt(1, 65, 2))));
		assertTrue(fire(new BlockPistonExtendEvent(w.getBlockAt(1, 64, 1))));
		assertTrue(fire(new WeatherChangeEvent(w, true)));
		// A natural zombie spawn is removed at once; a pig is kept.
		assertTrue(StandInEntity.spawn(spawn, EntityType.ZOMBIE, SpawnReason.NATURAL).isDead());
		assertFalse(StandInEntity.spawn(spawn, EntityType.PIG, SpawnReason.NATURAL).isDead());
	}

	@Test
	void skillsForageDemolishReviveAndEnchant() throws Exception {
		game("Ann:Red:reviver", "Bob:Blue:forager", "Cy:Red:demoman", "Dan:Blue:enchanter");
		// Enchanter Dan and then forager Bob break the same 40 grass and dirt blocks; items drop
		// only for Bob.
		for (String n : new String[] { "Dan", "Bob" }) {
			for (int x = 0; x < 40; x++) {
				w.setType(x, 60, 60, x % 2 == 0 ? Material.GRASS : Material.DIRT);
				f.host.breakBlock(p(n), w.getBlockAt(x, 60, 60));
			}
			assertEquals(n.equals("Dan"), count(EntityType.DROPPED_ITEM) == 0);
		}
		StandInPlayer c = p("Cy");
		// The demoman's TNT placement is cancelled and lit TNT spawned instead, leaving 2 in slot
		// 1.
		assertFalse(place("Cy", 1, 65, 1, Material.TNT));
		assertEquals(1, count(EntityType.PRIMED_TNT));
		assertEquals(2, c.getInventory().getItem(1).getAmount());
		assertTrue(place("Cy", 2, 65, 2, Material.STONE_PLATE));
		Block plate = w.getBlockAt(2, 65, 2);
		// A teammate stepping on the plate leaves it, and an enemy's step sets it off and removes
		// it.
		f.host.interact(p("Ann"), Action.PHYSICAL, plate);
		assertEquals(Material.STONE_PLATE, plate.getType());
		f.host.interact(p("Bob"), Action.PHYSICAL, plate);
		assertEquals(Material.AIR, plate.getType());
		die("Cy");
		StandInPlayer a = p("Ann");
		// The reviver's bone in slot 1 opens the revive menu; slot 0 is the dead teammate Cy, who
		// comes back at Ann's location, on Red, and may build again.
		assertEquals(Material.BONE, a.getInventory().getItem(1).getType());
		f.use(a, 1);
		assertEquals("Revive Selection", a.getOpenInventory().getTitle());
		f.host.click(a, 0);
		assertTrue(Fixture.got(c, "Ann revived Cy!"));
		assertEquals(a.getLocation(), c.getLocation());
		assertEquals("Red", c.getScoreboard().getPlayerTeam(c).getName());
		assertTrue(place("Cy", -2, 65, -2, Material.STONE));
		// Using the bone right after a revive reports the cooldown.
		f.use(a, 1);
		assertTrue(Fixture.got(a, "You can revive again in"));
		EnchantItemEvent e = null;
		// The loop fires up to 200 enchant events and stops at the first that costs 0 levels.
		for (int i = 0; i < 200 && (e == null || e.getExpLevelCost() > 0); i++) {
			fire(e = new EnchantItemEvent(p("Dan"), w.getBlockAt(0, 64, 0), new ItemStack(Material.BONE), 10));
		}
		assertEquals(0, e.getExpLevelCost());
		assertTrue(Fixture.got(p("Dan"), "Lucky! This enchantment was free."));
	}

	@Test
	void reviverCooldownStartsAtReviveAndIsShorterForVips() throws Exception {
		// Vic has VIP and Ros VIP+; both are Red revivers, and Cy is the Red teammate who dies.
		game("Vic:Red:reviver", "Bob:Blue", "Cy:Red", "Ros:Red:reviver");
		StandInPlayer v = p("Vic"), r = p("Ros");
		v.setPermission("bridges.vip", true);
		r.setPermission("bridges.vipplus", true);
		// Opening the menu with no one to revive does not start the cooldown.
		f.use(v, 1);
		f.use(v, 1);
		assertFalse(Fixture.got(v, "You can revive again"));
		die("Cy");
		f.use(v, 1);
		f.host.click(v, 0);
		f.use(v, 1);
		// After a revive the VIP cooldown shows 240 seconds, or 239 if a second has already
		// passed; the VIP+ one shows 180 or 179.
		assertTrue(Fixture.got(v, "again in 240 seconds") || Fixture.got(v, "again in 239 seconds"));
		die("Cy");
		f.use(r, 1);
		f.host.click(r, 0);
		f.use(r, 1);
		assertTrue(Fixture.got(r, "again in 180 seconds") || Fixture.got(r, "again in 179 seconds"));
	}
}
