/*
 * Checks getting into a car, driving it and getting out. parkCar, which LevelAttackTest also uses,
 * looks for road near the player and spawns a car there.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelCarTest {

	/** A parked car on the road beside the player. */
	static int parkCar() {
		// Steps dy from 8 to 60 by 4, first below the player and then above; a place counts when
		// bit 2 of the tile is set at dy and at dy + 24, and the car is placed at dy + 16. For dy
		// = 8 below, tiles at y + 8 and y + 32 are checked and the car goes to y + 24.
		int x = GameWorld.peds.getX(GameWorld.playerSlot);
		int y = GameWorld.peds.getY(GameWorld.playerSlot);
		for (int dy = 8; dy < 64; dy += 4) {
			if ((GameWorld.tileAt(x, y + dy) & 2) != 0 && (GameWorld.tileAt(x, y + dy + 24) & 2) != 0) {
				return GameWorld.vehicles.spawn(0, 7, 0, x, y + dy + 16, 1024);
			}
			if ((GameWorld.tileAt(x, y - dy) & 2) != 0 && (GameWorld.tileAt(x, y - dy - 24) & 2) != 0) {
				return GameWorld.vehicles.spawn(0, 7, 0, x, y - dy - 16, 1024);
			}
		}
		// No road within that range: -1, which the test checks for.
		return -1;
	}

	@Test
	public void getIntoACarDriveItAndGetOut() throws Exception {
		LevelDevice.startPlaying();
		Menu.options[1] = 1;
		int car = parkCar();
		assertTrue(car != -1);

		LevelDevice.press(LevelDevice.KEY_1);
		assertEquals(car, GameWorld.playerVehicle);
		assertEquals(1, GameWorld.peds.getState(GameWorld.playerSlot));
		// the car door: played, or on a machine without a sound line at least opened
		if (SaintsRowCanvas.clickPlayer != null) {
			assertEquals(SaintsRowCanvas.SOUND_CLICK, SaintsRowCanvas.lastSound);
		} else {
			assertNotNull(SaintsRowCanvas.soundStream);
		}

		int x = GameWorld.vehicles.getX(car);
		LevelDevice.hold(LevelDevice.UP, 30);
		assertTrue(GameWorld.vehicles.getX(car) > x + 20);
		// The camera follows the car, keeping within 60 of its x.
		assertEquals(GameWorld.vehicles.getX(car), GameWorld.camera.x, 60);
		LevelDevice.hold(LevelDevice.DOWN, 40);

		LevelDevice.press(LevelDevice.KEY_1);
		assertEquals(-1, GameWorld.playerVehicle);
		assertEquals(0, GameWorld.peds.getState(GameWorld.playerSlot));
		// Getting out puts the player back on foot within 40 in x of the car.
		assertTrue(Math.abs(GameWorld.peds.getX(GameWorld.playerSlot) - GameWorld.vehicles.getX(car)) < 40);
	}
}
