/*
 * Exercises the lobby before a game: choosing teams through the selector in hotbar slot 2 and the
 * /bridges join command, the team size limit and the permissions that lift it, and map voting from
 * hotbar slot 3. The winning map is copied from plugins/Bridges/maps into the server root, loaded
 * at the start and used for the team spawns.
 */
package com.valvivo.bridges;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class LobbyTest {

	/**
	 * NONE until the player chooses a team.
	 */
	static String team(StandInPlayer p) {
		return p.getScoreboard().getPlayerTeam(p).getName();
	}

	@Test
	void teamMenuAndCommandJoinTeams() throws Exception {
		Fixture f = new Fixture().map("Island", "&a").start();
		StandInPlayer a = f.join("Ann"), b = f.join("Bob"), c = f.join("Cy"), d = f.join("Dee");
		f.host.tick(5);
		// Menu slots 0, 1 and 2 hold Red, Blue and Yellow.
		String[] teams = { "Red", "Blue", "Yellow" };
		StandInPlayer[] ps = { a, b, c };
		for (int i = 0; i < 3; i++) {
			f.use(ps[i], 2);
			assertEquals("Team selector", ps[i].getOpenInventory().getTitle());
			assertTrue(f.host.click(ps[i], i));
			assertNotEquals("Team selector", ps[i].getOpenInventory().getTitle());
			assertEquals(teams[i], team(ps[i]));
			assertTrue(Fixture.got(ps[i], "You joined the team " + teams[i]));
		}
		f.use(d, 2);
		for (int i = 0; i < 4; i++) {
			// Each menu item's amount is the team's member count: one for the three chosen teams,
			// zero for Green.
			assertEquals(i < 3 ? 1 : 0, d.getOpenInventory().getTopInventory().getItem(i).getAmount());
		}
		// Without a team name the command prints usage and leaves the player on NONE; the name is
		// then matched regardless of case.
		f.host.command(d, "/bridges join");
		assertTrue(Fixture.got(d, "/bridges join Green - Join on green team"));
		assertEquals("NONE", team(d));
		f.host.command(d, "/bridges join green");
		assertEquals("Green", team(d));
	}

	@Test
	void fullTeamNeedsBypassAndSwitchNeedsPermission() throws Exception {
		Fixture f = new Fixture().map("Island", "&a").start();
		// Four players allowed across four teams leaves room for one player per team.
		f.host.setMaxPlayers(4);
		StandInPlayer a = f.join("Ann"), b = f.join("Bob"), c = f.join("Cy");
		f.host.command(a, "/bridges join red");
		f.host.command(b, "/bridges join red");
		assertTrue(Fixture.got(b, "That team is full."));
		assertEquals("NONE", team(b));
		c.setPermission("bridges.bypassteam", true);
		// bridges.bypassteam lets Cy into the full Red team; switching after a choice needs
		// bridges.switchteam.
		f.host.command(c, "/bridges join red");
		assertEquals("Red", team(c));
		f.host.command(a, "/bridges join blue");
		assertTrue(Fixture.got(a, "You have already chosen a team."));
		assertEquals("Red", team(a));
		c.setPermission("bridges.switchteam", true);
		f.host.command(c, "/bridges join blue");
		assertEquals("Blue", team(c));
	}

	@Test
	void voteMenuCountsVotesAndTheWinnerIsCopiedLoadedAndSpawned() throws Exception {
		Fixture f = new Fixture().map("Island", "&a").map("Sky", "&b");
		// Ten seconds of start delay leave time to vote before the start.
		f.config.set("start-delay", 10);
		File maps = new File("plugins/Bridges/maps");
		maps.mkdirs();
		// Sky is moved into plugins/Bridges/maps, so it exists only as a stored map until it wins.
		assertTrue(new File("Sky").renameTo(new File(maps, "Sky")));
		f.start();
		StandInPlayer[] ps = { f.join("Ann"), f.join("Bob"), f.join("Cy"), f.join("Dee") };
		String[] teams = { "red", "yellow", "green", "blue" };
		for (int i = 0; i < 4; i++) {
			f.host.command(ps[i], "/bridges join " + teams[i]);
		}
		f.host.tick(5);
		for (int i = 0; i < 2; i++) {
			f.use(ps[i], 3);
			assertEquals("Map voting", ps[i].getOpenInventory().getTitle());
			assertEquals("Island", Fixture.name(ps[i].getOpenInventory().getTopInventory().getItem(0)));
			assertTrue(f.clickOwn(ps[i]));
			f.host.click(ps[i], 1);
			assertTrue(Fixture.got(ps[i], "You voted for Sky"));
			// The vote item is taken away once the player has voted.
			assertNull(ps[i].getInventory().getItem(3));
		}
		// Vote counts show as team prefixes in each map's colour from maps.yml: two for Sky in &b,
		// none for Island in &a.
		assertEquals("\u00a7b2", ps[0].getScoreboard().getTeam("\u00a7b Votes  ").getPrefix());
		assertEquals("\u00a7a0", ps[0].getScoreboard().getTeam("\u00a7a Votes ").getPrefix());
		// Sky is not loaded until the game starts.
		assertNull(f.host.getWorld("Sky"));
		f.seconds(10);
		assertEquals(Material.STONE, f.host.getWorld("Sky").getType(40, 64, 40));
		// The winner is copied into the server root, and each player stands one block above their
		// team's spawn.
		assertTrue(new File("Sky/blocks.txt").exists());
		String[] at = { "0,65,0", "40,65,0", "0,65,40", "40,65,40" };
		for (int i = 0; i < 4; i++) {
			Location l = ps[i].getLocation();
			assertEquals("Sky", l.getWorld().getName());
			assertEquals(at[i], l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ());
		}
	}
}
