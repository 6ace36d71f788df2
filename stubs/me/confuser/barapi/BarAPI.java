// Stand-in for BarAPI (stubs/), the boss bar renderer: it keeps each player's bar text and percent.
package me.confuser.barapi;

import java.util.HashMap;

import org.bukkit.entity.Player;

public class BarAPI {
	private static final HashMap<String, String> messages = new HashMap<String, String>();
	private static final HashMap<String, Float> percents = new HashMap<String, Float>();

	/**
	 * Only records the text and percent, whereas BarAPI also shows a bar to the player.
	 */
	public static void setMessage(Player player, String message, float percent) {
		messages.put(player.getName(), message);
		percents.put(player.getName(), percent);
	}

	public static void removeBar(Player player) {
		messages.remove(player.getName());
		percents.remove(player.getName());
	}

	public static String getMessage(Player player) {
		return messages.get(player.getName());
	}

	public static float getHealth(Player player) {
		Float p = percents.get(player.getName());
		return p == null ? 0 : p;
	}
}
