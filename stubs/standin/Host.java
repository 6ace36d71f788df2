// Stand-in host (stubs/): a plain Bukkit server that boots in a folder (the server root), loads a plug-in from the
// plugin.yml on the class path, lets players log in, join, chat, run commands, click, build, fight and quit, and ticks.
// Tests and the example drive it; it is not a Minecraft server.
package standin;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Host implements Server {
	private final File root;
	private final String bukkitVersion;
	private int maxPlayers = 20;
	private final Logger logger = Logger.getLogger("Minecraft");
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Messenger messenger = new Messenger();
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();
	private final LinkedHashMap<String, World> worlds = new LinkedHashMap<String, World>();
	private final LinkedHashMap<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
	private final List<StandInPlayer> online = new ArrayList<StandInPlayer>();
	private final List<JavaPlugin> loaded = new ArrayList<JavaPlugin>();
	private boolean shutdown;
	/** Receives every message a player is sent; the example prints them. */
	public MessageListener listener;
	public final Vault.MemoryEconomy economy = new Vault.MemoryEconomy();
	public final Vault.MemoryChat chat = new Vault.MemoryChat();
	/** The console: it keeps the messages it is sent. */
	public final CommandSender console = new Console();

	public interface MessageListener {
		void onMessage(Player player, String message);
	}

	/** Boots in the server root, reporting Bukkit 1.7.10, with the main world, Vault and BarAPI. */
	public Host(File root) {
		this(root, "1.7.10-R0.1-SNAPSHOT");
	}

	public Host(File root, String bukkitVersion) {
		this.root = root;
		this.bukkitVersion = bukkitVersion;
		Bukkit.setServer(this);
		createWorld(new WorldCreator("world"));
		for (String name : new String[] { "Vault", "BarAPI" }) {
			pluginManager.addPlugin(new Entry(name));
		}
		servicesManager.register(Economy.class, economy, pluginManager.getPlugin("Vault"), ServicePriority.Normal);
		servicesManager.register(Chat.class, chat, pluginManager.getPlugin("Vault"), ServicePriority.Normal);
	}

	/** Loads the plug-in that the plugin.yml on the class path names, with the data folder plugins/NAME, and its commands. */
	public JavaPlugin load() throws Exception {
		InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml");
		PluginDescriptionFile description = new PluginDescriptionFile(in);
		in.close();
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(new File(root, "plugins"), description.getName()));
		ConfigurationSection section = description.getCommands();
		for (String name : section.getKeys(false)) {
			ConfigurationSection c = section.getConfigurationSection(name);
			PluginCommand command = new PluginCommand(name, c == null ? new ArrayList<String>() : PluginDescriptionFile.list(c, "aliases"),
					c == null ? "" : c.getString("usage", ""));
			commands.put(name.toLowerCase(), command);
		}
		pluginManager.addPlugin(plugin);
		loaded.add(plugin);
		return plugin;
	}

	/** Loads and enables the plug-in. */
	public JavaPlugin start() throws Exception {
		JavaPlugin plugin = load();
		plugin.setEnabled(true);
		return plugin;
	}

	public File getRoot() {
		return root;
	}

	public void setMaxPlayers(int maxPlayers) {
		this.maxPlayers = maxPlayers;
	}

	public boolean isShutdown() {
		return shutdown;
	}

	void onMessage(Player player, String message) {
		if (listener != null) {
			listener.onMessage(player, message);
		}
	}

	public void fire(Event event) {
		pluginManager.callEvent(event);
	}

	// The server's side of a player's session

	/** A login: refused when the slots are full unless the login event allows it; then the join. */
	public StandInPlayer join(String name) {
		StandInPlayer p = new StandInPlayer(this, name, getWorld("world").getSpawnLocation());
		PlayerLoginEvent login = online.size() >= maxPlayers ? new PlayerLoginEvent(p, PlayerLoginEvent.Result.KICK_FULL, "The server is full!")
				: new PlayerLoginEvent(p, PlayerLoginEvent.Result.ALLOWED, "");
		fire(login);
		if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
			p.kickMessage = login.getKickMessage();
			return p;
		}
		online.add(p);
		p.online = true;
		PlayerJoinEvent join = new PlayerJoinEvent(p, ChatColor.YELLOW + name + " joined the game.");
		fire(join);
		if (join.getJoinMessage() != null && p.online) {
			broadcastMessage(join.getJoinMessage());
		}
		return p;
	}

	public void quit(StandInPlayer p) {
		quit(p, ChatColor.YELLOW + p.getName() + " left the game.");
	}

	/** A player leaves; the quit event starts with the given message (a kick's leave message), which is broadcast once. */
	private void quit(StandInPlayer p, String message) {
		p.closeInventory();
		PlayerQuitEvent quit = new PlayerQuitEvent(p, message);
		fire(quit);
		online.remove(p);
		p.online = false;
		if (quit.getQuitMessage() != null) {
			broadcastMessage(quit.getQuitMessage());
		}
	}

	void kick(StandInPlayer p, String reason) {
		if (!p.online) {
			p.kickMessage = reason;
			return;
		}
		PlayerKickEvent kick = new PlayerKickEvent(p, reason, ChatColor.YELLOW + p.getName() + " left the game.");
		fire(kick);
		if (!kick.isCancelled()) {
			p.kickMessage = reason;
			quit(p, kick.getLeaveMessage());
		}
	}

	public void chat(StandInPlayer p, String message) {
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, p, message, new HashSet<Player>(online));
		fire(event);
		if (!event.isCancelled()) {
			for (Player r : event.getRecipients()) {
				r.sendMessage("<" + p.getDisplayName() + "> " + event.getMessage());
			}
		}
	}

	/** A command line such as "/bridges join Red", from a player or the console. */
	public boolean command(CommandSender sender, String line) {
		String[] words = line.replaceFirst("^/", "").split(" ");
		PluginCommand command = getPluginCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", e);
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			return false;
		}
	}

	/** A click with the item in hand, on a block or in the air; true when a plug-in cancelled it. */
	public boolean interact(StandInPlayer p, Action action, Block block) {
		PlayerInteractEvent event = new PlayerInteractEvent(p, action, p.getItemInHand(), block);
		fire(event);
		return event.isCancelled();
	}

	/** A click on a raw slot of the player's open menu (-999 outside); an uncancelled click takes the item. */
	public boolean click(StandInPlayer p, int rawSlot) {
		InventoryView view = p.getOpenInventory();
		InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
		fire(event);
		if (!event.isCancelled() && rawSlot >= 0 && p.getOpenInventory() == view) {
			view.getInventory(rawSlot).setItem(view.convertSlot(rawSlot), null);
		}
		return event.isCancelled();
	}

	/** Places a block, which stays unless a plug-in cancels the placement. */
	public boolean place(StandInPlayer p, Location at, Material type) {
		Block b = at.getBlock();
		Material before = b.getType();
		b.setType(type);
		BlockPlaceEvent event = new BlockPlaceEvent(b, p);
		fire(event);
		if (event.isCancelled()) {
			b.setType(before);
		}
		return !event.isCancelled();
	}

	/** Breaks a block, which goes unless a plug-in cancels it. */
	public boolean breakBlock(StandInPlayer p, Block b) {
		BlockBreakEvent event = new BlockBreakEvent(b, p);
		fire(event);
		if (!event.isCancelled()) {
			b.setType(Material.AIR);
		}
		return !event.isCancelled();
	}

	/** Damage from an entity (a player's hit or an arrow); a player brought to 0 health dies. */
	public boolean damage(LivingEntity victim, Entity damager, double amount) {
		return hurt(new EntityDamageByEntityEvent(damager, victim, damager instanceof Arrow ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK, amount),
				damager instanceof Player ? (Player) damager : damager instanceof Arrow && ((Arrow) damager).getShooter() instanceof Player
						? (Player) ((Arrow) damager).getShooter() : null);
	}

	/** Damage of a cause, such as the void. */
	public boolean damage(LivingEntity victim, DamageCause cause, double amount) {
		return hurt(new EntityDamageEvent(victim, cause, amount), null);
	}

	private boolean hurt(EntityDamageEvent event, Player killer) {
		fire(event);
		if (event.isCancelled()) {
			return false;
		}
		StandInEntity.Living victim = (StandInEntity.Living) event.getEntity();
		victim.setHealth(Math.max(0, victim.getHealth() - event.getDamage()));
		if (victim.getHealth() == 0 && victim instanceof StandInPlayer) {
			StandInPlayer p = (StandInPlayer) victim;
			p.killer = killer;
			List<ItemStack> drops = new ArrayList<ItemStack>();
			for (ItemStack i : p.getInventory().getContents()) {
				if (i != null) {
					drops.add(i);
				}
			}
			PlayerDeathEvent death = new PlayerDeathEvent(p, drops, p.getName() + (killer != null ? " was slain by " + killer.getName()
					: event.getCause() == DamageCause.VOID ? " fell out of the world" : " died"));
			fire(death);
			p.getInventory().clear();
			p.dead = true;
			if (death.getDeathMessage() != null) {
				broadcastMessage(death.getDeathMessage());
			}
		}
		return true;
	}

	/** Brings a dead player back, where PlayerRespawnEvent says (the main world's spawn unless a plug-in changes it). */
	public void respawn(StandInPlayer p) {
		PlayerRespawnEvent event = new PlayerRespawnEvent(p, getWorld("world").getSpawnLocation());
		fire(event);
		p.dead = false;
		p.killer = null;
		p.setHealth(p.getMaxHealth());
		p.setFoodLevel(20);
		p.teleport(event.getRespawnLocation());
	}

	/** The server list's MOTD, as a ping gets it. */
	public String ping() {
		ServerListPingEvent event = new ServerListPingEvent("A Minecraft Server", online.size(), maxPlayers);
		fire(event);
		return event.getMotd();
	}

	/** Server ticks: 20 a second. */
	public void tick(int ticks) {
		for (int i = 0; i < ticks && !shutdown; i++) {
			scheduler.tick();
		}
	}

	// org.bukkit.Server

	public Player[] getOnlinePlayers() {
		return online.toArray(new Player[0]);
	}

	public int getMaxPlayers() {
		return maxPlayers;
	}

	public String getVersion() {
		return "git-Bukkit-" + bukkitVersion + " (stand-in)";
	}

	public String getBukkitVersion() {
		return bukkitVersion;
	}

	public Logger getLogger() {
		return logger;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public Messenger getMessenger() {
		return messenger;
	}

	public ScoreboardManager getScoreboardManager() {
		return scoreboardManager;
	}

	public PluginCommand getPluginCommand(String name) {
		for (PluginCommand c : commands.values()) {
			if (c.getName().equalsIgnoreCase(name)) {
				return c;
			}
		}
		for (PluginCommand c : commands.values()) {
			for (String alias : c.getAliases()) {
				if (alias.equalsIgnoreCase(name)) {
					return c;
				}
			}
		}
		return null;
	}

	public World getWorld(String name) {
		return worlds.get(name.toLowerCase());
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds.values());
	}

	/** A loaded world, or the world kept in the folder of that name (a new empty one when there is none). */
	public World createWorld(WorldCreator creator) {
		World w = getWorld(creator.name());
		if (w == null) {
			w = new World(creator.name(), new File(root, creator.name()));
			worlds.put(creator.name().toLowerCase(), w);
		}
		return w;
	}

	/** Refused for the main world and for a world with players in it. */
	public boolean unloadWorld(String name, boolean save) {
		World w = getWorld(name);
		if (w == null || w == getWorld("world")) {
			return false;
		}
		for (Player p : online) {
			if (p.getWorld() == w) {
				return false;
			}
		}
		if (save) {
			w.save();
		}
		worlds.remove(name.toLowerCase());
		return true;
	}

	public Player getPlayer(String name) {
		for (Player p : online) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	public OfflinePlayer getOfflinePlayer(final String name) {
		Player p = getPlayer(name);
		if (p != null) {
			return p;
		}
		return new OfflinePlayer() {
			public String getName() {
				return name;
			}

			public boolean isOnline() {
				return false;
			}
		};
	}

	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		if (size % 9 != 0) {
			throw new IllegalArgumentException("Chests must have a size that is a multiple of 9!");
		}
		return new Inventory(owner, InventoryType.CHEST, size, title);
	}

	public Inventory createInventory(InventoryHolder owner, InventoryType type) {
		return new Inventory(owner, type, type.getDefaultSize(), type == InventoryType.ANVIL ? "Repairing" : "Chest");
	}

	public int broadcastMessage(String message) {
		console.sendMessage(message);
		for (Player p : getOnlinePlayers()) {
			p.sendMessage(message);
		}
		return online.size();
	}

	/** Stops the server as Bukkit does: the plug-ins are disabled, with their listeners and tasks, then the players kicked. */
	public void shutdown() {
		if (shutdown) {
			return;
		}
		shutdown = true;
		for (JavaPlugin plugin : loaded) {
			plugin.setEnabled(false);
			pluginManager.unregisterEvents(plugin);
			scheduler.cancelTasks(plugin);
		}
		for (StandInPlayer p : new ArrayList<StandInPlayer>(online)) {
			p.kickPlayer("Server closed");
		}
	}

	/** A plug-in that is only an entry in the plugin manager, such as Vault and BarAPI. */
	static class Entry implements Plugin {
		private final PluginDescriptionFile description;

		Entry(String name) {
			description = new PluginDescriptionFile(name, "stand-in");
		}

		public String getName() {
			return description.getName();
		}

		public PluginDescriptionFile getDescription() {
			return description;
		}

		public File getDataFolder() {
			return new File("plugins", getName());
		}

		public Server getServer() {
			return Bukkit.getServer();
		}

		public boolean isEnabled() {
			return true;
		}
	}

	/** The server console: it has every permission and keeps what it is sent. */
	public static class Console implements CommandSender {
		public final List<String> messages = new ArrayList<String>();

		public void sendMessage(String message) {
			messages.add(message);
		}

		public String getName() {
			return "CONSOLE";
		}

		public boolean isOp() {
			return true;
		}

		public boolean hasPermission(String name) {
			return true;
		}
	}
}
