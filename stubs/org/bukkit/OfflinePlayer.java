// Stand-in for the Bukkit API (stubs/).
package org.bukkit;

public interface OfflinePlayer {
	String getName();

	boolean isOnline();
}
