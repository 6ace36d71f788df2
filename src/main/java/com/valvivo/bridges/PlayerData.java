/*
 * Keeps each player's team, kit and alive flag in a static map keyed by player name. getData
 * creates an entry on first lookup, and reset drops all of them at once.
 */
package com.valvivo.bridges;

import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.Player;

public class PlayerData {

	private static HashMap<String, PlayerData> players = new HashMap<String, PlayerData>();

	public static PlayerData getData(Player player) {
		return getData(player.getName());
	}

	public static PlayerData getData(String username) {
		if (!players.containsKey(username)) {
			players.put(username, new PlayerData());
		}

		return players.get(username);
	}

	public static void reset() {
		players.clear();
	}

	private Team team;
	private Kit kit;
	private boolean alive;

	/**
	 * A new entry starts not alive, on team "NONE", with the first kit from Bridges.getKits().
	 * That list must therefore be non-empty before any player is first looked up.
	 */
	public PlayerData() {
		this.team = Team.forName("NONE");
		List<Kit> ks = Bridges.getKits();
		this.kit = ks.get(0);
		this.alive = false;
	}

	public void setTeam(String t) {
		this.team = Team.forName(t);
	}

	public Team getTeam() {
		return this.team;
	}

	/**
	 * A null kit is ignored, and the current one is kept.
	 */
	public void setKit(Kit k) {
		if (k != null) {
			this.kit = k;
		}
	}

	public Kit getKit() {
		return this.kit;
	}

	public void setAlive(boolean b) {
		this.alive = b;
	}

	public boolean isAlive() {
		return this.alive;
	}

}
