/*
 * Plays the story from the start through every level by accepting each story mission at its
 * level's base, then skipping its script to the end, and checks what each win shows. In each turn
 * the test waits for the story marker and walks the player off the base and back onto it. It then
 * confirms the offer and its briefing, jumps the script position to its end and runs one frame.
 * The wins counted per level pick which mission's banner to expect. At the end the test checks
 * that all six missions were played, that the end screen holds, and that confirming returns to the
 * title menu.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class LevelEndingTest {

	@Test
	public void everyStoryMissionIsOfferedAndTheLastLevelsStoryLeadsToTheEnding() throws Exception {
		LevelDevice.startPlaying();
		Set<Integer> played = new TreeSet<Integer>();
		int[] wins = new int[GameWorld.LEVELS];
		// At most ten turns are allowed, while the expected run takes seven (3+1+1+1+1 wins), so
		// the bound only stops a broken run from looping forever.
		for (int turn = 0; turn < 10 && !GameWorld.gameFinished; turn++) {
			int level = GameWorld.level;
			// the story mission offered at the base: accepted, its briefing read, its script run out
			for (int i = 0; i < 300 && GameWorld.storyMarker == -1; i++) {
				LevelDevice.frame();
			}
			// Columns 4 and 5 of the level's home-base row are taken as the base's position; the
			// player is put 64 to the right first, so that he arrives on the base on a later frame
			// instead of already standing there.
			int x = LevelData.homeBase[level][4];
			int y = LevelData.homeBase[level][5];
			LevelDevice.movePlayer(x + 64, y);
			LevelDevice.frame();
			LevelDevice.movePlayer(x, y);
			LevelDevice.frame();
			LevelDevice.press(LevelDevice.CONFIRM);
			assertTrue(GameWorld.storyActive);
			assertEquals(SaintsRowCanvas.STATE_MESSAGE, SaintsRowCanvas.screenState);
			LevelDevice.press(LevelDevice.CONFIRM);
			assertEquals(SaintsRowCanvas.STATE_PAUSE, SaintsRowCanvas.screenState);
			// A sorted set holds the mission types, so the final string lists each one once in
			// ascending order.
			played.add(new Integer(GameWorld.events.missionType));
			// Setting scriptPos to opEnd skips the rest of the mission script; the next frame then
			// runs the mission's end.
			GameWorld.events.scriptPos = GameWorld.events.opEnd;
			LevelDevice.frame();
			wins[level]++;
			// wins[level] - 1 indexes the mission just won: on level 0's first win it is 0, so the
			// expected banner names mission 100 + storyMissions[0][0].
			if (GameWorld.level == level && !GameWorld.gameFinished) {
				// the level's story goes on: the banner tells of the mission passed
				assertEquals(GameWorld.missionName(100 + GameWorld.storyMissions[level][wins[level] - 1]),
					GameWorld.messageTitle);
			} else {
				// message 15 (the level's end) or 16 (the game's end)
				assertEquals(SaintsRowCanvas.wrapText(GameWorld.messageTexts[GameWorld.gameFinished ? 16 : 15])[0],
					GameWorld.messageTitle);
				// -2 is the status expected for a level whose story is finished.
				assertEquals(-2, GameWorld.levelStatus[level]);
				if (!GameWorld.gameFinished) {
					assertEquals(level + 1, GameWorld.level);
					// The next level must first load (STATE_DEFAULT) and then reach play
					// (STATE_PAUSE), each within 1000 frames, before the next turn starts.
					assertTrue(LevelDevice.runUntilState(SaintsRowCanvas.STATE_DEFAULT, 1000));
					assertTrue(LevelDevice.runUntilState(SaintsRowCanvas.STATE_PAUSE, 1000));
				}
			}
		}
		// Six missions come from five levels: level 0 gives three wins and each other level gives
		// one.
		assertEquals("[101, 102, 103, 104, 105, 106]", played.toString());
		assertArrayEquals(new int[] { 3, 1, 1, 1, 1 }, wins);

		// The end screen must stay up through 20 untouched frames and leave only on confirm, going
		// to the title menu (menu 0).
		assertEquals(SaintsRowCanvas.STATE_END, SaintsRowCanvas.screenState);
		LevelDevice.frames(20);
		assertEquals(SaintsRowCanvas.STATE_END, SaintsRowCanvas.screenState);
		LevelDevice.press(LevelDevice.CONFIRM);
		assertEquals(SaintsRowCanvas.STATE_POSTLOGO, SaintsRowCanvas.screenState);
		assertEquals(0, Menu.menuId);
	}
}
