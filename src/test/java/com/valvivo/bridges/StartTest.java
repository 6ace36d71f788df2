/*
 * Starts the plug-in on a fresh host and checks what start-up leaves behind: the files under
 * plugins/Bridges, the lobby world, open voting, and the outcome of CheckL with no reachable
 * server. It also checks that defaults are merged into an older config and what a player gets on
 * joining the lobby.
 */
package com.valvivo.bridges;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.StandInPlayer;

class StartTest {

	@Test
	void startWritesTheFilesOpensTheDatabaseAndOpensVoting() throws Exception {
		Fixture f = new Fixture();
		f.host = new Host(f.root);
		f.plugin = (Bridges) f.host.start();
		// The names are resolved against the working directory, like the plugins/Bridges paths in
		// the other tests.
		for (String name : new String[] { "config.yml", "maps.yml", "lang.yml", "kits.yml", "database.db" }) {
			assertTrue(new File("plugins/Bridges/" + name).exists(), name);
		}
		assertNotNull(f.host.getWorld("lobby"));
		// Voting is open right after start while isActive is still false.
		assertTrue(f.plugin.getGame().isVotingRunning());
		assertFalse(f.plugin.isActive());
	}

	@Test
	void licenceCheckRunsAndLeavesThePluginUnflaggedWhenItsServerCannotBeReached() throws Exception {
		Fixture f = new Fixture().start();
		// CheckL must throw IOException, and the licensed flag must stay false afterwards.
		assertThrows(IOException.class, () -> f.plugin.getGame().CheckL());
		assertFalse(f.plugin.licensed);
	}

	@Test
	void startAddsMissingKeysToAnOlderConfig() throws Exception {
		Fixture f = new Fixture();
		// The old config has only two keys and is written before the host is built. PlayersToStart
		// 9 must survive, missing keys such as EnableBossBar and ItemExitSlot (8) must be added,
		// and MaxGameTime must stay absent.
		Fixture.write(new File("plugins/Bridges/config.yml"), "LobbyWorldName: lobby\nPlayersToStart: 9\n");
		f.host = new Host(f.root);
		f.host.start();
		YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File("plugins/Bridges/config.yml"));
		assertEquals(9, saved.getInt("PlayersToStart"));
		assertTrue(saved.isSet("EnableBossBar"));
		assertEquals(8, saved.getInt("ItemExitSlot"));
		assertFalse(saved.isSet("MaxGameTime"));
	}

	@Test
	void joinGivesLobbyItemsScoreboardAndWelcome() throws Exception {
		Fixture f = new Fixture().map("Island", "&a").start();
		f.host.tick(5);
		StandInPlayer ann = f.join("Ann");
		assertTrue(Fixture.got(ann, "Ann joined (1/20)"));
		assertEquals("lobby", ann.getWorld().getName());
		// 64 is also the spawn height of a World that has no saved spawn.
		assertEquals(64, ann.getLocation().getBlockY());
		BookMeta book = (BookMeta) ann.getInventory().getItem(0).getItemMeta();
		assertEquals(3, book.getPages().size());
		assertEquals(Material.EMERALD, ann.getInventory().getItem(1).getType());
		assertEquals("Select a team (right click)", Fixture.name(ann.getInventory().getItem(2)));
		assertEquals("Vote for a map (right click)", Fixture.name(ann.getInventory().getItem(3)));
		assertEquals("Back to the hub (right click)", Fixture.name(ann.getInventory().getItem(8)));
		assertTrue(BridgesHelper.ins().bars.get("Ann").contains("Welcome"));
		Team none = ann.getScoreboard().getPlayerTeam(ann);
		assertEquals("NONE", none.getName());
		assertTrue(ann.getScoreboard().getEntries().contains("\u00a7a\u00a7lIsland"));
	}
}
