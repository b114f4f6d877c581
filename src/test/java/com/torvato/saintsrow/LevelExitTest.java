/*
 * Walks from the language screen to the title menu's exit entry and checks that the exit menu's
 * first confirm leaves the game running. It then picks Yes and checks that the MIDlet ended and
 * its instance was cleared.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelExitTest {

	@Test
	public void exitYesEndsTheRun() throws Exception {
		LevelDevice.start(true);
		LevelDevice.key(LevelDevice.CONFIRM);
		assertTrue(LevelDevice.waitForState(SaintsRowCanvas.STATE_POSTLOGO, 10000));
		// Five presses down move from the first title entry to the exit entry.
		for (int i = 0; i < 5; i++) {
			LevelDevice.key(LevelDevice.DOWN);
		}
		LevelDevice.key(LevelDevice.CONFIRM);
		// the exit menu: its title, No, Yes
		LevelDevice.key(LevelDevice.CONFIRM);
		assertEquals(0, Menu.menuId);
		assertTrue(SaintsRowCanvas.thread.isAlive());
		LevelDevice.key(LevelDevice.CONFIRM);
		LevelDevice.key(LevelDevice.DOWN);
		LevelDevice.key(LevelDevice.CONFIRM);

		assertTrue(LevelDevice.ended());
		assertNull(NovusMidlet.midletInstance);
	}
}
