/*
 * Checks delivery: the mission's target car, driven to drop-off point 0, counts as delivered and
 * pays 200 cash and 200 respect.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelDeliveryTest {

	@Test
	public void aCarDrivenToTheDropOffIsDelivered() throws Exception {
		LevelDevice.startPlaying();
		// Up to 400 frames, until the mission has a target car.
		for (int i = 0; i < 400 && !GameWorld.events.hasTarget; i++) {
			LevelDevice.frame();
		}
		assertTrue(GameWorld.events.hasTarget);
		int car = MissionScript.targetId;

		// Standing 20 below the car lets KEY_1 take it.
		LevelDevice.movePlayer(GameWorld.vehicles.getX(car), GameWorld.vehicles.getY(car) + 20);
		LevelDevice.press(LevelDevice.KEY_1);
		assertEquals(car, GameWorld.playerVehicle);
		int[] drop = LevelData.dropOffPoint[0];
		// Teleports the car onto the drop-off, and two frames let the game notice.
		GameWorld.vehicles.setPosition(car, drop[0], drop[1], 0);
		LevelDevice.frames(2);

		assertFalse(GameWorld.events.hasTarget);
		assertEquals(1, GameWorld.progress[0][2]);
		assertEquals(200, SaintsRowCanvas.hud.cash);
		assertEquals(200, SaintsRowCanvas.hud.respect);
	}
}
