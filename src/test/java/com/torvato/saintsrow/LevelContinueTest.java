/*
 * Checks the title menu's Continue offer and the start of a new game. Name order is fixed so that
 * b runs after a and goes on from the game, screen and save that a leaves in the static fields.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelContinueTest {

	@Test
	public void a_continueIsOfferedOnlyOnceASaveExists() throws Exception {
		LevelDevice.startInLanguage(0);
		assertFalse(SaintsRowCanvas.loading);

		// no save: Play starts the game at once
		LevelDevice.press(LevelDevice.CONFIRM);
		assertTrue(LevelDevice.runUntilState(SaintsRowCanvas.STATE_PAUSE, 5000));
		LevelDevice.frame();
		assertTrue(GameWorld.paused);
		// the start dialog's back key stores the game and returns to the title menu
		LevelDevice.press(LevelDevice.CANCEL);
		assertEquals(SaintsRowCanvas.STATE_POSTLOGO, SaintsRowCanvas.screenState);
		assertTrue(SaintsRowCanvas.loading);

		// a save: Play opens Continue / New game
		LevelDevice.press(LevelDevice.CONFIRM);
		// Menu 7 is the Continue / New game choice, still on the title screen.
		assertEquals(7, Menu.menuId);
		assertEquals(SaintsRowCanvas.STATE_POSTLOGO, SaintsRowCanvas.screenState);
	}

	@Test
	public void b_newGameShowsTheIntroAndEntersPlay() throws Exception {
		// DOWN picks New game, whose intro screen is STATE_PAUSE_OPTIONS; CONFIRM closes it.
		LevelDevice.press(LevelDevice.DOWN);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_PAUSE_OPTIONS, SaintsRowCanvas.screenState);
		LevelDevice.press(LevelDevice.CONFIRM);

		assertTrue(LevelDevice.runUntilState(SaintsRowCanvas.STATE_PAUSE, 5000));
		// Level 0 is fully loaded and the game waits paused for the start dialog.
		assertEquals(100, SaintsRowCanvas.world.levelProgress);
		assertEquals(0, GameWorld.level);
		assertTrue(GameWorld.paused);
	}
}
