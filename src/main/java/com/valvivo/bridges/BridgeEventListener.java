/*
 * Enforces the rules of a team game on a Bukkit server by reacting to server events. It sets the
 * server-list text from game state, blocks pistons, blocks building and liquid flow over empty
 * columns, and guards furnaces, workbenches and enchantment tables for the player who placed them.
 * Chat goes to everyone, to the sender's team or to spectators, and a compass points at an enemy
 * player. Logins, joins, quits, deaths and damage move players between the lobby, their team and a
 * spectator state. Shared state lives on the plugin: a location-to-owner map for guarded blocks,
 * and a static player-to-team map that keeps the former team of each player who became a
 * spectator, which also decides who can see whom.
 */
package com.valvivo.bridges;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class BridgeEventListener implements Listener
{
	/**
	 * Supplies game state, config, the lobby world name and the guarded-block owner map. It is set
	 * once in the constructor.
	 */
	private Bridges plugin;
	public BridgeEventListener(Bridges plugin) 
	{
		this.plugin = plugin;
	}

	/**
	 * Chooses the server-list text from the plugin's active flag: the pre-game text while inactive
	 * and the in-progress text otherwise.
	 */
	@EventHandler
	public void onPing(ServerListPingEvent e)
	{
		String motd = "";

		if (!plugin.isActive())
		{
			motd = BridgesHelper.ins().LANG("MotdPreGame");
		}

		else
		{
			motd = BridgesHelper.ins().LANG("MotdProgress");
		}

		e.setMotd(motd);
	}

	/**
	 * Cancels every piston extension, in all worlds.
	 */
	@EventHandler
	public void onPistonEvent(BlockPistonExtendEvent e)
	{
		e.setCancelled(true);
	}

	/**
	 * Works only outside the lobby while the game is active, and refuses a placement when
	 * getHighestBlockLoc finds nothing solid underneath. For a block at Y 70 over empty space, Y
	 * 69 down to 0 are all air, so the search returns -1 and the placement is cancelled. A lone
	 * block at Y 0 returns 0 and is cancelled as well.
	 */
	@EventHandler
	public void onVoidBuild(BlockPlaceEvent e)
	{
		Block b = e.getBlock();

		if(b.getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName()) || !plugin.isActive())
			return;

		if(getHighestBlockLoc(b.getLocation()) <= 0)
		{
			e.getPlayer().sendMessage(BridgesHelper.ins().LANG("BuildInVoid"));
			e.setCancelled(true);
		}
	}

	/**
	 * Records the placing player as owner of a new furnace, workbench or enchantment table when
	 * the matching config flag is true, keyed by the block's location. This handler does not check
	 * whether the void check cancelled the same placement.
	 */
	@EventHandler
	public void onProtectedBlockPlace(BlockPlaceEvent e)
	{
		Block b = e.getBlock();
		Player p = e.getPlayer();

		if (b.getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName()) || !plugin.isActive())
			return;

		// The flags are read from config again on every placement.
		boolean ProtectFurnace = plugin.getConfig().getBoolean("ProtectFurnace");
		boolean ProtectProtectWorkBench = plugin.getConfig().getBoolean("ProtectWorkBench");
		boolean ProtectEnchantmentTable = plugin.getConfig().getBoolean("ProtectEnchantmentTable");

		if (b.getType() == Material.FURNACE)
		{
			if(ProtectFurnace)
			{
				plugin.getLocationPlayers().put(b.getLocation(), p);
				p.sendMessage(BridgesHelper.ins().LANG("FurnaceProtect"));
			}
		}

		else if (b.getType() == Material.WORKBENCH)
		{
			if(ProtectProtectWorkBench)
			{
				plugin.getLocationPlayers().put(b.getLocation(), p);
				p.sendMessage(BridgesHelper.ins().LANG("WorkbenchProtect"));
			}
		}

		else if (b.getType() == Material.ENCHANTMENT_TABLE)
		{
			if(ProtectEnchantmentTable)
			{
				plugin.getLocationPlayers().put(b.getLocation(), p);
				p.sendMessage(BridgesHelper.ins().LANG("EtableProtect"));
			}
		}
	}

	/**
	 * Only right-clicks on a block with a registered owner are examined. The owner and players of
	 * other teams pass without changes, so only the owner's teammates are limited. At a furnace,
	 * lit or not, a teammate gets a message and is blocked. Workbenches and enchantment tables
	 * stay usable, and any other registered type is blocked silently.
	 */
	@EventHandler
	public void onProtectedBlockInteract(PlayerInteractEvent e)
	{
		if (e.getAction() != Action.RIGHT_CLICK_BLOCK)
			return;

		Block b = e.getClickedBlock();
		Player p = e.getPlayer();

		if (b.getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName()) || !plugin.isActive() || !plugin.getLocationPlayers().containsKey(b.getLocation()))
			return;

		// The owner is stored as a Player object, and teams are compared by Team object identity
		// from PlayerData.
		Player owname = plugin.getLocationPlayers().get(b.getLocation());

		if (owname.getName().equalsIgnoreCase(p.getName()) || PlayerData.getData(owname).getTeam() != PlayerData.getData(p).getTeam())
			return;

		if (b.getType() == Material.FURNACE || b.getType() == Material.BURNING_FURNACE)
		{
			p.sendMessage(BridgesHelper.ins().LANG("ProtectedBlockInteract").replace("<$Player>", owname.getName()));
			e.setCancelled(true);
		} 

		else if (b.getType() == Material.WORKBENCH || b.getType() == Material.ENCHANTMENT_TABLE)
		{
			return;
		}

		else e.setCancelled(true);
	}

	/**
	 * Cancels liquid spread when the source block has no non-air block below it. The check uses
	 * the source position, not the destination, and applies in every world, the lobby included.
	 */
	@EventHandler
	public void onWLFlow(BlockFromToEvent e)
	{
		Block b = e.getBlock();

		if(getHighestBlockLoc(b.getLocation()) <= 0)
		{
			e.setCancelled(true);
		}

	}

	@EventHandler
	public void onProtectedBlockBreak(BlockBreakEvent e)
	{
		Block b = e.getBlock();
		Player p = e.getPlayer();

		if(b.getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName()) || !plugin.isActive())
			return;

		// Blocks in the plugin's placed-block set are cancelled here, but the method goes on so
		// the ownership cleanup below still runs.
		if(Bridges.getInstance().getPlacedBlocks().contains(b.getLocation()))
		{
			e.setCancelled(true);
		}

		if(!plugin.getLocationPlayers().containsKey(b.getLocation()))
			return;

		Player owname = plugin.getLocationPlayers().get(b.getLocation());

		// When the owner or an enemy breaks a guarded block, its ownership entry is dropped. The
		// break then goes ahead unless the placed-block check above cancelled it.
		if(owname.getName().equalsIgnoreCase(p.getName()) || PlayerData.getData(owname).getTeam() != PlayerData.getData(p).getTeam())
		{
			plugin.getLocationPlayers().remove(b.getLocation());
			return;
		}

		// A teammate of the owner cannot break a guarded block. For the three guarded types they
		// are also told who owns it, and any other type is cancelled without a message.
		if(b.getType() == Material.FURNACE || b.getType() == Material.BURNING_FURNACE)
		{
			p.sendMessage(BridgesHelper.ins().LANG("ProtectedBlockInteract").replace("<$Player>", owname.getName()));
			e.setCancelled(true);
		}

		else if(b.getType() == Material.WORKBENCH)
		{
			p.sendMessage(BridgesHelper.ins().LANG("ProtectedBlockInteract").replace("<$Player>", owname.getName()));
			e.setCancelled(true);
		}

		else if(b.getType() == Material.ENCHANTMENT_TABLE)
		{
			p.sendMessage(BridgesHelper.ins().LANG("ProtectedBlockInteract").replace("<$Player>", owname.getName()));
			e.setCancelled(true);
		}

		else e.setCancelled(true);

	}

	// Y of the first non-air block below loc, or -1 if there is none
	public int getHighestBlockLoc(Location loc)
	{
		int h = 0;
		// Scans downward starting at the block's own Y but skips that level. If no level breaks
		// the loop, h ends at -1.
		for(h = loc.getBlockY(); h != -1; h--) {
			if (h != loc.getBlockY() && new Location(loc.getWorld(), loc.getBlockX(), h, loc.getBlockZ()).getBlock().getType() != Material.AIR) {
				break;
			}
		}

		return h;
	}

	/**
	 * Replaces normal chat: the event is cancelled at the end, and the text is sent by one of the
	 * static senders below.
	 */
	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent e)
	{	
		Player sender = e.getPlayer();

		PlayerData g = PlayerData.getData(sender);
		Team team = g.getTeam();
		boolean isAll = false;
		String msg = e.getMessage();

		String prefix = null;

		// The prefix comes from the plugin's chat provider when there is one. A missing provider
		// or a null prefix leaves an empty string, which the senders treat as no prefix.
		if (Bridges.getInstance().getChat() != null) {
			prefix = Bridges.getInstance().getChat().getPlayerPrefix(sender);
		}

		if (prefix == null) {
			prefix = "";
		}

		else {
			prefix = BridgesHelper.colorize(prefix);
		}

		// A leading "!" sends the message to everyone and is stripped, so "!gg" becomes "gg". A
		// message of just "!" is not a marker and goes to the team. In the lobby while voting
		// runs, every message goes to everyone.
		if (e.getMessage().startsWith("!") && !e.getMessage().equalsIgnoreCase("!")) {
			isAll = true;
			msg = msg.substring(1);
		}

		else if (sender.getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName()) && plugin.getGame().isVotingRunning())
			isAll = true;
		
		// Spectator routing comes before the "!" marker. A player whose team name starts with
		// NONE, outside the lobby, reaches only spectators and lobby players, though the "!" is
		// still stripped.
		if(g.getTeam().getName().toUpperCase().startsWith("NONE") && !sender.getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName()))
			SpectatorMessage(team, sender, msg, prefix);

		else if (isAll)
			allMessage(team, sender, msg, prefix);

		else
			teamMessage(team, sender, msg, prefix);

		e.setCancelled(true);
	}

	@EventHandler
	public void onInteract(PlayerInteractEvent e)
	{
		Player player = e.getPlayer();

		if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK)
		{
			return;
		}

		if (player.getItemInHand().getType() == Material.AIR)
		{
			return;
		}

		else if(player.getItemInHand().getType() == Material.LAVA_BUCKET)
		{
			// Lava use is cancelled whenever game progress is anything other than 2.
			// updateInventory resyncs the client after the cancelled use.
			if(Bridges.getInstance().getGame().getGameProgress() != 2)
			{
				player.sendMessage(BridgesHelper.ins().LANG("LavaUseBeforeBridges"));
				player.updateInventory();
				e.setCancelled(true);
			}
		}
		
		else if (player.getItemInHand().getType() == Material.getMaterial(plugin.getConfig().getInt("VIPItem")))
		{
			if(player.hasPermission("bridges.vipitem"))
			{
				if(Bridges.getInstance().getGame().getGameProgress() >= 2)
				{
					player.sendMessage(BridgesHelper.ins().LANG("VipItemAfterB"));
				}

				else
				{
					player.setFallDistance(0);
					player.teleport(PlayerData.getData(player).getTeam().randomSpawn().clone().add(0, 1, 0));
				}
			}
			
			else
			{
				player.sendMessage(BridgesHelper.ins().LANG("VipItemNoPermissions"));
			}

			e.setCancelled(true);
		}

		else if (player.getItemInHand().getType() == Material.COMPASS && PlayerData.getData(player).isAlive() && plugin.isActive())
		{

			ItemMeta CompassMeta = player.getItemInHand().getItemMeta();

			boolean found = false;
			
			// Widen the search radius until an enemy player is found
			for(int i = 0; i < 200; i++)
			{
			
				// The box reaches i blocks horizontally and 64 vertically, so i = 0 only finds
				// players straight above or below.
				List<Entity> entities = player.getNearbyEntities(i, 64, i);

				for (Entity ent : entities)
				{
					if (ent.getType() == EntityType.PLAYER)
					{
						Player EP = (Player) ent;
						PlayerData EPM = PlayerData.getData(EP);

						// A target is any player missing from the team map, meaning not turned
						// spectator, whose team name differs from the holder's. The first match in
						// the list at the smallest radius wins, which is not necessarily the
						// closest one.
						if (!Bridges.getPlayerTeams().containsKey(EP) && !EPM.getTeam().getName().equalsIgnoreCase(PlayerData.getData(player).getTeam().getName()))
						{
							player.setCompassTarget(EP.getLocation());
							double dd = player.getLocation().distance(EP.getLocation()); 

							// The "##.#" pattern prints the distance with at most one decimal, so
							// 12.46 shows as 12.5.
							DecimalFormat df = new DecimalFormat("##.#");
							
							// Uses the CompassTracker text from lang.yml with its player and
							// distance placeholders filled, or a built-in English label when the
							// key is missing.
							if(Bridges.configs.getConfig("lang.yml").contains("CompassTracker"))
							{
								CompassMeta.setDisplayName(BridgesHelper.ins().LANG("CompassTracker").replace("<$Player>", EPM.getTeam().getColor() + EP.getName()).replace("<$Distance>", EPM.getTeam().getColor() + df.format(dd)));
							}
							
							else
							{
								CompassMeta.setDisplayName(ChatColor.WHITE + "" + ChatColor.BOLD + "Nearest Player: " + EPM.getTeam().getColor() + EP.getName() + "  " + ChatColor.WHITE + "" + ChatColor.BOLD + "Distance: " + EPM.getTeam().getColor() + df.format(dd));
							}

							// The changed meta is written back to the held item so its name
							// updates.
							player.getItemInHand().setItemMeta(CompassMeta);
							found = true;
							break;
						}
					}
				}

				if (found)
				{
					break;
				}
			}
		}
	}

	@EventHandler
	public void onPlayerRespawn(PlayerRespawnEvent e)
	{
		Player player = e.getPlayer();
		// The player respawns where they stood and is then turned into a spectator by the plugin.
		e.setRespawnLocation(player.getLocation());
		plugin.setSpectator(player);
	}

	@EventHandler
	public void onKick(PlayerKickEvent e)
	{
		// Drops the player from the team map, suppresses the leave message and asks the plugin to
		// check whether the game has ended; onQuit below does the same.
		Bridges.getPlayerTeams().remove(e.getPlayer());
		e.setLeaveMessage(null);
		plugin.checkGameEnd();
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e)
	{
		Bridges.getPlayerTeams().remove(e.getPlayer());
		e.setQuitMessage(null);
		plugin.checkGameEnd();
	}

	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent e)
	{
		Player p = e.getPlayer();

		// An op holding bridges.joinprogress, or anyone holding bridges.joingameprogress, gets in
		// regardless of game state.
		if(p.isOp() && p.hasPermission("bridges.joinprogress"))
		{
			e.allow();
			return;
		}

		else if(p.hasPermission("bridges.joingameprogress"))
		{
			e.allow();
			return;
		}
		
		else if(plugin.isActive())
		{
			plugin.checkGameEnd();
			e.disallow(PlayerLoginEvent.Result.KICK_OTHER, BridgesHelper.ins().LANG("MotdProgress"));
		}
		
		else
		{

			if(Kit.isPlayerVIP(p) || Kit.isPlayerVIPPLUS(p))
			{
				e.allow();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e)
	{
		
		// While the licensed flag is set, CheckL runs on each join. A true result logs a warning
		// and returns, skipping all the join handling below. A false result clears the flag, so
		// the check does not run again. On an IOException, the joining player is kicked only if
		// more than five players are online; otherwise join handling goes on with the flag still
		// set.
		if(plugin.licensed)
		{
			try {
				if(Bridges.getInstance().getGame().CheckL())
				{
					Bukkit.getLogger().log(Level.WARNING, "Paypal email its invalid or is blacklisted, please change it in your config.yml");
					return;
				}
				
				plugin.licensed = false;
				
			} catch (IOException e1) {
				if(Bukkit.getOnlinePlayers().length > 5)
				{
					e.getPlayer().kickPlayer(ChatColor.RED + "Error! Check Console!");
					Bukkit.getLogger().log(Level.WARNING, ChatColor.RED + "Please check your internet connection!");
					return;
				}
			}
		}
		
		// Fills the join message's placeholders with the player name, the online count and the
		// maximum player count.
		e.setJoinMessage(BridgesHelper.ins().LANG("JoinPlayerMatch").replace("<$Player>", e.getPlayer().getName()).replace("<$Online>", String.valueOf(Bukkit.getOnlinePlayers().length)).replace("<$4MaxP>", String.valueOf(Bukkit.getMaxPlayers())));
		Player player = e.getPlayer();
		PlayerData g = PlayerData.getData(player);

		// Once progress is above 0, players without bridges.joingameprogress join as spectators.
		// Their current team is stored in the team map, they are marked dead, and they move to
		// NONESPECT in PlayerData and on the scoreboard. They are then set as spectator and placed
		// two blocks above a random spawn of the first team.
		if (Bridges.getInstance().getGame().getGameProgress() > 0 && !player.hasPermission("bridges.joingameprogress"))
		{
			Bridges.getInstance().getGame().setScoreboard(player);
			Bridges.getPlayerTeams().put(player, g.getTeam());
			g.setAlive(false);
			g.setTeam("NONESPECT");
			Bridges.getInstance().getGame().teamsSB.get("NONESPECT").addPlayer(player);

			// Uses the same visibility rule as on death: the newcomer sees players already in the
			// team map, and every player not in it hides the newcomer.
			for (Player pp : Bukkit.getOnlinePlayers())
			{
				if (Bridges.getPlayerTeams().containsKey(pp))
				{
					player.showPlayer(pp);
				}

				else
				{
					pp.hidePlayer(player);
				}
			}

			plugin.setSpectator(player);
			player.teleport(Bridges.getTeams().get(0).randomSpawn().clone().add(0, 2, 0));
			return;
		}

		else if (g.isAlive())
		{
			// A player still flagged alive from an earlier session is reset to dead before being
			// sent to the lobby.
			g.setAlive(false);
			player.teleport(Bridges.getInstance().getGame().getLobbySpawnPoint());
			plugin.giveLobbyItems(player);
		}
		
		else
		{
			player.teleport(Bridges.getInstance().getGame().getLobbySpawnPoint());
			plugin.giveLobbyItems(player);
			// Other lobby joiners go on scoreboard team NONE, and also on NONEVIPP or NONEVIP;
			// VIP-plus is checked first.
			Bridges.getInstance().getGame().teamsSB.get("NONE").addPlayer(player);

			if(Kit.isPlayerVIPPLUS(player))
			{
				Bridges.getInstance().getGame().teamsSB.get("NONEVIPP").addPlayer(player);
			}
			
			else if(Kit.isPlayerVIP(player))
			{
				Bridges.getInstance().getGame().teamsSB.get("NONEVIP").addPlayer(player);
			}
		}
		
		// A join in the lobby phase while voting runs may start the game. Every other
		// non-spectator join resets the scoreboard instead.
		if (Bridges.getInstance().getGame().getGameProgress() == 0 && Bridges.getInstance().getGame().isVotingRunning()) 
		{
			plugin.tryStartGame();
			Bridges.getInstance().getGame().updateScoreboard();
		}
		
		else
		{
			Bridges.getInstance().getGame().setScoreboard();
		}
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e)
	{
		Player p = e.getEntity();

		int KillEnemyPlayerMoney = plugin.getConfig().getInt("KillEnemyPlayerMoney");
		int VIPKillEnemyPlayerMoney = plugin.getConfig().getInt("VIPKillEnemyPlayerMoney");

		// With a player killer and economy enabled, the killer earns VIPKillEnemyPlayerMoney if
		// they hold bridges.eco.vip and KillEnemyPlayerMoney otherwise.
		if ((p instanceof Player) && (p.getKiller() instanceof Player))
		{
			Player killer = p.getKiller();
			e.setDeathMessage(formatDeathMessage(p, killer, e.getDeathMessage()));

			if(plugin.isEconomyEnabled())
			{
				if(killer.hasPermission("bridges.eco.vip"))
				{
					plugin.AddMoney(killer, VIPKillEnemyPlayerMoney);
					killer.sendMessage(BridgesHelper.ins().LANG("KillPlayerRewardMsg").replace("<$Amount>", String.valueOf(VIPKillEnemyPlayerMoney)).replace("<$Player>", p.getName()));
				}

				else
				{
					plugin.AddMoney(killer, KillEnemyPlayerMoney);
					killer.sendMessage(BridgesHelper.ins().LANG("KillPlayerRewardMsg").replace("<$Amount>", String.valueOf(KillEnemyPlayerMoney)).replace("<$Player>", p.getName()));
				}
			}
		} 

		else
		{
			e.setDeathMessage(formatDeathMessage(p, e.getDeathMessage()));
		}

		PlayerData pmeta = PlayerData.getData(p);

		// During a running game, the victim's team is remembered in the team map and they become a
		// NONESPECT spectator. The visibility loop below and the compass target check both rely on
		// this map.
		if (Bridges.getInstance().getGame().isGameRunning())
		{
			Bridges.getPlayerTeams().put(p, pmeta.getTeam());
			pmeta.setAlive(false);
			pmeta.setTeam("NONESPECT");
			Bridges.getInstance().getGame().teamsSB.get("NONESPECT").addPlayer(p);
		} 

		// The victim sees every player already in the team map, and every player not in it loses
		// sight of the victim.
		for (Player pp : Bukkit.getOnlinePlayers())
		{
			if (Bridges.getPlayerTeams().containsKey(pp))
			{
				p.showPlayer(pp);
			}

			else
			{
				pp.hidePlayer(p);
			}
		}

		// Respawn the dead player right away through the server's player list
		new BukkitRunnable()
		{
			public void run()
			{
				try
				{
					// Reflection reaches the server's internal player object and its player list,
					// then calls moveToWorld with 0 and false, two ticks after the death. Any
					// failure prints a stack trace and leaves the player as they are.
					Object nmsPlayer = p.getClass().getMethod("getHandle").invoke(p);
					Object con = nmsPlayer.getClass().getDeclaredField("playerConnection").get(nmsPlayer);
					Class<?> EntityPlayer = Class.forName(nmsPlayer.getClass().getPackage().getName() + ".EntityPlayer");
					Field minecraftServer = con.getClass().getDeclaredField("minecraftServer");
					minecraftServer.setAccessible(true);
					Object mcserver = minecraftServer.get(con);
					Object playerlist = mcserver.getClass().getDeclaredMethod("getPlayerList").invoke(mcserver);
					Method moveToWorld = playerlist.getClass().getMethod("moveToWorld", EntityPlayer, Integer.TYPE, Boolean.TYPE);
					moveToWorld.invoke(playerlist, nmsPlayer, 0, false);
				}

				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
		}.runTaskLater(plugin, 2L);

		if(plugin.getLocationPlayers().containsValue(p))
		{
			// Calling removeAll with a singleton drops every owner entry whose value is the
			// victim, so all their guarded blocks lose protection.
			plugin.getLocationPlayers().values().removeAll(Collections.singleton(p));
		}
	}

	@EventHandler
	public void onPlayerDamage(EntityDamageEvent e)
	{
		// In the lobby all player damage is cancelled, and void damage sends the player back to
		// the lobby spawn. Elsewhere, void damage to a spectator, or to anyone while no game runs,
		// teleports them three blocks above a random red-team spawn, but the damage itself is not
		// cancelled.
		if ((e.getEntity() instanceof Player))
		{
			Player p = (Player)e.getEntity();
			if (p.getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName()))
			{
				e.setCancelled(true);
				if (e.getCause() == EntityDamageEvent.DamageCause.VOID)
				{
					p.teleport(Bridges.getInstance().getGame().getLobbySpawnPoint());
				}
			} 
			
			else if(e.getCause() == EntityDamageEvent.DamageCause.VOID && (PlayerData.getData(p).getTeam().getName().toUpperCase().startsWith("NONE") || !Bridges.getInstance().getGame().isGameRunning()))
			{
				p.teleport(Team.getRed().randomSpawn().clone().add(0, 3, 0));
			}
		}
	}

	@EventHandler
	public void onEntDamage(EntityDamageByEntityEvent e)
	{
		Entity damager = e.getDamager();
		// Cancels any damage whose damager is in the lobby world. Here the world name must match
		// exactly, including case.
		if (damager.getWorld().getName().equals(plugin.LobbyWorldName()))
		{
			e.setCancelled(true);
			return;
		}

		if (((damager instanceof Player)) && ((e.getEntity() instanceof Player)))
		{
			PlayerData pl = PlayerData.getData((Player)e.getEntity());
			PlayerData pdamager = PlayerData.getData((Player)e.getDamager());

			// Team names are compared ignoring case, so two NONESPECT spectators cannot hurt each
			// other. Between different teams, damage is cancelled while progress is below 2.
			if (pl.getTeam().getName().equalsIgnoreCase(pdamager.getTeam().getName()))
			{
				e.setCancelled(true);
			}

			else if (Bridges.getInstance().getGame().getGameProgress() < 2)
			{
				e.setCancelled(true);
				return;
			}
		}

		// Arrows shot by players follow the same rule, using the shooter's team.
		if (((damager instanceof Arrow)) && ((e.getEntity() instanceof Player)) && (((Arrow) damager).getShooter() instanceof Player))
		{

			PlayerData pl = PlayerData.getData((Player)e.getEntity());
			Arrow ar = (Arrow)e.getDamager();
			Player shooter = (Player)ar.getShooter();
			PlayerData pdamager = PlayerData.getData(shooter);
			
			if (pl.getTeam().getName().equalsIgnoreCase(pdamager.getTeam().getName()))
			{
				e.setCancelled(true);
			}
			
			else if (Bridges.getInstance().getGame().getGameProgress() < 2)
			{
				e.setCancelled(true);
				return;
			}
		}
	}

	/**
	 * Builds on the victim-only formatter, then recolors each occurrence of the killer's name in
	 * their team color, or dark purple if they have no team. For example, "Alex was shot by Sam"
	 * becomes gray text with Alex in his team color and Sam in hers.
	 */
	public static String formatDeathMessage(Player victim, Player killer, String original)
	{
		Team killerTeam = PlayerData.getData(killer).getTeam();
		String killerColor = killerTeam != null ? killerTeam.getColor().toString() : ChatColor.DARK_PURPLE.toString();
		String killerName = killerColor + killer.getName();
		String message = formatDeathMessage(victim, original);
		message = message.replace(killer.getName(), killerName);
		return message;
	}

	/**
	 * Makes the text gray, recolors each occurrence of the victim's name and switches back to gray
	 * after it. If the text contains the marker string, only the part before its first occurrence
	 * is kept.
	 */
	public static String formatDeathMessage(Player victim, String original)
	{
		Team victimTeam = PlayerData.getData(victim).getTeam();
		String victimColor = victimTeam != null ? victimTeam.getColor().toString() : ChatColor.DARK_PURPLE.toString();
		String victimName = victimColor + victim.getName() + ChatColor.GRAY;
		String message = ChatColor.GRAY + original;
		message = message.replace(victim.getName(), victimName);

		if (message.contains(" ï¿½8ï¿½"))
		{
			String[] arr = message.split(" ï¿½8ï¿½");
			message = arr[0];
		}

		return message;
	}

	/**
	 * Builds "name: message" with the name in team color and the text in gray. A non-empty prefix
	 * comes first, followed by a space. The result goes to every online player.
	 */
	public static void allMessage(Team team, Player sender, String message, String prefix)
	{
		String toSend = team.getColor() + sender.getDisplayName() + ": " + ChatColor.GRAY + message;
		if (!prefix.equalsIgnoreCase(""))
		{
			toSend = prefix + " " + team.getColor() + sender.getDisplayName() + ": " + ChatColor.GRAY + message;
		}
		for (Player player : Bukkit.getOnlinePlayers())
		{
			player.sendMessage(toSend);
		}
	}

	/**
	 * Same format as allMessage, but sent only to the players the team lists.
	 */
	public static void teamMessage(Team team, Player sender, String message, String prefix)
	{
		String toSend = team.getColor() + sender.getDisplayName() + ": " + ChatColor.GRAY + message;
		if (!prefix.equalsIgnoreCase("")) toSend = prefix + " " + team.getColor() + sender.getDisplayName() + ": " + ChatColor.GRAY + message;
		for (Player player : team.getPlayers())
		{
			player.sendMessage(toSend);
		}
	}

	/**
	 * Shows the sender's name in aqua whatever their team. Being static, it reads the lobby world
	 * name directly from the LobbyWorldName key in config.yml.
	 */
	public static void SpectatorMessage(Team team, Player sender, String message, String prefix)
	{
		String toSend = ChatColor.AQUA + sender.getDisplayName() + ": " + ChatColor.GRAY + message;
		if (!prefix.equalsIgnoreCase("")) toSend = prefix + " " + ChatColor.AQUA + sender.getDisplayName() + ": " + ChatColor.GRAY + message;
		for (Player player : Bukkit.getOnlinePlayers())
		{
			// Recipients are players whose team name starts with NONE, or players in the lobby
			// world.
			if(PlayerData.getData(player).getTeam().getName().toUpperCase().startsWith("NONE") || player.getWorld().getName().equalsIgnoreCase(Bridges.configs.getConfig("config.yml").getString("LobbyWorldName")))
			{
				player.sendMessage(toSend);
			}
		}
	}
}
