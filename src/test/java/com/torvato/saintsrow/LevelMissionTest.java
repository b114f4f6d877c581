/*
 * The four steps run in name order on one shared game: only the first starts play, and each later
 * step builds on the state the one before left. Running one step alone or renaming it changes what
 * it sees. Together they cover a job's reward and banner, the penalty and recovery on death,
 * damage to a target box, and clearing the hostile cars when a scene is aborted.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelMissionTest {

	@Test
	public void a_aJobDonePaysCashAndRespect() throws Exception {
		LevelDevice.startPlaying();
		LevelDevice.takeJob(0);
		assertTrue(GameWorld.events.isActive());
		assertEquals(0, GameWorld.events.missionType);

		LevelDevice.runMission(300);

		assertFalse(GameWorld.events.isActive());
		assertEquals(MissionScript.cashRewards[0], SaintsRowCanvas.hud.cash);
		assertEquals(MissionScript.respectRewards[0], SaintsRowCanvas.hud.respect);
		// the banner: the job's name, passed
		assertEquals(GameWorld.missionNames[0], GameWorld.messageTitle);
		assertTrue(SaintsRowCanvas.highlighted);
		assertTrue(SaintsRowCanvas.messageTimer > 0);
	}

	@Test
	public void b_dyingFailsTheJob() throws Exception {
		LevelDevice.takeJob(0);
		assertTrue(GameWorld.events.isActive());
		int cash = SaintsRowCanvas.hud.cash;

		GameWorld.peds.setHealth(GameWorld.playerSlot, 0);
		int[] player = SpriteManager.entities[GameWorld.playerSlot];
		// i == 0 forces at least one frame, so the death is processed before player[11] is read;
		// the loop then runs while field 11 stays above 1, for at most 40 frames.
		for (int i = 0; i < 40 && (i == 0 || player[11] > 1); i++) {
			LevelDevice.frame();
		}
		// the tick he gets up: he is drawn walking again, from a walk frame
		SaintsRowCanvas.world.update();
		assertTrue(player[16] < 8);
		LevelDevice.frames(40);

		assertFalse(GameWorld.events.isActive());
		// Failing the job costs exactly 50 cash.
		assertEquals(cash - 50, SaintsRowCanvas.hud.cash);
		assertFalse(SaintsRowCanvas.highlighted);
		// back on his feet
		assertTrue(GameWorld.peds.getHealth(GameWorld.playerSlot) > 0);
	}

	@Test
	public void c_blowsDamageTheJobsTargetBox() throws Exception {
		LevelDevice.frames(60);
		LevelDevice.takeJob(10);
		LevelDevice.frames(2);
		MissionScript m = GameWorld.events;
		// The value 63 is expected at the script position after two frames; words 2 to 5 after it
		// are read as a box's corners and word 6 as its points.
		assertEquals(63, m.script[m.scriptPos]);
		// This gives the box's centre: for example, corners 100 and 164 give 100 + (64 >> 1) =
		// 132.
		int x = m.script[m.scriptPos + 2] + ((m.script[m.scriptPos + 4] - m.script[m.scriptPos + 2]) >> 1);
		int y = m.script[m.scriptPos + 3] + ((m.script[m.scriptPos + 5] - m.script[m.scriptPos + 3]) >> 1);
		int points = m.script[m.scriptPos + 6];
		// The player is placed 24 to the left of the centre, turned right with one press, and set
		// back at that spot after the press.
		LevelDevice.movePlayer(x - 24, y);
		LevelDevice.press(LevelDevice.RIGHT);
		LevelDevice.movePlayer(x - 24, y);

		LevelDevice.hold(LevelDevice.FIRE, 12);

		// The points are rewritten in the script array itself, so a lower value after 12 frames of
		// firing shows the box took damage.
		assertTrue(m.script[m.scriptPos + 6] < points);
	}

	@Test
	public void d_abandoningThePatrolTakesItsCarsOffTheHostileCount() throws Exception {
		// This first aborts any job left over from the earlier steps.
		GameWorld.events.abort();
		GameWorld.events.playScene(4);
		LevelDevice.frames(2);
		LevelDevice.press(LevelDevice.CONFIRM); // past the briefing, the patrol cars come out
		assertTrue(EntityManager.activeCount > 0);
		GameWorld.events.abort();
		assertEquals(0, EntityManager.activeCount);
	}
}
