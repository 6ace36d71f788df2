// Stand-in for the Bukkit API (stubs/): the 1.7 sound names that the plug-in plays.
package org.bukkit;

public enum Sound {
	NOTE_PIANO, ENDERDRAGON_GROWL, FIRE_IGNITE, VILLAGER_YES
}
