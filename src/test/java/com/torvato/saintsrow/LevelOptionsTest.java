/*
 * Changes sound and difficulty in the options menu and leaves it. It then overwrites the options
 * in memory and runs a load step to check that both values come back from storage.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelOptionsTest {

	@Test
	public void soundAndDifficultyAreKeptAcrossARestart() throws Exception {
		LevelDevice.startInLanguage(0);
		// Two presses down and a confirm open the options menu (menu 1), whose first entry is
		// sound and whose second is difficulty.
		LevelDevice.press(LevelDevice.DOWN);
		LevelDevice.press(LevelDevice.DOWN);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(1, Menu.menuId);

		// sound off -> on
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(1, Menu.options[1]);
		// difficulty normal -> hard -> easy
		LevelDevice.press(LevelDevice.DOWN);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(2, Menu.options[4]);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(0, Menu.options[4]);
		LevelDevice.press(LevelDevice.CANCEL);
		assertEquals(0, Menu.menuId);

		// a restart reads them back from the record store
		Menu.options = new byte[] { 0, 0, 0, 0, 1 };
		// The reset to sound 0 and difficulty 1 means the asserts pass only if loadStep restores
		// the stored values 1 and 0.
		new GameWorld().loadStep();
		assertEquals(1, Menu.options[1]);
		assertEquals(0, Menu.options[4]);
	}
}
