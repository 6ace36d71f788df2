// Stand-in for the Bukkit API (stubs/): an entry's score; it shows once set.
package org.bukkit.scoreboard;

public class Score {
	private final Objective objective;
	private final String entry;
	private int score;

	Score(Objective objective, String entry) {
		this.objective = objective;
		this.entry = entry;
	}

	public int getScore() {
		Score set = objective.scores.get(entry);
		return set == null ? 0 : set.score;
	}

	public void setScore(int score) {
		this.score = score;
		objective.scores.put(entry, this);
	}
}
