// Stand-in for the Bukkit API (stubs/): what the plug-in asks of the server; standin.Host is the server.
package org.bukkit;

import java.util.List;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Declares only the server calls used here, whereas Bukkit's Server has many more, such as
 * dispatchCommand and getOnlineMode.
 */
public interface Server {
	Player[] getOnlinePlayers();

	int getMaxPlayers();

	String getVersion();

	String getBukkitVersion();

	Logger getLogger();

	BukkitScheduler getScheduler();

	PluginManager getPluginManager();

	ServicesManager getServicesManager();

	Messenger getMessenger();

	ScoreboardManager getScoreboardManager();

	PluginCommand getPluginCommand(String name);

	World getWorld(String name);

	List<World> getWorlds();

	World createWorld(WorldCreator creator);

	boolean unloadWorld(String name, boolean save);

	Player getPlayer(String name);

	OfflinePlayer getOfflinePlayer(String name);

	Inventory createInventory(InventoryHolder owner, int size, String title);

	Inventory createInventory(InventoryHolder owner, InventoryType type);

	int broadcastMessage(String message);

	void shutdown();
}
