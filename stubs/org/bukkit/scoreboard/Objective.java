// Stand-in for the Bukkit API (stubs/).
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;

import org.bukkit.OfflinePlayer;

public class Objective {
	private final Scoreboard board;
	private final String name;
	private final String criteria;
	private String displayName;
	private DisplaySlot slot;
	final LinkedHashMap<String, Score> scores = new LinkedHashMap<String, Score>();

	Objective(Scoreboard board, String name, String criteria) {
		this.board = board;
		this.name = name;
		this.criteria = criteria;
		this.displayName = name;
	}

	public String getName() {
		return name;
	}

	public Scoreboard getScoreboard() {
		return board;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = Scoreboard.limit("Display name", displayName, 32);
	}

	public DisplaySlot getDisplaySlot() {
		return slot;
	}

	public void setDisplaySlot(DisplaySlot slot) {
		// Another objective in this slot keeps it here, while Bukkit shows one objective per slot.
		this.slot = slot;
	}

	public Score getScore(String entry) {
		Scoreboard.limit("Score", entry, 16);
		Score s = scores.get(entry);
		return s != null ? s : new Score(this, entry);
	}

	public Score getScore(OfflinePlayer player) {
		return getScore(player.getName());
	}
}
