// Stand-in host (stubs/): a player on the stand-in server; it keeps what a client would show (messages, sounds,
// scoreboard, open menu) and the plugin messages it sent.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

public class StandInPlayer extends StandInEntity.Living implements Player {
	private final Host host;
	private final String name;
	private final EntityPlayer handle;
	private final PlayerInventory inventory = new PlayerInventory(this);
	private final InventoryView crafting;
	private InventoryView view;
	private final HashMap<String, Boolean> permissions = new HashMap<String, Boolean>();
	private final Set<String> hidden = new HashSet<String>();
	public final List<String> messages = new ArrayList<String>();
	public final List<Sound> sounds = new ArrayList<Sound>();
	public final List<byte[]> pluginMessages = new ArrayList<byte[]>();
	private boolean op;
	boolean online;
	String kickMessage;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean allowFlight, flying;
	private int food = 20, level;
	private float saturation = 5, exp;
	private Scoreboard scoreboard;
	private Location compassTarget;

	StandInPlayer(Host host, String name, Location spawn) {
		super(spawn, EntityType.PLAYER);
		this.host = host;
		this.name = name;
		this.handle = new EntityPlayer(this);
		this.crafting = new InventoryView(new Inventory(this, InventoryType.CRAFTING, 5, "container.crafting"), this);
		this.view = crafting;
		this.scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
	}

	/** The server's own player object, which the plug-in reaches by reflection to respawn a player. */
	public EntityPlayer getHandle() {
		return handle;
	}

	public void setPermission(String node, boolean value) {
		permissions.put(node.toLowerCase(), value);
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** The reason this player was kicked or refused at login, or null. */
	public String getKickMessage() {
		return kickMessage;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isOp() {
		return op;
	}

	/** A node that was not set is granted to operators, as for a permission that no plug-in declares. */
	public boolean hasPermission(String node) {
		Boolean value = permissions.get(node.toLowerCase());
		return value != null ? value : op;
	}

	public void sendMessage(String message) {
		messages.add(message);
		host.onMessage(this, message);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		ItemStack item = inventory.getItemInHand();
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	public void setItemInHand(ItemStack item) {
		inventory.setItemInHand(item);
	}

	/**
	 * Does nothing here; a real server resends the inventory to the client.
	 */
	public void updateInventory() {
	}

	/**
	 * No InventoryOpenEvent fires here, so no plug-in can cancel the opening as it can on a real
	 * server.
	 */
	public InventoryView openInventory(Inventory inventory) {
		closeInventory();
		view = new InventoryView(inventory, this);
		return view;
	}

	public InventoryView getOpenInventory() {
		return view;
	}

	public void closeInventory() {
		if (view != crafting) {
			InventoryView closing = view;
			view = crafting;
			Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
		}
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode mode) {
		gameMode = mode;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setExp(float exp) {
		this.exp = exp;
	}

	public int getFoodLevel() {
		return food;
	}

	public void setFoodLevel(int food) {
		this.food = food;
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	public boolean getAllowFlight() {
		return allowFlight;
	}

	public void setAllowFlight(boolean flight) {
		allowFlight = flight;
		if (!flight) {
			flying = false;
		}
	}

	public boolean isFlying() {
		return flying;
	}

	public void setFlying(boolean value) {
		if (value && !allowFlight) {
			throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
		}
		flying = value;
	}

	public void showPlayer(Player player) {
		hidden.remove(player.getName());
	}

	public void hidePlayer(Player player) {
		hidden.add(player.getName());
	}

	public boolean canSee(Player player) {
		return !hidden.contains(player.getName());
	}

	public Scoreboard getScoreboard() {
		return scoreboard;
	}

	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		// Keeps only the sound; the location, volume and pitch are ignored.
		sounds.add(sound);
	}

	public Location getCompassTarget() {
		return compassTarget;
	}

	public void setCompassTarget(Location location) {
		compassTarget = location.clone();
	}

	public void kickPlayer(String message) {
		host.kick(this, message);
	}

	public void sendPluginMessage(Plugin source, String channel, byte[] message) {
		if (!Bukkit.getServer().getMessenger().isOutgoingChannelRegistered(source, channel)) {
			throw new IllegalArgumentException("Plugin " + source.getName() + " tried to send on unregistered channel " + channel);
		}
		// Keeps the bytes without the channel; it does not check the message size or whether the
		// client registered the channel, as CraftBukkit does before sending.
		pluginMessages.add(message);
	}

	@Override
	public String toString() {
		return "StandInPlayer{" + name + "}";
	}
}
