/*
 * Runs a four-team bridge minigame as a Bukkit plugin. On enable it loads the YAML configs, hooks
 * Vault economy and chat, connects the database, builds the GameManager, caches language strings,
 * registers listeners, and then resets everything to the lobby state. onSecond reacts to the game
 * clock: at -5 it loads the voted map and team spawns, and at 0 it builds the in-game scoreboard
 * and moves team members into the game. onGameProgress rebuilds the bridges at stage 2, and
 * checkGameEnd and endGame pay winners and hand off to the restart. resetAll cancels all plugin
 * tasks, returns every player to the lobby and then tries to start the next round; most shared
 * state sits in the static fields and in GameManager's scoresSB and teamsSB maps.
 */
package com.valvivo.bridges;

import com.google.common.collect.Lists;
import com.valvivo.bridges.DB.Database;
import com.valvivo.bridges.DB.DatabaseConfigBuilder;
import com.valvivo.bridges.DB.DatabaseFactory;
import com.valvivo.bridges.DB.Table;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class Bridges extends JavaPlugin {

	/**
	 * Filled in onEnable with one string per top-level key of lang.yml.
	 */
	public static HashMap<String, String> langMessages = new HashMap<String, String>();
	private HashMap<Location, Player> locationPlayers = new HashMap<Location, Player>();
	/**
	 * Bridge block locations recorded by restoreBridges, each one added once; getPlacedBlocks
	 * hands out this same list.
	 */
	private ArrayList<Location> placedBlocks = new ArrayList<Location>();
	private static GameManager game;

	public static ConfigManager configs;
	/**
	 * Assigned first in onEnable and null before that; later steps of onEnable already reach the
	 * plugin through it.
	 */
	public static Bridges instance;
	public static HashMap<Player, Team> playerTeams = new HashMap<Player, Team>();
	private Chat chat;
	public int counter = 0;
	private Economy economy = null;
	public static Database database = null;
	/**
	 * Set true when a game scoreboard is built at game time 0 and set false again by resetAll.
	 */
	private boolean active = false;
	/**
	 * True only when CheckL returned true; an IOException leaves it false.
	 */
	public boolean licensed = false;
	
	@Override
	public void onEnable() {

		// Must come before the GameManager check below, which goes through Bridges.instance.
		instance = this;

		configs = new ConfigManager(this);
		// Adds missing keys to the plugin's own config.yml and saves them before the ConfigManager
		// copies are loaded.
		updateConfig();
		configs.loadConfigFiles("config.yml", "maps.yml", "lang.yml", "kits.yml");

		Configuration config = configs.getConfig("config.yml");

		// With EnableEconomy off, economy stays null, so isEconomyEnabled returns false and every
		// money method does nothing.
		if (config.getBoolean("EnableEconomy")) {
			setupEconomy();
		}

		setupChat();

		DatabaseFactory factory = new DatabaseFactory();
		ConfigurationSection section = getConfig().getConfigurationSection("MySQL");
		File sqliteFile = new File(getDataFolder(), "database.db");
		// The builder gets both the MySQL section and a database.db path inside the data folder;
		// which backend is used is left to DatabaseFactory.
		DatabaseConfigBuilder cfgDB = new DatabaseConfigBuilder(section, sqliteFile);
		database = factory.getDatabase(cfgDB);
		try {
			database.connect();
		} catch (SQLException e) {
			e.printStackTrace();
			Bukkit.getLogger().log(Level.CONFIG, "Error! as trying to connect to mysql!!!");
		}

		// The build time is passed in seconds, taken from BridgesBuildAt minutes.
		game = new GameManager(this, configs.getConfig("maps.yml"), getDataFolder(), config.getInt("start-delay"),
				getBuildTime());
		try {
			if (Bridges.instance.getGame().CheckL() == true) {
				licensed = true;
			}
		} catch (IOException e) {
			licensed = false;
		}
		// Lenguaje
		File messagesFile = new File("plugins/" + this.getDescription().getName() + "/lang.yml");
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(messagesFile);
		for (String id : yml.getKeys(false)) {
			langMessages.put(id, yml.getString(id));
		}

		PluginManager pm = getServer().getPluginManager();
		getGame().resetScoreboard();
		// Registers the outgoing BungeeCord plugin channel; messages cannot be sent on a channel
		// until it is registered.
		Bukkit.getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
		pm.registerEvents(new SkillListener(), this);
		pm.registerEvents(new BridgeEventListener(this), this);
		pm.registerEvents(new SpectatorListener(this), this);
		pm.registerEvents(new BridgesAdminHandler(this), this);
		pm.registerEvents(new LobbyListener(this), this);
		// This is a second BridgesAdminHandler instance, separate from the listener registered
		// above, so the two share no instance state.
		this.getCommand("admin").setExecutor(new BridgesAdminHandler(this));
		// Runs last, once listeners and the game exist, to put the server into the lobby and
		// voting state.
		resetAll();
	}

	public static Bridges getInstance() {
		return instance;
	}

	public boolean isJoinable() {
		if (getGame().isGameRunning())
			return false;
		return true;
	}
	
    /**
     * Sets each team's spawn from the keys under <map>.spawns, taken in key order. Red takes the
     * first key, yellow the second, green the third and blue the fourth, and only the first string
     * of each key's list is parsed. For example, keys a,b,c,d give red a and blue d. Teams are
     * matched ignoring case against the language names. The section must exist and hold at least
     * four keys, and the world is looked up by the map name.
     */
    public void setTeamSpawns(String map) {
		FileConfiguration config = Bridges.configs.getConfig("maps.yml");	
		ConfigurationSection tsection = config.getConfigurationSection(map + ".spawns");
		for (Team team : getTeams()) {
			 String name = team.getName().toLowerCase();
				// The key list is rebuilt for every team but is the same each time.
				Set<String> mn = tsection.getKeys(false);
				List<String> mnL = Lists.newArrayList();

				for (String mname : mn) {
					mnL.add(mname);
				}
				if (name.equalsIgnoreCase(BridgesHelper.ins().LANG("RED"))) {
					team.setSpawn(BridgesHelper.GetLocation(getServer().getWorld(map), tsection.getStringList(mnL.get(0)).get(0)));
				} else if (name.equalsIgnoreCase(BridgesHelper.ins().LANG("YELLOW"))){
					team.setSpawn(BridgesHelper.GetLocation(getServer().getWorld(map), tsection.getStringList(mnL.get(1)).get(0)));
				} else if (name.equalsIgnoreCase(BridgesHelper.ins().LANG("GREEN"))){
					team.setSpawn(BridgesHelper.GetLocation(getServer().getWorld(map), tsection.getStringList(mnL.get(2)).get(0)));
				}else if (name.equalsIgnoreCase(BridgesHelper.ins().LANG("BLUE"))){
					team.setSpawn(BridgesHelper.GetLocation(getServer().getWorld(map), tsection.getStringList(mnL.get(3)).get(0)));
				}	
			}
		}	
    
    /**
     * Builds the game sidebar on the versions chosen in onSecond, using string score entries. The
     * counter starts at 16 and each team takes three lines. With four teams they get 15/14/13,
     * 12/11/10, 9/8/7 and 6/5/4, and then the blank, BM and PVP lines get 3, 2 and 1.
     */
    public void setupScoreboard() {
    	this.active = true;
    	// Undoes any earlier hidePlayer between every pair of online players.
    	for (Player p : Bukkit.getOnlinePlayers()) {
			for (Player pp : Bukkit.getOnlinePlayers()) {
			p.showPlayer(pp);
			pp.showPlayer(p);
			}
		}
		// Clears both the cached score map and every scoreboard entry so that no lines from an
		// earlier game remain.
		getGame().scoresSB.clear();
		for (String score : getGame().sb.getEntries()) {
			getGame().sb.resetScores(score);
		}
		getGame().obj.setDisplayName(BridgesHelper.ins().LANG("ScoreboardTitle"));
		int count = 16;
		String Space = " ";
		for (Team t : getTeams()) {
			// The spacer grows by one space per team (two, three, four, then five spaces), so each
			// blank line is a distinct entry and none equals the single-space line added after the
			// loop.
			Space += " ";
			count--;
			getGame().scoresSB.put(Space, getGame().obj.getScore(Space));
			getGame().scoresSB.get(Space).setScore(count);
			count--;
			String TEAMSS = t.getColor() + "" + ChatColor.BOLD + BridgesHelper.ins().LANG("ScoreboardTeam").replace("<$TeamName>", WordUtils.capitalize(t.getName().toLowerCase()));
			// Cut to 16 characters, colour codes included, because the same text is also used as a
			// fake player name added to the team below.
			if (TEAMSS.length() > 16) {
				TEAMSS = TEAMSS.substring(0, 16);
			}
			getGame().scoresSB.put(t.getName(), getGame().obj.getScore(TEAMSS));
			getGame().scoresSB.get(t.getName()).setScore(count);
			// registerNewTeam throws for a name that already exists, so this setup can run only
			// once per scoreboard instance.
			org.bukkit.scoreboard.Team sbt = getGame().sb.registerNewTeam(t.getName() + "SB");
			
			sbt.addPlayer(Bukkit.getOfflinePlayer(TEAMSS));
			sbt.setPrefix(t.getColor().toString());
			count--;
			getGame().scoresSB.put(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers"), getGame().obj.getScore(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers")));
			getGame().scoresSB.get(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers")).setScore(count);
			// Registers a team named after the players line and adds that line to it. Its prefix
			// puts the team colour and current player count in front, so three players show as 3
			// followed by the players text.
			getGame().teamsSB.put(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers"), getGame().sb.registerNewTeam(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers")));
			getGame().teamsSB.get(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers")).addPlayer(Bukkit.getOfflinePlayer(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers")));
			getGame().teamsSB.get(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers")).setPrefix(t.getColor() + "" + t.getPlayers().size());
		}
		count--;
		getGame().scoresSB.put(" ", getGame().obj.getScore(" "));
		getGame().scoresSB.get(" ").setScore(count);
		count--;
		getGame().scoresSB.put(BridgesHelper.ins().LANG("ScoreboardBM"), getGame().obj.getScore(BridgesHelper.ins().LANG("ScoreboardBM")));
		getGame().scoresSB.get(BridgesHelper.ins().LANG("ScoreboardBM")).setScore(count);
		count--;
		getGame().scoresSB.put(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " ", getGame().obj.getScore(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " "));
		getGame().scoresSB.get(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " ").setScore(count);
		getGame().teamsSB.put(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " ", getGame().sb.registerNewTeam(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " "));
		getGame().teamsSB.get(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " ").addPlayer(Bukkit.getOfflinePlayer(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " "));
		// The suffix shows build time left in mm:ss; for example, 600 seconds of build time at
		// game time 0 shows 10:00.
		getGame().teamsSB.get(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " ").setSuffix(formatTime(getBuildTime() - getGame().getGameTime()) + "");
		for (Player p : getServer().getOnlinePlayers()) {
		// Only players whose team name does not start with NONE are sent into the game; lobby
		// players stay behind.
		if (!(PlayerData.getData(p).getTeam().getName().toUpperCase().startsWith("NONE"))) {
			BridgesHelper.sendPlayerToGame(p, this);
		}
		}
		getGame().setScoreboard();
    }
    
    @SuppressWarnings("deprecation")
	public void setupScoreboardModern() {
    	this.active = true;
    	for (Player p : Bukkit.getOnlinePlayers()) {
			for (Player pp : Bukkit.getOnlinePlayers()) {
			p.showPlayer(pp);
			pp.showPlayer(p);
			}
		}
		getGame().scoresSB.clear();
		// Entries are reset through the player-based scoreboard API to match the OfflinePlayer
		// scores below.
		for (OfflinePlayer score : getGame().sb.getPlayers()) {
			getGame().sb.resetScores(score);
		}
		getGame().obj.setDisplayName(BridgesHelper.ins().LANG("ScoreboardTitle"));
		int count = 16;
		String Space = " ";
		for (Team t : getTeams()) {
			Space += " ";
			count--;
			getGame().scoresSB.put(Space, getGame().obj.getScore(Bukkit.getOfflinePlayer(Space)));
			getGame().scoresSB.get(Space).setScore(count);
			count--;
			String TEAMSS = t.getColor() + "" + ChatColor.BOLD + BridgesHelper.ins().LANG("ScoreboardTeam").replace("<$TeamName>", WordUtils.capitalize(t.getName().toLowerCase()));
			if (TEAMSS.length() > 16) {
				TEAMSS = TEAMSS.substring(0, 16);
			}
			getGame().scoresSB.put(t.getName(), getGame().obj.getScore(Bukkit.getOfflinePlayer(TEAMSS)));
			getGame().scoresSB.get(t.getName()).setScore(count);
			org.bukkit.scoreboard.Team sbt = getGame().sb.registerNewTeam(t.getName() + "SB");
			
			sbt.addPlayer(Bukkit.getOfflinePlayer(TEAMSS));
			sbt.setPrefix(t.getColor().toString());
			count--;
			getGame().scoresSB.put(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers"), getGame().obj.getScore(Bukkit.getOfflinePlayer(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers"))));
			getGame().scoresSB.get(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers")).setScore(count);
			getGame().teamsSB.put(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers"), getGame().sb.registerNewTeam(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers")));
			getGame().teamsSB.get(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers")).addPlayer(Bukkit.getOfflinePlayer(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers")));
			getGame().teamsSB.get(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers")).setPrefix(t.getColor() + "" + t.getPlayers().size());
		}
		count--;
		getGame().scoresSB.put(" ", getGame().obj.getScore(Bukkit.getOfflinePlayer(" ")));
		getGame().scoresSB.get(" ").setScore(count);
		count--;
		getGame().scoresSB.put(BridgesHelper.ins().LANG("ScoreboardBM"), getGame().obj.getScore(Bukkit.getOfflinePlayer(BridgesHelper.ins().LANG("ScoreboardBM"))));
		getGame().scoresSB.get(BridgesHelper.ins().LANG("ScoreboardBM")).setScore(count);
		count--;
		getGame().scoresSB.put(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " ", getGame().obj.getScore(Bukkit.getOfflinePlayer(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " ")));
		getGame().scoresSB.get(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " ").setScore(count);
		getGame().teamsSB.put(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " ", getGame().sb.registerNewTeam(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " "));
		getGame().teamsSB.get(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " ").addPlayer(Bukkit.getOfflinePlayer(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " "));
		getGame().teamsSB.get(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " ").setSuffix(formatTime(getBuildTime() - getGame().getGameTime()) + "");
		for (Player p : getServer().getOnlinePlayers()) {
		if (!(PlayerData.getData(p).getTeam().getName().toUpperCase().startsWith("NONE"))) {
			BridgesHelper.sendPlayerToGame(p, this);
		}
		}
		getGame().setScoreboard();
    }

	/**
	 * Stage 2 both announces that the bridges are built and starts their timed rebuild.
	 */
	public void onGameProgress() {
		broadcastProgress(getGame().getGameProgress());
		if (getGame().getGameProgress() == 2) {
			restoreBridges();
		}
	}
	/**
	 * Hours are computed and removed but not printed, and minus signs are stripped. For example,
	 * 754 gives 12:34 and 3725 gives 02:05. For -65, minutes is -1 and seconds is -5, so the
	 * output becomes 1:5.
	 */
	public String formatTime(long time) {
		long hours = time / 3600;
		long minutes = (time - (hours * 3600)) / 60;
		long seconds = time - (hours * 3600) - (minutes * 60);
		return String.format("%02d:%02d", minutes, seconds).replace("-", "");
	}
	public void broadcast(String message) {
		// Turns & colour codes into chat colours before broadcasting.
		Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', message));
	}
	public void broadcastWinner(Team winner) {
		broadcast("");
		broadcast("");
		broadcast(ChatColor.GOLD.toString() + ChatColor.BOLD +"                \u2261 " + BridgesHelper.ins().LANG("BridgesName") + " \u2261");
		broadcast("");
		broadcast("");
		broadcast(BridgesHelper.ins().LANG("TeamWonMatch").replace("<$TeamName>", WordUtils.capitalize(winner.getColor() + winner.getName())));
		broadcast("");
		broadcast("");
	}
	public void broadcastProgress(int pr) {
		broadcast("");
		broadcast("");
		broadcast(ChatColor.GOLD.toString() + ChatColor.BOLD +"                \u2261 " + BridgesHelper.ins().LANG("BridgesName") + " \u2261");
		broadcast("");
		broadcast("");
		// Only stages 1 and 2 add a line; other values broadcast just the header and blank lines.
		// Minutes use integer division, so 330 seconds shows as 5.
		switch (pr) {
		case 1:
			broadcast(BridgesHelper.ins().LANG("BridgesBuildIn").replace("<$Time>", getBuildTime() / 60 + ""));
			break;
		case 2:
			broadcast(BridgesHelper.ins().LANG("BridgesBuilded"));
			break;
		}
		broadcast("");
	}
	/**
	 * Schedules one block placement per entry in <map>.bridge.locations, using the game world's
	 * name as both the map key and the world name. Each entry adds 3 ticks of delay, and once the
	 * delay reaches 160 it restarts. The first 54 entries land at 3 to 162 ticks, and the 55th
	 * starts again at 3 ticks, overlapping the first batch. The map section must exist.
	 */
	public void restoreBridges() {
		String map = getGame().getGameWorld().getName();
		FileConfiguration config = configs.getConfig("maps.yml");	
		ConfigurationSection section = config.getConfigurationSection(map);
		int time = 0;
		for (String s : section.getStringList("bridge.locations")) {
			time = time+3;
			final Location loc = BridgesHelper.GetLocation(getServer().getWorld(map), s);
			if (!(getPlacedBlocks().contains(loc))) {
				getPlacedBlocks().add(loc);
			}
			final ItemStack is = BridgesHelper.GetBridgesBlock(s);
			Bukkit.getScheduler().runTaskLater(this, new Runnable() {   
				@Override
			    public void run() {
					// Only the material of the configured item is applied to the block.
					loc.getBlock().setType(is.getType());
			    }
			}, time);         
			if(time >= 160) {
				time = 0;
			}

		}
	}
	public void onSecond() {
		long time = getGame().getGameTime();
		// setTeamSpawns looks the world up by the map name, so the voted map is selected before
		// spawns are set and voting is closed.
		if (time == -5) {
			String winner = getGame().getMapWinner();
			getGame().selectMap(winner);
			setTeamSpawns(winner);
			getGame().endVoting();
		}
		if (time == 0) {
			// The 1.7.9, 1.7.10 and 1.8 checks all use the string-entry scoreboard, and any other
			// version uses the OfflinePlayer variant.
			if (BridgesHelper.is1_7_10()) {
				setupScoreboard();
			} else if (BridgesHelper.is1_7_9()) {
				setupScoreboard();
			} else if (BridgesHelper.is1_8()) {
				setupScoreboard();
			} else {
				setupScoreboardModern();
			}
		}
	}
	
	public GameManager getGame() {
		return game;
	}
	/**
	 * A null winner stops and restarts the game with no announcement or rewards. Otherwise the
	 * winner is announced, rewards are paid, and the restart uses the overload that also takes the
	 * team's colour. Reward amounts come from the plugin's own config.
	 */
	public void endGame(Team winner) {
		int WinGameMoney = getConfig().getInt("WinGameMoney");
		int VIPWinGameMoney = getConfig().getInt("VIPWinGameMoney");
		if (winner == null) {
			getGame().stopGame();
			getGame().RestartGame(getGame().getGameTime(), winner);
		} else {
				//GANADORES:
				broadcastWinner(winner);
				//DINERO:
				String WinRewMsg = BridgesHelper.ins().LANG("WinGameRewardMsg").replace("<$Amount>", WinGameMoney+"");
				// Each member of the winning team with bridges.eco.vip gets VIPWinGameMoney, and
				// everyone else gets WinGameMoney; messages are sent only while economy is
				// enabled.
				if (getConfig().getBoolean("EnableEconomy")) {
					for (Player p : winner.getPlayers()) {
						if (p.hasPermission("bridges.eco.vip")) {
							p.sendMessage(BridgesHelper.ins().LANG("WinGameRewardMsg").replace("<$Amount>", VIPWinGameMoney+""));
							AddMoney(p, VIPWinGameMoney);
						} else {
							p.sendMessage(WinRewMsg);
							AddMoney(p, WinGameMoney);
						}
					}
				}
				//FINALIZACION DEL JUEGO
				getGame().stopGame();
				getGame().RestartGame(getGame().getGameTime(), winner.toColor(winner), winner);
				
		}
	}
	/**
	 * Cancels all of this plugin's scheduled tasks first, including pending bridge placements and
	 * delayed spectator items. It then resets helper, scoreboard, game and player data, and starts
	 * voting. After that every online player is set to NONE, teleported to the lobby and grounded.
	 */
	public void resetAll() {
		this.active = false;
		Bukkit.getScheduler().cancelTasks(this);
		BridgesHelper.ins().resetUtil();
		getGame().resetScoreboard();
		getGame().reset();
		getGame().resetGame();
		PlayerData.reset();
		if (BridgesHelper.is1_7_10()) {
			getGame().startVoting();
		} else if (BridgesHelper.is1_7_9()) {
			getGame().startVoting();
		} else if (BridgesHelper.is1_8()) {
			getGame().startVoting();
		} else {
			getGame().startVotingOldVersions();
		}
		// teamsSB must hold NONE, NONEVIP and NONEVIPP after this, because the loop below reads
		// them directly.
		getGame().updateScoreboard();
		
		for (Player p : getServer().getOnlinePlayers()) {
			PlayerData.getData(p).setTeam("NONE");
			p.teleport(getGame().getLobbySpawnPoint());
			p.setFlying(false);
			p.setAllowFlight(false);
			getGame().teamsSB.get("NONE").addPlayer(p);
			// VIP-plus is checked first, so such players join only NONEVIPP, never NONEVIP as
			// well.
			if (Kit.isPlayerVIPPLUS(p)) {
				getGame().teamsSB.get("NONEVIPP").addPlayer(p);
			} else if (Kit.isPlayerVIP(p)) {
				getGame().teamsSB.get("NONEVIP").addPlayer(p);
			}
		}
		for (Player p : Bukkit.getOnlinePlayers()) {
			for (Player pp : Bukkit.getOnlinePlayers()) {
			p.showPlayer(pp);
			pp.showPlayer(p);
			}
		}
		// Lobby items and the start check run 5 ticks later, after the teleports above.
		Bukkit.getScheduler().runTaskLater(this, new Runnable() {   
			@Override
		    public void run() {
				for (Player Online : getServer().getOnlinePlayers()) {
					giveLobbyItems(Online);
				}
				tryStartGame();
		    }
		}, 5);         
	}
	/**
	 * Does nothing while the game is stopped or before time 0. It counts teams that still have
	 * players and remembers the last such team. The time limit only triggers on the exact second
	 * the limit is reached. For example, MaxGameTime 20 makes the limit 1200 seconds, so at game
	 * time 1200 the game ends with no winner. At game time 500 with one team left, that team wins;
	 * with no team left, there is no winner.
	 */
	public void checkGameEnd() {
		int MaxGameTime = getConfig().getInt("MaxGameTime")*60;
		if (!getGame().isGameRunning() || getGame().getGameTime() < 0) {
			return;
		}
		int alive = 0;
		Team aliveTeam = null;
		for (Team t : getTeams()) {
			if (t.getPlayers().size() > 0) {
				alive++;
				aliveTeam = t;
			}
		}
		if ((alive >= 2 && MaxGameTime - getGame().getGameTime() == 0) || MaxGameTime - getGame().getGameTime() == 0 || alive == 0){
			endGame(null);
		} else if (alive == 1 || MaxGameTime - getGame().getGameTime() == 0 || alive == 0) {
			endGame(aliveTeam);
		}
	}
	
	public void tryStartGame() {
		if (getGame().isGameRunning()) {
			return;
		}
		// Uses the array form of getOnlinePlayers. For example, with PlayersToStart 4, the fourth
		// online player starts the game.
		if (Bukkit.getOnlinePlayers().length >= getConfig().getInt("PlayersToStart")) {
			getGame().startGame();
		}
	}
	
	public int getBuildTime() {
		// Converts configured minutes to seconds, so 5 gives 300.
		return getConfig().getInt("BridgesBuildAt")*60;
	}
	
	/**
	 * Turns a player into a spectator: it resets stats, clears inventory and potion effects, and
	 * shows the spectating boss-bar text. Invisibility and the exit item are applied one tick
	 * later through the scheduler. The exit item always goes in slot 8 rather than ItemExitSlot.
	 */
	public void setSpectator(final Player player) {
		player.setMaxHealth(20);
		player.setLevel(0);
		player.setFoodLevel(20);
		player.setExp(0);
		player.setAllowFlight(true);
		player.setFlying(true);
		player.getInventory().setArmorContents(null);
		player.getInventory().clear();
		for (PotionEffect effect : player.getActivePotionEffects())
			player.removePotionEffect(effect.getType());

		int ItemExit = getConfig().getInt("ItemExit");
		// The material comes from a numeric id in the config; the display name is set only when
		// the id is above 0.
		final ItemStack ExitIS = new ItemStack(Material.getMaterial(ItemExit));
		if (ItemExit > 0) {
			ItemMeta ExitMeta = ExitIS.getItemMeta();
			ExitMeta.setDisplayName(BridgesHelper.ins().LANG("ExitItemName"));
			ExitIS.setItemMeta(ExitMeta);
		}
		
		
		
		Bukkit.getScheduler().runTaskLater(this, new Runnable() {
			@Override
			public void run() {
				
				
				player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 0));

				
				player.getInventory().setItem(8, ExitIS);
				
				player.updateInventory();
			}
		}, 1L);		
		String SpectMessageBossBar = BridgesHelper.ins().LANG("BBSpectating").replace("$player", player.getName());
        try {
			BridgesHelper.ins().setStatus(player, SpectMessageBossBar, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the player and fills the lobby hotbar. The book is given when BookOnJoin is present
	 * and true, and each other item only when its configured material id is above 0, in its
	 * configured slot. updateConfig supplies the slot defaults: book 0, kit shop 1, team selector
	 * 2, vote 3 and exit 8.
	 */
	public void giveLobbyItems(final Player player) {
		player.getInventory().setArmorContents(null);
		player.getInventory().clear();
		player.setMaxHealth(20);
		player.setHealth(20);
		player.setLevel(0);
		player.setFoodLevel(20);
		player.setExp(0);
		player.setSaturation(20F);
		for (PotionEffect effect : player.getActivePotionEffects())
			player.removePotionEffect(effect.getType());
		
		if (getConfig().contains("BookOnJoin")) {
		if (getConfig().getBoolean("BookOnJoin") == true) {

		FileConfiguration FService = configs.getConfig("lang.yml");
		List<String> pages;
		pages = FService.getStringList("BookPages");
		
		List<String> content = new ArrayList<String>();
		List<String> page = new ArrayList<String>();
		// "<NP>" in a line starts a new book page
		for (String line : pages) {
		    line = BridgesHelper.ins().colorize(line);

		    // Lines are coloured before the check, and the check ignores case. A line with the
		    // marker is dropped, and every kept line gets a newline.
		    if (!line.toUpperCase().contains("<NP>")) {
		        page.add(line + "\n");
		    } else {
		        String pagestr = "";

		        for (String l : page) {
		            pagestr = pagestr + l;
		        }

		        content.add(pagestr);
		        page.clear();
		    }
		}
		// The last page is always added. For example, a, b, <NP>, c gives two pages, a\nb\n and
		// c\n, while a trailing marker leaves a final empty page.
		String pagestr = "";

        for (String l : page) {
            pagestr = pagestr + l;
        }

        content.add(pagestr);
        page.clear();
		

		
		ItemStack WBook = new ItemStack(Material.WRITTEN_BOOK, 1);
		BookMeta WBM = (BookMeta) WBook.getItemMeta();
		WBM.setPages(content);
		WBM.setAuthor("TheBridges");
		WBM.setTitle(BridgesHelper.ins().LANG("BookName"));
		WBook.setItemMeta(WBM);	
		int BookSlot = getConfig().getInt("BookOnJoinSlot");
		player.getInventory().setItem(BookSlot, WBook);
		}
		}
		int KITSHOP = getConfig().getInt("KitShop");
		if (KITSHOP > 0) {
			int KITSHOPSLOT = getConfig().getInt("KitShopSlot");
			ItemStack KitShopIS = new ItemStack(Material.getMaterial(KITSHOP));
			ItemMeta KitShopIM = KitShopIS.getItemMeta();
			KitShopIM.setDisplayName(BridgesHelper.ins().LANG("KitItemName"));
				KitShopIS.setItemMeta(KitShopIM);
			player.getInventory().setItem(KITSHOPSLOT, KitShopIS);
		}
		int TeamSelector = getConfig().getInt("TeamSelector");
		if (TeamSelector > 0) {
			int TEAMSELECTORSLOT = getConfig().getInt("TeamSelectorSlot");
			ItemStack TeamSelectorIS = new ItemStack(Material.getMaterial(TeamSelector));
			ItemMeta TSMETA = TeamSelectorIS.getItemMeta();
			TSMETA.setDisplayName(BridgesHelper.ins().LANG("TeamItemName"));
			TeamSelectorIS.setItemMeta(TSMETA);
			player.getInventory().setItem(TEAMSELECTORSLOT, TeamSelectorIS);
		}
		int ItemVoteMap = getConfig().getInt("ItemVoteMap");
		if (ItemVoteMap > 0) {
			int ITEMVOTESLOT = getConfig().getInt("ItemVoteMapSlot");
			ItemStack MapVoteIS = new ItemStack(Material.getMaterial(ItemVoteMap));
			ItemMeta MVMETA = MapVoteIS.getItemMeta();
			MVMETA.setDisplayName(BridgesHelper.ins().LANG("VoteItemName"));
			MapVoteIS.setItemMeta(MVMETA);
			player.getInventory().setItem(ITEMVOTESLOT, MapVoteIS);
		}
		int ItemExit = getConfig().getInt("ItemExit");
		if (ItemExit > 0) {
			int ITEMEXITSLOT = getConfig().getInt("ItemExitSlot");
			ItemStack ExitIS = new ItemStack(Material.getMaterial(ItemExit));
			ItemMeta ExitMeta = ExitIS.getItemMeta();
			ExitMeta.setDisplayName(BridgesHelper.ins().LANG("ExitItemName"));
			ExitIS.setItemMeta(ExitMeta);
			player.getInventory().setItem(ITEMEXITSLOT, ExitIS);
		}
		// Sends the changed inventory to the client.
		player.updateInventory();
		String WelcomeMessageBossBar = BridgesHelper.ins().LANG("BBWelcomeMessage").replace("$player", player.getName());
        try {
			BridgesHelper.ins().setStatus(player, WelcomeMessageBossBar, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * True only when Vault is loaded and setupEconomy obtained a provider.
	 */
	public boolean isEconomyEnabled() {
		if (Bukkit.getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		if (economy == null) {
			return false;
		}
		return true;
	}
	private boolean setupEconomy() {
		if (Bukkit.getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		// The economy comes from the Bukkit services manager registration that Vault providers
		// use.
		RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		economy = rsp.getProvider();
		return economy != null;
	}
	/**
	 * Without Vault, chat is null; with Vault but no Chat provider, chat keeps its previous value.
	 */
	private void setupChat() {
		
		if (Bukkit.getServer().getPluginManager().getPlugin("Vault") == null) {
			chat = null;
			return;
		}
		
		RegisteredServiceProvider<Chat> chatProvider = this.getServer().getServicesManager().getRegistration(Chat.class);
		if (chatProvider != null) {
			chat = chatProvider.getProvider();
		}
	}
	public Chat getChat() {
		return chat;
	}
	public boolean HasMoney(Player p, int price) {
		if (isEconomyEnabled()) {
			double b = economy.getBalance(p);
			// Compares the double balance against the int price; with economy off it always
			// returns false.
			if (b >= price) {
				return true;
			}
		}
		return false;
	}
	@SuppressWarnings("deprecation")
	public void buyKit(Player p, String KitName, int price) {
		economy.withdrawPlayer(p, price);
		String KitsDB = KitName;
		database.registerTable(Table.DB_Own_kits);
		if (database.contains(Table.DB_Own_kits, "PlayerUUID", p.getName())) {
			String kitsnames = database.get(Table.DB_Own_kits, "PlayerUUID", "Kit", p.getName());
			KitsDB = KitName + " " + kitsnames;
			database.update(Table.DB_Own_kits, "PlayerUUID", "Kit", p.getName(), KitsDB.toUpperCase());
		}
		p.sendMessage(BridgesHelper.ins().LANG("EcoKitPurchased").replace("<$KitName>", KitName.toLowerCase()));
		database.set(Table.DB_Own_kits, p.getName(), KitsDB.toUpperCase());
		if (BridgesHelper.is1_7_10()) {
			getGame().addScoreboardVoting(p);
		} else if (BridgesHelper.is1_7_9()) {
			getGame().addScoreboardVoting(p);

		} else if (BridgesHelper.is1_8()) {
			getGame().addScoreboardVoting(p);
		} else {
			
		getGame().addScoreboardVotingOldVersion(p);
		}
	}
	public int getMoney(Player p) {
		if (isEconomyEnabled()) {
			// The balance is truncated, so 12.75 becomes 12.
			return (int) economy.getBalance(p);
		}
		return 0;
	}
	public void AddMoney(Player p, int price) {
		if (isEconomyEnabled()) {
			economy.depositPlayer(p, price);
		}
	}
	public void switchTeam(Player player, String team) {
		PlayerData g = PlayerData.getData(player);
		// A player already in a team needs bridges.switchteam to change; lobby players, whose team
		// starts with NONE, can always pick one.
		if (!(g.getTeam().getName().toUpperCase().startsWith("NONE")) && (!(player.hasPermission("bridges.switchteam")))) {
			player.sendMessage(BridgesHelper.ins().LANG("SwichTeamNoPerms"));
			return;
		}
		Team target = null;
		for (Team gtms : getTeams()) {
			// Matching ignores case, and an unknown name returns with no message.
			if (gtms.getName().equalsIgnoreCase(team)) {
				target = gtms;
			}
		}	
		if (target == null) {
			return;
		}

		if (BridgesHelper.isTeamBig(target)) {
			if (!(player.hasPermission("bridges.bypassteam"))) {
				player.sendMessage(BridgesHelper.ins().LANG("JoinFullTeam"));
				return;
			}
		}
		player.sendMessage(BridgesHelper.ins().LANG("JoinTeam").replace("<$TeamName>", target.getColor().toString() + ChatColor.BOLD + WordUtils.capitalize(target.getName())));
		// The team string is used exactly as passed, not target's name, so its spelling must match
		// the keys in teamsSB.
		g.setTeam(team);
		getGame().teamsSB.get(team).addPlayer(player);
		if (Kit.isPlayerVIPPLUS(player)) {
			getGame().teamsSB.get(team + "VIPP").addPlayer(player);
		} else if (Kit.isPlayerVIP(player)) {
			getGame().teamsSB.get(team + "VIP").addPlayer(player);
		}
		// Once the game has progressed past 0, the player is sent straight into the game.
		if (getGame().getGameProgress() > 0) {
			BridgesHelper.sendPlayerToGame(player, this);
		}
	}	
	public static HashMap<Player, Team> getPlayerTeams() {
		return playerTeams;
	}
	
	public boolean isActive() {
		return active;
	}
	public String LobbyWorldName() {
		return getConfig().getString("LobbyWorldName");
	}
	public HashMap<Location, Player> getLocationPlayers() {
		return locationPlayers;
	}
	public static List<Kit> getKits() {
		// Creates one Kit per top-level key of kits.yml, passing the key in lower case.
		YamlConfiguration KitConfig = configs.getConfig("kits.yml");
		Set<String> kitList = KitConfig.getKeys(false);
		List<Kit> ks = Lists.newArrayList();
		for (String kit : kitList) {
			ks.add(Kit.getKit(kit.toLowerCase()));
		}
		return ks;
	}
	
	//TEAMS
	 public static List<Team> getTeams() {
		 // Builds a new list on each call, with team names read from lang.yml in the order RED,
		 // BLUE, YELLOW, GREEN.
		 YamlConfiguration tcfg = Bridges.configs.getConfig("lang.yml");
		  List<Team> tm = Lists.newArrayList();
		  tm.add(Team.forName(tcfg.getString("RED")));
		  tm.add(Team.forName(tcfg.getString("BLUE")));
		  tm.add(Team.forName(tcfg.getString("YELLOW")));
		  tm.add(Team.forName(tcfg.getString("GREEN")));
		    return tm;
		  }
	
	/**
	 * Adds any missing newer keys to config.yml with defaults, and saves and reloads only when
	 * something was added. When LobbyWorldName is not set, nothing is added.
	 */
	private void updateConfig() {
		if (!getConfig().isSet("LobbyWorldName")) {
		return;
		}
		boolean relconf = false;
		if (!(getConfig().isSet("EnableBossBar"))) {
			getConfig().set("EnableBossBar", true);
			relconf = true;
		}
		if (!(getConfig().isSet("BookOnJoinSlot"))) {
			getConfig().set("BookOnJoinSlot", 0);
			relconf = true;
		}
		if (!(getConfig().isSet("KitShopSlot"))) {
			getConfig().set("KitShopSlot", 1);
			relconf = true;
		}
		if (!(getConfig().isSet("TeamSelectorSlot"))) {
			getConfig().set("TeamSelectorSlot", 2);
			relconf = true;
		}
		if (!(getConfig().isSet("ItemVoteMapSlot"))) {
			getConfig().set("ItemVoteMapSlot", 3);
			relconf = true;
		}
		if (!(getConfig().isSet("ItemExitSlot"))) {
			getConfig().set("ItemExitSlot", 8);
			relconf = true;
		}
		if (!(getConfig().isSet("VIPItemSlot"))) {
			getConfig().set("VIPItemSlot", 8);
			relconf = true;
		}
		if (!(getConfig().isSet("CompassTrackerSlot"))) {
			getConfig().set("CompassTrackerSlot", 0);
			relconf = true;
		}
		if (!(getConfig().isSet("CompassTracker"))) {
			getConfig().set("CompassTracker", true);
			relconf = true;
		}
		if (!(getConfig().isSet("CompassTrackerAutoUpdate"))) {
			getConfig().set("CompassTrackerAutoUpdate", true);
			relconf = true;
		}
		if (!(getConfig().isSet("UseBarApi"))) {
			getConfig().set("UseBarApi", false);
			relconf = true;
		}
		if (relconf) {
			saveConfig();
			reloadConfig();
		}
	}
	/**
	 * Returns the live list, so callers' changes affect restoreBridges' duplicate check.
	 */
	public ArrayList<Location> getPlacedBlocks() {
		return placedBlocks;
	}

	
}
