/*
 * Adds cash, respect, a progress flag and a stat, then quits to the title so the game is stored.
 * It resets the settings, loads them back and checks each value, then continues play from the
 * menu.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelSaveTest {

	@Test
	public void progressIsStoredAndContinueResumesIt() throws Exception {
		LevelDevice.startPlaying();
		SaintsRowCanvas.hud.addCash(700);
		SaintsRowCanvas.hud.addRespect(300);
		GameWorld.progress[0][2] = 1;
		GameWorld.stats[10] = 12;
		// quit to the title: the start dialog's back key stores the game
		LevelDevice.press(LevelDevice.CONFIRM);
		LevelDevice.press(LevelDevice.DOWN);
		LevelDevice.press(LevelDevice.CONFIRM);
		LevelDevice.press(LevelDevice.CONFIRM);
		LevelDevice.press(LevelDevice.CANCEL);
		assertEquals(SaintsRowCanvas.STATE_POSTLOGO, SaintsRowCanvas.screenState);

		// a fresh start reads it back
		GameWorld.applySettings();
		// applySettings leaves cash at 0, so the 700 read after loadStep can only come from the
		// store.
		assertEquals(0, SaintsRowCanvas.hud.cash);
		new GameWorld().loadStep();
		assertTrue(SaintsRowCanvas.loading);
		assertEquals(700, SaintsRowCanvas.hud.cash);
		assertEquals(300, SaintsRowCanvas.hud.respect);
		assertEquals(1, GameWorld.progress[0][2]);
		assertEquals(12, GameWorld.stats[10]);

		// Continue plays on
		LevelDevice.press(LevelDevice.CONFIRM);
		// Confirm on the title after loading opens menu 7, whose first entry continues the stored
		// game.
		assertEquals(7, Menu.menuId);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_PAUSE, SaintsRowCanvas.screenState);
		LevelDevice.press(LevelDevice.CONFIRM);
		// Cash is still 700 once play resumes, so continuing did not reset it.
		assertEquals(700, SaintsRowCanvas.hud.cash);
	}
}
