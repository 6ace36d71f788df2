/*
 * Cancels block, item, inventory, hunger, interaction and damage events for any player that
 * isSpect reports. Each handler takes the player from its event and calls isSpect. The interact
 * handler first checks the held item against the ItemExit config id, and the entity-damage handler
 * also re-spawns arrows so they keep flying past a spectator.
 */
package com.valvivo.bridges;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

public class SpectatorListener implements Listener {
	
	public Bridges plugin;
	
	public SpectatorListener(Bridges plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void OnSpectBuild(BlockPlaceEvent e) {
		Player p = e.getPlayer();
		if(isSpect(p)){
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void OnSpectBreak(BlockBreakEvent e) {
		Player p = e.getPlayer();
		if(isSpect(p)){
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void OnSpectPickup(PlayerPickupItemEvent e) {
		Player p = e.getPlayer();
		if(isSpect(p)){
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void OnSpectHunger(FoodLevelChangeEvent e) {
		if(e.getEntity() instanceof Player) {
			Player p = (Player) e.getEntity();
			if(isSpect(p)){
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void OnSpectDrop(PlayerDropItemEvent e) {
		Player p = e.getPlayer();
		if(isSpect(p)){
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void OnSpectClickInv(InventoryClickEvent e){
		Player p = (Player) e.getWhoClicked();
		if(isSpect(p)){
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void OnSpectInteract(PlayerInteractEvent e){
		Player p = e.getPlayer();
		// A held item whose type id matches the ItemExit config value lets the event through even
		// for a spectator, since this return comes before the isSpect check.
		int ItemExit = plugin.getConfig().getInt("ItemExit");
		if(p.getItemInHand().getTypeId() == ItemExit){
			return;
		}
		if(isSpect(p)){
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void OnSpectDamage(EntityDamageEvent e){
		if(e.getEntity() instanceof Player){
			Player p = (Player) e.getEntity();
			if(isSpect(p)){
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void OnSpectDmg(EntityDamageByEntityEvent e){
		Entity p = e.getEntity();
		Entity d = e.getDamager();
		
		// Arrow hitting a spectator: lift them 5 blocks, spawn a copy with the same velocity,
		// shooter and fall distance, remove the original and cancel, so the shot carries on.
		if(p instanceof Player && d instanceof Arrow){
			if(isSpect((Player) p)){
				p.teleport(p.getLocation().add(0, 5, 0));
				Arrow arrow = d.getWorld().spawn(d.getLocation(), Arrow.class);
				arrow.setVelocity(d.getVelocity());
				arrow.setShooter(((Arrow) d).getShooter());
				arrow.setFallDistance(d.getFallDistance());
				d.remove();
				e.setCancelled(true);
			}
		}
		
		// When the damager is a spectator and the damaged entity is an arrow, the player is lifted
		// 5 blocks and a new arrow with them as shooter is spawned.
		if(d instanceof Player && p instanceof Arrow) {
			if(isSpect((Player) d)){
				d.teleport(d.getLocation().add(0, 5, 0));
				Arrow arrow = p.getWorld().spawn(p.getLocation(), Arrow.class);
				arrow.setVelocity(p.getVelocity());
				arrow.setShooter((Player) d);
				arrow.setFallDistance(p.getFallDistance());
				e.setCancelled(true);
			}
		}

		// Either side being a spectator cancels player-on-player damage.
		if(d instanceof Player && p instanceof Player){
			Player PP = (Player) p;
			Player DD = (Player) d;
			if(isSpect(PP) || isSpect(DD)){
				e.setCancelled(true);
			}
		}
	}

	/**
	 * True for any player present as a key in Bridges.getPlayerTeams(), whatever team it maps to.
	 */
	public boolean isSpect(Player p){
		if(Bridges.getPlayerTeams().containsKey(p)){
			return true;
		}
		return false;
	}

}
