package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelPauseTest {

	@Test
	public void mapStatusPauseRetryAndQuit() throws Exception {
		LevelDevice.startPlaying();

		// the city map opens and closes, with the player's blip on it
		LevelDevice.press(LevelDevice.CANCEL);
		assertEquals(SaintsRowCanvas.STATE_FOCUS, SaintsRowCanvas.screenState);
		assertEquals(24 + (GameWorld.peds.getX(GameWorld.playerSlot) >> 5), SaintsRowCanvas.world.cursorX);
		assertEquals(46 + (GameWorld.peds.getY(GameWorld.playerSlot) >> 5), SaintsRowCanvas.world.cursorY);
		LevelDevice.press(LevelDevice.CANCEL);
		assertEquals(SaintsRowCanvas.STATE_PAUSE, SaintsRowCanvas.screenState);

		// the status page opens with 9 and closes with the back key
		LevelDevice.press(57);
		assertEquals(SaintsRowCanvas.STATE_HINT, SaintsRowCanvas.screenState);
		LevelDevice.press(LevelDevice.CANCEL);
		assertEquals(SaintsRowCanvas.STATE_PAUSE, SaintsRowCanvas.screenState);

		// pause and resume
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_PAUSE_MENU, SaintsRowCanvas.screenState);
		LevelDevice.press(LevelDevice.CANCEL);
		assertEquals(SaintsRowCanvas.STATE_PAUSE, SaintsRowCanvas.screenState);

		// with a job running the first entry retries it
		LevelDevice.takeJob(0);
		LevelDevice.movePlayer(GameWorld.events.markerX, GameWorld.events.markerY);
		LevelDevice.frames(3);
		assertTrue(GameWorld.events.scriptPos > 0);
		LevelDevice.press(LevelDevice.CONFIRM);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_PAUSE, SaintsRowCanvas.screenState);
		assertTrue(GameWorld.events.isActive());
		assertEquals(0, GameWorld.events.missionType);
		assertEquals(0, GameWorld.events.scriptPos);

		// quit: confirmed, the game stops in its start dialog, whose back key leads to the title menu
		LevelDevice.press(LevelDevice.CONFIRM);
		LevelDevice.press(LevelDevice.DOWN);
		LevelDevice.press(LevelDevice.DOWN);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_GET_MAGIC, SaintsRowCanvas.screenState);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_PAUSE, SaintsRowCanvas.screenState);
		assertTrue(GameWorld.paused);
		LevelDevice.press(LevelDevice.CANCEL);
		assertEquals(SaintsRowCanvas.STATE_POSTLOGO, SaintsRowCanvas.screenState);
	}
}
