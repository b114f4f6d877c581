/*
 * Checks district select and the jobs of play, in English: walking, attacking, hijacking, driving,
 * drive-by shots, the map, pausing and save-and-leave. Each test begins a new game in district 0
 * through the DistrictBaseTest helpers and acts on the static pools: ActorPool.actors holds the
 * peds with the player in row 0, EntityPool.entities holds the cars, and GameView.playerState and
 * GameView.worldState add cars and peds. The helpers carAtPlayer and pedsAround first clear the
 * scene, so that the one car or ped a check aims at is the only one that could be hit.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** District select and the jobs of play, in English, from a new game in district 0. */
public class DistrictPlayTest extends DistrictBaseTest {

    @BeforeClass
    public static void startInEnglish() throws Exception {
        start(0);
    }

    /**
     * The unlock outlives each test in a static field, so it is reset here to leave only district
     * 0 selectable.
     */
    @Before
    public void newGame() {
        Mission.unlocked[1] = 0;
    }

    @Test
    public void districtSelectSkipsLockedDistrictsAndLoadsTheChosenOne() {
        newGameInDistrict0();
        // District 1 is still locked, so DOWN leaves the selection on 0.
        press(DOWN);
        assertEquals(0, view.menuSelection);
        Mission.unlocked[1] = 1;
        press(DOWN);
        assertEquals(1, view.menuSelection);
        // With only district 1 unlocked beyond 0, a further DOWN stays on 1.
        press(DOWN);
        assertEquals(1, view.menuSelection);
        press(UP);
        loadSelectedDistrict();
        assertEquals(0, Mission.area);
        assertEquals(GameView.STATE_DETAILS, GameView.screenState);
        // District 0 opens with the briefing of a type-6 mission.
        assertEquals(6, Mission.type);
    }

    @Test
    public void briefingOpensWithTheMissionAndAgainFromThePauseMenu() {
        newGameInDistrict0();
        loadSelectedDistrict();
        assertEquals(GameView.STATE_DETAILS, GameView.screenState);
        assertTrue(countPixels(0xFFFF00) > 0);
        press(LEFT_SOFT);
        assertEquals(GameView.STATE_PLAYING, GameView.screenState);
        frames(5);
        // RIGHT_SOFT pauses; DOWN and FIRE then pick the pause menu's second entry, the briefing.
        press(RIGHT_SOFT);
        press(DOWN);
        press(FIRE);
        assertEquals(GameView.STATE_DETAILS, GameView.screenState);
        assertTrue(countPixels(0xFFFF00) > 0);
        press(LEFT_SOFT);
        assertEquals(GameView.STATE_PLAYING, GameView.screenState);
    }

    @Test
    public void textEndingInASpaceWrapsToItsWords() {
        // The trailing space yields no empty last word, so the text stays a single line.
        assertArrayEquals(new String[] { "Drive to the docks" }, GameView.wrapText("Drive to the docks "));
    }

    @Test
    public void walkOnFootAndAttackThePedInFront() {
        play();
        int startX = ActorPool.actors[0][1];
        // Thirty frames holding RIGHT leave slot 5 of the player's row at 1 and move him more than
        // 20 to the right.
        hold(RIGHT, 30);
        assertEquals(1, ActorPool.actors[0][5]);
        assertTrue(ActorPool.actors[0][1] > startX + 20);
        frames(10);
        clearPeds();
        int x = ActorPool.actors[0][1], y = ActorPool.actors[0][2];
        // Two peds with 100 health at the same distance, one on each side; only the one the player
        // faces may be hit.
        int front = GameView.worldState.spawnActor(2, x + 20, y, 2, 0, 0, 100);
        int behind = GameView.worldState.spawnActor(2, x - 20, y, 2, 0, 0, 100);
        hold(FIRE, 2);
        assertEquals(100 - ActorPool.typeParams[1][1], ActorPool.actors[front][10]); // one blow, the table's damage once
        assertEquals(100, ActorPool.actors[behind][10]);
    }

    @Test
    public void key1HijacksTheCarAtThePlayerAndGetsOut() {
        play();
        int car = carAtPlayer(0);
        // KEY1 takes the car at the player, and KEY1 again gets out, which leaves no car selected.
        press(KEY1);
        assertEquals(car, EntityPool.selectedIndex);
        frames(10);
        press(KEY1);
        assertEquals(-1, EntityPool.selectedIndex);
        assertEquals(1, ActorPool.actors[0][0]);
    }

    @Test
    public void driveAcceleratesSteersAndBrakes() {
        play();
        int car = carAtPlayer(4);
        press(KEY1);
        frames(5);
        int startX = EntityPool.entities[car][1];
        // Heading 4 moves the car towards larger x, so speed in slot 6 rises and x grows.
        hold(UP, 12);
        assertTrue(EntityPool.entities[car][6] > 0);
        frames(10);
        assertTrue(EntityPool.entities[car][1] > startX);
        int speed = EntityPool.entities[car][6];
        hold(RIGHT, 2);
        // Two frames of RIGHT turn the heading in slot 5 from 4 to 5.
        assertEquals(5, EntityPool.entities[car][5]);
        frames(5);
        hold(DOWN, 2);
        // Measured against the speed taken before steering, the five coasting frames and two
        // frames of braking leave it exactly one lower.
        assertEquals(speed - 1, EntityPool.entities[car][6]);
    }

    @Test
    public void theDrivenCarHitsACarParkedAheadWhateverHeadingsTheOthersHave() {
        play();
        GameView.playerState.reset();
        frames(8);
        int x = ActorPool.actors[0][1], y = ActorPool.actors[0][2];
        GameView.playerState.add(0, x - 40, y + 50, 3, 2, 0); // parked across, out of the way
        // The driven car and the parked one share heading 4, with the parked car 60 ahead in x.
        int car = GameView.playerState.add(0, x, y, 3, 4, 0);
        int parked = GameView.playerState.add(0, x + 60, y, 3, 4, 0);
        press(KEY1);
        hold(UP, 30);
        // Slot 12 of the parked car dropping below 255 shows it was hit, and the driven car stays
        // short of it in x, so it did not pass through.
        assertTrue(EntityPool.entities[parked][12] < 255);
        assertTrue(EntityPool.entities[car][1] < EntityPool.entities[parked][1]);
    }

    @Test
    public void driveByShotsHitThePedForwardOrToTheSide() {
        play();
        int car = carAtPlayer(0);
        press(KEY1);
        // Offsets of 36 above, right of, below and left of the car; for headings 0, 4, 8 and 12
        // the forward shot fells only the ped at the same index.
        int[][] around = { { 0, -36 }, { 36, 0 }, { 0, 36 }, { -36, 0 } };
        for (int heading = 0; heading < 4; heading++) {
            EntityPool.entities[car][5] = heading * 4;
            frames(5);
            // Fresh peds are placed each time, since the earlier shots have felled some of them.
            int[] peds = pedsAround(car, around);
            press(KEY9);
            for (int side = 0; side < 4; side++) {
                assertEquals("forward, heading " + heading * 4 + ", ped " + side, side == heading,
                        ActorPool.actors[peds[side]][10] <= 0);
            }
            frames(5);
            peds = pedsAround(car, around);
            press(KEY7);
            int sideShot = heading == 0 ? 1 : heading - 1; // a quarter turn, kept within 0-15
            for (int side = 0; side < 4; side++) {
                assertEquals("side, heading " + heading * 4 + ", ped " + side, side == sideShot,
                        ActorPool.actors[peds[side]][10] <= 0);
            }
        }
    }

    @Test
    public void leftSoftKeyOpensTheMapAndBackReturnsToPlay() {
        play();
        press(LEFT_SOFT);
        assertEquals(GameView.STATE_MINIMAP, GameView.screenState);
        // Red pixels show the map was drawn.
        assertTrue(countPixels(0xFF0000) > 0);
        frames(3);
        press(RIGHT_SOFT);
        assertEquals(GameView.STATE_PLAYING, GameView.screenState);
    }

    @Test
    public void rightSoftKeyPausesAndResumesEachTime() {
        play();
        // Done twice, so that resuming is shown to leave pausing working.
        for (int i = 0; i < 2; i++) {
            press(RIGHT_SOFT);
            assertEquals(GameView.STATE_TITLE_MENU, GameView.screenState);
            assertEquals(6, MenuScreen.currentScreen);
            assertTrue("the pause menu is drawn", countPixels(0xFFFF88) > 0);
            press(RIGHT_SOFT);
            assertEquals(GameView.STATE_PLAYING, GameView.screenState);
            frames(5);
        }
    }

    @Test
    public void saveAndLeaveTheDistrictThenContinueFromIt() {
        play();
        Mission.health[0] = 300;
        // Pause, then FIRE and DOWN, FIRE on the pause menu save the game and leave the district
        // for district select.
        press(RIGHT_SOFT);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(GameView.STATE_PAUSE_MENU, GameView.screenState);
        // Cleared so that 300 after Continue can only come from the save.
        Mission.health[0] = 0;
        press(RIGHT_SOFT);
        assertEquals(GameView.STATE_TITLE_MENU, GameView.screenState);
        press(FIRE);
        press(FIRE);
        assertEquals(GameView.STATE_PAUSE_MENU, GameView.screenState);
        assertEquals(300, Mission.health[0]);
    }

    /** A parked car with the given heading where the player stands, on no other car. */
    private static int carAtPlayer(int heading) {
        // Clearing and eight frames remove the other cars, so KEY1 finds only the one added here;
        // its index is returned.
        GameView.playerState.reset();
        frames(8);
        return GameView.playerState.add(0, ActorPool.actors[0][1], ActorPool.actors[0][2], 3, heading, 0);
    }

    /** Civilians standing still at the given offsets from the car, and no other peds. */
    private static int[] pedsAround(int car, int[][] offsets) {
        // Clears all peds, then places a still civilian at each offset from the car, returning
        // their indices in the order of the offsets.
        clearPeds();
        int[] peds = new int[offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            peds[i] = GameView.worldState.spawnActor(2, EntityPool.entities[car][1] + offsets[i][0],
                    EntityPool.entities[car][2] + offsets[i][1], 2, 0, 0, 50); // one shot's damage
        }
        return peds;
    }
}
