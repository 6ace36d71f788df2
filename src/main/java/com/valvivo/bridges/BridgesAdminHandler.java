/*
 * Runs the bridges game's player and admin commands and its setup tools. onCommand branches first
 * on the argument count and then on the first word: join and kit work for any player, while map,
 * gui, start and stop need bridges.admin. ADMINGUI and MapSetupGUI build chest menus, and onClick
 * routes their slot clicks by matching the menu titles. The setup slot hands out named wool blocks
 * and an axe, which onInteract and onSelectorInteract recognise by words in their display names.
 * Each setup action reloads plugins/<plugin name>/maps.yml, changes keys under a world's name and
 * writes the whole file back, using COORDS as a shared scratch list.
 */
package com.valvivo.bridges;

import com.valvivo.bridges.DB.Table;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BridgesAdminHandler implements Listener, CommandExecutor {
	private final Bridges plugin;
	/**
	 * Scratch lore list reused by MapSetupGUI; it is cleared before each item's lore is built, so
	 * its content only means something between a clear and the setLore that follows it.
	 */
	public ArrayList<String> LORE = new ArrayList<>();
	/**
	 * Scratch list of "x,y,z" spawn strings or "x,y,z,TYPE" bridge-block strings; each writer
	 * clears and refills it before storing it in maps.yml, so nothing in it survives from one
	 * write to the next.
	 */
	public ArrayList<String> COORDS = new ArrayList<>();
	// Selectors
	public HashMap<Player, Location> ToolSelector = new HashMap<Player, Location>();
	/**
	 * Second corner of the bridge selection, set by a right click; together with ToolSelector (the
	 * first corner, set by a left click) it bounds the region handed to BridgeSelector.
	 */
	public HashMap<Player, Location> ToolSelector2 = new HashMap<Player, Location>();

	public BridgesAdminHandler(Bridges plugin) {
		this.plugin = plugin;
	}

	/**
	 * The player-level branches (two or one argument, join or kit) return before the permission
	 * check, so they run for anyone; anything else falls through to the admin or help section.
	 * Returning false hands control back to Bukkit, which then shows the command's usage text.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "No console!");
			return false;
		}
		// The sender is looked up again by name as an online Player rather than cast.
		Player p = Bukkit.getPlayer(sender.getName());
		if (args.length == 2) {
			if (args[0].equalsIgnoreCase("join")) {
				// The argument is matched ignoring case, but the team's own name is what gets
				// passed on; an unknown team name does nothing and still returns true.
				if (args[1].equalsIgnoreCase(Team.getRed().getName())) {
					plugin.switchTeam(p, Team.getRed().getName());
				} else if (args[1].equalsIgnoreCase(Team.getBlue().getName())) {
					plugin.switchTeam(p, Team.getBlue().getName());
				} else if (args[1].equalsIgnoreCase(Team.getYellow().getName())) {
					plugin.switchTeam(p, Team.getYellow().getName());
				} else if (args[1].equalsIgnoreCase(Team.getGreen().getName())) {
					plugin.switchTeam(p, Team.getGreen().getName());
				}
				return true;
			} else if (args[0].startsWith("kit")) {
				// The lowercased name is used for the lookups and for the KitSelected message,
				// while buyKit receives it uppercased.
				String name = args[1].toLowerCase();

				PlayerData meta = PlayerData.getData(p);
				// An owned kit is selected at once; an unowned one must pass canBuy and the
				// balance check before it is bought.
				if (!Kit.getKit(ChatColor.stripColor(name)).isOwnedBy(p)) {
					if (Kit.getKit(ChatColor.stripColor(name)).canBuy(p)) {
						// Without enough money the command returns false, so Bukkit also prints
						// the usage text after the EcoNoMoney message.
						if (!plugin.HasMoney(p, Kit.getKit(name).getCost())) {
							p.sendMessage(
									BridgesHelper.ins().LANG("EcoNoMoney"));
							return false;
						}

						// Rows are looked up by the player's name in the PlayerUUID column, both
						// here and in the get below.
						if (Bridges.database.tableExists(Table.DB_Own_kits.getName())) {
							// A player with no row in the kits table buys the kit, as when the table
							// is missing.
							if (Bridges.database.contains(Table.DB_Own_kits, "PlayerUUID", p.getName())) {
								// The stored Kit value plus a trailing space is searched for the
								// lowercased kit name as a whole name; a match selects the kit, and
								// no match buys it.
								String kitsnames = String.valueOf(Bridges.database.get(Table.DB_Own_kits, "PlayerUUID",
										"Kit", p.getName())) + " ";
								// For a stored value "ARCHER TANK" the searched text is " archer
								// tank ", so "tank" matches as " tank " while "arch" does not,
								// because " arch " is absent.
								if (!(" " + kitsnames.toLowerCase()).contains(" " + name + " ")) {
									plugin.buyKit(p, name.toUpperCase(), Kit.getKit(name).getCost());
								} else {
									meta.setKit(Kit.getKit(ChatColor.stripColor(name)));
									p.sendMessage(BridgesHelper.ins().LANG("KitSelected")
											.replace("<$Kitname>", name));
								}
							} else {
								plugin.buyKit(p, name.toUpperCase(), Kit.getKit(name).getCost());
							}
						} else {
							plugin.buyKit(p, name.toUpperCase(), Kit.getKit(name).getCost());
						}
					} else {
						p.sendMessage("No permissions");
					}
				} else {
					meta.setKit(Kit.getKit(ChatColor.stripColor(name)));
					p.sendMessage(BridgesHelper.ins().LANG("KitSelected")
							.replace("<$Kitname>", name));
				}

				return true;
			}
		} else if (args.length == 1) {
			// With a single argument, join prints the team list instead of joining a team.
			if (args[0].equalsIgnoreCase("join")) {
				p.sendMessage("");
				p.sendMessage("");
				p.sendMessage("      " + ChatColor.GREEN + "" + ChatColor.BOLD + "Game Commands:");
				p.sendMessage("");
				p.sendMessage(ChatColor.GOLD + "- /bridges join " + Team.getRed().getName() + " - Join on red team");
				p.sendMessage(
						ChatColor.GOLD + "- /bridges join " + Team.getBlue().getName() + " - Join on blue team");
				p.sendMessage(
						ChatColor.GOLD + "- /bridges join " + Team.getYellow().getName() + " - Join on yellow team");
				p.sendMessage(
						ChatColor.GOLD + "- /bridges join " + Team.getGreen().getName() + " - Join on green team");
				return true;
			} else if (args[0].startsWith("kit")) {
				YamlConfiguration KitConfig = Bridges.configs.getConfig("kits.yml");
				Set<String> kitList = KitConfig.getKeys(false);

				// getKeys(false) yields only the top-level kit names; Set.toString gives "[a, b]",
				// and stripping the brackets leaves "a, b".
				p.sendMessage(ChatColor.AQUA + "Kits: " + ChatColor.GREEN
						+ kitList.toString().replace("[", "").replace("]", ""));

				return true;
			}
		}
		// This point is reached only when no player branch above returned. Admins get the map,
		// gui, start and stop subcommands and always a true result, while everyone else gets the
		// game help.
		if (p.hasPermission("bridges.admin")) {
			if (args.length == 3) {
				if (args[0].equalsIgnoreCase("map")) {
					if (args[1].equalsIgnoreCase("create")) {
						// The world name must start with a two-character colour code such as "&a",
						// and the part after it must not equal the lobby world name in any case.
						if (args[2].startsWith("&")
								&& !args[2].substring(2).equalsIgnoreCase(plugin.LobbyWorldName())) {
							// For "&aBridgesMap", ColorMap is "&a" and Mapname is "BridgesMap";
							// replace removes every occurrence of the code, not only the leading
							// one.
							String ColorMap = args[2].substring(0, 2);
							String Mapname = args[2].replace(ColorMap, "");

							p.sendMessage(ChatColor.GREEN + "Map " + Mapname + " Loaded");
							// The world is loaded before Bukkit.getWorld is asked for it; the
							// player is then placed at the Y of the highest block in the spawn's
							// column.
							Bridges.getInstance().getGame().loadIntoGame(Mapname);

							World w = Bukkit.getWorld(Mapname);
							Location loc = w.getSpawnLocation();
							loc.setY(w.getHighestBlockYAt(loc));
							p.teleport(loc);
							p.setGameMode(GameMode.CREATIVE);
							p.setAllowFlight(true);
							p.setFlying(true);
							w.save();
							p.closeInventory();

							// CreateConfigMap runs last, once the world exists and has been saved,
							// because it reads the world's spawn and schedules the map copy.
							CreateConfigMap(Mapname, ColorMap, p);
						} else {
							p.sendMessage(ChatColor.DARK_RED + "Error!" + ChatColor.RED + " you need include color "
									+ " using \"&\" at the start");
							p.sendMessage(ChatColor.GREEN + "Example: " + "&a" + args[2]);
						}
					} else if (args[1].equalsIgnoreCase("teleport") || args[1].equalsIgnoreCase("tp")) {
						// Starts from the lobby world and switches to any loaded world whose name
						// matches args[2] ignoring case; with no match the player goes to the
						// lobby.
						World w = Bukkit.getWorld(plugin.LobbyWorldName());
						for (World w2 : Bukkit.getWorlds())
							if (w2.getName().equalsIgnoreCase(args[2]))
								w = w2;

						Location loc = w.getSpawnLocation();
						loc.setY(w.getHighestBlockYAt(loc));
						p.teleport(loc);
						p.sendMessage("Teleported to: " + w.getName());

						return true;
					}
				}
			} else if (args.length == 2) {
				// Two-argument "map", with any second word, shows the same help as the
				// one-argument form.
				if (args[0].equalsIgnoreCase("map")) {
					p.sendMessage("");
					p.sendMessage("");
					p.sendMessage("      " + ChatColor.GREEN + "" + ChatColor.BOLD + "Map Commands:");
					p.sendMessage("");
					p.sendMessage(ChatColor.GOLD + "- /admin map create <Mapname> - Show map commands");
					p.sendMessage(ChatColor.YELLOW + " " + "1-Put your map in main server folder" + "\n" +
							" 2- Include the color at the start" + " using: " + "\"&\"" + " \n 3- Case sensitive");
					p.sendMessage(ChatColor.YELLOW + "Example: " + "/admin map create &aBridgesMap");
					p.sendMessage("");
					p.sendMessage(ChatColor.GOLD + "- /admin map tp <MapName> - Show map commands");
					p.sendMessage(ChatColor.YELLOW + "Example: " + "/admin map tp BridgesMap");
				}
			} else if (args.length == 1) {
				if (args[0].equalsIgnoreCase("map")) {
					p.sendMessage("");
					p.sendMessage("");
					p.sendMessage("      " + ChatColor.GREEN + "" + ChatColor.BOLD + "Map Commands:");
					p.sendMessage("");
					p.sendMessage(ChatColor.GOLD + "- /admin map create <Mapname> - Show map commands");
					p.sendMessage(ChatColor.YELLOW + "" + "1-Put your map in main server folder" + "\n" +
							" 2- Include the color at the start" + "" + "using: " + "\"&\"" + "\n 3- Case sensitive");
					p.sendMessage(ChatColor.YELLOW + "Example: " + "/admin map create &aBridgesMap");
					p.sendMessage("");
					p.sendMessage(ChatColor.GOLD + "- /admin map tp <MapName> - Show map commands");
					p.sendMessage(ChatColor.YELLOW + "Example: " + "/admin map tp BridgesMap");
				} else if (args[0].equalsIgnoreCase("gui")) {
					p.sendMessage(ChatColor.GREEN + "Welcome to admin gui!");
					ADMINGUI(p);
				} else if (args[0].equalsIgnoreCase("start")) {
					// isJoinable() being false is treated as a game in progress, so start is
					// refused and stop goes ahead.
					if (!plugin.isJoinable()) {
						p.sendMessage("");
						p.sendMessage("");
						p.sendMessage(ChatColor.RED + "Game already started");
					} else {
						Bridges.getInstance().getGame().startGame();
						p.sendMessage(ChatColor.GREEN + "Starting game..");
					}
				} else if (args[0].equalsIgnoreCase("stop")) {
					if (!plugin.isJoinable()) {
						plugin.endGame(null);
						p.sendMessage(ChatColor.GREEN + "Game stopped..");
					} else {
						p.sendMessage("");
						p.sendMessage("");
						p.sendMessage(ChatColor.RED + "Game has not started");
					}
				}
			} else {
				p.sendMessage("");
				p.sendMessage("");
				p.sendMessage("  " + ChatColor.RED + ChatColor.BOLD + "Admin Commands:");
				p.sendMessage("");
				p.sendMessage(ChatColor.GOLD + " /admin start  - Start game");
				p.sendMessage(ChatColor.GOLD + " /admin stop  - Stop game");
				p.sendMessage(ChatColor.GOLD + " /admin map  - Show map commands");
				p.sendMessage(ChatColor.GOLD + " /admin gui  - Open GUI menu");
				p.sendMessage("");
				p.sendMessage("  " + ChatColor.GREEN + ChatColor.BOLD + "Game Commands:");
				p.sendMessage("");
				p.sendMessage(ChatColor.GOLD + " /bridges join  - Join on team");
				p.sendMessage(ChatColor.GOLD + " /bridges kit  - Select kit");
			}
			return true;
		} else {
			// Non-admins always see the game help. With exactly "Version <arg>" (case-sensitive)
			// they also get the plugin version and a getLastV call, whose IOException is dropped.
			p.sendMessage("  " + ChatColor.GREEN + ChatColor.BOLD + "Game Commands:");
			p.sendMessage("");
			p.sendMessage(ChatColor.GOLD + " /bridges join  - Join on team");
			p.sendMessage(ChatColor.GOLD + " /bridges kit  - Select kit");

			if (args.length == 2 && args[0].equals("Version")) {
				p.sendMessage(ChatColor.GREEN + "Bridges V" + plugin.getDescription().getVersion());
				try {
					Bridges.getInstance().getGame().getLastV(args[1]);
				} catch (IOException ignored) {
				}
			}
		}
		// Only the non-admin path reaches this return.
		return false;
	}

	/**
	 * Acts for admins or ops holding an item whose display name contains "Bridges", which is the
	 * axe given by the setup slot. A left click on a block starts a selection. A right click on a
	 * block completes it, turns the region's non-air blocks into air and appends them to the
	 * world's bridge.locations list in maps.yml.
	 */
	@EventHandler
	public void onSelectorInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		if (!p.hasPermission("bridges.admin") && !p.isOp()) {
			return;
		}
		// Items without meta or without a display name are ignored, so plain tools keep their
		// normal use.
		if (!p.getItemInHand().hasItemMeta()) {
			return;
		}
		if (!p.getItemInHand().getItemMeta().hasDisplayName()) {
			return;
		}

		if (p.getItemInHand().getItemMeta().getDisplayName().contains("Bridges")) {
			if (e.getAction() == Action.LEFT_CLICK_BLOCK) {
				Block b = e.getClickedBlock();
				// Both maps are cleared for every player, so at most one selection is pending
				// across the server, and a new left click always drops the earlier second point.
				ToolSelector.clear();
				ToolSelector2.clear();

				ToolSelector.put(p, b.getLocation());
				p.sendMessage(ChatColor.GREEN + "Point 1: " + ChatColor.DARK_PURPLE
						+ b.getLocation().getBlockX() + ","
						+ b.getLocation().getBlockY() + ","
						+ b.getLocation().getBlockZ());
			} else if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
				Block b = e.getClickedBlock();
				// A right click without a first point only prints a hint.
				if (ToolSelector.containsKey(p)) {
					ToolSelector2.clear();
					ToolSelector2.put(p, b.getLocation());

					p.sendMessage(ChatColor.GREEN + "Point 2: " + ChatColor.DARK_PURPLE
							+ b.getLocation().getBlockX() + ","
							+ b.getLocation().getBlockY() + ","
							+ b.getLocation().getBlockZ());
					// The confirmation is sent before the blocks are processed or the file is
					// written, so it appears even if saving fails.
					p.sendMessage(ChatColor.GREEN + "" + ('\u2714') + " " + ChatColor.AQUA + "Bridged added");
					BridgesHelper.BridgeSelector selector =
							new BridgesHelper.BridgeSelector(ToolSelector.get(p), ToolSelector2.get(p));

					COORDS.clear();
					// Each non-air block is recorded as "x,y,z,TYPE", for example
					// "10,64,-3,STONE", and is then removed from the world, so selecting the same
					// region again records nothing.
					for (Block blocks : selector.getBlocks()) {
						if (blocks.getType() == Material.AIR) {
							continue;
						}
						COORDS.add(blocks.getLocation().getBlockX() + "," +
								blocks.getLocation().getBlockY() + "," +
								blocks.getLocation().getBlockZ() + "," +
								blocks.getType());
						blocks.setType(Material.AIR);
					}

					File mapsFile = new File("plugins/" + plugin.getDescription().getName() + "/maps.yml");
					YamlConfiguration yml = YamlConfiguration.loadConfiguration(mapsFile);

					// Entries already stored for the player's current world are appended after the
					// new ones, skipping exact duplicates, so the list only grows.
					for (String Str : yml
							.getStringList(p.getWorld().getName() + ".bridge.locations")) {
						if (COORDS.contains(Str)) {
							continue;
						}
						COORDS.add(Str);
					}
					yml.set(p.getWorld().getName() + ".bridge.locations", COORDS.toArray());
					try {
						yml.save(mapsFile);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} else {
					p.sendMessage(ChatColor.RED + "Use left click to select the first bridge point");
				}
			}
			// The event is cancelled for every action made with the tool, including clicks that
			// hit no block.
			e.setCancelled(true);
		}
	}

	/**
	 * Handles right clicks on a block by admins or ops holding a named item, choosing what to
	 * store from words in its display name. The words are checked in the order Lobby, Red, Blue,
	 * Yellow, Green, and the first match wins. Each branch reloads maps.yml, writes one key under
	 * the player's current world and saves the file. Items matching none of the words, such as the
	 * bridge axe, pass through uncancelled.
	 */
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		if (!p.hasPermission("bridges.admin") && !p.isOp()) {
			return;
		}
		if (e.getAction() != Action.RIGHT_CLICK_BLOCK) {
			return;
		}
		if (!p.getItemInHand().hasItemMeta()) {
			return;
		}
		if (!p.getItemInHand().getItemMeta().hasDisplayName()) {
			return;
		}

		Block b = e.getClickedBlock();
		if (p.getItemInHand().getItemMeta().getDisplayName().contains("Lobby")) {
			File mapsFile = new File("plugins/" + plugin.getDescription().getName() + "/maps.yml");
			YamlConfiguration yml = YamlConfiguration.loadConfiguration(mapsFile);
			World world = p.getWorld();
			// The lobby spawn is stored as a single "x,y,z" string, whereas the team spawns below
			// are stored as one-element lists.
			yml.set(world.getName() + ".spawn", b.getLocation().getBlockX() + "," +
					b.getLocation().getBlockY() + "," +
					b.getLocation().getBlockZ());
			p.sendMessage(ChatColor.AQUA + "Lobby spawnpoint [" + b.getLocation().getBlockX() + ","
					+ b.getLocation().getBlockY() + "," + b.getLocation().getBlockZ() + "]");
			try {
				yml.save(mapsFile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.setCancelled(true);
		} else if (p.getItemInHand().getItemMeta().getDisplayName().contains("Red")) {
			File mapsFile = new File("plugins/" + plugin.getDescription().getName() + "/maps.yml");
			YamlConfiguration yml = YamlConfiguration.loadConfiguration(mapsFile);
			World world = p.getWorld();

			// COORDS is reset so the stored list holds exactly this block, e.g. ["5,70,-12"],
			// replacing any earlier red spawn; the other colours follow the same pattern.
			COORDS.clear();
			COORDS.add(b.getLocation().getBlockX() + "," +
					b.getLocation().getBlockY() + "," +
					b.getLocation().getBlockZ());

			yml.set(world.getName() + ".spawns.red", COORDS.toArray());
			p.sendMessage(ChatColor.AQUA + "Red spawnpoint (" + COORDS + ")");
			try {
				yml.save(mapsFile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.setCancelled(true);
		} else if (p.getItemInHand().getItemMeta().getDisplayName().contains("Blue")) {
			File mapsFile = new File("plugins/" + plugin.getDescription().getName() + "/maps.yml");
			YamlConfiguration yml = YamlConfiguration.loadConfiguration(mapsFile);
			World world = p.getWorld();

			COORDS.clear();
			COORDS.add(b.getLocation().getBlockX() + "," +
					b.getLocation().getBlockY() + "," +
					b.getLocation().getBlockZ());

			yml.set(world.getName() + ".spawns.blue", COORDS.toArray());
			p.sendMessage(ChatColor.AQUA + "Blue spawnpoint (" + COORDS + ")");
			try {
				yml.save(mapsFile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.setCancelled(true);
		} else if (p.getItemInHand().getItemMeta().getDisplayName().contains("Yellow")) {
			File mapsFile = new File("plugins/" + plugin.getDescription().getName() + "/maps.yml");
			YamlConfiguration yml = YamlConfiguration.loadConfiguration(mapsFile);
			World world = p.getWorld();

			COORDS.clear();
			COORDS.add(b.getLocation().getBlockX() + "," +
					b.getLocation().getBlockY() + "," +
					b.getLocation().getBlockZ());

			yml.set(world.getName() + ".spawns.yellow", COORDS.toArray());
			p.sendMessage(ChatColor.AQUA + "Yellow spawnpoint (" + COORDS + ")");
			try {
				yml.save(mapsFile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.setCancelled(true);
		} else if (p.getItemInHand().getItemMeta().getDisplayName().contains("Green")) {
			File mapsFile = new File("plugins/" + plugin.getDescription().getName() + "/maps.yml");
			YamlConfiguration yml = YamlConfiguration.loadConfiguration(mapsFile);
			World world = p.getWorld();

			COORDS.clear();
			COORDS.add(b.getLocation().getBlockX() + "," +
					b.getLocation().getBlockY() + "," +
					b.getLocation().getBlockZ());
			yml.set(world.getName() + ".spawns.green", COORDS.toArray());
			p.sendMessage(ChatColor.AQUA + "Green spawnpoint (" + COORDS + ")");
			try {
				yml.save(mapsFile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.setCancelled(true);
		}
	}

	/**
	 * Routes clicks in the two setup menus by their exact titles, which must stay in step with the
	 * titles given in ADMINGUI and MapSetupGUI. In both menus the click is cancelled so items
	 * can't be taken, except for clicks outside the Setup Maps window.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		Player p = (Player) e.getWhoClicked();
		if (!p.hasPermission("bridges.admin") && !p.isOp()) {
			return;
		}
		if (e.getInventory().getTitle().equalsIgnoreCase(ChatColor.RED + "Admin Setup")) {
			// Raw slots 0 to 8 are the 9-slot menu itself; clicks in the player's own inventory
			// only get cancelled.
			if (e.getRawSlot() == 0) {
				// Slot 0 acts on the game state as read at click time: it stops a running game and
				// starts one otherwise.
				if (!plugin.isJoinable()) {
					plugin.endGame(null);
				} else {
					Bridges.getInstance().getGame().startGame();
				}
				p.closeInventory();
			} else if (e.getRawSlot() == 4) {
				p.openInventory(MapSetupGUI());
			} else if (e.getRawSlot() == 8) {
				// Outside the lobby world the inventory is replaced with the four team spawn
				// blocks and the bridge axe; in the lobby world only the lobby spawn block is
				// given. Their display names carry the words that onInteract and
				// onSelectorInteract look for.
				if (!p.getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName())) {
					ItemStack reds = new ItemStack(Material.WOOL, 1, (short) 14);
					ItemMeta redm = reds.getItemMeta();
					redm.setDisplayName(ChatColor.AQUA + "Set " + ChatColor.RED + "Red " + ChatColor.AQUA + "spawnpoint");
					reds.setItemMeta(redm);
					// Clearing before the first add discards everything the player was carrying.
					p.getInventory().clear();
					p.getInventory().addItem(reds);

					ItemStack blues = new ItemStack(Material.WOOL, 1, (short) 11);
					ItemMeta bluem = blues.getItemMeta();
					bluem.setDisplayName(ChatColor.AQUA + "Set " + ChatColor.BLUE + "Blue " + ChatColor.AQUA + "spawnpoint");
					blues.setItemMeta(bluem);
					p.getInventory().addItem(blues);

					ItemStack yellows = new ItemStack(Material.WOOL, 1, (short) 4);
					ItemMeta yellowm = yellows.getItemMeta();
					yellowm.setDisplayName(ChatColor.AQUA + "Set " + ChatColor.YELLOW + "Yellow " + ChatColor.AQUA + "spawnpoint");
					yellows.setItemMeta(yellowm);
					p.getInventory().addItem(yellows);

					ItemStack greens = new ItemStack(Material.WOOL, 1, (short) 5);
					ItemMeta greenm = greens.getItemMeta();
					greenm.setDisplayName(ChatColor.AQUA + "Set " + ChatColor.GREEN + "Green " + ChatColor.AQUA + "spawnpoint");
					greens.setItemMeta(greenm);
					p.getInventory().addItem(greens);

					ItemStack bridgestool = new ItemStack(Material.DIAMOND_AXE);
					ItemMeta btoolIM = bridgestool.getItemMeta();
					btoolIM.setDisplayName(ChatColor.AQUA + "Set Bridges Points");
					bridgestool.setItemMeta(btoolIM);
					p.getInventory().addItem(bridgestool);
				} else {
					ItemStack ls = new ItemStack(Material.WOOL, 1, (short) 9);
					ItemMeta lsm = ls.getItemMeta();
					lsm.setDisplayName(ChatColor.AQUA + "Set Lobby spawnpoint");
					ls.setItemMeta(lsm);
					p.getInventory().clear();
					p.getInventory().addItem(ls);
				}
				p.closeInventory();
			} else if (e.getRawSlot() == 6) {
				p.closeInventory();
			}
			e.setCancelled(true);
		} else if (e.getInventory().getTitle().equalsIgnoreCase(ChatColor.RED + "Setup Maps!")) {
			// Clicks outside the window return before anything is cancelled.
			if (e.getSlotType() == InventoryType.SlotType.OUTSIDE) {
				return;
			}
			// Empty slots and unnamed items are cancelled and do nothing else.
			if (e.getCurrentItem().getType() == Material.AIR || !e.getCurrentItem().getItemMeta().hasDisplayName()) {
				e.setCancelled(true);
				return;
			}

			// Map buttons are recognised by their display name containing a name from
			// getMapsVoting().values(); every map name contained in it triggers a load, a teleport
			// into creative flight and a close.
			if (!e.getCurrentItem().getItemMeta().getDisplayName()
					.contains(ChatColor.AQUA + "" + ChatColor.UNDERLINE + "Lobby")) {
				for (String map : Bridges.getInstance().getGame().getMapsVoting().values()) {
					if (e.getCurrentItem().getItemMeta().getDisplayName().contains(map)) {
						Bridges.getInstance().getGame().loadIntoGame(map);
						World w = Bukkit.getWorld(map);
						Location loc = w.getSpawnLocation();
						loc.setY(w.getHighestBlockYAt(loc));
						p.teleport(loc);
						p.setGameMode(GameMode.CREATIVE);
						p.setAllowFlight(true);
						p.setFlying(true);
						p.closeInventory();
					}
				}
			} else {
				// The Lobby button only teleports and leaves the menu open.
				p.teleport(Bridges.getInstance().getGame().getLobbySpawnPoint());
			}

			// These material checks run after the name-based block above, so the Create/Import and
			// Save buttons also pass through the map-name loop first.
			if (e.getCurrentItem().getType() == Material.EMPTY_MAP) { // MAPS
				// The anvil class depends on the server version check; on any other version the
				// player is pointed to the map create command instead.
				if (BridgesHelper.is1_7_10()) {
					BridgesHelper.AnvilGUI1_7_10 gui = new BridgesHelper.AnvilGUI1_7_10(p,
							new BridgesHelper.AnvilGUI1_7_10.AnvilClickEventHandler() {
								@Override
								public void onAnvilClick(BridgesHelper.AnvilGUI1_7_10.AnvilClickEvent event) {
									// Only the output slot acts; clicks on the other anvil slots
									// keep the GUI open and alive.
									if (event.getSlot() == BridgesHelper.AnvilGUI1_7_10.AnvilSlot.OUTPUT) {
										event.setWillClose(true);
										event.setWillDestroy(true);

										// Unlike the command path, the lobby test here is a
										// case-sensitive search for "lobby" in the typed name; the
										// rest mirrors /admin map create.
										if (event.getName().startsWith("&") && !event.getName().contains("lobby")) {
											String ColorMap = event.getName().substring(0, 2);
											String Mapname = event.getName().replace(ColorMap, "");
											p.sendMessage(ChatColor.GREEN + "Map " + Mapname + " Loaded");
											Bridges.getInstance().getGame().loadIntoGame(Mapname);

											World w = Bukkit.getWorld(Mapname);
											Location loc = w.getSpawnLocation();
											loc.setY(w.getHighestBlockYAt(loc));
											p.teleport(loc);
											p.setGameMode(GameMode.CREATIVE);
											p.setAllowFlight(true);
											p.setFlying(true);
											w.save();
											p.closeInventory();

											CreateConfigMap(Mapname, ColorMap, p);
										} else {
											p.sendMessage(ChatColor.DARK_RED + "Error!" + ChatColor.RED
													+ " you need include color " + "using \"&\" at the start");
											p.sendMessage(ChatColor.GREEN + "Example: " + "&a" + event.getName());
										}
									} else {
										event.setWillClose(false);
										event.setWillDestroy(false);
									}
								}
							}, plugin);

					ItemStack Map = new ItemStack(Material.EMPTY_MAP);
					ItemMeta MapMeta = Map.getItemMeta();
					// The input item is pre-named "&aMapName", so the text field starts in the
					// expected colour-code form.
					MapMeta.setDisplayName("&aMapName");
					Map.setItemMeta(MapMeta);

					gui.setSlot(BridgesHelper.AnvilGUI1_7_10.AnvilSlot.INPUT_LEFT, Map);

					gui.open1_7_10();
				} else if (BridgesHelper.is1_7_9()) {
					BridgesHelper.AnvilGUI1_7_9 gui = new BridgesHelper.AnvilGUI1_7_9(p,
							new BridgesHelper.AnvilGUI1_7_9.AnvilClickEventHandler() {
								@Override
								public void onAnvilClick(BridgesHelper.AnvilGUI1_7_9.AnvilClickEvent event) {
									if (event.getSlot() == BridgesHelper.AnvilGUI1_7_9.AnvilSlot.OUTPUT) {
										event.setWillClose(true);
										event.setWillDestroy(true);

										if (event.getName().startsWith("&") && !event.getName().contains("lobby")) {
											String ColorMap = event.getName().substring(0, 2);
											String Mapname = event.getName().replace(ColorMap, "");
											p.sendMessage(ChatColor.GREEN + "Map " + Mapname + " Loaded");
											Bridges.getInstance().getGame().loadIntoGame(Mapname);

											World w = Bukkit.getWorld(Mapname);
											Location loc = w.getSpawnLocation();
											loc.setY(w.getHighestBlockYAt(loc));
											p.teleport(loc);
											p.setGameMode(GameMode.CREATIVE);
											p.setAllowFlight(true);
											p.setFlying(true);
											w.save();
											p.closeInventory();

											CreateConfigMap(Mapname, ColorMap, p);
										} else {
											p.sendMessage(ChatColor.DARK_RED + "Error!" + ChatColor.RED
													+ " you need include color " + "using \"&\" at the start");
											p.sendMessage(ChatColor.GREEN + "Example: " + "&a" + event.getName());
										}
									} else {
										event.setWillClose(false);
										event.setWillDestroy(false);
									}
								}
							}, plugin);

					ItemStack Map = new ItemStack(Material.EMPTY_MAP);
					ItemMeta MapMeta = Map.getItemMeta();
					MapMeta.setDisplayName("&aMapName");
					Map.setItemMeta(MapMeta);

					gui.setSlot(BridgesHelper.AnvilGUI1_7_9.AnvilSlot.INPUT_LEFT, Map);

					gui.open1_7_9();
				} else {
					p.sendMessage("Incompatible version!");
					p.sendMessage("You need use: /bridges map create <MapName>");
				}
			} else if (e.getCurrentItem().getType() == Material.RECORD_12) {
				// The current world is saved unless it is the lobby, but saveMap is called for it
				// either way.
				if (!p.getWorld().getName().equals(plugin.LobbyWorldName()))
					p.getWorld().save();
				p.sendMessage(ChatColor.YELLOW + "Saving map " + p.getWorld().getName() + "..");

				Bridges.getInstance().getGame().saveMap(p.getWorld().getName());
				p.sendMessage(ChatColor.GREEN + "Saved!");
				p.closeInventory();
			}
			e.setCancelled(true);
		}
	}

	/**
	 * Writes a fresh entry for the map into maps.yml: its colour code, plus all four team spawns
	 * set to the world's spawn block as one-element "x,y,z" lists. The world MapName must already
	 * be loaded, because its spawn and name are read. After saving the file and the world, it
	 * schedules saveMap 21 ticks later (just over a second at 20 ticks per second) and updates the
	 * scoreboard right away, so the scoreboard update comes first.
	 */
	@SuppressWarnings("static-access")
	public void CreateConfigMap(String MapName, String MapColor, Player p) {
		File mapsFile = new File("plugins/" + plugin.getDescription().getName() + "/maps.yml");
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(mapsFile);
		World world = Bukkit.getWorld(MapName);

		// set replaces the empty section with the plain value, and any values already stored under
		// these keys are overwritten.
		yml.createSection(MapName + ".color");
		yml.set(MapName + ".color", MapColor);
		yml.createSection(MapName + ".spawns.red");
		yml.createSection(MapName + ".spawns.yellow");
		yml.createSection(MapName + ".spawns.green");
		yml.createSection(MapName + ".spawns.blue");

		COORDS.clear();
		// A spawn at block 0,64,0 gives ["0,64,0"] for every team, which the spawn tools in
		// onInteract later replace one team at a time.
		COORDS.add(world.getSpawnLocation().getBlockX() + "," +
				world.getSpawnLocation().getBlockY() + "," +
				world.getSpawnLocation().getBlockZ());
		yml.set(MapName + ".spawns.red", COORDS.toArray());
		yml.set(MapName + ".spawns.yellow", COORDS.toArray());
		yml.set(MapName + ".spawns.green", COORDS.toArray());
		yml.set(MapName + ".spawns.blue", COORDS.toArray());
		try {
			yml.save(mapsFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		p.sendMessage(ChatColor.GREEN + "Added config for " + BridgesHelper.ins()
				.colorize(MapColor + world.getName()) + ChatColor.GREEN + " in \"maps.yml\"");
		world.save();
		// The Runnable captures p and world, so the delayed message and save use the same player
		// and world even if the player moves meanwhile.
		Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
			@Override
			public void run() {
				p.sendMessage(ChatColor.GREEN + "Map " + BridgesHelper.ins()
						.colorize(MapColor + world.getName()) + ChatColor.GREEN + " Saved in \"/maps/" + world.getName() + "\"");
				Bridges.getInstance().getGame().saveMap(world.getName());
			}
		}, 21L);
		Bridges.getInstance().getGame().updateScoreboard();
	}

	/**
	 * Builds the 18-slot "Setup Maps!" menu: the Lobby item first, then one item per name from
	 * getAllMaps(), then Save in slot 16 and Create/Import in slot 17. Each map item is named with
	 * the map's colour code from maps.yml followed by the map name. onClick tells these items
	 * apart by material and display name, so changing either here needs the matching change there.
	 */
	@SuppressWarnings("static-access")
	public Inventory MapSetupGUI() {
		Inventory MapsINV = Bukkit.createInventory(null, 18, ChatColor.RED + "Setup Maps!");

		ItemStack MAPLobby = new ItemStack(Material.MAP);
		ItemMeta ML = MAPLobby.getItemMeta();
		ML.setDisplayName(ChatColor.AQUA + "" + ChatColor.UNDERLINE + "Lobby");
		// The shared LORE field is cleared before each item is built.
		LORE.clear();
		LORE.add(ChatColor.GRAY + "Teleport to " + "Lobby");
		ML.setLore(LORE);
		MAPLobby.setItemMeta(ML);
		MapsINV.addItem(MAPLobby);

		for (String map1 : Bridges.getInstance().getGame().getAllMaps()) {

			ItemStack MAPS = new ItemStack(Material.MAP);
			ItemMeta MM = MAPS.getItemMeta();
			String MapColor = BridgesHelper.ins()
					.colorize(Bridges.configs.getConfig("maps.yml").getString(map1 + ".color"));
			MM.setDisplayName(MapColor + map1);
			LORE.clear();
			LORE.add("");
			LORE.add(ChatColor.GRAY + "Teleport to " + map1);
			MM.setLore(LORE);
			MAPS.setItemMeta(MM);
			MapsINV.addItem(MAPS);
		}

		ItemStack SaveMap = new ItemStack(Material.RECORD_12);
		ItemMeta SMM = SaveMap.getItemMeta();
		SMM.setDisplayName(ChatColor.GREEN + "Save current map");
		LORE.clear();
		LORE.add(ChatColor.GRAY + "Save this map");
		SMM.setLore(LORE);
		SaveMap.setItemMeta(SMM);
		// setItem puts Save and Create/Import at fixed slots, whereas addItem fills from the first
		// free slot.
		MapsINV.setItem(16, SaveMap);

		ItemStack NewMap = new ItemStack(Material.EMPTY_MAP);
		ItemMeta NMM = NewMap.getItemMeta();
		NMM.setDisplayName(ChatColor.GREEN + "Create/Import map");
		LORE.clear();
		LORE.add(ChatColor.GRAY + "Click to create or import a map");
		LORE.add("");
		LORE.add(ChatColor.RED + "- " + ChatColor.GRAY + "Put your map in main server folder");
		LORE.add("");
		LORE.add(ChatColor.RED + "- " + ChatColor.GRAY + "include the color at the start using \"&\"");
		LORE.add("");
		LORE.add(ChatColor.RED + "- " + ChatColor.GRAY + "Case sensitive");
		NMM.setLore(LORE);
		NewMap.setItemMeta(NMM);
		MapsINV.setItem(17, NewMap);

		return MapsINV;
	}

	// ADMIN
	public void ADMINGUI(Player p) {
		// Builds and opens the 9-slot "Admin Setup" menu with items at slots 0, 4 and 8, which
		// onClick maps to start or stop, opening MapSetupGUI and handing out the setup tools. The
		// local LORE list hides the field of the same name.
		Inventory AdminINV = Bukkit.createInventory(null, 9, ChatColor.RED + "Admin Setup");

		ItemStack SS = new ItemStack(Material.REDSTONE_COMPARATOR);
		ItemMeta SSM = SS.getItemMeta();
		ArrayList<String> LORE = new ArrayList<>();

		// The label shows the game state when the menu opens; onClick reads the state again when
		// the slot is clicked.
		if (!plugin.isJoinable()) {
			SSM.setDisplayName(ChatColor.RED + "Stop game");
			LORE.clear();
			LORE.add(ChatColor.GRAY + "Click to stop the game");
		} else {
			SSM.setDisplayName(ChatColor.GREEN + "Start Game");
			LORE.clear();
			LORE.add(ChatColor.GRAY + "Click to start the game");
		}

		SSM.setLore(LORE);
		SS.setItemMeta(SSM);
		AdminINV.setItem(0, SS);

		ItemStack LobbyMap = new ItemStack(Material.EMPTY_MAP);
		ItemMeta LM = LobbyMap.getItemMeta();
		LM.setDisplayName(ChatColor.RED + "Setup Map");
		LORE.clear();
		LORE.add(ChatColor.GRAY + "Setup Maps");
		LM.setLore(LORE);
		LobbyMap.setItemMeta(LM);
		AdminINV.setItem(4, LobbyMap);

		ItemStack ETC = new ItemStack(Material.COMMAND);
		ItemMeta ETCM = ETC.getItemMeta();
		// This item names the world the player is in when the menu opens, while onClick uses the
		// world they are in at click time.
		ETCM.setDisplayName(ChatColor.RED + "Setup " + p.getWorld().getName() + " Map.");
		LORE.clear();
		LORE.add(ChatColor.GRAY + "");
		LORE.add(ChatColor.GRAY + "Click to setup " + p.getWorld().getName() + " Map");
		ETCM.setLore(LORE);
		ETC.setItemMeta(ETCM);
		AdminINV.setItem(8, ETC);

		p.openInventory(AdminINV);
	}

}
