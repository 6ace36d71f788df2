/*
 * Plays whole games on the map Island through the host that Fixture boots, moving time forward in
 * ticks (20 per second) and checking what players see and get: chat, sounds, sidebar teams, the
 * bar text and percent kept in BridgesHelper, balances, blocks and entities. JUnit builds a new
 * GameTest for each test, so the field initialiser empties the working directory and writes a
 * fresh map before every test body. Timings follow the Fixture's settings: a six-second start
 * delay, a one-minute build time and two-minute games. The helpers below read host state, so they
 * work only after start or play has run.
 */
package com.valvivo.bridges;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Scoreboard;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class GameTest {
	/**
	 * Island is the only map written, and it is the world every assertion here looks at.
	 */
	final Fixture f = new Fixture().map("Island", "&a");
	final BridgesHelper h = BridgesHelper.ins();

	/**
	 * Looked up on each call because f.host stays null until start has run.
	 */
	World w() {
		return f.host.getWorld("Island");
	}

	/**
	 * Read from the player's own scoreboard; a dead player shows as NONESPECT.
	 */
	String team(StandInPlayer p) {
		return p.getScoreboard().getPlayerTeam(p).getName();
	}

	/**
	 * One block above the stone floor Fixture lays at y 64, which is where spawned players stand.
	 */
	static Location at(World w, int x, int z) {
		return new Location(w, x, 65, z);
	}

	/**
	 * Colour codes are stripped so assertions compare plain text; the map is keyed by player name.
	 */
	String bar(StandInPlayer p) {
		return ChatColor.stripColor(h.bars.get(p.getName()));
	}

	/**
	 * Setting the shooter ties the arrow to that player so team rules apply to its hit.
	 */
	Arrow arrow(StandInPlayer from) {
		Arrow a = w().spawn(from.getLocation(), Arrow.class);
		a.setShooter(from);
		return a;
	}

	@Test
	void countdownThenTeamsSpawnsKitsAndScoreboard() throws Exception {
		// play waits one second of the six-second start delay, so five seconds remain and Bob's
		// bar stands at 5/6, which is 83 percent.
		StandInPlayer[] p = f.play(1, "Ann", "Bob", "Cat");
		// Cat leaves before the start, so only Ann and Bob are split into teams.
		f.host.quit(p[2]);
		assertTrue(Fixture.got(p[0], "The game starts in 5 seconds"));
		assertEquals("The game starts in 5 seconds", bar(p[1]));
		assertEquals(83, (int) h.barPercents.get("Bob"));
		f.seconds(4);
		// The list is compared whole and in order, so any other sound the player heard by now
		// fails the test.
		assertEquals(Arrays.asList(Sound.NOTE_PIANO, Sound.NOTE_PIANO, Sound.NOTE_PIANO, Sound.ENDERDRAGON_GROWL), p[0].sounds);
		f.seconds(1);
		// With two players the first goes to Red and the second to Blue, each placed on that
		// team's spawn from maps.yml.
		assertEquals("Red", team(p[0]));
		assertEquals("Blue", team(p[1]));
		assertEquals(at(w(), 0, 0), p[0].getLocation());
		assertEquals(at(w(), 40, 40), p[1].getLocation());
		assertEquals(GameMode.SURVIVAL, p[1].getGameMode());
		assertEquals(Material.STONE_SWORD, p[1].getInventory().getItem(1).getType());
		Scoreboard sb = p[0].getScoreboard();
		// Team prefixes hold each team's player count in its colour: one on Red, none on Yellow.
		assertEquals("\u00a7c1", sb.getTeam("\u00a7c Players").getPrefix());
		assertEquals("\u00a7e0", sb.getTeam("\u00a7e Players").getPrefix());
		assertTrue(sb.getEntries().contains("\u00a7c\u00a7lTeam Red"));
		f.seconds(2);
		// The PVP line counts down the one-minute build time from the start.
		assertEquals("00:59", sb.getTeam("\u00a77PVP in ").getSuffix());
		assertTrue(bar(p[0]).startsWith("Team Red"));
	}

	@Test
	void bridgesComeBackAfterBuildTimeAndLavaAndFightsWaitForThem() throws Exception {
		// Six seconds cover the start delay, so the game has just begun and no bridge exists yet.
		StandInPlayer[] p = f.play(6, "Ann", "Bob");
		assertTrue(Fixture.got(p[0], "The bridges will appear in 1 minutes!"));
		f.hold(p[0], new ItemStack(Material.LAVA_BUCKET));
		// true means the interaction was cancelled: lava is refused until the bridges appear.
		assertTrue(f.host.interact(p[0], Action.RIGHT_CLICK_AIR, null));
		assertTrue(Fixture.got(p[0], "You cannot use lava before the bridges appear."));
		// Hits are refused as well before the bridges.
		assertFalse(f.host.damage(p[1], p[0], 5));
		// 59 seconds plus one tick end the build time, which sends the message but places no block
		// yet.
		f.seconds(59);
		f.host.tick(1);
		assertTrue(Fixture.got(p[1], "The bridges are built! Fight!"));
		assertEquals(Material.AIR, w().getType(20, 64, 0));
		// Bridge blocks go down one per three ticks in the order listed in maps.yml: 20,64,0 after
		// three ticks, 21,64,0 three ticks later.
		f.host.tick(3);
		assertEquals(Material.WOOD, w().getType(20, 64, 0));
		assertEquals(Material.AIR, w().getType(21, 64, 0));
		f.host.tick(3);
		assertEquals(Material.WOOD, w().getType(21, 64, 0));
		// Placed bridge blocks cannot be broken, while lava and hits are now allowed.
		assertFalse(f.host.breakBlock(p[0], w().getBlockAt(21, 64, 0)));
		assertFalse(f.host.interact(p[0], Action.RIGHT_CLICK_AIR, null));
		assertTrue(f.host.damage(p[1], p[0], 5));
	}

	@Test
	void deathColoursRewardsAndMakesASpectatorWhoRespawnsInPlace() throws Exception {
		// Set before play so it is saved into config.yml before the plug-in reads it.
		f.config.set("EnableEconomy", true);
		// 66 seconds are six of start delay plus 60 of build time, so fights are open.
		StandInPlayer[] p = f.play(66, "Ann", "Bob", "Cat");
		p[0].setPermission("bridges.eco.vip", true);
		f.host.damage(p[1], p[0], 20);
		// The kill message colours the victim blue and the killer red, after their teams.
		assertTrue(p[2].messages.contains("\u00a77\u00a79Bob\u00a77 was slain by \u00a7cAnn"));
		// Ann has the VIP permission and gets 20 for the kill; Cat, without it, gets 10 for the
		// kill at the end of this test.
		assertEquals(20, f.host.economy.getBalance(p[0]));
		assertTrue(Fixture.got(p[0], "+20 money for killing Bob"));
		// The dead player stays in the team map but moves to the NONESPECT team.
		assertTrue(Bridges.getPlayerTeams().containsKey(p[1]));
		assertEquals("NONESPECT", team(p[1]));
		// Two ticks later Bob is alive again at (40, 40) and may fly.
		f.host.tick(2);
		assertFalse(p[1].isDead());
		assertEquals(at(w(), 40, 40), p[1].getLocation());
		assertTrue(p[1].getAllowFlight());
		f.host.tick(1);
		// The hub item arrives one tick after the respawn, in slot 8.
		assertEquals("Back to the hub (right click)", Fixture.name(p[1].getInventory().getItem(8)));
		f.seconds(1);
		assertTrue(bar(p[2]).startsWith("Team "));
		f.host.damage(p[0], p[2], 20);
		assertEquals(10, f.host.economy.getBalance(p[2]));
	}

	@Test
	void damageRules() throws Exception {
		// Ann and Bob choose Red and Cat lands on Blue; six seconds start the game while PVP is
		// still off.
		StandInPlayer[] p = f.play(6, "Ann+", "Bob+", "Cat");
		assertEquals("Blue", team(p[2]));
		// Even an enemy arrow is refused before the build time ends.
		assertFalse(f.host.damage(p[0], arrow(p[2]), 4));
		f.seconds(60);
		// Once PVP is on, teammates hurt each other neither by hand nor by arrow, while an enemy
		// arrow deals 4 of 20 health, leaving 16.
		assertFalse(f.host.damage(p[0], p[1], 4));
		assertFalse(f.host.damage(p[0], arrow(p[1]), 4));
		assertTrue(f.host.damage(p[0], arrow(p[2]), 4));
		assertEquals(16, p[0].getHealth());
		// Errors logged with a throwable on the Minecraft logger are collected so the test sees a
		// listener failing on the next hit.
		final List<Throwable> failures = new ArrayList<Throwable>();
		Logger.getLogger("Minecraft").addHandler(new Handler() {
			public void publish(LogRecord r) {
				if (r.getThrown() != null) {
					failures.add(r.getThrown());
				}
			}
			public void flush() {
			}
			public void close() {
			}
		});
		// A dispenser's arrow has no shooter.
		assertTrue(f.host.damage(p[0], w().spawn(p[0].getLocation(), Arrow.class), 4));
		// An empty list shows the shooterless hit went through without any logged error.
		assertEquals(Arrays.asList(), failures);
	}

	@Test
	void lastTeamWinsGetsRewardsFireworksThenTheLobbyComesBack() throws Exception {
		// Economy is on so kill and win rewards are paid.
		f.config.set("EnableEconomy", true);
		// Ann and Cat are Red and Bob is Blue, so Bob's death leaves Red as the last team.
		StandInPlayer[] p = f.play(66, "Ann+", "Cat+", "Bob");
		p[0].setPermission("bridges.eco.vip", true);
		f.host.damage(p[2], p[0], 20);
		f.host.tick(1);
		assertTrue(Fixture.got(p[2], "The team Red won the game!"));
		assertTrue(Fixture.got(p[1], "+50 money for winning the game"));
		// Ann's 120 is the VIP kill reward of 20 plus a VIP win reward of 100; Cat, without VIP,
		// gets 50.
		assertEquals(120, f.host.economy.getBalance(p[0]));
		assertEquals(50, f.host.economy.getBalance(p[1]));
		// One tick later each Red player has a red firework at their location, two in all.
		f.host.tick(1);
		int n = 0;
		for (Entity e : w().getEntities()) {
			if (e instanceof Firework) {
				assertEquals(Color.RED, ((Firework) e).getFireworkMeta().getEffects().get(0).getColor());
				assertTrue(e.getLocation().equals(p[0].getLocation()) || e.getLocation().equals(p[1].getLocation()));
				n++;
			}
		}
		assertEquals(2, n);
		assertEquals("\u00d7 Red won the game! \u00d7", bar(p[2]));
		// After 29 seconds players are still on the map; the lobby comes back at 30 seconds plus
		// five ticks.
		f.seconds(29);
		assertEquals("Island", p[0].getWorld().getName());
		f.seconds(1);
		f.host.tick(5);
		for (StandInPlayer x : p) {
			// Every player, the spectator Bob included, is back at the lobby spawn with the team
			// selector in slot 2.
			assertEquals(f.plugin.getGame().getLobbySpawnPoint(), x.getLocation());
			assertEquals("Select a team (right click)", Fixture.name(x.getInventory().getItem(2)));
		}
		// Voting runs again and the plug-in reports no active game.
		assertTrue(f.plugin.getGame().isVotingRunning());
		assertFalse(f.plugin.isActive());
	}

	@Test
	void endRules() throws Exception {
		// MaxGamesRestart 2 ends the server after the second game, sending players to the server
		// named in ServerToConnect.
		f.config.set("MaxGamesRestart", 2);
		f.config.set("ServerToConnect", "hub");
		// No team left (a kill, then the killer falls into the void), then a second game that reaches MaxGameTime.
		StandInPlayer[] p = f.play(66, "Ann", "Bob");
		// Ann kills Bob and then dies in the void, so no team is left and the game ends in a draw
		// two ticks later.
		f.host.damage(p[1], p[0], 20);
		f.host.damage(p[0], DamageCause.VOID, 20);
		f.host.tick(2);
		assertEquals("\u00d7 Draw! The game is over \u00d7", bar(p[0]));
		f.seconds(30);
		f.host.tick(5);
		assertTrue(f.plugin.getGame().isVotingRunning());
		// After the first game no player is sent anywhere.
		assertTrue(p[1].pluginMessages.isEmpty());
		// 126 seconds cover the six-second start delay and the 120 seconds of MaxGameTime 2; the
		// draw follows two ticks later with no winner.
		f.seconds(126);
		assertEquals("Team Red - Time: 120", bar(p[0]));
		f.host.tick(2);
		assertEquals("\u00d7 Draw! The game is over \u00d7", bar(p[1]));
		assertFalse(Fixture.got(p[0], "won the game"));
		f.seconds(30);
		// The expected message is two UTF strings as DataOutputStream writes them: Connect, then
		// the server name.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeUTF("Connect");
		out.writeUTF("hub");
		assertArrayEquals(b.toByteArray(), p[1].pluginMessages.get(0));
		// The shutdown comes 80 ticks after the players are sent, and not one tick earlier.
		f.host.tick(79);
		assertFalse(f.host.isShutdown());
		f.host.tick(1);
		assertTrue(f.host.isShutdown());
	}
}
