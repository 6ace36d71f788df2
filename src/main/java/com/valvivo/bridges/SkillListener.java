/*
 * Runs the kit special skills, each picked by a digit in the kit's special-skill text. Forager
 * drops random food from grass and dirt, Enchanter sometimes makes an enchant free, Demoman primes
 * placed TNT and arms pressure-plate mines, and Reviver brings a dead teammate back. Chances and
 * the Reviver cooldown depend on the VIP tier, checked VIP+ first. A revive takes two steps:
 * onPlayerInteract builds the "Revive Selection" menu, and onReviverClick acts on the pick. The
 * cooldown map is written only when a revive succeeds.
 */
package com.valvivo.bridges;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;

public class SkillListener implements Listener{
	//Skills Description: <ID> - <Description>
	//1 - Forager
	//2 - Reviver
	//3 - Demoman
	//4 - Enchanter
	private HashMap<Location, Team> DemoManMines = new HashMap<Location, Team>();
	/**
	 * Time of the last successful revive in milliseconds, keyed by the reviver's name. It is
	 * static, so all instances share it.
	 */
	private static Map<String, Long> cooldown = new HashMap<String, Long>();
	//Forager
	private ArrayList<Material> DROPS = new ArrayList<Material>();
	
	/**
	 * Forager food pool; each drop picks one entry with equal chance.
	 */
	public SkillListener(){
		//Forager Options Here we set the food that it may drop
		this.DROPS.add(Material.BREAD);
		this.DROPS.add(Material.CARROT_ITEM);
		this.DROPS.add(Material.BAKED_POTATO);
		this.DROPS.add(Material.MUSHROOM_SOUP);
		this.DROPS.add(Material.APPLE);
	}
	//Reviver
	@EventHandler
	public void onReviverClick(InventoryClickEvent event){
		// The skull's display name is red plus the dead player's name, as onPlayerInteract sets
		// it, so removing the red code gives the name to look up. The revive goes ahead only while
		// that player is online and still listed in getPlayerTeams.
		Player player = (Player) event.getWhoClicked();
		// This title must match the one given in onPlayerInteract.
		if(event.getInventory().getTitle().contains("Revive Selection")){
			if(event.getSlotType() == InventoryType.SlotType.OUTSIDE){
				return;
			} else{
				if(event.getCurrentItem().getType() == Material.SKULL_ITEM){
					Player DeathP = Bukkit.getPlayer(event.getCurrentItem().getItemMeta().getDisplayName().replace(ChatColor.RED.toString(), ""));
					if((Bridges.getInstance().getPlayerTeams().containsKey(DeathP)) && (DeathP.isOnline())){
						// Makes the revived player visible to everyone and everyone visible to
						// him, then hides those still listed as dead from him. It also stops his
						// flight, clears his inventory and effects, marks him alive on the
						// reviver's team and scoreboard team, and moves him to the reviver.
						player.closeInventory();
						//Let's show the player again
						for (Player Online : Bukkit.getOnlinePlayers()) {
							Online.showPlayer(DeathP);
							DeathP.showPlayer(Online);
						}
						//Let's Hide the Players to the player
						for(Player spl : Bridges.getInstance().getPlayerTeams().keySet()){
							DeathP.hidePlayer(spl);
						}
						DeathP.setAllowFlight(false);
						DeathP.setFlying(false);
						DeathP.getInventory().clear();
						PlayerData deathData = PlayerData.getData(DeathP);
						deathData.setAlive(true);
						deathData.setTeam(PlayerData.getData(player).getTeam().getName());
						Bridges.getInstance().getGame().teamsSB.get(PlayerData.getData(player).getTeam().getName()).addPlayer(DeathP);
						// Fall distance is reset so the teleport doesn't end in fall damage.
						DeathP.setFallDistance(0F);
						DeathP.teleport(player);
						for(@SuppressWarnings("deprecation") PotionEffect pet : DeathP.getActivePotionEffects()){
							DeathP.removePotionEffect(pet.getType());
						}
						// Removing him from the dead list and stamping the reviver's cooldown
						// happen only now, so opening the menu without picking anyone costs no
						// cooldown.
						Bridges.getInstance().getPlayerTeams().remove(DeathP);
						cooldown.put(player.getName(), System.currentTimeMillis());
						
						for(Player Online : Bukkit.getOnlinePlayers()){
							Online.playSound(Online.getLocation(), Sound.ENDERDRAGON_GROWL, 1.0F, 2.0F);
							Online.sendMessage(BridgesHelper.ins().LANG("ReviverRevivedPlayer").replace("<$Revived>", DeathP.getName()).replace("<$Reviver>", player.getName()));
						}
					}
				}
			}
			// Every click in the revive menu, except one outside the window, is cancelled so the
			// skulls can't be taken.
			event.setCancelled(true);
		} else{
			return;
		}
	}
	
	@EventHandler
	public void onForagerBreak(BlockBreakEvent event){
		Block block = event.getBlock();
		Player player = event.getPlayer();
		PlayerData playerData = PlayerData.getData(player);
		// Example: a VIP player breaking dirt gets one random food item 60% of the time. The food
		// is chosen before the roll in every case.
		if(playerData.getKit().getSpecialSkills().contains("1")){
			if((block.getType() == Material.GRASS) || (block.getType() == Material.DIRT)){
				int random = new Random().nextInt(DROPS.size());
				ItemStack dropss = new ItemStack(DROPS.get(random));
				if(Kit.isPlayerVIPPLUS(player)){
					//Player has VIP+ so we give 70%
					boolean dropfood = Math.random() < 0.7D;
					if(dropfood){
						block.getLocation().getWorld().dropItem(block.getLocation(), dropss);
					}
				} else if(Kit.isPlayerVIP(player)){
					//Player has VIP so we give 60%
					boolean dropfood = Math.random() < 0.6D;
					if(dropfood){
						block.getLocation().getWorld().dropItem(block.getLocation(), dropss);
					}
				} else{
					//Player has nothing
					boolean dropfood = Math.random() < 0.5D;
					if(dropfood){
						block.getLocation().getWorld().dropItem(block.getLocation(), dropss);
					}
				}
			}
		}
	}
	//Enchanter
	@EventHandler
	public void onEnchanterEC(EnchantItemEvent event){
		Player player = event.getEnchanter();
		PlayerData playerData = PlayerData.getData(player);
		// The free-enchant chance is 40% for VIP+, 30% for VIP and 20% otherwise. A level cost of
		// 0 keeps the enchant but charges no levels.
		if(playerData.getKit().getSpecialSkills().contains("4")){
			if(Kit.isPlayerVIPPLUS(player)){
				//Let's give 40% chance to enchant for Free
				boolean enchantfree = Math.random() < 0.4D;
				if(enchantfree){
					event.setExpLevelCost(0);
					player.sendMessage(BridgesHelper.ins().LANG("EnchanterFreeEnchant"));
					player.playSound(player.getLocation(), Sound.valueOf("VILLAGER_YES"), 1.0F, 1.2F);
				}
			} else if(Kit.isPlayerVIP(player)){
				//Let's give the player 30%
				boolean enchantfree = Math.random() < 0.3D;
				if(enchantfree){
					event.setExpLevelCost(0);
					player.sendMessage(BridgesHelper.ins().LANG("EnchanterFreeEnchant"));
					player.playSound(player.getLocation(), Sound.valueOf("VILLAGER_YES"), 1.0F, 1.2F);
				}
			} else{
				//Let's give the player 20% to enchant for free
				boolean enchantfree = Math.random() < 0.2D;
				if(enchantfree){
					event.setExpLevelCost(0);
					player.sendMessage(BridgesHelper.ins().LANG("EnchanterFreeEnchant"));
					player.playSound(player.getLocation(), Sound.valueOf("VILLAGER_YES"), 1.0F, 1.2F);
				}
			}
		}
	}
	//Demoman
	@EventHandler
	public void onDemoManPlaceEv(BlockPlaceEvent event){
		Player player = event.getPlayer();
		Block block = event.getBlock();
		PlayerData playerData = PlayerData.getData(player);
		if(playerData.getKit().getSpecialSkills().contains("3")){
			// Placed TNT is cancelled and replaced by a primed TNT entity at the same spot. One
			// TNT is taken from the inventory so the item is still used up.
			if (block.getType() == Material.TNT) {
				block.getWorld().playSound(block.getLocation(), Sound.FIRE_IGNITE, 1.0F, 1.5F);
		        block.getWorld().spawnEntity(block.getLocation(), EntityType.PRIMED_TNT);
		        player.getInventory().removeItem(new ItemStack(Material.TNT, 1));
		        event.setCancelled(true);
			} else if (block.getType() == Material.STONE_PLATE){
				// A stone pressure plate placed by a Demoman becomes a mine tied to the placer's
				// team at that moment.
				DemoManMines.put(block.getLocation(), playerData.getTeam());
			}
		}
	}
	
	@EventHandler
	public void onDamage(BlockDamageEvent event) {
		// No block in the plugin's placed-block list can be damaged, whatever the player's kit.
		if (Bridges.getInstance().getPlacedBlocks().contains(event.getBlock().getLocation())) {
		      event.setCancelled(true);
		    }
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event){
		Player player = event.getPlayer();
		PlayerData playerData = PlayerData.getData(player);
		// Stepping on a plate is a PHYSICAL action. A recorded mine explodes with power 2.5 only
		// when the stored team is not the same object as the stepper's team, so teammates are
		// spared.
		if(event.getAction() == Action.PHYSICAL){
			Block block = event.getClickedBlock();
			if(block.getType() == Material.STONE_PLATE){
				if(DemoManMines.containsKey(block.getLocation())){
					//Check if it's different team
					if (!(DemoManMines.get(block.getLocation()) == playerData.getTeam())){
						block.getLocation().getWorld().createExplosion(block.getLocation(), 2.5f);
					}
				}
			}
		} else if ((event.getAction() == Action.RIGHT_CLICK_AIR) || (event.getAction() == Action.RIGHT_CLICK_BLOCK)){
			if(player.getItemInHand().getType() == Material.BONE){
				if(playerData.getKit().getSpecialSkills().contains("2")){
					// The revive cooldown is in milliseconds: 300000 (5 minutes) by default,
					// 180000 for VIP+ and 240000 for VIP.
					long cooldownTime = 300000;
					if(Kit.isPlayerVIPPLUS(player)){
						//VIP+ = -2 Minutes
						cooldownTime = 180000;
					} else if(Kit.isPlayerVIP(player)){
						//VIP = -1 Minute
						cooldownTime = 240000;
					}
					if(CheckCD(player, System.currentTimeMillis(), cooldownTime)){
						Inventory PD = Bukkit.createInventory(player, 9, "Revive Selection");
						// Only dead players whose team name matches the reviver's, ignoring case,
						// get a skull, and the 9-slot menu holds at most nine.
						for(Map.Entry<Player, Team> teamDeath : Bridges.getInstance().getPlayerTeams().entrySet()){
							if(PlayerData.getData(player).getTeam().getName().equalsIgnoreCase(teamDeath.getValue().getName())){
								ItemStack PDIS = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
								ItemMeta PDM = PDIS.getItemMeta();
								PDM.setDisplayName(ChatColor.RED + teamDeath.getKey().getName());
								PDIS.setItemMeta(PDM);
								PD.addItem(PDIS);
							}
						}
						player.openInventory(PD);
					}
				}
			}
		}
	}
	
	/**
	 * Returns true when the player has no recorded revive or the cooldown has passed. Otherwise it
	 * sends the seconds left and returns false.
	 */
	private static boolean CheckCD(Player player, long timet, long CooldownTime){
		Long lastPlayerToggle = cooldown.get(player.getName());
		if((lastPlayerToggle != null) && (timet - lastPlayerToggle < CooldownTime)){
			player.sendMessage(BridgesHelper.ins().LANG("KitCoolDownMsg").replace("<$Time>", "" + RemainingTime(player, timet, CooldownTime)));
			return false;
		} else{
			return true;
		}
	}
	/**
	 * Example: with a cooldown of 300000, a last revive at 1000000 and now at 1100000, the result
	 * is (300000 - 100000) / 1000 = 200 seconds. Integer division drops any part second.
	 */
	private static int RemainingTime(Player player, long throwTime, long CooldownTime){
		Long LPT = cooldown.get(player.getName());
		return (int) ((CooldownTime - (throwTime - LPT)) / 1000L);
	}
}
