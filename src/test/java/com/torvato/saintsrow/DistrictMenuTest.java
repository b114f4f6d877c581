/*
 * Checks the title menu's jobs with the game started in Italian. The menu is driven through the
 * helpers inherited from DistrictBaseTest (start, toTitle, press, frames, countPixels, deleteSave,
 * record). GameView, MenuScreen and Mission keep their state in static fields that every test
 * shares, so each test first sets the values it later checks, and a save left by one test can
 * change the path of the next. Screens are told apart by GameView.screenState and by whether
 * pixels of a given colour were drawn.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The title menu's jobs, in Italian. */
public class DistrictMenuTest extends DistrictBaseTest {

    /**
     * Runs once for the whole class, so every test starts from the language picked here.
     */
    @BeforeClass
    public static void startInItalian() throws Exception {
        start(2);
    }

    @Test
    public void chosenLanguageGivesTheMenuAndGameTexts() throws Exception {
        // The expected strings come from record with the language code "it", so each of the four
        // text tables must have been filled from the Italian records.
        assertEquals(2, MenuScreen.pendingAction);
        assertEquals(record("it", 1), MenuScreen.languageNames[7]);
        assertEquals(record("it", 41), GameView.mainMenuItems[0]);
        assertEquals(record("it", 50), Mission.messageParts[5]);
    }

    @Test
    public void playWithNoSaveOpensDistrictSelectOnANewGame() {
        // With no save, Play takes the path that starts a new game at once, with no Continue
        // choice first.
        deleteSave();
        // A value that is not zero, so reading 0 afterwards shows that the new game reset it.
        Mission.health[0] = 700;
        toTitle();
        press(FIRE);
        assertEquals(GameView.STATE_PAUSE_MENU, GameView.screenState);
        assertEquals(0, Mission.health[0]);
        assertEquals(1, Mission.unlocked[0]);
        assertEquals(0, Mission.unlocked[1]);
    }

    @Test
    public void continueRestoresTheSave() {
        // The live values are set to something else after saving, so reading 500, 1 and 3
        // afterwards can only come from the save.
        saveProgress(500, 3);
        Mission.health[0] = 0;
        Mission.unlocked[1] = 0;
        Mission.variant[0] = 0;
        toTitle();
        // With a save present, the first FIRE stays on the title menu and offers the choice; the
        // second FIRE takes its first entry, Continue.
        press(FIRE);
        assertEquals(GameView.STATE_TITLE_MENU, GameView.screenState);
        press(FIRE);
        assertEquals(GameView.STATE_PAUSE_MENU, GameView.screenState);
        assertEquals(500, Mission.health[0]);
        assertEquals(1, Mission.unlocked[1]);
        assertEquals(3, Mission.variant[0]);
    }

    @Test
    public void newGameOverASaveWarnsThenNoReturnsAndYesErases() {
        saveProgress(500, 3);
        toTitle();
        press(FIRE);
        // DOWN picks the second entry, New game, which over an existing save brings up the warning
        // screen, state 7.
        press(DOWN);
        press(FIRE);
        assertEquals(7, GameView.screenState);
        assertTrue(countPixels(0xFFFF00) > 0);
        // RIGHT_SOFT answers no: back on the title menu with both the live respect and the save
        // flag left as they were.
        press(RIGHT_SOFT);
        assertEquals(GameView.STATE_TITLE_MENU, GameView.screenState);
        assertEquals(500, Mission.health[0]);
        assertTrue(GameView.gameSaved);

        press(FIRE);
        press(DOWN);
        press(FIRE);
        // LEFT_SOFT answers yes: the new game clears respect and district 1 and marks the game as
        // unsaved.
        press(LEFT_SOFT);
        assertEquals(GameView.STATE_PAUSE_MENU, GameView.screenState);
        assertEquals(0, Mission.health[0]);
        assertEquals(0, Mission.unlocked[1]);
        assertFalse(GameView.gameSaved);
    }

    @Test
    public void optionsCycleTheDifficulty() {
        // A known starting difficulty; FIRE then moves it on from 1 to 2, and from 2 it wraps to
        // 0.
        MenuScreen.settings[4] = 1;
        toTitle();
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals(2, MenuScreen.settings[4]);
        press(FIRE);
        assertEquals(0, MenuScreen.settings[4]);
        press(LEFT_SOFT);
        assertEquals(1, MenuScreen.settings[4]);
        // The frame after RIGHT_SOFT lets the menu come back; the difficulty that was shown last,
        // 1, is kept.
        press(RIGHT_SOFT);
        frames(1);
        assertEquals(GameView.STATE_TITLE_MENU, GameView.screenState);
        assertEquals(1, MenuScreen.settings[4]);
    }

    @Test
    public void helpShowsItsTwoPagesAndOkReturnsToTheMenu() {
        toTitle();
        press(DOWN);
        press(DOWN);
        press(DOWN);
        // The first FIRE opens the entry and the second one turns to the page that has the state
        // STATE_OPTIONS.
        press(FIRE);
        press(FIRE);
        assertEquals(GameView.STATE_OPTIONS, GameView.screenState);
        assertTrue(countPixels(0xFFFF00) > 0);
        press(LEFT_SOFT);
        assertEquals(GameView.STATE_TITLE_MENU, GameView.screenState);
        press(DOWN);
        press(FIRE);
        assertEquals(GameView.STATE_HELP, GameView.screenState);
        assertTrue(countPixels(0xFFFF00) > 0);
        press(LEFT_SOFT);
        frames(1);
        assertEquals(GameView.STATE_TITLE_MENU, GameView.screenState);
        // 0xFFFF88 is the colour the menu is drawn in here, so finding it shows the title menu was
        // drawn again and not only that the state was switched.
        assertTrue("the menu is drawn again", countPixels(0xFFFF88) > 0);
    }

    @Test
    public void aboutShowsTheTextWithTheVersion() {
        toTitle();
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(GameView.STATE_CREDITS, GameView.screenState);
        String[] lines = MenuScreen.labelSetA;
        // The last line of the credits text, with its outer spaces trimmed, has to end with the
        // application's version string.
        assertTrue(lines[lines.length - 1].trim().endsWith(NovusMidlet.appVersion));
        assertTrue(countPixels(0xFFFF00) > 0);
    }

    /**
     * Writes a save with the given respect, district 1 unlocked and the given index into the
     * mission order, for a later Continue to read back.
     */
    private static void saveProgress(int respect, int missionIndex) {
        Mission.health[0] = respect;
        Mission.unlocked[1] = 1;
        Mission.variant[0] = missionIndex;
        GameView.saveMapState();
        GameView.saveGame();
    }
}
