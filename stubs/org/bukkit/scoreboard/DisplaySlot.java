// Stand-in for the Bukkit API (stubs/).
package org.bukkit.scoreboard;

public enum DisplaySlot {
	SIDEBAR, BELOW_NAME, PLAYER_LIST
}
