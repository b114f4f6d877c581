/*
 * Opens the title menu once for every test in the class, then drives the help and about pages by
 * key presses and checks text wrapping directly. select does not depend on where an earlier test
 * left the cursor, because it moves the cursor to the top first.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTextPagesTest {

	@BeforeClass
	public static void start() throws Exception {
		LevelDevice.startInLanguage(0);
	}

	/** Moves the main menu's cursor from the top to item n and selects it. */
	static void select(int n) {
		// Six presses up put the cursor at the top before the n presses down, so n counts from the
		// first item.
		for (int i = 0; i < 6; i++) {
			LevelDevice.press(LevelDevice.UP);
		}
		for (int i = 0; i < n; i++) {
			LevelDevice.press(LevelDevice.DOWN);
		}
		LevelDevice.press(LevelDevice.CONFIRM);
	}

	@Test
	public void textEndingInASpaceWrapsToItsWords() {
		// A trailing space must not produce an extra empty line.
		assertArrayEquals(new String[] { "Mission passed" }, SaintsRowCanvas.wrapText("Mission passed "));
	}

	@Test
	public void helpReachesBothPages() throws Exception {
		// Item 4 opens help: its first confirm shows the settings page, and after cancel a press
		// down and a confirm show the controls page.
		select(4);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_OPT_SETTINGS, SaintsRowCanvas.screenState);
		LevelDevice.press(LevelDevice.CANCEL);
		assertEquals(SaintsRowCanvas.STATE_POSTLOGO, SaintsRowCanvas.screenState);

		LevelDevice.press(LevelDevice.DOWN);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_OPT_CONTROLS, SaintsRowCanvas.screenState);
		LevelDevice.press(LevelDevice.CANCEL);
		assertEquals(SaintsRowCanvas.STATE_POSTLOGO, SaintsRowCanvas.screenState);
		LevelDevice.press(LevelDevice.CANCEL);
		assertEquals(0, Menu.menuId);
	}

	@Test
	public void aboutScrollsItsThreePages() throws Exception {
		select(3);
		assertEquals(SaintsRowCanvas.STATE_OPT_ABOUT, SaintsRowCanvas.screenState);
		// the text rises by itself ...
		for (int i = 0; i < 20; i++) {
			LevelDevice.frame();
		}
		// After twenty frames, two snapshots taken one frame apart must differ, which shows the
		// text moves by itself.
		int[] before = LevelDevice.pixels();
		LevelDevice.frame();
		assertFalse(Arrays.equals(before, LevelDevice.pixels()));
		// ... and stands still while up is held
		LevelDevice.canvas.keyPressed(LevelDevice.UP);
		LevelDevice.frame();
		before = LevelDevice.pixels();
		LevelDevice.frame();
		// With UP held, the next frame must draw exactly the same pixels.
		assertTrue(Arrays.equals(before, LevelDevice.pixels()));
		LevelDevice.canvas.keyReleased(LevelDevice.UP);

		// Confirm steps through the three about pages, and cancel on the third returns to the
		// title.
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_OPT_ABOUT_GUVS, SaintsRowCanvas.screenState);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_OPT_ABOUT_SAINTS, SaintsRowCanvas.screenState);
		LevelDevice.press(LevelDevice.CANCEL);
		assertEquals(SaintsRowCanvas.STATE_POSTLOGO, SaintsRowCanvas.screenState);
	}
}
