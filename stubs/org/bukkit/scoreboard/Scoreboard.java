// Stand-in for the Bukkit API (stubs/): objectives with scores by entry, and teams; a 1.7 client limits names to 16 characters.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * Has no getObjective or clearSlot, which Bukkit's Scoreboard provides.
 */
public class Scoreboard {
	final LinkedHashMap<String, Objective> objectives = new LinkedHashMap<String, Objective>();
	final LinkedHashMap<String, Team> teams = new LinkedHashMap<String, Team>();

	static String limit(String what, String text, int max) {
		if (text.length() > max) {
			throw new IllegalArgumentException(what + " '" + text + "' is longer than the limit of " + max + " characters");
		}
		return text;
	}

	/**
	 * Unlike Bukkit, which rejects a null criteria with IllegalArgumentException, this accepts it.
	 */
	public Objective registerNewObjective(String name, String criteria) {
		if (objectives.containsKey(name)) {
			throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
		}
		Objective o = new Objective(this, limit("The name", name, 16), criteria);
		objectives.put(name, o);
		return o;
	}

	public Team registerNewTeam(String name) {
		if (teams.containsKey(name)) {
			throw new IllegalArgumentException("Team name '" + name + "' is already in use");
		}
		Team t = new Team(this, limit("Team name", name, 16));
		teams.put(name, t);
		return t;
	}

	public Team getTeam(String name) {
		return teams.get(name);
	}

	public Set<Team> getTeams() {
		return new LinkedHashSet<Team>(teams.values());
	}

	public Team getPlayerTeam(OfflinePlayer player) {
		for (Team t : teams.values()) {
			if (t.hasPlayer(player)) {
				return t;
			}
		}
		return null;
	}

	public Set<String> getEntries() {
		Set<String> entries = new LinkedHashSet<String>();
		for (Objective o : objectives.values()) {
			entries.addAll(o.scores.keySet());
		}
		return entries;
	}

	public Set<OfflinePlayer> getPlayers() {
		Set<OfflinePlayer> players = new LinkedHashSet<OfflinePlayer>();
		for (String entry : getEntries()) {
			players.add(Bukkit.getOfflinePlayer(entry));
		}
		return players;
	}

	public void resetScores(String entry) {
		for (Objective o : objectives.values()) {
			o.scores.remove(entry);
		}
	}

	public void resetScores(OfflinePlayer player) {
		resetScores(player.getName());
	}
}
