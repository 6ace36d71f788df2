/*
 * Keeps one Team per name in a static map, created on first request through forName and reused
 * afterwards. The constructor picks a chat color by comparing the name case-insensitively with the
 * red, blue, yellow and green names from lang.yml and their VIP and VIPP forms. Each team holds
 * spawn locations, and getPlayers groups online players by team-name prefix, so a base team also
 * gathers its VIP and VIPP players.
 */
package com.valvivo.bridges;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Team {

	/**
	 * Keyed by the exact string given to forName, so names differing only in case become separate
	 * Team objects, though the constructor matches them case-insensitively.
	 */
	public static HashMap<String, Team> teams = new HashMap<String, Team>();
	/**
	 * Read once, when the class is first loaded, so Bridges.configs must be ready before any Team
	 * use.
	 */
	private static YamlConfiguration TeamsCONFIG = Bridges.configs.getConfig("lang.yml");

	public static Team forName(String team) {
		if (!teams.containsKey(team)) {
			teams.put(team, new Team(team));
		}
		return teams.get(team);
	}

	private String name;
	private ChatColor color;
	private List<Location> spawns;

	/**
	 * A name outside the listed cases falls through to ChatColor.valueOf, which throws
	 * IllegalArgumentException unless it is exactly a ChatColor constant such as GOLD.
	 */
	private Team(String teamName) {
		name = teamName;
		if (teamName.equalsIgnoreCase("NONE")) {
			this.color = ChatColor.WHITE;
		}else if(teamName.equalsIgnoreCase("NONESPECT")){
			this.color = ChatColor.DARK_GRAY;
		}else if(teamName.equalsIgnoreCase("NONEVIPP")){
			this.color = ChatColor.WHITE;
		}else if(teamName.equalsIgnoreCase("NONEVIP")){
			this.color = ChatColor.WHITE;
		}else if(teamName.equalsIgnoreCase(TeamsCONFIG.getString("RED"))) {
			this.color = ChatColor.RED;
		}else if(teamName.equalsIgnoreCase(TeamsCONFIG.getString("RED") + "VIP")){
			this.color = ChatColor.RED;
		}else if(teamName.equalsIgnoreCase(TeamsCONFIG.getString("RED") + "VIPP")){
			this.color = ChatColor.RED;
		}else if (teamName.equalsIgnoreCase(TeamsCONFIG.getString("BLUE"))) {
			this.color = ChatColor.BLUE;
		}else if(teamName.equalsIgnoreCase(TeamsCONFIG.getString("BLUE") + "VIP")){
			this.color = ChatColor.BLUE;
		}else if(teamName.equalsIgnoreCase(TeamsCONFIG.getString("BLUE") + "VIPP")){
			this.color = ChatColor.BLUE;
		}else if (teamName.equalsIgnoreCase(TeamsCONFIG.getString("YELLOW"))) {
			this.color = ChatColor.YELLOW;
		}else if(teamName.equalsIgnoreCase(TeamsCONFIG.getString("YELLOW") + "VIP")){
			this.color = ChatColor.YELLOW;
		}else if(teamName.equalsIgnoreCase(TeamsCONFIG.getString("YELLOW") + "VIPP")){
			this.color = ChatColor.YELLOW;
		}else if (teamName.equalsIgnoreCase(TeamsCONFIG.getString("GREEN"))) {
			this.color = ChatColor.GREEN;
		}else if(teamName.equalsIgnoreCase(TeamsCONFIG.getString("GREEN") + "VIP")){
			this.color = ChatColor.GREEN;
		}else if(teamName.equalsIgnoreCase(TeamsCONFIG.getString("GREEN") + "VIPP")){
			this.color = ChatColor.GREEN;
		}else{
			this.color = ChatColor.valueOf(teamName);
		}
		spawns = new ArrayList<Location>();
	}

	public ChatColor getColor() {
		return color;
	}

	public void setSpawn(Location loc) {
		// Clearing before adding keeps at most one spawn in the list.
		spawns.removeAll(spawns);
		spawns.add(loc);
	}

	public Location randomSpawn() {
		if (!spawns.isEmpty()) {
			// With one spawn stored, nextInt(1) is always 0, so that spawn is returned; null if
			// setSpawn was never called.
			return spawns.get(new Random().nextInt(spawns.size()));
		}
		return null;
	}

	public List<Player> getPlayers() {
		List<Player> players = new ArrayList<Player>();
		for (Player p : Bukkit.getOnlinePlayers()) {
			// Prefix match: for a team named Red, players on Red, RedVIP or RedVIPP are all
			// collected; a team whose upper-cased name starts with NONE always gets an empty list.
			if (PlayerData.getData(p).getTeam().getName().startsWith(getName()) && !getName().toUpperCase().startsWith("NONE")) {
				players.add(p);
			}
		}
		return players;
	}

	public String getName() {
		return this.name;
	}

	//Métodos para obtener los equipos
	public static Team getRed(){
		// Each getter builds the name from lang.yml just as the constructor compares it, and
		// returns the shared instance from forName.
		return forName(TeamsCONFIG.getString("RED"));
	}
	public static Team getBlue(){
		return forName(TeamsCONFIG.getString("BLUE"));
	}
	public static Team getGreen(){
		return forName(TeamsCONFIG.getString("GREEN"));
	}
	public static Team getYellow(){
		return forName(TeamsCONFIG.getString("YELLOW"));
	}
	public static Team getRedVIP(){
		return forName(TeamsCONFIG.getString("RED") + "VIP");
	}
	public static Team getBlueVIP(){
		return forName(TeamsCONFIG.getString("BLUE") + "VIP");
	}
	public static Team getGreenVIP(){
		return forName(TeamsCONFIG.getString("GREEN") + "VIP");
	}
	public static Team getYellowVIP(){
		return forName(TeamsCONFIG.getString("YELLOW") + "VIP");
	}
	public static Team getRedVIPP(){
		return forName(TeamsCONFIG.getString("RED") + "VIPP");
	}
	public static Team getBlueVIPP(){
		return forName(TeamsCONFIG.getString("BLUE") + "VIPP");
	}
	public static Team getGreenVIPP(){
		return forName(TeamsCONFIG.getString("GREEN") + "VIPP");
	}
	public static Team getYellowVIPP(){
		return forName(TeamsCONFIG.getString("YELLOW") + "VIPP");
	}
	
	/**
	 * Uses only the argument, not this team; only the four base names map to a Color, green giving
	 * LIME, while VIP, VIPP and NONE teams get null.
	 */
	public Color toColor(Team team){
		if(team.getName().equalsIgnoreCase(TeamsCONFIG.getString("RED"))){
			return Color.RED;
		}else if(team.getName().equalsIgnoreCase(TeamsCONFIG.getString("BLUE"))){
			return Color.BLUE;
		}else if(team.getName().equalsIgnoreCase(TeamsCONFIG.getString("GREEN"))){
			return Color.LIME;
		}else if(team.getName().equalsIgnoreCase(TeamsCONFIG.getString("YELLOW"))){
			return Color.YELLOW;
		}
		return null;
	}
}
