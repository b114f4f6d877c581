package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelAttackTest {

	@Test
	public void theHeavyBlowFellsAPedAndShotsHitACar() throws Exception {
		LevelDevice.startPlaying();
		int player = GameWorld.playerSlot;
		// weapon 3, facing right, a passer-by right in front
		for (int i = 0; i < 3; i++) {
			LevelDevice.press(LevelDevice.KEY_7);
		}
		assertEquals(3, SpriteManager.entities[player][19]);
		LevelDevice.press(LevelDevice.RIGHT);
		int ped = GameWorld.peds.spawn(4, GameWorld.peds.getX(player) + 24, GameWorld.peds.getY(player), 3, 100, 0);
		int charges = GameWorld.stats[22];

		LevelDevice.hold(LevelDevice.FIRE, 3);

		assertTrue(GameWorld.peds.getHealth(ped) <= 0);
		assertEquals(charges - 1, GameWorld.stats[22]);

		// weapon 4 (once the blow's cooldown is over) fires shots that fly to the car and damage it
		LevelDevice.frames(GameWorld.HIT_COOLDOWN);
		LevelDevice.press(LevelDevice.KEY_7);
		assertEquals(4, SpriteManager.entities[player][19]);
		int car = LevelCarTest.parkCar();
		boolean below = GameWorld.vehicles.getY(car) > GameWorld.peds.getY(player);
		LevelDevice.press(below ? LevelDevice.DOWN : LevelDevice.UP);
		int health = GameWorld.vehicles.getHealth(car);
		int ammo = GameWorld.stats[23];

		LevelDevice.hold(LevelDevice.FIRE, 24);
		LevelDevice.frames(5);

		assertTrue(GameWorld.vehicles.getHealth(car) < health);
		// not a shot every tick: the shooter waits between shots
		assertTrue(ammo - GameWorld.stats[23] <= 12);
	}
}
