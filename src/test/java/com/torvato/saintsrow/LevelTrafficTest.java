package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTrafficTest {

	@Test
	public void trafficStartsInItsLaneNotInsideACrossing() throws Exception {
		LevelDevice.startPlaying();
		EntityManager cars = GameWorld.vehicles;
		boolean[] seen = new boolean[20];
		for (int i = 0; i < seen.length; i++) {
			seen[i] = cars.getField(i, 0) != -1;
		}
		int started = 0;
		// the player on the pavement north, then south of the crossing of the streets at x 608-671 and
		// y 1120-1183, where the spawner's points fall on that street
		int[][] stands = { { 640, 1000 }, { 640, 1300 } };
		for (int[] stand : stands) {
			for (int f = 0; f < 200; f++) {
				LevelDevice.movePlayer(stand[0], stand[1]);
				LevelDevice.frame();
				for (int i = 0; i < seen.length; i++) {
					if (cars.getField(i, 0) == -1) {
						seen[i] = false;
					} else if (!seen[i] && cars.getState(i) == 2) {
						// a new car of the traffic: the kerb, not the other lane, on its right
						seen[i] = true;
						started++;
						int[] right = EntityManager.sideOffsets[cars.getField(i, 10)];
						String car = "car at " + cars.getX(i) + "," + cars.getY(i) + " heading " + cars.getField(i, 10);
						assertEquals(car, 0, GameWorld.tileAt(cars.getX(i) + right[0], cars.getY(i) + right[1]) & 2);
					}
				}
			}
		}
		assertTrue(started > 10);
	}
}
