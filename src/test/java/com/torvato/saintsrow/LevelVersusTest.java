package com.torvato.saintsrow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Two-player versus: a turn each at a job, scored by the cash it makes, then the result screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelVersusTest {

	@Test
	public void a_theBetterTurnWinsAndTheStoryIsLeftAsItWas() throws Exception {
		LevelDevice.startInLanguage(0);
		SaintsRowCanvas.hud.cash = 777;
		GameWorld.saveProgress();

		startVersus();
		assertEquals(0, GameWorld.currentPlayer);
		assertEquals(0, SaintsRowCanvas.hud.cash);
		LevelDevice.takeJob(0);
		LevelDevice.runMission(300);

		// the second player's turn, on the level loaded afresh
		turnDialog();
		assertEquals(1, GameWorld.currentPlayer);
		assertEquals(0, SaintsRowCanvas.hud.cash);
		failJob();

		assertEquals(SaintsRowCanvas.STATE_OPT_WIN, SaintsRowCanvas.screenState);
		assertEquals(MissionScript.cashRewards[0], GameWorld.scores[0]);
		assertEquals(-50, GameWorld.scores[1]);
		LevelDevice.frame();
		assertTrue(shows(GameWorld.playerNames[0], Graphics.BOTTOM | Graphics.HCENTER, 0xffff00));
		assertTrue(shows(GameWorld.winText, Graphics.TOP | Graphics.HCENTER, 0x00ff00));

		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_POSTLOGO, SaintsRowCanvas.screenState);
		// the stored story and the one in play are untouched
		assertTrue(GameWorld.loadProgress());
		assertEquals(777, SaintsRowCanvas.hud.cash);
	}

	@Test
	public void b_equalTurnsShowTheDrawText() throws Exception {
		startVersus();
		failJob();
		turnDialog();
		failJob();

		assertEquals(SaintsRowCanvas.STATE_OPT_WIN, SaintsRowCanvas.screenState);
		LevelDevice.frame();
		assertTrue(shows(GameWorld.drawText, Graphics.TOP | Graphics.HCENTER, 0x00ff00));
	}

	/** From the title menu: item 2, the rules page, then the first turn's dialog closed. */
	static void startVersus() throws Exception {
		Menu.reset();
		LevelDevice.press(LevelDevice.DOWN);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_OPT_GUVNORS, SaintsRowCanvas.screenState);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertTrue(GameWorld.versusMode);
		turnDialog();
	}

	/** Plays on until a turn's dialog is up (the level loaded), and closes it. */
	static void turnDialog() {
		for (int i = 0; i < 100 && !(SaintsRowCanvas.screenState == SaintsRowCanvas.STATE_PAUSE
			&& GameWorld.dialogText != null); i++) {
			LevelDevice.frame();
		}
		assertTrue(GameWorld.paused);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertFalse(GameWorld.paused);
	}

	/** Takes job 0 and dies in it: the job is failed (-50). */
	static void failJob() throws Exception {
		LevelDevice.takeJob(0);
		assertTrue(GameWorld.events.isActive());
		GameWorld.peds.setHealth(GameWorld.playerSlot, 0);
		LevelDevice.frames(40);
	}

	/**
	 * True when the result screen shows the text in the colour where the canvas draws it, at (88,
	 * 110): the rows of its line but the one the other line's outline may reach.
	 */
	static boolean shows(String text, int anchor, int colour) {
		Image expected = Image.createImage(176, 220);
		Graphics g = expected.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		SaintsRowCanvas.drawOutlinedText(g, text, SaintsRowCanvas.smallFont, 88, 110, anchor, colour, 0x19699e);
		int h = SaintsRowCanvas.smallFont.getHeight();
		int top = (anchor & Graphics.BOTTOM) != 0 ? 110 - h : 111;
		int[] want = new int[176 * h];
		int[] got = new int[176 * h];
		expected.getRGB(want, 0, 176, 0, top, 176, h);
		LevelDevice.screen.getRGB(got, 0, 176, 0, top, 176, h);
		try {
			assertArrayEquals(want, got);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}
}
