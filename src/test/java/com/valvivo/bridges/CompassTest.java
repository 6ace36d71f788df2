/*
 * Checks the compass and the VIP return item during a running game on Island. play hands the names
 * to the fixture and keeps the Island world for building locations. compass uses hotbar slot 0 and
 * returns the item's name, which reports the nearest enemy and its distance to one decimal.
 */
package com.valvivo.bridges;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class CompassTest {
	final Fixture f = new Fixture().map("Island", "&a");
	World w;

	StandInPlayer[] play(String... names) throws Exception {
		StandInPlayer[] p = f.play(6, names);
		w = f.host.getWorld("Island");
		return p;
	}

	String compass(StandInPlayer p) {
		f.use(p, 0);
		return Fixture.name(p.getInventory().getItem(0));
	}

	@Test
	void clickNamesTheNearestEnemyAndTheCompassFollowsIt() throws Exception {
		StandInPlayer[] p = play("Ann", "Bob");
		// Ann at 0,65,0 and Bob at 40,65,40 are sqrt(3200), about 56.57, apart, shown as 56.6.
		assertEquals("Nearest: Bob  Distance: 56.6", compass(p[0]));
		assertEquals(p[1].getLocation(), p[0].getCompassTarget());
		Location l = new Location(w, 10, 65, 5);
		p[1].teleport(l);
		// Within a second the automatic update repoints Ann's compass at Bob's new spot.
		f.seconds(1);
		assertEquals(l, p[0].getCompassTarget());
	}

	@Test
	void teammatesAndSpectatorsAreNoTargets() throws Exception {
		StandInPlayer[] p = play("Ann+", "Dan+", "Bob", "Cat");
		p[2].teleport(new Location(w, 45, 65, 45));
		// Cat at 40,65,0 is 40 away, nearer than Bob at 45,65,45, who is sqrt(4050), about 63.6,
		// away. Dan is never reported.
		assertEquals("Nearest: Cat  Distance: 40", compass(p[0]));
		f.host.damage(p[3], DamageCause.VOID, 20);
		// Void damage of 20 takes Cat out of play within three ticks, so Bob becomes the nearest.
		f.host.tick(3);
		assertEquals("Nearest: Bob  Distance: 63.6", compass(p[0]));
		// Aiming the compass elsewhere by hand shows that the timed update, not a click, points it
		// back at Bob.
		p[0].setCompassTarget(p[0].getLocation());
		f.seconds(1);
		assertEquals(p[2].getLocation(), p[0].getCompassTarget());
	}

	@Test
	void vipItemTakesVipsHomeUntilTheBridges() throws Exception {
		StandInPlayer[] p = play("Ann", "Bob");
		p[0].setPermission("bridges.vipitem", true);
		// Every player gets the item in slot 8. The permission is checked only on use.
		assertEquals("Back to your island", Fixture.name(p[0].getInventory().getItem(8)));
		Location l = new Location(w, 20, 65, 0);
		p[0].teleport(l);
		// Using it takes Ann from 20,65,0 to her island at 0,65,0.
		assertTrue(f.use(p[0], 8));
		assertEquals(new Location(w, 0, 65, 0), p[0].getLocation());
		assertTrue(f.use(p[1], 8));
		assertTrue(Fixture.got(p[1], "You need VIP to use this item."));
		// Bob lacks the permission, so he stays at his spawn and gets the VIP message.
		assertEquals(new Location(w, 40, 65, 40), p[1].getLocation());
		// After sixty seconds the bridges are built, and the item leaves Ann where she stands.
		f.seconds(60);
		p[0].teleport(l);
		f.use(p[0], 8);
		assertTrue(Fixture.got(p[0], "The bridges are built: this item no longer works."));
		assertEquals(l, p[0].getLocation());
	}
}
