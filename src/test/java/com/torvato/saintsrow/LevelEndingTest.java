package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelEndingTest {

	@Test
	public void theLastLevelsStoryLeadsToTheEndingAndTheMenu() throws Exception {
		LevelDevice.startPlaying();
		// on to the last level
		GameWorld.level = GameWorld.LEVELS - 1;
		SaintsRowCanvas.world.levelProgress = 0;
		assertTrue(LevelDevice.runUntilState(SaintsRowCanvas.STATE_DEFAULT, 1000));
		assertTrue(LevelDevice.runUntilState(SaintsRowCanvas.STATE_PAUSE, 1000));

		// the story mission offered at the base: accepted, its briefing read, its script run out
		int x = LevelData.homeBase[GameWorld.level][4];
		int y = LevelData.homeBase[GameWorld.level][5];
		LevelDevice.movePlayer(x + 64, y);
		LevelDevice.frame();
		LevelDevice.movePlayer(x, y);
		LevelDevice.frame();
		LevelDevice.press(LevelDevice.CONFIRM);
		assertTrue(GameWorld.storyActive);
		assertEquals(SaintsRowCanvas.STATE_MESSAGE, SaintsRowCanvas.screenState);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_PAUSE, SaintsRowCanvas.screenState);
		GameWorld.events.scriptPos = GameWorld.events.opEnd;
		LevelDevice.frame();

		assertEquals(-2, GameWorld.levelStatus[GameWorld.LEVELS - 1]);
		assertTrue(GameWorld.gameFinished);
		assertEquals(SaintsRowCanvas.STATE_END, SaintsRowCanvas.screenState);
		LevelDevice.frames(20);
		assertEquals(SaintsRowCanvas.STATE_END, SaintsRowCanvas.screenState);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_POSTLOGO, SaintsRowCanvas.screenState);
		assertEquals(0, Menu.menuId);
	}
}
