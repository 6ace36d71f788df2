/*
 * Checks what a player may do once dead in a running game, where the void sends them, how chat is
 * routed before and after the start, and how pings and logins are answered mid-game. Every test
 * sets up the map Island and lets six seconds pass before its in-game checks. The helpers p, join,
 * die and fire wrap the host's calls.
 */
package com.valvivo.bridges;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.StandInEntity;
import standin.StandInPlayer;

class SpectatorTest {
	/**
	 * JUnit makes a new instance for each test method, so every test has its own Fixture.
	 */
	Fixture f = new Fixture();

	StandInPlayer p(String n) {
		return (StandInPlayer) f.host.getPlayer(n);
	}

	/**
	 * Each argument is "name:team": "Ann:Red" logs Ann in and has her run "/bridges join Red". An
	 * argument without a colon makes index 1 throw.
	 */
	void join(String... nameTeam) {
		for (String s : nameTeam) {
			f.host.command(f.join(s.split(":")[0]), "/bridges join " + s.split(":")[1]);
		}
	}

	/**
	 * Deals fatal fall damage and lets five ticks pass, then fetches the player again by name
	 * rather than keeping the old reference.
	 */
	StandInPlayer die(String n) {
		f.host.damage(p(n), DamageCause.FALL, 100);
		f.host.tick(5);
		return p(n);
	}

	/**
	 * True means some listener cancelled the event, which is how refusals are checked in these
	 * tests.
	 */
	boolean fire(Event e) {
		f.host.fire(e);
		return e.isCancelled();
	}

	// As a permissions plug-in would: nodes granted at login, before the game's own login check.
	public static class Perms implements Listener {
		@EventHandler
		public void on(PlayerLoginEvent e) {
			StandInPlayer p = (StandInPlayer) e.getPlayer();
			// By these prefixes OpOz becomes an operator, VipVi gets bridges.vip and LateLu gets
			// bridges.joingameprogress. The match is case-sensitive.
			p.setOp(p.getName().startsWith("Op"));
			p.setPermission("bridges.vip", p.getName().startsWith("Vip"));
			p.setPermission("bridges.joingameprogress", p.getName().startsWith("Late"));
		}
	}

	@Test
	void spectatorCannotActArrowsPassAndExitItemSendsToHub() throws Exception {
		f.config.set("ServerToConnect", "hub");
		f.map("Island", "&a").start();
		join("Ann:Red", "Bob:Blue", "Cy:Red");
		f.seconds(6);
		// Cy dies after the six seconds, so from here on Cy is a spectator in a running game.
		StandInPlayer c = die("Cy");
		World w = c.getWorld();
		assertFalse(f.host.place(c, new Location(w, 1, 65, 1), Material.STONE));
		assertFalse(f.host.breakBlock(c, w.getBlockAt(1, 64, 1)));
		Item i = w.dropItem(c.getLocation(), new ItemStack(Material.APPLE));
		assertTrue(fire(new PlayerPickupItemEvent(c, i)));
		assertTrue(fire(new PlayerDropItemEvent(c, i)));
		assertTrue(fire(new FoodLevelChangeEvent(c, 2)));
		assertTrue(f.host.click(c, 40));
		// Slot 8 is the default ItemExitSlot, as StartTest checks, and f.use(c, 8) below triggers
		// it.
		assertEquals(Material.SLIME_BALL, c.getInventory().getItem(8).getType());
		assertFalse(f.host.damage(c, DamageCause.LAVA, 4));
		Arrow a = (Arrow) StandInEntity.spawn(c.getLocation(), EntityType.ARROW);
		a.setShooter(p("Bob"));
		double y = c.getLocation().getY();
		assertFalse(f.host.damage(c, a, 4));
		// Being hit lifts the spectator exactly five blocks and kills the struck arrow.
		assertEquals(y + 5, c.getLocation().getY());
		assertTrue(a.isDead());
		// getEntities lists players too, so only arrows are counted: exactly one must remain,
		// still shot by Bob.
		int arrows = 0;
		for (Entity e : w.getEntities()) {
			if (e instanceof Arrow) {
				arrows++;
				assertEquals(p("Bob"), ((Arrow) e).getShooter());
			}
		}
		assertEquals(1, arrows);
		f.use(c, 8);
		// writeUTF puts a two-byte length before each string, giving 0, 7, "Connect", 0, 3, "hub".
		// These bytes are matched against Cy's first plugin message.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeUTF("Connect");
		d.writeUTF("hub");
		assertArrayEquals(b.toByteArray(), c.pluginMessages.get(0));
	}

	@Test
	void withoutAnExitItemTheDeadStillSpectateAndTheVoidLiftsThemAboveRed() throws Exception {
		f.config.set("ItemExit", 0);
		f.map("Island", "&a").start();
		join("Ann:Red", "Bob:Blue", "Cy:Blue");
		f.seconds(6);
		StandInPlayer c = die("Cy");
		// Takes only the first active effect; with no effect at all, next() throws
		// NoSuchElementException.
		assertEquals(PotionEffectType.INVISIBILITY, c.getActivePotionEffects().iterator().next().getType());
		// Runs twice so the lift to (0, 67, 0) is shown to repeat. Location.equals also compares
		// yaw and pitch, so both must be 0.
		for (int i = 0; i < 2; i++) {
			f.host.damage(c, DamageCause.VOID, 4);
			assertEquals(new Location(c.getWorld(), 0, 67, 0), c.getLocation());
		}
	}

	@Test
	void chatGoesToLobbyTeamAllOrSpectatorsWithPrefix() throws Exception {
		f.map("Island", "&a").start();
		join("Ann:Red", "Bob:Blue", "Cy:Red", "Dan:Blue");
		StandInPlayer a = p("Ann"), b = p("Bob"), c = p("Cy");
		f.host.chat.setPlayerPrefix(a, "&6[Pro]");
		f.host.chat(a, "vote");
		assertTrue(Fixture.got(b, "[Pro] Ann: vote"));
		f.seconds(6);
		f.host.chat(a, "team");
		f.host.chat(a, "!all");
		assertTrue(Fixture.got(c, "[Pro] Ann: team"));
		assertFalse(Fixture.got(b, "Ann: team"));
		assertTrue(Fixture.got(b, "[Pro] Ann: all"));
		b.setOp(true);
		f.host.command(b, "/admin map tp lobby");
		die("Cy");
		f.host.chat(die("Dan"), "boo");
		// After the dead Dan chats, dead Cy and the operator Bob, who ran the admin command, get
		// the message, but living Ann does not.
		assertTrue(Fixture.got(c, "Dan: boo"));
		assertTrue(Fixture.got(b, "Dan: boo"));
		assertFalse(Fixture.got(a, "Dan: boo"));
	}

	@Test
	void motdAndLoginsDuringAGame() throws Exception {
		f.map("Island", "&a");
		File d = new File("plugins/Bridges");
		f.config.save(new File(d, "config.yml"));
		f.maps.save(new File(d, "maps.yml"));
		f.host = new Host(f.root);
		// Perms is registered before start(), so its nodes are in place for every login that
		// follows.
		f.host.getPluginManager().registerEvents(new Perms(), f.host.getPluginManager().getPlugin("Vault"));
		f.plugin = (Bridges) f.host.start();
		f.host.setMaxPlayers(1);
		f.join("Ann");
		assertEquals("Waiting for players", ChatColor.stripColor(f.host.ping()));
		// With room for one, Zed is turned away while VipVi still gets in.
		assertFalse(f.join("Zed").isOnline());
		assertTrue(f.join("VipVi").isOnline());
		f.host.setMaxPlayers(20);
		f.seconds(6);
		assertEquals("A game is in progress", ChatColor.stripColor(f.host.ping()));
		StandInPlayer e = f.join("Eve");
		assertFalse(e.isOnline());
		assertEquals("A game is in progress", ChatColor.stripColor(e.getKickMessage()));
		// LateLu is let in but kept in the lobby, while OpOz lands in Island flying, unseen by Ann
		// and unable to build.
		assertEquals("lobby", f.join("LateLu").getWorld().getName());
		StandInPlayer o = f.join("OpOz");
		assertEquals(new Location(f.host.getWorld("Island"), 0, 66, 0), o.getLocation());
		assertTrue(o.isFlying() && !p("Ann").canSee(o));
		assertFalse(f.host.place(o, new Location(o.getWorld(), 1, 65, 1), Material.STONE));
	}
}
