// Stand-in host (stubs/): the entities of the stand-in worlds.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class StandInEntity implements Entity {
	protected Location location;
	private final EntityType type;
	private Vector velocity = new Vector(0, 0, 0);
	private float fallDistance;
	protected boolean dead;

	public StandInEntity(Location location, EntityType type) {
		this.location = location.clone();
		this.type = type;
	}

	/** Spawns an entity of that type into the location's world; a living one fires CreatureSpawnEvent first. */
	public static Entity spawn(Location loc, EntityType type) {
		return spawn(loc, type, CreatureSpawnEvent.SpawnReason.CUSTOM);
	}

	public static Entity spawn(Location loc, EntityType type, CreatureSpawnEvent.SpawnReason reason) {
		StandInEntity e = type == EntityType.ARROW ? new StandInArrow(loc) : type == EntityType.FIREWORK ? new StandInFirework(loc)
				: type == EntityType.DROPPED_ITEM ? new StandInItem(loc) : type == EntityType.PIG ? new StandInAnimal(loc, type)
				: type == EntityType.ZOMBIE ? new Living(loc, type) : new StandInEntity(loc, type);
		if (e instanceof LivingEntity) {
			CreatureSpawnEvent event = new CreatureSpawnEvent((LivingEntity) e, reason);
			Bukkit.getPluginManager().callEvent(event);
			if (event.isCancelled()) {
				e.dead = true;
				return e;
			}
		}
		loc.getWorld().getStoredEntities().add(e);
		return e;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location.clone();
	}

	/**
	 * Moves at once and returns true, with no PlayerTeleportEvent even for a StandInPlayer; a real
	 * server fires that event for players, and a listener can cancel the move.
	 */
	public boolean teleport(Location to) {
		location = to.clone();
		return true;
	}

	public boolean teleport(Entity destination) {
		return teleport(destination.getLocation());
	}

	public EntityType getType() {
		return type;
	}

	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> near = new ArrayList<Entity>();
		for (Entity e : getWorld().getEntities()) {
			Location l = e.getLocation();
			if (e != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
					&& Math.abs(l.getZ() - location.getZ()) <= z) {
				near.add(e);
			}
		}
		return near;
	}

	public void remove() {
		dead = true;
		getWorld().getStoredEntities().remove(this);
	}

	public boolean isDead() {
		return dead;
	}

	public Vector getVelocity() {
		return velocity;
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity;
	}

	public float getFallDistance() {
		return fallDistance;
	}

	public void setFallDistance(float distance) {
		fallDistance = distance;
	}

	public static class Living extends StandInEntity implements LivingEntity {
		private double health = 20;
		private double maxHealth = 20;
		private final LinkedHashMap<PotionEffectType, PotionEffect> effects = new LinkedHashMap<PotionEffectType, PotionEffect>();
		Player killer;

		public Living(Location location, EntityType type) {
			super(location, type);
		}

		public double getHealth() {
			return health;
		}

		public void setHealth(double health) {
			if (health < 0 || health > maxHealth) {
				throw new IllegalArgumentException("Health must be between 0 and " + maxHealth);
			}
			this.health = health;
		}

		public double getMaxHealth() {
			return maxHealth;
		}

		public void setMaxHealth(double health) {
			maxHealth = health;
			this.health = Math.min(this.health, health);
		}

		/**
		 * Always replaces an effect of the same type and returns true; a real server returns false
		 * and keeps the old effect when that type is already active.
		 */
		public boolean addPotionEffect(PotionEffect effect) {
			effects.put(effect.getType(), effect);
			return true;
		}

		public void removePotionEffect(PotionEffectType type) {
			effects.remove(type);
		}

		/**
		 * Effects never run out here, since ticks do not shorten their durations.
		 */
		public Collection<PotionEffect> getActivePotionEffects() {
			return new ArrayList<PotionEffect>(effects.values());
		}

		public Player getKiller() {
			return killer;
		}
	}

	static class StandInAnimal extends Living implements Animals {
		StandInAnimal(Location location, EntityType type) {
			super(location, type);
		}
	}

	static class StandInArrow extends StandInEntity implements Arrow {
		private LivingEntity shooter;

		StandInArrow(Location location) {
			super(location, EntityType.ARROW);
		}

		public LivingEntity getShooter() {
			return shooter;
		}

		public void setShooter(LivingEntity shooter) {
			this.shooter = shooter;
		}
	}

	static class StandInFirework extends StandInEntity implements Firework {
		private FireworkMeta meta = new FireworkMeta();

		StandInFirework(Location location) {
			super(location, EntityType.FIREWORK);
		}

		public FireworkMeta getFireworkMeta() {
			return meta.clone();
		}

		public void setFireworkMeta(FireworkMeta meta) {
			this.meta = meta.clone();
		}
	}

	static class StandInItem extends StandInEntity implements Item {
		private ItemStack stack;

		StandInItem(Location location) {
			super(location, EntityType.DROPPED_ITEM);
		}

		/**
		 * Null until setItemStack is called, where a real dropped item always holds a stack.
		 */
		public ItemStack getItemStack() {
			return stack;
		}

		public void setItemStack(ItemStack stack) {
			this.stack = stack.clone();
		}
	}
}
