package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Starts the district game as the phone does (NovusMidlet.startApp), then pauses its repaint loop
 * (pauseApp) so that the test paints the frames itself, one by one, and sends the keys between them.
 */
public abstract class DistrictBaseTest {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY1 = 49, UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54,
            KEY7 = 55, DOWN = 56, KEY9 = 57, POUND = 35;

    static NovusMidlet midlet;
    static GameView view;
    static Image screen;
    static Graphics g;

    /** Starts the MIDlet and picks language number 'language' (0 English .. 4 Spanish) on its first screen. */
    static void start(int language) throws Exception {
        midlet = new NovusMidlet();
        Emulator.setUp(128, 160, midlet);
        midlet.startApp();
        midlet.pauseApp();
        Thread.sleep(300);
        view = NovusMidlet.gameCanvas;
        screen = Image.createImage(128, 160);
        g = screen.getGraphics();
        frames(2);
        for (int i = 0; i < language; i++) {
            press(DOWN);
        }
        press(FIRE);
        long end = System.currentTimeMillis() + 20000;
        while (GameView.screenState != GameView.STATE_TITLE_MENU && System.currentTimeMillis() < end) {
            frames(1);
            Thread.sleep(10);
        }
        assertEquals(GameView.STATE_TITLE_MENU, GameView.screenState);
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            view.paint(g);
        }
    }

    /** One press: down for one frame, up for the next. */
    static void press(int key) {
        hold(key, 1);
        frames(1);
    }

    static void hold(int key, int count) {
        view.keyPressed(key);
        frames(count);
        view.keyReleased(key);
    }

    /** Back to the title menu (page 0), as after loading. */
    static void toTitle() {
        GameView.screenState = GameView.STATE_TITLE_MENU;
        MenuScreen.resetMenu();
        frames(1);
    }

    static void deleteSave() {
        try {
            RecordStore.deleteRecordStore("SaintsRowRMS_GameSave");
        } catch (Exception noStore) {
        }
        GameView.gameSaved = false;
    }

    /** From the title menu, with no save: PLAY, then district 0 up to the briefing or play. */
    static void newGameInDistrict0() {
        deleteSave();
        toTitle();
        press(FIRE);
        assertEquals(GameView.STATE_PAUSE_MENU, GameView.screenState);
    }

    /** From district select, loads the selected district and waits for play or the briefing. */
    static void loadSelectedDistrict() {
        press(LEFT_SOFT);
        for (int i = 0; i < 60 && GameView.screenState == GameView.STATE_MISSION_INTRO; i++) {
            frames(1);
        }
        frames(3);
    }

    /** A new game in district 0, in play, with the first mission's briefing closed. */
    static void play() {
        newGameInDistrict0();
        loadSelectedDistrict();
        assertEquals(GameView.STATE_DETAILS, GameView.screenState);
        press(LEFT_SOFT);
        frames(10);
        assertEquals(GameView.STATE_PLAYING, GameView.screenState);
    }

    /** Frees every ped slot but the player's. */
    static void clearPeds() {
        for (int i = 1; i < ActorPool.actors.length; i++) {
            ActorPool.actors[i][4] = 0;
        }
    }

    static int countPixels(int rgb) {
        int[] pixels = new int[128 * 160];
        screen.getRGB(pixels, 0, 128, 0, 0, 128, 160);
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) == rgb) {
                count++;
            }
        }
        return count;
    }

    /** Record 'index' of a language file (records written with writeUTF, read in order). */
    static String record(String language, int index) throws Exception {
        DataInputStream in = new DataInputStream(DistrictBaseTest.class.getResourceAsStream("/" + language + ".lng"));
        String text = null;
        for (int i = 0; i <= index; i++) {
            text = in.readUTF();
        }
        in.close();
        return text;
    }
}
