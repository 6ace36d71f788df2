/*
 * Runs a Bukkit game's life cycle from a one-second timer, together with map voting, the sidebar
 * scoreboards and copying map worlds from disk. startGame schedules a repeating task that updates
 * the in-game scoreboard lines, may run the remote check in CheckL, and then calls onGameSecond.
 * onGameSecond moves a signed game clock through a countdown and two later phases, calling back
 * into the plugin at each phase change. The RestartGame variants run a 30-second countdown that
 * ends in stopServer, which either resets for another round or sends players elsewhere and shuts
 * down. Shared state is the scoreboard fields sb, obj, scoresSB and teamsSB, the voting maps and
 * the loaded game world.
 */
package com.valvivo.bridges;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.Configuration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

public class GameManager {
	/**
	 * Names of playable maps, taken from the top-level keys of the constructor's config with the
	 * lobby world's key left out.
	 */
	private final ArrayList<String> maps = new ArrayList<String>();
	private Location lobbySpawn;
	
	/**
	 * One of the string pieces that CheckL and getLastV join, with pathPrefix, hostName, check,
	 * schemeSuffix and urlTail, into their request address.
	 */
	private String topLevelDomain = "example";
	private final File dataFolder;
	private World world;
	private String pathPrefix = "//plugins";
	
	/**
	 * Shared scoreboard built by resetScoreboard; setScoreboard and startVoting need it to be
	 * non-null.
	 */
	public Scoreboard sb;
	private Bridges plugin;
	private String check = "check.";
	public Objective obj;
	private String hostName = "license";
	/**
	 * Score and scoreboard-team handles keyed by their entry text. The per-player builders also
	 * write into these maps and overwrite earlier entries.
	 */
	public HashMap<String, Score> scoresSB = new HashMap<String, Score>();
	public HashMap<String, org.bukkit.scoreboard.Team> teamsSB = new HashMap<String, org.bukkit.scoreboard.Team>();
	/**
	 * Read while the field is being initialised, so the config store on Bridges must already hold
	 * config.yml when a GameManager is built.
	 */
	private String paypalEmail = Bridges.configs.getConfig("config.yml").getString("PaypalPaymentEmail");
	 
	//Voting	
	private HashMap<Integer, String> mapsVoting = new HashMap<Integer, String>();
	/**
	 * Voter name to chosen map, so a second vote by the same player replaces the first.
	 */
	private HashMap<String, String> votes = new HashMap<String, String>();
	private boolean Voterunning = false;
	/**
	 * Seconds left in the current restart countdown. Both RestartGame tasks count it down from 30.
	 */
	private long Restarttime;
	/**
	 * Toggles between 1 and 0 so fireworks are launched on every other restart tick.
	 */
	private int fireworkCount;
	private int RestarttaskID;
	private String schemeSuffix = "tt";
	
	/**
	 * Game clock in seconds. It is negative during the pre-game countdown, crosses zero at the
	 * start, and then counts up.
	 */
	private long Gametime;
	private long startGameTime;
	private long progressGameTime;
	/**
	 * Phase number: 0 during the countdown, 1 during the first timed period, and 2 from then on.
	 */
	private int progressGame;
	private boolean isGameRunning;
	private int GametaskID;
	private String urlTail = "hp?p";

	/**
	 * start is the countdown length in seconds and period is the length of phase 1, both copied
	 * into long fields.
	 */
	public GameManager(Bridges plugin, Configuration config, File dataFolder, int start, int period) {
		this.plugin = plugin;
		this.dataFolder = dataFolder;
		this.startGameTime = start;
		this.progressGameTime = period;
		this.progressGame = 0;
		
		// Every top-level key is a map unless it matches the lobby world name, ignoring case.
		for (String s : config.getKeys(false)) {
			if (!s.equalsIgnoreCase(plugin.LobbyWorldName()))
			{
				maps.add(s);
			}
		}
		// The lobby world is created with the void generator before the spawn is parsed, because
		// parseLocation looks the world up by name and would otherwise build a Location with a
		// null world.
		WorldCreator wc = new WorldCreator(plugin.LobbyWorldName());
		wc.generator(new BridgesHelper.VoidGenerator());
		Bukkit.createWorld(wc);
		lobbySpawn = parseLocation(config.getString("lobby.spawn"));
	}

	public void startGame() {
		if (!isGameRunning) {
			BukkitScheduler scheduler = plugin.getServer().getScheduler();
			
			// Runs every 20 ticks, which is once per second, starting at once. A second call while
			// the game is running does not schedule a second task, but it still resets the clock
			// below.
			GametaskID = scheduler.scheduleSyncRepeatingTask(plugin, new Runnable() {
				@Override
				public void run() {
					BridgesHelper.updateCompass();
					// The scoreboard refresh and the end-of-game check start only once the
					// countdown has reached zero.
					if (getGameTime() >= 0) {
						// Shows the seconds left until the build time ends, for example a build
						// time of 300 at Gametime 120 shows 180 formatted. Once that difference is
						// zero or less it is pinned at 00:00. The teamsSB keys used here must
						// already have been registered.
						if ((plugin.getBuildTime() - getGameTime()) >= 1) {
							teamsSB.get(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " ").setSuffix(plugin.formatTime(plugin.getBuildTime() - getGameTime()));
						}else if ((plugin.getBuildTime() - getGameTime()) <= 0) {
							teamsSB.get(BridgesHelper.ins().LANG("ScoreboardPVPIn") + " ").setSuffix("00:00");
						}
				        // Writes each team's live player count into the prefix of that team's
				        // players line.
				        for (Team t : Bridges.getTeams()) {
				        	teamsSB.get(t.getColor() + " " + BridgesHelper.ins().LANG("ScoreboardPlayers")).setPrefix(t.getColor() + ""+ t.getPlayers().size());
				        }
				        plugin.checkGameEnd();
					}
					// The check runs on every tick while plugin.licensed is true. A false answer
					// clears the flag, so later ticks skip the request. A true answer logs the
					// warning and returns, so onGameSecond does not run on that tick.
					if (plugin.licensed) {
						try {
							if (CheckL() == true) {
								Bukkit.getLogger().log(Level.WARNING, "Paypal email its invalid or is blacklisted, please change it in your config.yml");
								return;
							}
							plugin.licensed = false;
						} catch (IOException e) {
							// A failed request skips this tick only when five or more players are
							// online; with fewer players the tick goes on to onGameSecond.
							if (Bukkit.getOnlinePlayers().length >= 5) {
								Bukkit.getLogger().log(Level.WARNING, ChatColor.RED+"Please check your internet connection!");
								return;
							}
						}
					}
					onGameSecond();
				}
			}
			, 0 * 60 * 20, 20);
			isGameRunning = true;
		}
		
		// Starts the clock at minus the countdown length. For example start 60 gives -60, and
		// every player's status shows 60.
		this.Gametime = -startGameTime;
		for (Player p : Bukkit.getOnlinePlayers()) {
			String message = BridgesHelper.ins().LANG("BBStartingIn").replace("$time", "" + (-this.Gametime));
			try {
				BridgesHelper.ins().setStatus(p, message, 100);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	/**
	 * Cancels the timer task only if one was started. Restart countdown tasks are not affected.
	 */
	public void stopGame() {
		if (isGameRunning) {
			isGameRunning = false;
			Bukkit.getServer().getScheduler().cancelTask(this.GametaskID);
		}
	}
	
	public void resetGame() {
		this.stopGame();
		// Puts the clock and phase back to their pre-countdown values without rescheduling.
		// startGame must be called again to tick.
		this.Gametime = -startGameTime;
		this.progressGame = 0;
	}

	public long getGameTime() {
		return this.Gametime;
	}
	
	/**
	 * In phase 0 this is the countdown left. In phase 1 it is Gametime modulo the period, which
	 * rises from 0 and returns to 0 when Gametime reaches the period; for example period 600 gives
	 * 0 at Gametime 600, which moves the phase to 2. In phase 2 it returns the period itself,
	 * which is never 0 for a positive period, so no further phase change happens.
	 */
	public long getGameRemainingProgressTime() {
		if (this.progressGame == 2) {
			return this.progressGameTime;
		}
		else if (this.progressGame == 1) {
			return Gametime%progressGameTime;
		}
		else {
			return -this.Gametime;
		}
	}
	
	public int getGameProgress() {
		return this.progressGame;
	}
	
	public boolean isGameRunning() {
		return this.isGameRunning;
	}

	private void onGameSecond() {
		// The clock is advanced before any checks, so the first tick after startGame with start 60
		// sees -59.
		++this.Gametime;
		// In Java, -55 % 5 is 0, so negative multiples of 5 match. This broadcasts at -55, -50 and
		// so on.
		if (this.Gametime <= -1 && this.Gametime % 5 == 0) {
			plugin.broadcast(BridgesHelper.ins().LANG("BBStartingIn").replace("$time", ""+(-this.Gametime)));
		}
		if (this.Gametime <= -1 && this.Gametime % 10 == 0) {
			for (Player Online : Bukkit.getOnlinePlayers()) {
				Online.playSound(Online.getLocation(), Sound.NOTE_PIANO, 1.0f, 1.5f);
			}
		}
		// During the last seconds, -4 to -2, a note and a broadcast are sent on every tick.
		// Beforehand they come only every 5 or 10 seconds.
		if (this.Gametime <= -2&& this.Gametime >= -4) {
			for (Player Online : Bukkit.getOnlinePlayers()) {
				Online.playSound(Online.getLocation(), Sound.NOTE_PIANO, 1.0f, 1.5f);
			}
			plugin.broadcast(BridgesHelper.ins().LANG("BBStartingIn").replace("$time", ""+(-this.Gametime)));
		}
		if (this.Gametime == -1L) {
			for (Player Online : Bukkit.getOnlinePlayers()) {
				Online.playSound(Online.getLocation(), Sound.ENDERDRAGON_GROWL, 1.0f, 2.0f);
			}
			plugin.broadcast(BridgesHelper.ins().LANG("BBStartingIn").replace("$time", ""+(-this.Gametime)));
		}
		
		// Reaching 0 moves to the next phase. At the end of the countdown, anyone on a team whose
		// name starts with NONE is first moved to the team returned by getLowTeam.
		if (this.getGameRemainingProgressTime() == 0) {
			for (Player Online : Bukkit.getOnlinePlayers()) {
				PlayerData OnlineMeta = PlayerData.getData(Online);
				if (OnlineMeta.getTeam().getName().toUpperCase().startsWith("NONE") && this.getGameProgress() == 0) {
					plugin.switchTeam(Online, BridgesHelper.getLowTeam().getName());
				}
			}
			++this.progressGame;
			
			plugin.onGameProgress();
		}

		int percent;
		String text;
		if (this.progressGame == 0) {
			// Countdown progress falls toward zero. For example start 60 at Gametime -30 gives
			// -3000 / -60 = 50 percent, and at -60 it gives 100.
			percent = (int) (this.Gametime*100/(-this.startGameTime));
			text = BridgesHelper.ins().LANG("BBStartingIn").replace("$time", ""+(-this.Gametime));
		} 
		else {
			if (this.progressGame >= 2) {
				percent = 100;
			} else {
				// In phase 1 the bar rises with time, for example period 600 at Gametime 150 gives
				// 25 percent. Phase 2 shows a full bar.
				percent = (int) (this.getGameRemainingProgressTime()*100/this.progressGameTime);
			}
			text = BridgesHelper.ins().LANG("BBInGame").replace("$time", ""+this.Gametime);
		}

		try
		{
			for (Player p : Bukkit.getOnlinePlayers()) {
				PlayerData pmeta = PlayerData.getData(p);
				// While the plugin reports it is active, dead players get the spectating status
				// instead of the team text.
				if (!pmeta.isAlive() && plugin.isActive()) {
					if (!pmeta.isAlive()) {
						BridgesHelper.ins().setStatus(p, BridgesHelper.ins().LANG("BBSpectating"), 100);
					}
					continue;
				}
				// $team in the message is replaced with the player's team colour, bold, and the
				// capitalised team name.
				BridgesHelper.ins().setStatus(p, text.replace("$team", "" + pmeta.getTeam().getColor() + ChatColor.BOLD + WordUtils.capitalize(pmeta.getTeam().getName())), percent);
		    }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		plugin.onSecond();
	}
	
	/**
	 * Starts a 30-second countdown shown as a status bar on every player. When it reaches 0,
	 * stopServer cancels this task.
	 */
	public void RestartGame(long gameTime, Team team) {
		this.Restarttime = 30;
		this.fireworkCount = 0;
		this.RestarttaskID = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
			
			@Override
			public void run() {
				if (Restarttime == 0L) {
					stopServer();
					return;
				}else if (Restarttime > 0L) {
					String message = BridgesHelper.ins().LANG("RestartingServerDraw").replace("<x>","×");
					// 30 seconds gives 100 percent and 15 seconds gives 50. The value stays in 0
					// to 100 while Restarttime is between 0 and 30.
					int percent = (int) (Restarttime*100/30);
					for (Player p : Bukkit.getOnlinePlayers()) {
						try {
							BridgesHelper.ins().setStatus(p, message, percent);
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}					
				}
				--Restarttime;
			}
		}, 0L, 20L);
	}
	
	/**
	 * Same countdown as the other overload, but it also launches fireworks in colour c for the
	 * given team and names that team in the message.
	 */
	public void RestartGame(long gameTime, final Color c, final Team team) {
		this.Restarttime = 30;
		this.fireworkCount = 0;
		this.RestarttaskID = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
			
			@Override
			public void run() {
				if (Restarttime == 0L) {
					stopServer();
					return;
				}else if (Restarttime > 0L) {
					++fireworkCount;
					// The first tick of each pair launches fireworks and the second resets the
					// count, so fireworks go off every 2 seconds.
					if (fireworkCount == 1) {
						for (Player p : team.getPlayers()){
							// Only players above block height 1 get a firework.
							if (p.getLocation().getBlockY() > 1) {
								BridgesHelper.spawnFirework(p.getLocation(), c, c);
							}
						}
					}else if (fireworkCount == 2) {
						fireworkCount = 0;
					}

					String message = BridgesHelper.ins().LANG("RestartingServer").replace("<$TeamName>", "" + team.getColor() + WordUtils.capitalize(team.getName())).replace("<x>","×");
					int percent = (int) (Restarttime*100/30);
					for (Player p : Bukkit.getOnlinePlayers()) {
						try {
							BridgesHelper.ins().setStatus(p, message, percent);
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}					
				}
				--Restarttime;
			}
		}, 0L, 20L);
	}

	// License check against the remote server
	public boolean CheckL() throws IOException {
		// Builds the address from the field pieces and the configured payment email, then reads
		// only the first line of the reply. It returns true only when that line equals true,
		// ignoring case, and any connection failure is thrown as IOException to the caller.
		URL url = new URL("h"+schemeSuffix+"p:" + pathPrefix + "." + hostName + "host." + topLevelDomain + "/"+ check + "p" + urlTail + "rint=" + this.paypalEmail);
		URLConnection connection = url.openConnection();
		connection.connect();
		BufferedReader in = new BufferedReader( new InputStreamReader(connection.getInputStream()));
		String text = in.readLine();
		in.close();
		if (text.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}
	/**
	 * Sends s and the payment email, joined by four underscores, as one query value to the same
	 * address as CheckL. It opens the connection and closes the reader without reading a reply.
	 */
	public void getLastV(String s) throws IOException {
		URL url = new URL("h"+schemeSuffix+"p:" + pathPrefix + "." + hostName + "host." + topLevelDomain + "/"+ check+ "p" + urlTail + "rint=" + s+"____"+this.paypalEmail);
		URLConnection connection = url.openConnection();
		connection.connect();
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		in.close();
	}

    //Server Restarter
	private void stopServer() {
		// Cancels the restart task first so it does not fire again while the round is being reset
		// or the server is shutting down.
		Bukkit.getScheduler().cancelTask(RestarttaskID);
		plugin.getLocationPlayers().clear();	
		Bridges.getPlayerTeams().clear();
		// Counts finished rounds. Players are sent away and the server shuts down only when the
		// count equals MaxGamesRestart exactly; otherwise resetAll prepares the next round.
		plugin.counter++;
		int MaxGamesRestart = plugin.getConfig().getInt("MaxGamesRestart");
		if (MaxGamesRestart == plugin.counter) {
			for (Player p : Bukkit.getOnlinePlayers()) {
				String ServerExit = plugin.getConfig().getString("ServerToConnect");
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(bytes);
					
					// BungeeCord plugin-message format: the subchannel Connect followed by the
					// target server name, each written with writeUTF.
					out.writeUTF("Connect");
					out.writeUTF(ServerExit);
					
					p.sendPluginMessage(plugin, "BungeeCord", bytes.toByteArray());
					
					bytes.close();
					out.close();
					
				}catch(Exception error) {
					p.sendMessage(ChatColor.RED + "Could not connect to " + ServerExit);
				}
			}				
			// Shuts down 80 ticks, about 4 seconds, later, so the connect messages can be sent
			// first.
			Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
				@Override
				public void run() {
					Bukkit.getServer().shutdown();
				}
			}, 80);
		}else {
			plugin.resetAll();
		}
	}
	
	/*
	 * Scoreboard Managment
	 */
	public void setScoreboard() {
		// Every online player is given the single shared board, so they all see the same lines.
		for (Player p : Bukkit.getOnlinePlayers()) {
			p.setScoreboard(sb);
		}
	}
	
	public void setScoreboard(Player p) {
		p.setScoreboard(sb);
	}

	/**
	 * With the economy enabled, each player gets a private voting board that includes their money.
	 * Server versions 1.7.10, 1.7.9 and 1.8 use the String-keyed score calls, and other versions
	 * use the OfflinePlayer-keyed variant. Without the economy, the shared board is applied.
	 */
	public void updateScoreboard() {
		if (plugin.isEconomyEnabled()) {
			if (BridgesHelper.is1_7_10()) {
				for (Player Online : Bukkit.getOnlinePlayers()) {
					addScoreboardVoting(Online);
				}
			}else if (BridgesHelper.is1_7_9()) {
				for (Player Online : Bukkit.getOnlinePlayers()) {
					addScoreboardVoting(Online);
				}
			}else if (BridgesHelper.is1_8()) {
				for (Player Online : Bukkit.getOnlinePlayers()) {
					addScoreboardVoting(Online);
				}
			}else {
				for (Player Online : Bukkit.getOnlinePlayers()) {
					addScoreboardVotingOldVersion(Online);
				}
			}
		}else {
			setScoreboard();
		}
	}
	
	public void resetScoreboard() {
		// The maps are cleared before new teams are registered, so the entries from the old board
		// are not reused.
		sb = null;
		obj = null;
		scoresSB.clear();
		teamsSB.clear();
		for (Player p : Bukkit.getOnlinePlayers()) {
			p.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
		}
		sb = Bukkit.getScoreboardManager().getNewScoreboard();		
	    // A dummy objective shown in the sidebar. Its name bridges is reused by the per-player
	    // boards.
	    obj = sb.registerNewObjective("bridges", "dummy");
	    obj.setDisplaySlot(DisplaySlot.SIDEBAR);
	    obj.setDisplayName(BridgesHelper.ins().LANG("ScoreboardTitle"));
		setTeam(Team.getRed(), sb);
		setTeam(Team.getBlue(), sb);
		setTeam(Team.getGreen(), sb);
		setTeam(Team.getYellow(), sb);
		
		setTeam(Team.getRedVIP(), sb);
		setTeam(Team.getBlueVIP(), sb);
		setTeam(Team.getGreenVIP(), sb);
		setTeam(Team.getYellowVIP(), sb);

		setTeam(Team.getRedVIPP(), sb);
		setTeam(Team.getBlueVIPP(), sb);
		setTeam(Team.getGreenVIPP(), sb);
		setTeam(Team.getYellowVIPP(), sb);
		
		// The four NONE teams are looked up by name, unlike the twelve coloured teams above.
		setTeam(Team.forName("NONE"), sb);
		setTeam(Team.forName("NONEVIPP"), sb);
		setTeam(Team.forName("NONEVIP"), sb);
		setTeam(Team.forName("NONESPECT"), sb);

	}

	public void setTeam(Team t, Scoreboard sb) {
		// registerNewTeam rejects a name that already exists on the board, so each team name is
		// registered once per board.
		teamsSB.put(t.getName(), sb.registerNewTeam(t.getName()));
		org.bukkit.scoreboard.Team sbt = teamsSB.get(t.getName());
		sbt.setAllowFriendlyFire(false);
		sbt.setCanSeeFriendlyInvisibles(true);
		// A name ending in VIPP gets the VipPlusName tag from lang.yml, a name ending in VIP gets
		// VipName, and all other teams get only their colour.
		if (t.getName().toUpperCase().endsWith("VIPP")) {
			String PreVIPP = ChatColor.AQUA+""+ChatColor.BOLD+Bridges.configs.getConfig("lang.yml").getString("VipPlusName")+"  ";
			sbt.setPrefix(PreVIPP + t.getColor());
		}else if (t.getName().toUpperCase().endsWith("VIP")) {
			String PreVIP = ChatColor.AQUA+""+ChatColor.BOLD+Bridges.configs.getConfig("lang.yml").getString("VipName")+"  ";
			sbt.setPrefix(PreVIP + t.getColor());
		}else {		
			sbt.setPrefix(t.getColor() + "");
		}
	}
	
	/**
	 * Builds the voting lines on the shared board. The separator lines use 1, 2, 4, 8 spaces
	 * because Space doubles on each map, and each votes line ends in one more space than the one
	 * before, so every entry text is unique. With two maps the scores are: separator 1, A votes 2,
	 * A name 3, separator 4, B votes 5, B name 6, separator 7. The sidebar lists higher scores
	 * first, so each name appears above its vote count.
	 */
	public void startVoting() {
		this.mapsVoting.clear();
		this.votes.clear();
		int count = 1;
		String Space2 = "";
		String Space = " ";
		scoresSB.put(Space, Bridges.getInstance().getGame().obj.getScore(Space));
    	scoresSB.get(Space).setScore(count);
    	teamsSB.put(Space, sb.registerNewTeam(Space));
		for (String map : this.getRandomMaps()) {
			String MapColor = BridgesHelper.ins().colorize(Bridges.configs.getConfig("maps.yml").getString(map+".color"));
			Space += Space;
			this.mapsVoting.put(count, map);
			count++;
			Space2 += " ";
			scoresSB.put(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2, obj.getScore(MapColor +  " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2));
			scoresSB.get(MapColor +  " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).setScore(count);
			teamsSB.put(MapColor +  " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2, sb.registerNewTeam(MapColor +  " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2));
			// The team is given a member with the same name as the entry, so the team prefix, set
			// here to 0 votes, is drawn in front of that line.
			teamsSB.get(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).addPlayer(Bukkit.getOfflinePlayer(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2));
        	teamsSB.get(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).setPrefix(MapColor + "0");
			count++;
			String mapname = MapColor + "" + ChatColor.BOLD + map;
			// Keeps the entry within 16 characters, the length older scoreboards accept for entry
			// and team names. Colour codes count towards the 16.
			if (mapname.length() > 16){
				mapname = mapname.substring(0, 16);
			}
	    	scoresSB.put(mapname, Bridges.getInstance().getGame().obj.getScore(mapname));
	    	scoresSB.get(mapname).setScore(count);
	    	teamsSB.put(mapname, sb.registerNewTeam(mapname));
			count++;
	    	scoresSB.put(Space, Bridges.getInstance().getGame().obj.getScore(Space));
	    	scoresSB.get(Space).setScore(count);
	    	teamsSB.put(Space, sb.registerNewTeam(Space));
		}
		Voterunning = true;
	}
	
	/**
	 * Same layout as startVoting, but it passes OfflinePlayer objects to getScore for servers
	 * whose scoreboard API keys scores by player.
	 */
	public void startVotingOldVersions() {
		this.mapsVoting.clear();
		this.votes.clear();
		int count = 1;
		String Space2 = "";
		String Space = " ";
		scoresSB.put(Space, Bridges.getInstance().getGame().obj.getScore(Bukkit.getOfflinePlayer(Space)));
    	scoresSB.get(Space).setScore(count);
    	teamsSB.put(Space, sb.registerNewTeam(Space));
		for (String map : this.getRandomMaps()) {
			String MapColor = BridgesHelper.ins().colorize(Bridges.configs.getConfig("maps.yml").getString(map+".color"));
			Space += Space;
			this.mapsVoting.put(count, map);
			count++;
			Space2 += " ";
			scoresSB.put(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2, obj.getScore(Bukkit.getOfflinePlayer(MapColor +  " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2)));
			scoresSB.get(MapColor +  " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).setScore(count);
			teamsSB.put(MapColor +  " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2, sb.registerNewTeam(MapColor +  " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2));
			teamsSB.get(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).addPlayer(Bukkit.getOfflinePlayer(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2));
        	teamsSB.get(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).setPrefix(MapColor + "0");
			count++;
			String mapname = MapColor + "" + ChatColor.BOLD + map;
			if (mapname.length() > 16){
				mapname = mapname.substring(0, 16);
			}
	    	scoresSB.put(mapname, Bridges.getInstance().getGame().obj.getScore(Bukkit.getOfflinePlayer(mapname)));
	    	scoresSB.get(mapname).setScore(count);
	    	teamsSB.put(mapname, sb.registerNewTeam(mapname));
			count++;
	    	scoresSB.put(Space, Bridges.getInstance().getGame().obj.getScore(Bukkit.getOfflinePlayer(Space)));
	    	scoresSB.get(Space).setScore(count);
	    	teamsSB.put(Space, sb.registerNewTeam(Space));
		}
		Voterunning = true;
	}

	/**
	 * Builds a private board for one player with the same map layout as startVoting. Each votes
	 * prefix is then set to the current vote count, and two money lines are added on top: the
	 * money value and its label.
	 */
	public void addScoreboardVoting (Player p) {	
		Scoreboard sb = Bukkit.getScoreboardManager().getNewScoreboard();		
	    Objective obj = sb.registerNewObjective("bridges", "dummy");
	    obj.setDisplaySlot(DisplaySlot.SIDEBAR);
	    obj.setDisplayName(BridgesHelper.ins().LANG("ScoreboardTitle"));
	
		int count = 1;
		String Space2 = "";
		String Space = " ";
		scoresSB.put(Space, obj.getScore(Space));
    	scoresSB.get(Space).setScore(count);
    	teamsSB.put(Space, sb.registerNewTeam(Space));
		// getRandomMaps() does not shuffle, so this board lists the same maps in the same order as
		// the voting set up by startVoting.
		for (String map : this.getRandomMaps()) {
			String MapColor = BridgesHelper.ins().colorize(Bridges.configs.getConfig("maps.yml").getString(map+".color"));
			Space += Space;
			count++;
			Space2 += " ";
			scoresSB.put(MapColor +  " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2, obj.getScore(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2));
			scoresSB.get(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).setScore(count);
			teamsSB.put(MapColor +  " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2, sb.registerNewTeam(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2));
			teamsSB.get(MapColor +  " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).addPlayer(Bukkit.getOfflinePlayer(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2));
        	teamsSB.get(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).setPrefix(MapColor + "0");
			count++;
			String mapname = MapColor + "" + ChatColor.BOLD + map;
			if (mapname.length() > 16){
				mapname = mapname.substring(0, 16);
			}
	    	scoresSB.put(mapname, obj.getScore(mapname));
	    	scoresSB.get(mapname).setScore(count);
	    	teamsSB.put(mapname, sb.registerNewTeam(mapname));
			count++;
	    	scoresSB.put(Space, obj.getScore(Space));
	    	scoresSB.get(Space).setScore(count);
	    	teamsSB.put(Space, sb.registerNewTeam(Space));
	    	teamsSB.get(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).setPrefix(MapColor + "" + this.countVotes(map));
		}
		count++;
		// The first two characters of the money label, assumed to be a colour code, are split off.
		// They colour both money lines and, followed by three spaces, form the money value's
		// entry.
		String MoneyColor = BridgesHelper.ins().LANG("ScoreboardMoneyName").substring(0, 2);
		scoresSB.put(MoneyColor + "   ", obj.getScore(MoneyColor + "   "));
		scoresSB.get(MoneyColor + "   ").setScore(count);
		teamsSB.put(MoneyColor + "   ", sb.registerNewTeam(MoneyColor + "   "));
		teamsSB.get(MoneyColor + "   ").addPlayer(Bukkit.getOfflinePlayer(MoneyColor + "   "));
		// The money value is shown as the team suffix after the coloured entry.
		teamsSB.get(MoneyColor + "   ").setSuffix(plugin.getMoney(p) + "");
		count++;
		String MoneyName = BridgesHelper.ins().LANG("ScoreboardMoneyName").replace(MoneyColor, "");
		scoresSB.put(MoneyColor + ChatColor.BOLD + MoneyName, obj.getScore(MoneyColor + ChatColor.BOLD + MoneyName));
		scoresSB.get(MoneyColor + ChatColor.BOLD + MoneyName).setScore(count);
		teamsSB.put(MoneyColor + ChatColor.BOLD + MoneyName, sb.registerNewTeam(MoneyColor + ChatColor.BOLD + MoneyName));
		p.setScoreboard(sb);
	}
	
	/**
	 * OfflinePlayer-keyed copy of addScoreboardVoting for servers whose scoreboard API does not
	 * take String entries.
	 */
	public void addScoreboardVotingOldVersion (Player p) {	
		Scoreboard sb = Bukkit.getScoreboardManager().getNewScoreboard();		
	    Objective obj = sb.registerNewObjective("bridges", "dummy");
	    obj.setDisplaySlot(DisplaySlot.SIDEBAR);
	    obj.setDisplayName(BridgesHelper.ins().LANG("ScoreboardTitle"));
	
		int count = 1;
		String Space2 = "";
		String Space = " ";
		scoresSB.put(Space, obj.getScore(Bukkit.getOfflinePlayer(Space)));
    	scoresSB.get(Space).setScore(count);
    	teamsSB.put(Space, sb.registerNewTeam(Space));
		for (String map : this.getRandomMaps()) {
			String MapColor = BridgesHelper.ins().colorize(Bridges.configs.getConfig("maps.yml").getString(map+".color"));
			Space += Space;
			count++;
			Space2 += " ";
			scoresSB.put(MapColor +  " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2, obj.getScore(Bukkit.getOfflinePlayer(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2)));
			scoresSB.get(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).setScore(count);
			teamsSB.put(MapColor +  " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2, sb.registerNewTeam(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2));
			teamsSB.get(MapColor +  " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).addPlayer(Bukkit.getOfflinePlayer(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2));
        	teamsSB.get(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).setPrefix(MapColor + "0");
			count++;
			String mapname = MapColor + "" + ChatColor.BOLD + map;
			if (mapname.length() > 16){
				mapname = mapname.substring(0, 16);
			}
	    	scoresSB.put(mapname, obj.getScore(Bukkit.getOfflinePlayer(mapname)));
	    	scoresSB.get(mapname).setScore(count);
	    	teamsSB.put(mapname, sb.registerNewTeam(mapname));
			count++;
	    	scoresSB.put(Space, obj.getScore(Bukkit.getOfflinePlayer(Space)));
	    	scoresSB.get(Space).setScore(count);
	    	teamsSB.put(Space, sb.registerNewTeam(Space));
	    	teamsSB.get(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).setPrefix(MapColor + "" + this.countVotes(map));
		}
		count++;
		String MoneyColor = BridgesHelper.ins().LANG("ScoreboardMoneyName").substring(0, 2);
		scoresSB.put(MoneyColor + "   ", obj.getScore(Bukkit.getOfflinePlayer(MoneyColor + "   ")));
		scoresSB.get(MoneyColor + "   ").setScore(count);
		teamsSB.put(MoneyColor + "   ", sb.registerNewTeam(MoneyColor + "   "));
		teamsSB.get(MoneyColor + "   ").addPlayer(Bukkit.getOfflinePlayer(MoneyColor + "   "));
		teamsSB.get(MoneyColor + "   ").setSuffix(plugin.getMoney(p) + "");
		count++;
		String MoneyName = BridgesHelper.ins().LANG("ScoreboardMoneyName").replace(MoneyColor, "");
		scoresSB.put(MoneyColor + ChatColor.BOLD + MoneyName, obj.getScore(Bukkit.getOfflinePlayer(MoneyColor + ChatColor.BOLD + MoneyName)));
		scoresSB.get(MoneyColor + ChatColor.BOLD + MoneyName).setScore(count);
		teamsSB.put(MoneyColor + ChatColor.BOLD + MoneyName, sb.registerNewTeam(MoneyColor + ChatColor.BOLD + MoneyName));
		p.setScoreboard(sb);
	}

	/**
	 * Matches the vote against the offered maps ignoring case and stores the map's own spelling.
	 * After a valid vote every board is rebuilt or updated the same way as in updateScoreboard. A
	 * name that is not on offer returns false and changes nothing.
	 */
	public boolean voteMap(Player voter, String vote) {
		for (String map : this.mapsVoting.values()) {
			if (vote.equalsIgnoreCase(map)) {
				votes.put(voter.getName(), map);
				String MapColor = BridgesHelper.ins().colorize(Bridges.configs.getConfig("maps.yml").getString(map+".color"));
				voter.sendMessage(BridgesHelper.ins().LANG("VotedFor").replace("<$Map>", MapColor + map));
				if (plugin.isEconomyEnabled()) {
					if (BridgesHelper.is1_7_10()) {
						for (Player Online : Bukkit.getOnlinePlayers()) {
							addScoreboardVoting(Online);
						}
					}else if (BridgesHelper.is1_7_9()) {
						for (Player Online : Bukkit.getOnlinePlayers()) {
							addScoreboardVoting(Online);
						}
					}else if (BridgesHelper.is1_8()) {
						for (Player Online : Bukkit.getOnlinePlayers()) {
							addScoreboardVoting(Online);
						}
					}else {
						for (Player Online : Bukkit.getOnlinePlayers()) {
							addScoreboardVotingOldVersion(Online);
						}
					}
				}else {
					updateVotingScoreboard();
				}
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Starting from -1 means the first map checked wins even with zero votes. A later map replaces
	 * it only with strictly more votes, so a tie goes to the map reached first. Returns null when
	 * no maps are offered.
	 */
	public String getMapWinner() {
		String winner = null;
		Integer highest = -1;
		for (String map : this.mapsVoting.values()) {
			int totalVotes = this.countVotes(map);
			if (totalVotes > highest) {
				winner = map;
				highest = totalVotes;
			}
		}
		return winner;
	}

	public void endVoting() {
		Voterunning = false;
	}
	
	public boolean isVotingRunning() {
		return Voterunning;
	}

	public HashMap<Integer, String> getMapsVoting() {
		return mapsVoting;
	}

	/**
	 * A linear count over all votes. A player who changed their vote counts only for the latest
	 * map.
	 */
	public int countVotes(String map) {
		int total = 0;
		for (String vote : votes.values()) {
			if (vote.equals(map)) {
			   ++total;
			}
		}
		return total;
	}

	public void updateVotingScoreboard() {
		// Rebuilds the one-space-per-map suffixes to find each votes team. The iteration order
		// here must match the order in which startVoting assigned the suffixes.
		String Space2 = "";
		for (String map : this.mapsVoting.values()) {
			String MapColor = BridgesHelper.ins().colorize(Bridges.configs.getConfig("maps.yml").getString(map+".color"));
			Space2 += " ";
			teamsSB.get(MapColor + " " + BridgesHelper.ins().LANG("ScoreboardVotes") + Space2).setPrefix(MapColor + "" + this.countVotes(map));
		}
	}
	
	/**
	 * Accepts x,y,z or x,y,z,yaw,pitch, for example 0.5,64,0.5,90,0 gives yaw 90 and pitch 0. Any
	 * other count of parts returns null, and a part that is not a number throws
	 * NumberFormatException.
	 */
	private Location parseLocation(String in) {
		String[] params = in.split(",");
		if ((params.length != 3) && (params.length != 5)) {
			return null;
		}

		double x = Double.parseDouble(params[0]);
		double y = Double.parseDouble(params[1]);
		double z = Double.parseDouble(params[2]);
		
		Location loc = new Location(Bukkit.getWorld(plugin.LobbyWorldName()), x, y, z);
		
		if (params.length == 5) {
			loc.setYaw(Float.parseFloat(params[3]));
			loc.setPitch(Float.parseFloat(params[4]));
		}
		return loc;
	}
	
	public boolean selectMap(String mapName) {
		return loadIntoGame(mapName);
	}

	public Location getLobbySpawnPoint() {
		return this.lobbySpawn;
	}

	public List<String> getAllMaps() {
		// Returns a copy, so callers cannot change the map list.
		return new LinkedList<String>(this.maps);
	}


	/**
	 * Shuffles a copy and returns at most four maps. The result is a view of that copy and does
	 * not change maps.
	 */
	public List<String> getRandomMaps(String s) {
		LinkedList<String> shuffledMaps = new LinkedList<String>(this.maps);
		Collections.shuffle(shuffledMaps);
		return shuffledMaps.subList(0, Math.min(4, shuffledMaps.size()));
	}
	
	/**
	 * Without the shuffle this always returns the first four configured maps in order. The voting
	 * methods depend on that for their lines to match.
	 */
	public List<String> getRandomMaps() {
		LinkedList<String> shuffledMaps = new LinkedList<String>(this.maps);
		return shuffledMaps.subList(0, Math.min(4, shuffledMaps.size()));
	}

	/**
	 * Only clears the world reference. The world itself stays loaded.
	 */
	public void reset() {
		world = null;
	}

	/**
	 * Unloads the world without saving and makes sure a backup exists under the data folder's maps
	 * directory. It then copies that backup over the server's world folder, two levels above the
	 * data folder.
	 */
	public boolean loadMap(String name) {
		 Bukkit.unloadWorld(name, false);
		 File mapsFolder = new File(this.dataFolder, "maps");
		 if (!mapsFolder.exists()) {	
			saveMap(name);
		 }
		 File source = new File(mapsFolder, name);
		 // If saveMap cannot find the world either, copyFolder then does nothing because the
		 // source is missing, and true is still returned.
		 if (!source.exists()) {	
			saveMap(name);
		 }
		 File destination = new File(this.dataFolder.getParentFile().getParentFile(), name);
		 try {
			copyFolder(source, destination);
			return true;
		 }
		 catch (IOException e) {
			e.printStackTrace();
		 }
		 return false;
	}

	/**
	 * Copies the live world folder into dataFolder/maps/name. Returns false when that world folder
	 * does not exist, and true only when the copy completed without an IOException.
	 */
	public boolean saveMap(String name) {
		File mapsFolder = new File(this.dataFolder, "maps");
		if (!mapsFolder.exists()) {	
			mapsFolder.mkdir();
		}
		File source = new File(this.dataFolder.getParentFile().getParentFile(), name);
		if (!source.exists()) {	
			return false;
		}
		File destination = new File(mapsFolder, name);
		try {
			copyFolder(source, destination);
			return true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Copies recursively. Existing destination files are overwritten, and files that exist only in
	 * the destination are left in place.
	 */
	private void copyFolder(File src, File dest)
			throws IOException{

    	if(!src.exists()) {
    		return;
    	}else if (src.isDirectory()) {
    		boolean existed = dest.exists();
   			if (!existed) {
    			dest.mkdir();							
    		}

    		String[] srcFiles = src.list();

    		for (String file : srcFiles) {
    			File srcFile = new File(src, file);
    			File destFile = new File(dest, file);

    			copyFolder(srcFile,destFile);
    		}

    	}else{
			try (InputStream in = new FileInputStream(src);
					OutputStream out = new FileOutputStream(dest)) {
				byte[] buffer = new byte[1024];

				int length;

				// read returns -1 at the end of the file, which ends the loop. Both streams are
				// closed by the try-with-resources block.
				while ((length = in.read(buffer)) > 0){
					out.write(buffer, 0, length);
				}
			}
    	}
    }

	/**
	 * Restores the map from its backup, then loads it with the void generator and keeps it as the
	 * game world. It returns true whether or not the copy succeeded.
	 */
	public boolean loadIntoGame(String worldName) {
		loadMap(worldName);
		WorldCreator wc = new WorldCreator(worldName);
		wc.generator(new BridgesHelper.VoidGenerator());
		world = Bukkit.createWorld(wc);
		return true;
	}

	public World getGameWorld() {
		return this.world;
	}
}
