// Stand-in for the Bukkit API (stubs/): what the plug-in asks of a player; standin.StandInPlayer does it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Declares only part of Bukkit's Player, which also has chat, statistics, permission attachments
 * and many more methods.
 */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
	String getDisplayName();

	void updateInventory();

	void setLevel(int level);

	void setExp(float exp);

	int getFoodLevel();

	void setFoodLevel(int food);

	void setSaturation(float saturation);

	boolean getAllowFlight();

	void setAllowFlight(boolean flight);

	boolean isFlying();

	void setFlying(boolean flying);

	void showPlayer(Player player);

	void hidePlayer(Player player);

	boolean canSee(Player player);

	Scoreboard getScoreboard();

	void setScoreboard(Scoreboard scoreboard);

	void playSound(Location location, Sound sound, float volume, float pitch);

	Location getCompassTarget();

	void setCompassTarget(Location location);

	void kickPlayer(String message);

	void sendPluginMessage(Plugin source, String channel, byte[] message);
}
