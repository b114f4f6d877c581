/*
 * Checks how missions are offered, accepted and completed, and how respect, kept in
 * Mission.health[0], is raised, lowered and kept within bounds. Most tests start a new game in
 * district 0 with a chosen index into Mission.missionOrder, set Mission.cooldown to 0 so the next
 * frame offers that mission, accept it with POUND and close the briefing with LEFT_SOFT. The last
 * three tests call startMission, completeMission and abortMission on GameView.saveData directly,
 * with no frames run. All state is static and shared, so each test sets the fields it relies on.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Missions: offer, accept, complete, the area mission, and the rules of respect they rest on. */
public class DistrictMissionTest extends DistrictBaseTest {

    @BeforeClass
    public static void startInEnglish() throws Exception {
        start(0);
    }

    @Test
    public void poundAcceptsTheOfferedMissionAndCompletingItRaisesRespect() {
        playWithNoMission(1);
        // With no cooldown left, the next frame puts up the offer, and Mission.failed reads true
        // once it is up.
        Mission.cooldown = 0;
        frames(1);
        assertTrue(Mission.failed);
        press(POUND);
        assertEquals(GameView.STATE_DETAILS, GameView.screenState);
        assertEquals(7, Mission.type);
        press(LEFT_SOFT);
        frames(10);
        int respect = Mission.health[0];
        // Adds a car where the player stands, so that KEY1 gets into it and the mission is
        // completed.
        GameView.playerState.add(0, ActorPool.actors[0][1], ActorPool.actors[0][2], 3, 0, 0);
        press(KEY1);
        frames(1);
        assertFalse(Mission.active);
        // Completing this type-7 mission adds 128 to respect and moves the mission index from 1 on
        // to 2.
        assertEquals(respect + 128, Mission.health[0]);
        assertEquals(2, Mission.variant[0]);
    }

    @Test
    public void winningTheAreaMissionUnlocksTheNextDistrictAndSaves() {
        playWithNoMission(2);
        // Respect set high and index 2 in the mission order give an offered mission of type 3, the
        // area mission.
        Mission.health[0] = 1000;
        Mission.cooldown = 0;
        frames(1);
        press(POUND);
        assertEquals(3, Mission.type);
        press(LEFT_SOFT);
        frames(10);
        // Only one kill is left, so felling the single gang member spawned below ends the mission.
        Mission.killsLeft = 1;
        clearPeds();
        // clearPeds has just removed the other peds, so this one, 20 above the player, is the only
        // target.
        int gang = GameView.worldState.spawnActor(4, ActorPool.actors[0][1], ActorPool.actors[0][2] - 20, 2, 2, 0, 50);
        hold(FIRE, 2);
        assertTrue(ActorPool.actors[gang][10] <= 0);
        // Runs at most 100 frames while play goes on, to give the win time to hand over to
        // district select.
        for (int i = 0; i < 100 && GameView.screenState == GameView.STATE_PLAYING; i++) {
            frames(1);
        }
        assertEquals(GameView.STATE_PAUSE_MENU, GameView.screenState);
        assertEquals(1, Mission.unlocked[1]);
        // The flag is cleared and loaded back, which shows that the win saved the unlock and did
        // not only set it in memory.
        Mission.unlocked[1] = 0;
        assertTrue(GameView.loadGame());
        assertEquals(1, Mission.unlocked[1]);
        // District 1 is now unlocked, so DOWN can select it.
        press(DOWN);
        assertEquals(1, view.menuSelection);
    }

    @Test
    public void playerDeathAbortsTheMissionCostsRespectAndRespawnsAtTheStart() {
        playWithNoMission(1);
        Mission.health[0] = 200;
        Mission.cooldown = 0;
        frames(1);
        press(POUND);
        press(LEFT_SOFT);
        frames(10);
        // Walks away from the start so the respawn point can be checked afterwards.
        hold(RIGHT, 20);
        ActorPool.actors[0][10] = 0;
        frames(30);
        assertFalse(Mission.active);
        // Dying during the mission costs 32 respect: 200 - 32 = 168.
        assertEquals(168, Mission.health[0]);
        // The player comes back at the district's first anchor point.
        assertEquals(Mission.anchorPoints[0][0], ActorPool.actors[0][1]);
        assertEquals(Mission.anchorPoints[0][1], ActorPool.actors[0][2]);
    }

    @Test
    public void respectStaysWithin0And1024() {
        Mission.area = 0;
        Mission.health[0] = 1000;
        GameView.saveData.startMission(7);
        GameView.saveData.completeMission();
        // 1000 + 128 = 1128 is held at the top bound, 1024.
        assertEquals(1024, Mission.health[0]);
        Mission.health[0] = 10;
        GameView.saveData.startMission(7);
        GameView.saveData.abortMission();
        // 10 - 32 = -22 is held at the bottom bound, 0.
        assertEquals(0, Mission.health[0]);
    }

    @Test
    public void afterTheLastMissionTheOrderStartsAgainAtTheThird() {
        Mission.area = 0;
        Mission.variant[0] = Mission.missionOrder.length - 1;
        GameView.saveData.startMission(5);
        GameView.saveData.completeMission();
        // After the last entry the index goes back to 2, the third entry, and not to 0.
        assertEquals(2, Mission.variant[0]);
    }

    @Test
    public void everyDistrictStartsThePlayerOnOpenGroundWithTrafficToHijack() {
        // Districts 0 to 3 in turn; for district n, districts 1 to n are unlocked and DOWN is
        // pressed n times to select it.
        for (int district = 0; district < 4; district++) {
            newGameInDistrict0();
            for (int i = 1; i <= district; i++) {
                Mission.unlocked[i] = 1;
                press(DOWN);
            }
            loadSelectedDistrict();
            // Some districts open their mission briefing first; it is closed so that play begins.
            if (GameView.screenState == GameView.STATE_DETAILS) {
                press(LEFT_SOFT);
            }
            assertEquals(GameView.STATE_PLAYING, GameView.screenState);
            assertEquals(district, Mission.area);
            assertFalse("district " + district, ActorPool.isBlocked(ActorPool.actors[0][1], ActorPool.actors[0][2]));
            boolean traffic = false;
            // Up to 100 frames are run, until any entity has a value other than 0 in slot 4, which
            // stands for traffic having appeared.
            for (int i = 0; i < 100 && !traffic; i++) {
                frames(1);
                for (int car = 0; car < EntityPool.entities.length; car++) {
                    traffic |= EntityPool.entities[car][4] != 0;
                }
            }
            assertTrue("district " + district, traffic);
        }
    }

    /** A new game in district 0 where the next mission is missionOrder[index], nothing started. */
    private static void playWithNoMission(int index) {
        // Setting the index before the district loads decides which mission comes next.
        newGameInDistrict0();
        Mission.variant[0] = index;
        loadSelectedDistrict();
        assertEquals(GameView.STATE_PLAYING, GameView.screenState);
        frames(10);
    }
}
