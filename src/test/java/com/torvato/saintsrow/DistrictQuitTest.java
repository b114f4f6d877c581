/*
 * Checks that quitting from the title menu ends the game thread and leaves the chosen difficulty
 * in the stored settings. Unlike the other tests, the game's own thread runs the frames and keys
 * reach the game through the device's DisplayAccess, so key() sleeps after each press and release
 * to give that thread time to react.
 */
package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Quitting from the title menu. Here the game runs on its own thread, as on the phone, and the keys go
 * through the device's display.
 */
public class DistrictQuitTest extends DistrictBaseTest {

    private static DisplayAccess display;

    @Test
    public void quitSavesTheDifficultyAndEndsTheGameThread() throws Exception {
        midlet = new NovusMidlet();
        Emulator.setUp(128, 160, midlet);
        midlet.startApp();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Captured before quitting, since the field may not hold it afterwards.
        Thread gameThread = GameView.gameThread;
        key(FIRE);
        // Waits at most 20 seconds for the game thread to reach the title menu.
        long end = System.currentTimeMillis() + 20000;
        while (GameView.screenState != GameView.STATE_TITLE_MENU && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        key(DOWN);
        key(FIRE);
        key(FIRE);
        assertEquals(2, MenuScreen.settings[4]);
        // Leaves the options; three DOWNs, FIRE, DOWN and FIRE then choose quit and confirm it.
        key(RIGHT_SOFT);
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        gameThread.join(5000);
        assertFalse(gameThread.isAlive());
        assertNull(NovusMidlet.midletInstance);

        // The live value is changed before loading, so reading 2 shows it came from the stored
        // settings.
        MenuScreen.settings[4] = 1;
        GameView.loadSettings();
        assertEquals(2, MenuScreen.settings[4]);
    }

    private static void key(int code) throws InterruptedException {
        display.keyPressed(code);
        Thread.sleep(150);
        display.keyReleased(code);
        Thread.sleep(100);
    }
}
