/*
 * Starts play, holds right for ten frames and then lets the game run ten more. It checks that the
 * player moved more than 20 to the right on the same row and that the camera is within 2 of him.
 * After up is held for 60 frames, he must stand on a tile whose lowest bit is clear.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelWalkTest {

	@Test
	public void thePlayerWalksAndTheCameraFollows() throws Exception {
		LevelDevice.startPlaying();
		assertFalse(GameWorld.paused);
		int x = GameWorld.peds.getX(GameWorld.playerSlot);
		int y = GameWorld.peds.getY(GameWorld.playerSlot);

		LevelDevice.hold(LevelDevice.RIGHT, 10);
		LevelDevice.frames(10);

		assertTrue(GameWorld.peds.getX(GameWorld.playerSlot) > x + 20);
		assertEquals(y, GameWorld.peds.getY(GameWorld.playerSlot));
		// The camera may trail the player by up to 2 after the ten idle frames.
		assertEquals(GameWorld.peds.getX(GameWorld.playerSlot), GameWorld.camera.x, 2);
		// walls stop him: walking up into the block above the pavement
		LevelDevice.hold(LevelDevice.UP, 60);
		assertEquals(0, GameWorld.tileAt(GameWorld.peds.getX(GameWorld.playerSlot),
			GameWorld.peds.getY(GameWorld.playerSlot)) & 1);
	}
}
