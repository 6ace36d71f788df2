/*
 * Runs the lobby side of a team game. Right-clicking a configured named item opens a team picker,
 * a map vote menu or the kit shop, and clicks inside those menus switch team, cast a vote or
 * select or buy a kit. VoteGUI and TeamINV build the menus, and the click handlers find them again
 * by comparing the inventory title and item display names with the same language strings, so
 * builders and handlers must stay in step. Most handlers return early outside the lobby world;
 * placing, breaking, dropping and hunger are blocked inside it. Weather changes and non-animal,
 * non-custom creature spawns are cancelled in every world.
 */
package com.valvivo.bridges;

import com.valvivo.bridges.DB.Table;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class LobbyListener implements Listener {
	
	private final Bridges plugin;
	/**
	 * Shared scratch list for item lore. Each menu builder clears it and adds one line before
	 * passing it to an item's meta, so afterwards it holds only the last item's line.
	 */
	public ArrayList<String> LORE = new ArrayList<String>();
	
	public LobbyListener (Bridges plugin){
		this.plugin = plugin;
	}
	
	/**
	 * Only right clicks with a named item in hand act. A spectator (not alive) holding the
	 * configured exit item is sent to the server named in ServerToConnect, and control then still
	 * falls through to the lobby checks below. In the lobby, the TeamSelector and ItemVoteMap ids
	 * are compared first and the KitShop item last.
	 */
	@EventHandler
	public void onInteract(PlayerInteractEvent event){
		Player player = event.getPlayer();
		if(event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK){
			return;
		}

		// Empty hands show up as AIR, which has no meta to read, so they are skipped before
		// hasDisplayName is called.
		if(player.getItemInHand() != null && player.getItemInHand().getType() != Material.AIR){
			if(!player.getItemInHand().getItemMeta().hasDisplayName()){
				return;
			}

			//Check if player is spectating and want to exit the server
			if(!PlayerData.getData(player).isAlive()){
				// The exit item is stored in config as a numeric material id and turned into a
				// Material for the comparison.
				int ExitToLobby = plugin.getConfig().getInt("ItemExit");
				if(player.getItemInHand().getType() == Material.getMaterial(ExitToLobby)){
					String ServerExit = plugin.getConfig().getString("ServerToConnect");
					try{
						// The message is two UTF strings, "Connect" and then the target server
						// name, which the BungeeCord proxy reads as a request to move this player.
						// Any failure while writing or sending only sends the player a red
						// message.
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						DataOutputStream out = new DataOutputStream(bytes);
						out.writeUTF("Connect");
						out.writeUTF(ServerExit);
						player.sendPluginMessage(plugin, "BungeeCord", bytes.toByteArray());
						bytes.close();
						out.close();
					}catch(Exception error){
						player.sendMessage(ChatColor.RED + "Could not connect to " + ServerExit);
					}
				}
			}
			
			//Outside the lobby world no click actions
			if(!player.getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName())){
				return;
			}
			
			int TeamSelector = plugin.getConfig().getInt("TeamSelector");
			int ItemVoteMap = plugin.getConfig().getInt("ItemVoteMap");
			// The team picker opens while progress is 0. At progress 1 it opens only for holders
			// of bridges.joingameprogress, and at any other progress the click does nothing.
			if(player.getItemInHand().getType().getId() == TeamSelector){
				if(plugin.getGame().getGameProgress() == 0){
					player.openInventory(TeamINV());
				} else if(plugin.getGame().getGameProgress() == 1 && player.hasPermission("bridges.joingameprogress")){
					player.openInventory(TeamINV());
				}
			} else if(player.getItemInHand().getType().getId() == ItemVoteMap){
				player.openInventory(VoteGUI());
			} else if (player.getItemInHand() != null) {
				int KITSHOP =  plugin.getConfig().getInt("KitShop");
				if (player.getItemInHand().getType() == Material.getMaterial(KITSHOP) && player.getItemInHand().getItemMeta().hasDisplayName()){
					BridgesHelper.ShowKits(event.getPlayer(), BridgesHelper.ins().LANG("KitSelectorInvTitle"));
				}
			}
		}
	}
	
	/**
	 * Hunger never changes for anyone standing in the lobby world.
	 */
	@EventHandler
	public void onFoodLevelChange(FoodLevelChangeEvent event){
		if(event.getEntity().getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName())){
			event.setCancelled(true);
		}
	}
	
	/**
	 * Ops and bridges.admin holders may place blocks in the lobby. Everyone else is cancelled
	 * there, and other worlds are left to the game.
	 */
	@EventHandler
	public void onPlace(BlockPlaceEvent event){
		Player player = event.getPlayer();
		//Don't care for games inside games
		if(!player.getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName())){
			return;
		}
		//Allow OPs to build on lobby
		if(player.isOp()){
			return;
		}
		//Allow admins to build on lobby
		if(player.hasPermission("bridges.admin")){
			return;
		}
		event.setCancelled(true);
	}
	
	/**
	 * Same rule as onPlace, applied to breaking blocks.
	 */
	@EventHandler
	public void onBreak(BlockBreakEvent event){
		Player player = event.getPlayer();
		//Don't care for games inside games
		if(!player.getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName())){
			return;
		}
		//Allow OPs to break on lobby
		if(player.isOp()){
			return;
		}
		//Allow admins to break on lobby
		if(player.hasPermission("bridges.admin")){
			return;
		}
		event.setCancelled(true);
	}
	
	/**
	 * Ops may drop items in any world; other players cannot drop anything in the lobby.
	 */
	@EventHandler
	public void onDrop(PlayerDropItemEvent event){
		Player player = event.getPlayer();
		if(player.isOp()){
			return;
		}
		if(player.getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName())){
			event.setCancelled(true);
		}
	}
	
	/**
	 * Team menu raw slots 0 to 3 map to red, blue, yellow and green, the same order TeamINV fills
	 * them. Switching is allowed only while game progress is below 2, and the click is cancelled
	 * either way so the wool can't be taken.
	 */
	@EventHandler
	public void onClick(InventoryClickEvent event){
		Player player = (Player) event.getWhoClicked();
		if(!player.getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName())){
			return;
		}
		if(event.getInventory().getTitle().equalsIgnoreCase(BridgesHelper.ins().LANG("TeamInvTitle"))){
			if(plugin.getGame().getGameProgress() < 2){
				if(event.getRawSlot() == 0){
					plugin.switchTeam(player, Team.getRed().getName());
					player.closeInventory();
				} else if(event.getRawSlot() == 1){
					plugin.switchTeam(player, Team.getBlue().getName());
					player.closeInventory();
				} else if(event.getRawSlot() == 2){
					plugin.switchTeam(player, Team.getYellow().getName());
					player.closeInventory();
				} else if(event.getRawSlot() == 3){
					plugin.switchTeam(player, Team.getGreen().getName());
					player.closeInventory();
				}
			}
			//Cancel the event
			event.setCancelled(true);
		} else if(event.getInventory().getTitle().equalsIgnoreCase(BridgesHelper.ins().LANG("VoteInvTitle"))){
			// A click outside the window has no item, so it returns before getCurrentItem is read
			// and is left uncancelled.
			if(event.getSlotType() == InventoryType.SlotType.OUTSIDE){
				return;
			} else{
				// A map item's display name is green plus the map name, as VoteGUI sets it, so the
				// vote is found by rebuilding that string for each votable map. After voting, a
				// non-op player's held item is cleared.
				if(event.getCurrentItem().getType() != Material.AIR && event.getCurrentItem().getItemMeta().hasDisplayName()){
					for(String map : plugin.getGame().getMapsVoting().values()){
						if(event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(ChatColor.GREEN + map)){
							plugin.getGame().voteMap(player, map);
							player.closeInventory();
							if(!player.isOp()){
								player.setItemInHand(null);
							}
						}
					}
				}
			}
			//Cancel the event
			event.setCancelled(true);
		}
	}
	
	/**
	 * Cancels every weather change in every world, not only the lobby.
	 */
	@EventHandler
	public void onWeatherChange(WeatherChangeEvent event){
		event.setCancelled(true);
	}
	//*Kit Related*\\
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		// Handles kit menu clicks in the lobby. The kit name is the clicked item's display name,
		// lowercased and stripped of colour. A kit the player owns is selected. Otherwise a kit
		// the player may buy is bought if they have the money, unless the owned-kits table already
		// lists it, in which case it is selected. A kit they may not buy gets "No permissions".
		Inventory inv = event.getInventory();
		Player player = ((Player) event.getWhoClicked());
		// No listen for other word players
		if (!player.getWorld().getName().equalsIgnoreCase(plugin.LobbyWorldName())) {
			return;
		}
		// Clicks outside the window or in the hotbar row are ignored, and the menu is recognised
		// by title prefix.
		if ((event.getSlotType() != InventoryType.SlotType.OUTSIDE) && (event.getSlotType() != InventoryType.SlotType.QUICKBAR)) {
			if (inv.getTitle().startsWith(BridgesHelper.ins().LANG("KitSelectorInvTitle"))) {
				// Empty slots and unnamed items are cancelled without closing the menu.
				if (event.getCurrentItem().getType() == Material.AIR || !event.getCurrentItem().getItemMeta().hasDisplayName()) {
					event.setCancelled(true);
					return;
				}

				player.closeInventory();
				event.setCancelled(true);
				String name = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName().toLowerCase());
				PlayerData data = PlayerData.getData(player);
				if (!Kit.getKit(ChatColor.stripColor(name)).isOwnedBy(player)) {
					if(Kit.getKit(ChatColor.stripColor(name)).canBuy(player)){
						// The money check comes before the table lookup. So a player without funds
						// gets EcoNoMoney even when the table would show the kit as owned.
						if(!plugin.HasMoney(player, Kit.getKit(name).getCost())){
							player.sendMessage(BridgesHelper.ins().LANG("EcoNoMoney"));
							return;
						}
						// A player with no row in the owned-kits table, or no table yet, buys the
						// kit directly.
						if(Bridges.database.tableExists(Table.DB_Own_kits.getName())){
							if(Bridges.database.contains(Table.DB_Own_kits, "PlayerUUID", player.getName())){
								// A space is appended to the stored text, then the kit name is matched
								// as a whole name.
								String kitsnames = Bridges.database.get(Table.DB_Own_kits, "PlayerUUID", "Kit", player.getName()) + " ";
								// Example: stored "WARRIOR ARCHER" becomes " warrior archer ",
								// which contains " archer " but not " arch ", so a kit whose name
								// is part of another kit's name does not count as owned.
								if(!(" " + kitsnames.toLowerCase()).contains(" " + name + " ")){
									// buyKit receives the upper-case name, while selection here
									// looks the kit up by the lower-case one.
									plugin.buyKit(player, name.toUpperCase(), Kit.getKit(name).getCost());
								} else{
									data.setKit(Kit.getKit(ChatColor.stripColor(name)));
									player.sendMessage(BridgesHelper.ins().LANG("KitSelected").replace("<$Kitname>", name));
								}
							} else {
								plugin.buyKit(player, name.toUpperCase(), Kit.getKit(name).getCost());
							}
						} else {
							plugin.buyKit(player, name.toUpperCase(), Kit.getKit(name).getCost());
						}
					}else{
						player.sendMessage("No permissions");
					}
					
            	} else {
					data.setKit(Kit.getKit(ChatColor.stripColor(name)));
					player.sendMessage(BridgesHelper.ins().LANG("KitSelected").replace("<$Kitname>", name));
				}
			}
		}
	}
	/**
	 * Only plugin-made (CUSTOM) spawns and animals are let through; every other creature spawn is
	 * cancelled, in every world.
	 */
	@EventHandler
	public void onSpawn(CreatureSpawnEvent event){
		if(event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.CUSTOM){
			return;
		}
		if(event.getEntity() instanceof Animals){
			return;
		}
		event.setCancelled(true);
	}
	
	/**
	 * Builds a 9-slot vote menu with one empty-map item per votable map, named green plus the map
	 * name that onClick matches. addItem fills slots in order, so a tenth map finds no free slot.
	 */
	public Inventory VoteGUI(){
		Inventory VOTEGUI = Bukkit.createInventory(null, 9, BridgesHelper.ins().LANG("VoteInvTitle"));
		for(String map : plugin.getGame().getMapsVoting().values()){
			ItemStack MAPS = new ItemStack(Material.EMPTY_MAP);
			//Get the ItemMeta to the ItemStack to Modify
			ItemMeta MM = MAPS.getItemMeta();
			MM.setDisplayName(ChatColor.GREEN + map);
			LORE.clear();
			LORE.add(BridgesHelper.ins().LANG("VoteLore"));
			MM.setLore(LORE);
			MAPS.setItemMeta(MM);
			VOTEGUI.addItem(MAPS);
		}
		return VOTEGUI;
	}
	
	/**
	 * Builds the 9-slot team menu with one wool item per team in slots 0 to 3, the order onClick
	 * reads. Each stack's size and lore both give the team's current player count. Example: a red
	 * team of 3 shows a stack of 3 in slot 0 with lore amount 3.
	 */
	public Inventory TeamINV(){
		Inventory TeamINV = Bukkit.createInventory(null, 9, BridgesHelper.ins().LANG("TeamInvTitle"));
		
		ItemStack RED = new ItemStack(Material.WOOL,Team.getRed().getPlayers().size(),(short)14);
		ItemMeta RM = RED.getItemMeta();
		RM.setDisplayName(ChatColor.GRAY + BridgesHelper.ins().LANG("TeamJoinT").replace("<$Team>", ChatColor.RED + BridgesHelper.ins().LANG("RED")));
		LORE.clear();
		LORE.add(BridgesHelper.ins().LANG("TeamLore").replace("<$Amount>", "" + Team.getRed().getPlayers().size()));
		RM.setLore(LORE);
		RED.setItemMeta(RM);
		
		TeamINV.setItem(0, RED);
		
		ItemStack BLUE = new ItemStack(Material.WOOL,Team.getBlue().getPlayers().size(),(short)11);
		ItemMeta BM = BLUE.getItemMeta();
		BM.setDisplayName(ChatColor.GRAY + BridgesHelper.ins().LANG("TeamJoinT").replace("<$Team>", ChatColor.BLUE + BridgesHelper.ins().LANG("BLUE")));
		LORE.clear();
		LORE.add(BridgesHelper.ins().LANG("TeamLore").replace("<$Amount>", "" + Team.getBlue().getPlayers().size()));
		BM.setLore(LORE);
		BLUE.setItemMeta(BM);
		
		TeamINV.setItem(1, BLUE);
		
		ItemStack YELLOW = new ItemStack(Material.WOOL,Team.getYellow().getPlayers().size(),(short)4);
		ItemMeta YM = YELLOW.getItemMeta();
		YM.setDisplayName(ChatColor.GRAY + BridgesHelper.ins().LANG("TeamJoinT").replace("<$Team>", ChatColor.YELLOW + BridgesHelper.ins().LANG("YELLOW")));
		LORE.clear();
		LORE.add(BridgesHelper.ins().LANG("TeamLore").replace("<$Amount>", "" + Team.getYellow().getPlayers().size()));
		YM.setLore(LORE);
		YELLOW.setItemMeta(YM);
		
		TeamINV.setItem(2, YELLOW);
		
		ItemStack GREEN = new ItemStack(Material.WOOL,Team.getGreen().getPlayers().size(),(short)5);
		ItemMeta GM = GREEN.getItemMeta();
		GM.setDisplayName(ChatColor.GRAY + BridgesHelper.ins().LANG("TeamJoinT").replace("<$Team>", ChatColor.GREEN + BridgesHelper.ins().LANG("GREEN")));
		LORE.clear();
		LORE.add(BridgesHelper.ins().LANG("TeamLore").replace("<$Amount>", "" + Team.getGreen().getPlayers().size()));
		GM.setLore(LORE);
		GREEN.setItemMeta(GM);
		
		TeamINV.setItem(3, GREEN);
		
		return TeamINV;
	}

}
