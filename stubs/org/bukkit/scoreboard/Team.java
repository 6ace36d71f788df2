// Stand-in for the Bukkit API (stubs/): a scoreboard team; an entry belongs to one team of a scoreboard at a time.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * Has no removePlayer or unregister, and keeps the friendly fire and invisibility settings without
 * getters, unlike Bukkit's Team.
 */
public class Team {
	private final Scoreboard board;
	private final String name;
	private final Set<String> entries = new LinkedHashSet<String>();
	private String prefix = "";
	private String suffix = "";
	private boolean friendlyFire = true;
	private boolean seeInvisibles;

	Team(Scoreboard board, String name) {
		this.board = board;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Scoreboard getScoreboard() {
		return board;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * A null prefix throws NullPointerException here; Bukkit throws IllegalArgumentException.
	 */
	public void setPrefix(String prefix) {
		this.prefix = Scoreboard.limit("Prefix", prefix, 16);
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = Scoreboard.limit("Suffix", suffix, 16);
	}

	public void setAllowFriendlyFire(boolean enabled) {
		friendlyFire = enabled;
	}

	public void setCanSeeFriendlyInvisibles(boolean enabled) {
		seeInvisibles = enabled;
	}

	public void addPlayer(OfflinePlayer player) {
		for (Team t : board.teams.values()) {
			t.entries.remove(player.getName());
		}
		entries.add(player.getName());
	}

	public boolean hasPlayer(OfflinePlayer player) {
		return entries.contains(player.getName());
	}

	public Set<OfflinePlayer> getPlayers() {
		Set<OfflinePlayer> players = new LinkedHashSet<OfflinePlayer>();
		for (String entry : entries) {
			players.add(Bukkit.getOfflinePlayer(entry));
		}
		return players;
	}

	public int getSize() {
		return entries.size();
	}
}
