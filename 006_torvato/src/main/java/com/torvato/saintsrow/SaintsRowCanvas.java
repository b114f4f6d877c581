/*
 * Runs a MIDP game canvas. A background thread repaints it about every 24 ms, and each paint calls
 * renderScreen, a state machine keyed on screenState. The states run in turn through a splash,
 * stepwise asset and language loading, menus, scrollable text pages, district selection, gameplay
 * and a map view. The key callbacks only set static flags; the states later read and clear them
 * through consumeSelect, consumeBack and drawScrollableList. Progress is held in three
 * MissionScript int arrays, which are packed little-endian into a 128-byte buffer and kept in one
 * record store, while menu settings go to a second store. Almost all state is static and shared
 * between the paint thread and the key callbacks, and several helpers use static scratch fields,
 * so those helpers are not reentrant.
 */
package com.torvato.saintsrow;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import com.torvato.NovusX.SceneRenderer;

public final class SaintsRowCanvas extends GameCanvas implements Runnable {
    public static Thread gameThread;
    /**
     * Loop condition for run; setting it false ends the loop after the current frame, and run then
     * exits the MIDlet.
     */
    public static boolean running = false;
    /**
     * Cleared at the start of initProgress and set only after a save or load of progress completes
     * without an exception.
     */
    public static boolean progressSaved = false;

    /**
     * Single shared instances. The gameplay state updates and draws them every frame, and
     * startDistrict resets them.
     */
    public static SceneRenderer tileRenderer = new SceneRenderer();
    public static Player player = new Player();
    public static EntityTable world = new EntityTable();
    public static MissionScript gameState = new MissionScript();

    public static int tileWidth = 24, tileHeight = 24;
    /**
     * Index 0–3 of the district highlighted in state 9; state 14 passes it to startDistrict. It is
     * reset to 0 on start, restart and back.
     */
    public int selection = 0;

    /**
     * A value of -1 means the splash has not started; the first frame of state 1 stores the clock
     * here. Nothing shown resets it, so the splash timing runs once.
     */
    private long splashStartTime = -1L;
    /**
     * Selects the case in renderScreen; the comments there give the meaning of each value.
     */
    public static int screenState = 0;
    /**
     * Clock time of the last tick; gameplay calls tick only when more than 1000 ms have passed
     * since then.
     */
    public static long lastTickTime = 0L;
    public static long currentTime = 0L;

    /**
     * Indexed by MenuScreen.pendingAction at load step 21 to build the "/xx.lng" resource name.
     */
    static final String[] languageCodes = {"en", "fr", "it", "de", "es"};

    public SaintsRowCanvas() {
        // Passing false keeps key events for game keys flowing to keyPressed and keyReleased,
        // which all input here depends on.
        super(false);
    }

    public final void startGameThread() {
        // Set before the thread starts so that run's loop condition is already true on entry.
        running = true;

        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Main game loop: repaints the canvas until the game stops running.
     */

    public final void run() {
        Runtime rt = Runtime.getRuntime();

        // Runs on the game thread before the first repaint, so the first menu frame already sees
        // the stored settings.
        loadSettings();
        while(running) {
            // While NovusMidlet.paused is set, no frame is drawn and the loop keeps polling the
            // flag.
            if (!NovusMidlet.paused) {
                try {
                    repaint();
                    // serviceRepaints blocks until paint has finished, so the 24 ms sleep is the
                    // gap between frames, giving at most about 40 frames per second. Any exception
                    // from a frame, including an interrupted sleep, is dropped.
                    serviceRepaints();

                    Thread.sleep(24L);
                } catch (Exception ignored) { /* Do Nothing */ }
            }
        }

        // Reached only after running has been cleared, which in the shown code happens on the quit
        // action (199) in state 6.
        NovusMidlet.midlet.exitMidlet();
    }

    /**
     * Shared scratch for writeIntAt and readIntAt; because these are static, the two methods must
     * not run at the same time.
     */
    private static byte byteScratch;
    private static int byte0, byte1, byte2, byte3;

    /**
     * Holds 128 bytes, room for 32 four-byte ints. packProgress fills it, loadGame refills it, and
     * saveGame stores all 128 bytes whatever the number actually used.
     */
    private static byte[] saveBuffer = new byte[128];
    /**
     * Running byte offset into saveBuffer, advanced by 4 after each int in packProgress and
     * loadGame.
     */
    private static int saveOffset;

    /**
     * Writes an int into the save buffer, least significant byte first.
     */

    private static void writeIntAt(int i, int j) {
        // Example: 10000 is 0x2710, so it becomes the bytes 0x10, 0x27, 0x00, 0x00 at j to j+3. A
        // j above 124 throws an index exception to the caller.
        byteScratch = (byte) (i & 0xff);
        saveBuffer[j++] = byteScratch;
        byteScratch = (byte) (i >> 8 & 0xff);
        saveBuffer[j++] = byteScratch;
        byteScratch = (byte) (i >> 16 & 0xff);
        saveBuffer[j++] = byteScratch;
        byteScratch = (byte) (i >> 24 & 0xff);
        saveBuffer[j] = byteScratch;
    }

    /**
     * Reads an int from the save buffer, least significant byte first.
     */

    private static int readIntAt(int i) {
        try {
            // Bytes are signed in Java (-128..127), so each negative byte is shifted up by 256 to
            // recover 0–255 before reassembly.
            byte0 = saveBuffer[i++];
            byte1 = saveBuffer[i++];
            byte2 = saveBuffer[i++];
            byte3 = saveBuffer[i];

            if (byte0 < 0) byte0 += 256;
            if (byte1 < 0) byte1 += 256;
            if (byte2 < 0) byte2 += 256;
            if (byte3 < 0) byte3 += 256;

            // Example: 0x10, 0x27, 0, 0 gives 16 + 39·256 = 10000. Four 0xFF bytes give -1,
            // because shifting 255 left by 24 sets the sign bit, so negative ints round-trip too.
            // A read past the buffer end returns 0.
            return (byte3 << 24) + (byte2 << 16) + (byte1 << 8) + byte0;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * A single handle shared by the settings and save methods; each method opens and closes it
     * within one call.
     */
    private static RecordStore recordStore;

    public static final void saveSettings() {
        try {
            // Open the RMS in read/write mode

            recordStore = RecordStore.openRecordStore("SaintsRowRMS_Settings", true);

            // The settings are kept as record ID 1, which is the first ID a new record store hands
            // out, so the first save adds the record and later saves overwrite it.
            if (recordStore.getNumRecords() == 0) {
                // Add the settings record
                recordStore.addRecord(MenuScreen.settings, 0, MenuScreen.settings.length);
            } else {
                // Update the settings record
                recordStore.setRecord(1, MenuScreen.settings, 0, MenuScreen.settings.length);
            }

            // All failures are swallowed, so a failed save leaves the stored settings unchanged
            // without any notice.
            recordStore.closeRecordStore();
        } catch (Exception exception) { /* Do Nothing */ }
    }

    public static final void loadSettings() {
        try {
            // Opening without create throws when the store does not exist yet, as on a first run.
            // The catch below then leaves MenuScreen.settings at its current contents.
            recordStore = RecordStore.openRecordStore("SaintsRowRMS_Settings", false);

            if (recordStore.getNumRecords() == 0) {
                recordStore.closeRecordStore();
            } else {
                // Copies record 1 into the existing settings array from offset 0, so the array
                // must be at least as long as the stored record.
                recordStore.getRecord(1, MenuScreen.settings, 0);
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) { /* Do Nothing */ }
    }

    public static final void packProgress() {
        try {
            // Writes health, then unlocked, then cycle, four bytes per entry; loadGame must read
            // them back in the same order. For example, if each array held 4 entries, offsets 0–47
            // would be used. Past 32 ints in total, writeIntAt throws and packing stops without
            // notice.
            saveOffset = 0;

            for (int index = 0; index < MissionScript.health.length; index++) {
                writeIntAt(MissionScript.health[index], saveOffset);
                saveOffset += 4;
            }

            for (int index = 0; index < MissionScript.unlocked.length; index++) {
                writeIntAt(MissionScript.unlocked[index], saveOffset);
                saveOffset += 4;
            }

            for (int index = 0; index < MissionScript.cycle.length; index++) {
                writeIntAt(MissionScript.cycle[index], saveOffset);
                saveOffset += 4;
            }
        } catch (Exception exception) { /* Do Nothing */ }
    }

    /**
     * Stores saveBuffer exactly as it stands, so packProgress has to run first; action 171 in
     * state 6 does this in that order.
     */
    public static final void saveGame() {
        try {
            // Open the RMS in read/write mode

            recordStore = RecordStore.openRecordStore("SaintsRowRMS_GameSave", true);

            if (recordStore.getNumRecords() == 0) {
                // Add the gameState record
                recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
            } else {
                // Update the gameState record
                recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
            }

            recordStore.closeRecordStore();

            // Sets the flag for loaded game

            progressSaved = true;
        } catch (Exception exception) { /* Do Nothing */ }
    }

    public static final boolean loadGame() {
        try {
            // Returns false when the store is missing, when it is empty, or on any exception
            // during the read.
            recordStore = RecordStore.openRecordStore("SaintsRowRMS_GameSave", false);

            if (recordStore.getNumRecords() != 0) {
                // getRecord copies only the stored record's length, so if the record is shorter
                // than 128 bytes, the rest of saveBuffer keeps its earlier contents.
                recordStore.getRecord(1, saveBuffer, 0);
                recordStore.closeRecordStore();
            } else {
                recordStore.closeRecordStore();
                return false;
            }

            // Get the gameState record

            saveOffset = 0;

            // Mirrors the order used in packProgress. If an exception occurs midway, the arrays
            // are left partly overwritten and the method returns false, which makes initProgress
            // reset them to defaults.
            for (int index = 0; index < MissionScript.health.length; index++) {
                MissionScript.health[index] = readIntAt(saveOffset);
                saveOffset += 4;
            }

            for (int index = 0; index < MissionScript.unlocked.length; index++) {
                MissionScript.unlocked[index] = readIntAt(saveOffset);
                saveOffset += 4;
            }

            for (int index = 0; index < MissionScript.cycle.length; index++) {
                MissionScript.cycle[index] = readIntAt(saveOffset);
                saveOffset += 4;
            }

            // Sets the flag for existing game

            progressSaved = true;
        } catch (Exception exception) {
            return false;
        }

        return true;
    }

    public final void initProgress(boolean forceRestart) {
        // Sets the flag for no existing game

        progressSaved = false;

        // A restart (forceRestart true) skips loading entirely; otherwise the defaults below apply
        // only when no saved game could be read.
        if (forceRestart || !loadGame()) {
            // All three arrays are indexed by health.length, so unlocked and cycle must be at
            // least as long as health.
            for (int index = 0; index < MissionScript.health.length; index++) {
                // Set the game state defaults
                MissionScript.health[index] = 0;
                MissionScript.unlocked[index] = 0;
                MissionScript.cycle[index] = 2;
            }

            // After the defaults, only district 0 is playable; state 9 lets the cursor move down
            // only onto districts whose unlocked entry is above zero.
            MissionScript.unlocked[0] = 1; // Only Unlock the first level
            MissionScript.cycle[0] = 0;
        }
    }

    public static final void tick() {
        // Runs at most once per second from the gameplay state. A long stall between frames still
        // produces only one tick.
        if (MissionScript.timer > 0) MissionScript.timer--;
        // Shake decays by 8 per second and stops at 0; starting from the addShake cap of 640, it
        // takes 80 seconds to reach zero.
        shake -= 8;
        if (shake < 0) shake = 0;

        // While an entry is active, this stat refills by 10 per second up to 1600; from 0 that
        // takes 160 seconds. drawHud shows 1600 as a full 50-pixel bar.
        if (Player.activeIndex != -1 && EntityTable.stats[0][10] < 1600) {
            EntityTable.stats[0][10] += 10;
            if (EntityTable.stats[0][10] > 1600) EntityTable.stats[0][10] = 1600;
        }
    }

    public final void paint(Graphics g) {
        // The back buffer is created once on the first paint, 24 pixels larger than the screen in
        // each direction, and its size never changes after that.
        if(backBuffer == null || backGraphics == null){
            backBuffer = Image.createImage(ScreenSize.width + 24 , ScreenSize.height + 24);
            backGraphics = backBuffer.getGraphics();
        }

        // Every state draws into the persistent back buffer, which is then copied to the screen.
        // Frames that skip drawing, such as the text pages after their first frame or the map
        // between blinks, therefore keep showing the previous image.
        renderScreen(backGraphics);
        g.drawImage(backBuffer, 0, 0, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Updates and draws the current screen; each screen state has its own case.
     */

    public final void renderScreen(Graphics g) {
        // Called once per frame. Each case reads and clears its own input flags. The cooldown
        // decrement at the end is skipped whenever a case returns early.
        switch (screenState) {
            case 0:
                // In state 0, action 108 from MenuScreen starts the splash. The menu area is set
                // to 8,20 through width-8,height-16 before the menu is reset for later use.
                if (MenuScreen.handleInput() == 108) {
                    screenState = 1;
                    MenuScreen.setArea(8, 20, ScreenSize.width - 8, ScreenSize.height - 16);
                    MenuScreen.resetMenu();
                    return;
                }

                MenuScreen.paint(g);
                break;

            case 1:
                if (splashStartTime == -1L) splashStartTime = System.currentTimeMillis();
                // Splash screen lasts 4 seconds

                if (System.currentTimeMillis() - splashStartTime > 4000L) {
                    // From second 1 to second 4, loadAssetStep runs once per frame behind the
                    // splash. loaderStep is not reset, so state 4 carries on from the step the
                    // splash reached.
                    screenState = 4;
                } else if (System.currentTimeMillis() - splashStartTime > 1000L) {
                    loadAssetStep(); // Start loading after 1 second
                }

                // Publisher Splash
                
                g.setColor(0x000000);
                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

                g.setColor(0xFFFFFF);
                // Anchor 0x21 is BOTTOM|HCENTER, so the text sits just above the screen's centre
                // point.
                g.drawString("NORTHWIND MOBILE", ScreenSize.width >> 1, ScreenSize.height >> 1, 0x21);
                break;

            case 4:
                g.setColor(0x000000);
                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

                // Loading Screen

                g.setColor(0xFFFF88);
                // Anchor 0x11 is TOP|HCENTER, which centres the title 2 pixels below the top edge.
                g.drawString("SAINT'S ROW", ScreenSize.width >> 1, 2, 0x11);

                // On the frame loading completes, the progress bar is not drawn and control passes
                // to menu state 6.
                if (loadAssetStep()) {
                    MenuScreen.needsRedraw = true; // Redraws the next menu only once

                    screenState = 6;
                    break;
                }

                g.setColor(0x000066);
                // The bar track is 50 pixels wide, and loaderStep runs from 0 to 50, so the blue
                // fill below grows one pixel per step; for example, step 25 fills half.
                g.fillRect((ScreenSize.width >> 1) - 25, ScreenSize.height - 20, 50, 5);

                g.setColor(0x0000CC);
                g.fillRect((ScreenSize.width >> 1) - 25, ScreenSize.height - 20, loaderStep, 5);
                break;

            case 6: // Menu
                // MenuScreen.handleInput returns an action code each frame. Codes without a case
                // below only let the menu paint.
                switch (MenuScreen.handleInput()) {
                    case 101: // Start Game
                        selection = 0;

                        screenState = 9;

                        // Loads saved progress, or the defaults, before the district list shows
                        // which districts are unlocked.
                        initProgress(false); // Load the previous session, if possible
                        resetScroll();
                        break;

                    case 102: // Restart confirmation
                        screenState = 7;
                        resetScroll();
                        // Clearing transitionActive makes the confirmation page draw fully on its
                        // first frame.
                        transitionActive = false;
                        break;

                    // Actions 105, 106 and 107 open text pages 63, 64 and 60, which share one case
                    // further down.
                    case 105:
                        resetScroll();
                        screenState = 63;
                        break;

                    case 106:
                        resetScroll();
                        screenState = 64;
                        break;

                    case 107:
                        resetScroll();
                        screenState = 60;
                        break;

                    case 171: // Save Progress
                        // Packs the arrays into saveBuffer before saveGame stores it, then moves
                        // on to district selection.
                        packProgress();
                        saveGame();

                        MenuScreen.resetMenu();
                        screenState = 9;
                        break;

                    case 172: // Resume
                        // For the next two frames keyPressed drops soft-key presses, so no new
                        // soft press can reach consumeSelect or consumeBack during the first
                        // gameplay frames.
                        cooldown = 2;
                        screenState = 8;
                        break;

                    case 173: // Read Mission
                        resetScroll();
                        screenState = 13;
                        break;

                    case 199:
                        saveSettings();

                        // Settings are saved first because after this frame the loop in run ends
                        // and the MIDlet exits.
                        running = false; // Quit Game
                        break;
                }
                
                MenuScreen.paint(g);
                break;

            case 7: // Restart confirmation
                // Draw-once pattern: while transitionActive is set and the canvas was not just
                // shown again, the frame is skipped and the back buffer keeps the page. Pressing
                // up or down clears the flag, so the next frame redraws, and drawScrollableList
                // then takes the key and scrolls. showNotify sets resumed to force a redraw.
                if (transitionActive && !resumed) {
                    if (upPressed || downPressed) transitionActive = false;
                } else {
                    transitionActive = true;
                    resumed = false;

                    // Resets the clip, because earlier states such as the map narrow it and those
                    // clips would otherwise cut this full-screen page.
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

                    g.setColor(0x000000);
                    g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

                    drawScrollableList(
                        g, MenuScreen.labelSetD,
                        10, ScreenSize.height - 20,
                        8, smallFont,
                        0xFFFF00, 0x000044
                    );

                    // Label index 4 on the left and 3 on the right; with the built-in labels these
                    // read NO and YES.
                    drawSoftKeys(g, 4, 3);
                }

                // Yes wipes the progress through initProgress(true) and goes straight to district
                // selection.
                if (consumeSelect()) { // Yes
                    selection = 0;

                    MenuScreen.resetMenu();

                    screenState = 9;
                    initProgress(true);
                    resetScroll();

                    transitionActive = false;
                }

                if (consumeBack()) { // No
                    // No returns to the previous menu level and asks for it to be repainted once.
                    MenuScreen.goBack();
                    transitionActive = false;
                    MenuScreen.needsRedraw = true;

                    screenState = 6;
                }

                break;

            case 8: // Game Logic
                // The select soft key opens the map. The early return skips this frame's updates
                // and the cooldown decrement.
                if (consumeSelect()) {
                    openMenuState();
                    return;
                }

                if (consumeBack()) {
                    // The back soft key opens the in-game menu for MissionScript.active, the same
                    // switch hideNotify makes. The rest of this frame still runs once.
                    MenuScreen.setArea(8, 20, ScreenSize.width - 8, ScreenSize.height - 16);
                    MenuScreen.openMenu(MissionScript.active);
                    MenuScreen.needsRedraw = true;

                    screenState = 6;
                }

                // Delay handler
                
                currentTime = System.currentTimeMillis();

                if (currentTime - lastTickTime > 1000L) {
                    tick();
                    lastTickTime = currentTime;
                }

                frameCount++;

                // The order is player, world entities, mission script, then particles. All updates
                // happen before any drawing, so the frame shows the new positions.
                player.update();
                world.update();
                gameState.update();

                tileRenderer.updateParticles();

                tileRenderer.setGraphics(g);

                // Camera control

                if (Player.activeIndex != -1) {
                    // With an active entry, a nonzero column 6 points the camera along the
                    // player's facing. A negative value rotates it by 8 of the 16 directions; for
                    // example, facing 3 gives (3+8)&15 = 11. A zero value uses the centred entry
                    // 16.
                    if (Player.entries[Player.activeIndex][6] != 0) {
                        if (Player.entries[Player.activeIndex][6] < 0) {
                            cameraIndex = (player.getFacing() + 8) & 0xf;
                        } else {
                            cameraIndex = player.getFacing();
                        }
                    } else {
                        cameraIndex = 16;
                    }
                } else {
                    // Without an active entry, EntityTable.stats[0][6] above 2 uses
                    // world.getFacing() shifted left by 2, so only every fourth direction index is
                    // chosen; otherwise the camera is centred.
                    if (EntityTable.stats[0][6] > 2) {
                        cameraIndex = world.getFacing() << 2;
                    } else {
                        cameraIndex = 16;
                    }
                }

                // Spring motion: velocity changes by 4 per frame toward the target offset, is
                // capped at ±24, and the position moves by velocity/4. From 0 toward 32, x runs 1,
                // 3, 6, 10, 15, 21, 27, 33 and then stays at 33, because within 4 pixels of the
                // target the velocity is zeroed.
                if (cameraX < cameraOffsets[cameraIndex][0]) cameraVelX += 4;
                if (cameraX > cameraOffsets[cameraIndex][0]) cameraVelX -= 4;
                if (cameraY < cameraOffsets[cameraIndex][1]) cameraVelY += 4;
                if (cameraY > cameraOffsets[cameraIndex][1]) cameraVelY -= 4;

                if (cameraVelX < -24) cameraVelX = -24;
                if (cameraVelX > 24) cameraVelX = 24;
                if (cameraVelY < -24) cameraVelY = -24;
                if (cameraVelY > 24) cameraVelY = 24;

                if (Math.abs(cameraOffsets[cameraIndex][0] - cameraX) <= 4) cameraVelX = 0;
                if (Math.abs(cameraOffsets[cameraIndex][1] - cameraY) <= 4) cameraVelY = 0;

                cameraX += cameraVelX >> 2;
                cameraY += cameraVelY >> 2;

                // The view centre is the followed subject's position minus the camera offset. The
                // viewport is a screen-sized rectangle around it, and drawMap also uses aimX and
                // aimY as the player marker.
                if (Player.activeIndex != -1) {
                    aimX = player.getX() - cameraX;
                    aimY = player.getY() - cameraY;
                } else {
                    aimX = world.getX() - cameraX;
                    aimY = world.getY() - cameraY;
                }

                tileRenderer.setViewport(
                    aimX - (ScreenSize.width >> 1), aimY - (ScreenSize.height >> 1),
                    aimX + (ScreenSize.width >> 1), aimY + (ScreenSize.height >> 1)
                );

                // Drawing order is the tile view, then particles, mission targets, player
                // animation, world entities, the HUD and finally the mission overlay, so each
                // layer draws over the one before.
                tileRenderer.renderView();
                tileRenderer.drawParticles();

                gameState.updateTargets();

                player.updateAnimation();
                world.refresh();
                drawHud(g);
                gameState.render();
                break;

            case 9: // Main Menu
                // Select starts the per-district text loading in state 14; back returns to the
                // main menu.
                if (consumeSelect()) { // Select
                    screenState = 14;
                    break;
                } else if (consumeBack()) { // Back
                    selection = 0;
                    MenuScreen.needsRedraw = true;

                    screenState = 6;
                    break;
                }

                // Each press moves the cursor one step, because the flag is cleared on use. Down
                // moves only onto an unlocked district, and the bound of 3 matches the four
                // menuItems entries.
                if (upPressed && selection > 0) {
                    selection--;
                    upPressed = false;
                }

                if (downPressed && selection < 3) {
                    if (MissionScript.unlocked[selection + 1] > 0) selection++;
                    downPressed = false;
                }

                g.setFont(smallFont);

                g.setColor(0x000000);
                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

                g.setColor(0x8080FF);
                g.drawString("SAINT'S ROW", ScreenSize.width >> 1, 2, 0x11);

                for (int index = 0; index < 4; index++) {
                    if (index == selection) {
                        g.setColor(0xFFFF00);
                    } else if (MissionScript.unlocked[index] > 0) {
                        g.setColor(0x808080);
                    } else {
                        g.setColor(0x404040);
                    }

                    // Rows start at y 20 and are spaced by font height + 4; for example, a
                    // 12-pixel font gives rows at 20, 36, 52 and 68.
                    g.drawString(menuItems[index], ScreenSize.width >> 1, 20 + (smallFont.getHeight() + 4) * index, 0x11);
                }

                // Left label 1 and right label 0, which with the built-in labels read BACK and
                // SELECT.
                drawSoftKeys(g, 1, 0);
                break;

            case 10: // Map
                // The first frame after openMenuState, or after the canvas is shown again, draws
                // the full map. Later frames only blink the markers over the map kept in the back
                // buffer.
                if (menuShown && !resumed) { // Blink markers only
                    drawMap(g, true);
                } else { // Draw Map
                    menuShown = true;
                    resumed = false;

                    drawMap(g, false);
                }
                
                // Returns to gameplay with the two-frame soft-key cooldown.
                if (consumeBack()) {
                    cooldown = 2;
                    screenState = 8;
                }
                
                drawSoftKeys(g, 1, -1);
                break;

            case 13: // Read Mission
                // Same draw-once pattern as state 7. The page is the mission text for
                // MissionScript.state, which was loaded in state 14.
                if (transitionActive && !resumed) {
                    if (upPressed || downPressed) transitionActive = false;
                } else {
                    transitionActive = true;
                    resumed = false;

                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

                    g.setColor(0x000000);
                    g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

                    drawScrollableList(
                        g, MissionScript.textTable[MissionScript.state],
                        10, ScreenSize.height - 20,
                        8, smallFont,
                        0xFFFF00, 0x000044
                    );

                    drawSoftKeys(g, -1, 2);
                }
                
                if (consumeSelect()) { // OK
                    cooldown = 2; 
                    screenState = 8;
					transitionActive = false;
                }
                
                break;

            case 14:
                // One text-loading step runs per frame. Once loading is done the district starts,
                // and the soft-key flags are cleared so a press made during loading is not read in
                // gameplay.
                if (loadLanguageStep()) {
                    drawSoftKeys(g, -1, -1);
                    startDistrict(selection);
                    
                    softLeftPressed = false;
                    softRightPressed = false;
                    break;
                }

                // Loading Screen

                g.setFont(smallFont);

                g.setColor(0x000000);
                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

                g.setColor(0x8080FF);
                g.drawString("SAINT'S ROW", ScreenSize.width >> 1, 2, 0x11);

                g.setColor(0xFFFF00);
                // Only the chosen district is drawn, highlighted at the same y position it had in
                // state 9.
                g.drawString(menuItems[selection], ScreenSize.width >> 1, 20 + (smallFont.getHeight() + 4) * selection, 0x11);

                g.setColor(0x000066);
                g.fillRect((ScreenSize.width >> 1) - 25, ScreenSize.height - 20, 50, 5);

                g.setColor(0x0000CC);
                // secondLoaderStep also runs from 0 to 50, so it fills the 50-pixel track.
                g.fillRect((ScreenSize.width >> 1) - 25, ScreenSize.height - 20, secondLoaderStep, 5);

                drawSoftKeys(g, -1, -1);
                break;

            case 60:
            case 63:
            case 64:
                // States 60, 63 and 64 share one case; only the label set drawn differs.
                if (transitionActive && !resumed) {
                    if (upPressed || downPressed) {
                        transitionActive = false;
                    }
                } else {
                    // Flags the menu for a single repaint when this page returns to state 6.
                    MenuScreen.needsRedraw = true; // Redraws the next menu only once

                    transitionActive = true; // Avoid Redraw
                    resumed = false;

                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    // this method clears the entire screen so the clip is reset

                    g.setColor(0x000000);
                    g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

                    if (screenState == 60) {
                        drawScrollableList(
                            g, MenuScreen.labelSetA,
                            10, ScreenSize.height - 20,
                            8, smallFont,
                            0xFFFF00, 0x000044
                        );
                    } else if (screenState == 63) {
                        drawScrollableList(
                            g, MenuScreen.labelSetB,
                            10, ScreenSize.height - 20,
                            8, smallFont,
                            0xFFFF00, 0x000044
                        );
                    } else if (screenState == 64) {
                        drawScrollableList(
                            g, MenuScreen.labelSetC,
                            10, ScreenSize.height - 20,
                            8, smallFont,
                            0xFFFF00, 0x000044
                        );
                    }

                    drawSoftKeys(g, -1, 2);
                }

                // OK always returns to the main menu, whichever of the three pages was open.
                if (consumeSelect()) { // OK
                    screenState = 6;
                    transitionActive = false;
                }
                break;
        }

        // Counts down once per frame after the state has run; keyPressed ignores soft keys until
        // it reaches 0.
        if (cooldown > 0) cooldown--;
    }

    private void openMenuState() {
        // menuShown false makes state 10 draw the whole map on its first frame instead of only
        // blinking the markers.
        menuShown = false;
        transitionActive = false;

        screenState = 10;
    }

    /**
     * Set after state 10 has drawn the full map once; after that only the markers are redrawn.
     */
    private boolean menuShown = false;
    private static boolean transitionActive = false; // set once the current text screen has been drawn
    /**
     * Scratch colour for one map cell during drawMap.
     */
    private int pixelColor = 0;

    /**
     * Top-left corner of the 64×64 map, recomputed on each call so that the map stays centred on
     * the screen.
     */
    private int mapOriginX, mapOriginY;
    private int tileFlagHigh = 0, tileFlagLow = 0;
    /**
     * Frame countdown between marker blinks in drawMap.
     */
    private int blinkTimer = 0;

    /**
     * Draws the district map; when onlyDrawAim is set only the blinking markers are redrawn.
     */

    private void drawMap(Graphics g, boolean onlyDrawAim) {
        // The full-screen clip is needed first for the label bar along the bottom. The back label
        // goes to the right edge (anchor 24, TOP|RIGHT) when soft keys are swapped, and to the
        // left edge (20, TOP|LEFT) otherwise.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        g.setColor(0x666666);
        g.fillRect(0, ScreenSize.height - smallFont.getHeight() - 2, ScreenSize.width, smallFont.getHeight() + 2);

        g.setColor(0xFFFFFF);
        g.setFont(smallFont);
        
        if (ScreenSize.swapSoftKeys) {
            g.drawString(buttonLabels[1], ScreenSize.width, ScreenSize.height - smallFont.getHeight() - 1, 24);
        } else {
            g.drawString(buttonLabels[1], 0, ScreenSize.height - smallFont.getHeight() - 1, 20);
        }

        mapOriginX = (ScreenSize.width >> 1) - 32;
        mapOriginY = (ScreenSize.height >> 1) - 32;

        // Clips to one pixel outside the 64×64 map, so the border stays visible and marker boxes
        // near the edge are cut off.
        g.setClip(mapOriginX - 1, mapOriginY - 1, 67, 67);

        if (!onlyDrawAim) {
            g.setColor(0x333333);
            g.fillRect(mapOriginX - 1, mapOriginY - 1, 66, 66);

            g.setColor(0x000000);
            g.drawRect(mapOriginX - 1, mapOriginY - 1, 65, 65);

            // Sampling every second cell of the 128×128 grid gives one screen pixel per sample,
            // producing a 64×64 image.
            for (int y = 0; y < 128; y += 2) {
                for (int x = 0; x < 128; x += 2) {
                    // The byte is sign-extended before the shift, but the 0xf masks keep only the
                    // two 4-bit fields. Cells whose high field is 0–3 are drawn: white when the
                    // low field is below 10, dark yellow otherwise.
                    tileFlagHigh = ((tileGrid[x][y] >> 4) & 0xf); // & 0000000011110000
                    tileFlagLow = (tileGrid[x][y] & 0xf); // & 0000000000001111

                    // Get MSB's (4 bits)

                    if (tileFlagHigh < 4) {
                        // Get LSB's (4 bits)

                        if (tileFlagLow < 10) {
                            pixelColor = 0xFFFFFF;
                        } else {
                            pixelColor = 0x999900;
                        }

                        g.setColor(pixelColor);
                        g.fillRect(mapOriginX + (x >> 1), mapOriginY + (y >> 1), 1, 1);
                    } else {
                        pixelColor = 0x333333;
                    }
                }

                // Draw the player aim

                g.setColor(0xFF0000);
                // Multiplying by 1365 and shifting right by 16 scales by about 1/48; for example,
                // aimX 770 maps to 16 and aimY 1280 to 26. The 7×7 box is centred on that point.
                g.drawRect(
                    mapOriginX + (aimX * 1365 >> 16) - 3, mapOriginY + (aimY * 1365 >> 16) - 3,
                    6, 6
                );
            }

            // A health bar is drawn under the map, using the same layout and width formula as the
            // flash panel in drawHud.
            barY = ScreenSize.height - 12 - smallFont.getHeight();
            flashTimer--;

            g.setClip(0, barY, ScreenSize.width, 12);

            barX = (ScreenSize.width >> 1) - 32;

            g.setColor(0x000000);
            g.drawRect(barX - 1, barY + 1, 66, 7);

            g.setColor(0x999999);
            g.fillRect(barX, barY + 2, 64, 6);

            g.setColor(0x0000FF);
            // The width is (health − healthDelta) >> 4, so a value of 1024 fills the 64-pixel
            // track.
            g.fillRect(
                barX, barY + 2,
                (MissionScript.health[MissionScript.level] - healthDelta) >> 4,
                6
            );
        } else {
            // Counting from 8 down past 0 means the markers are redrawn on every tenth call only.
            if (blinkTimer-- < 0) {
                blinkTimer = 8;

                if (MissionScript.targetKind != -1) {
                    // A random brightness from 128 to 255 makes the markers flicker. The green
                    // target box appears only when MissionScript.targetKind is not -1.
                    g.setColor(0x00 ,(randomInt(128) + 128) ,0x00);

                    g.drawRect(
                        mapOriginX + (MissionScript.targetX * 1365 >> 16) - 3, mapOriginY + (MissionScript.targetY * 1365 >> 16) - 3,
                        6, 6
                    );
                }

                g.setColor((randomInt(128) + 128), 0x00, 0x00);

                // Draw the player aim

                g.drawRect(
                    mapOriginX + (aimX * 1365 >> 16) - 3, mapOriginY + (aimY * 1365 >> 16) - 3,
                    6, 6
                );
            }
        }
    }

    /**
     * Shared between drawMap and drawHud; each call sets them before use.
     */
    static int barX = 0, barY = 0; // Bar position scratch values
    /**
     * Offset subtracted from the displayed health. A nonzero value moves toward zero by 4 per HUD
     * frame and keeps the health panel showing while it does.
     */
    public static int healthDelta = 0;
    /**
     * Number of frames left for drawHud's health panel.
     */
    static int flashTimer = 0;

    /**
     * Draws the player HUD bars.
     */

    public static final void drawHud(Graphics g) {
        // Draw status bar

        barX = EntityTable.stats[0][10] >> 5;
        // Shifting right by 5 maps the stat to pixels: 1600 gives 50 (a full bar) and 800 gives
        // 25. The clamp below caps higher values at 50.
        barY = ScreenSize.height - 10;

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        g.setColor(0x000000);
        g.drawRect((ScreenSize.width >> 1) - 28, barY + 1, 51, 6);

        if (barX > 50) barX = 50;

        g.setColor(0x999999);
        // The grey part fills the track to the right of the red part, so together they always
        // cover 50 pixels.
        g.fillRect((ScreenSize.width >> 1) - 27 + barX, barY + 2, 50 - barX, 5);

        g.setColor(0xFF0000);
        g.fillRect((ScreenSize.width >> 1) - 27, barY + 2, barX, 5);

        // Each frame with a nonzero healthDelta resets the panel timer to 25, so the panel stays
        // up while the change animates and for 25 frames after it ends.
        if (healthDelta != 0) {
            if (healthDelta < 0) {
                healthDelta += 4;
            } else {
                healthDelta -= 4;
            }

            flashTimer = 25;
        }

        if (flashTimer > 0) {
            barY = ScreenSize.height - 21;
            flashTimer--;

            g.setFont(smallFont);

            g.setColor(0xFFFFFF);
            // MissionScript.labels[5] is drawn just above the health panel, with anchor
            // BOTTOM|HCENTER.
            g.drawString(MissionScript.labels[5], ScreenSize.width >> 1, ScreenSize.height - 22, 0x21);

            barX = (ScreenSize.width >> 1) - 32;

            g.setColor(0x000000);
            g.drawRect(barX - 1, barY + 1, 66, 7);

            g.setColor(0x999999);
            g.fillRect(barX, barY + 2, 64, 6);

            g.setColor(0x0000FF);
            g.fillRect(
                barX, barY + 2,
                (MissionScript.health[MissionScript.level] - healthDelta) >> 4,
                6
            );
        }
    }

    /**
     * Index 0–16 into cameraOffsets, chosen each gameplay frame.
     */
    static int cameraIndex = 0;
    static int cameraX = 0, cameraY = 0;
    /**
     * Velocity is in quarter pixels; the position moves by velocity >> 2 each frame.
     */
    static int cameraVelX = 0, cameraVelY = 0;

    /**
     * Sixteen direction entries in equal pairs at radius 32 (diagonals use 23, about 32/√2), plus
     * a centred entry at index 16.
     */
    static final int[][] cameraOffsets = {
        {0, 32},
        {0, 32},
        {-23, 23},
        {-23, 23},
        {-32, 0},
        {-32, 0},
        {-23, -23},
        {-23, -23},
        {0, -32},
        {0, -32},
        {23, -23},
        {23, -23},
        {32, 0},
        {32, 0},
        {23, 23},
        {23, 23},
        {0, 0}
    };

    /**
     * Decays in tick; addShake keeps it between 0 and 640.
     */
    public static int shake = 0;

    public static final void addShake(int value) {
        // Negative values reduce the shake; the result is clamped into 0..640 either way.
        shake += value;

        if (shake < 0) shake = 0;
        if (shake > 640) shake = 640;
    }

    // Called when the game itself disappears from the screen (that is,
    // becomes hidden)

    public final void hideNotify() {
        // Clears fire so it does not stay set if its release happens while the canvas is hidden.
        fire = false;

        // Hiding the canvas during play switches to the in-game menu, so gameplay updates stop
        // until the player resumes.
        if (screenState == 8) {
            MenuScreen.setArea(8, 20, ScreenSize.width - 8, ScreenSize.height - 16);
            MenuScreen.openMenu(MissionScript.active);
            MenuScreen.needsRedraw = true;

            screenState = 6;
        }
    }

    /**
     * Set by showNotify, and cleared by the first text page or map frame that redraws in full.
     */
    private boolean resumed = false;

    // Called when the game itself is restored (that is, resumes being
    // displayed)

    public final void showNotify() {
        // Forces the next text-page or map frame to redraw in full instead of relying on the back
        // buffer.
        resumed = true;

        // Reset the GameCanvas state

        MenuScreen.needsRedraw = true;

        // Clears the number and direction flags so a key released while the canvas was hidden does
        // not stay held.
        key3Pressed = false;
        key9Pressed = false;
        key7Pressed = false;
        key0Pressed = false;
        key1Pressed = false;

        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;

        fire = false;
    }

    /**
     * Draws a string; the last argument is unused.
     */

    public static final void drawText(Graphics g, String text, int x, int y, int alignCode, int hAlign) {
        g.drawString(text, x, y, alignCode);
    }

    /**
     * Seeded from the clock; randomInt uses it for every random draw here.
     */
    static Random random = new Random(System.currentTimeMillis() | 0xFACE0FF);

    /**
     * Returns a random number from 0 to value - 1.
     */

    public final static int randomInt(int value) {
        // A value of 0 returns 0 instead of dividing by zero.
        if (value == 0) {
            return 0;
        } else {
            // nextInt can be negative, and % keeps the sign, so a negative remainder is shifted
            // up; for example, -7 % 5 = -2 becomes 3.
            int result = random.nextInt() % value;

            if (result < 0) result += value;
            return result;
        }
    }

    /**
     * Called for Any Key Press
     */

    protected final void keyPressed(final int i) {
        // While cooldown is above 0, both soft-key flags are cleared and soft presses go no
        // further than the checks below. Otherwise -1 and -4 act as the left and right soft keys,
        // and each press clears the other flag.
        if (cooldown <= 0) {
            switch (i) {
                case -1:
                    softLeftPressed = true;
                    softRightPressed = false;
                    return;

                case -4:
                    softLeftPressed = false;
                    softRightPressed = true;
                    return;
            }
        } else {
            softRightPressed = softLeftPressed = false;
        }

        getGameAction(i);

        // Codes 48–57 are the MIDP KEY_NUM0–9 values ('0'–'9'), 42 is '*' and 35 is '#'. Keys 2,
        // 4, 6 and 8 act as directions and 5 as fire.
        switch (i) {
            case 48:
                key0Pressed = true;
                return;

            case 49:
                key1Pressed = true;
                return;

            case 50:
                upPressed = true;
                return;

            case 51:
                key3Pressed = true;
                return;

            case 52:
                leftPressed = true;
                return;

            case 53:
                fire = true;
                return;

            case 54:
                rightPressed = true;
                return;

            case 55:
                key7Pressed = true;
                return;

            case 56:
                downPressed = true;
                return;

            case 57:
                key9Pressed = true;
                return;

            case 42: // Star
                starPressed = true;
                return;

            case 35: // Pound
                hashPressed = true;
                return;
        }

        // Keys not matched above are mapped through game actions, which covers the direction pad
        // and its fire key.
        switch (getGameAction(i)) {
            case UP:
                upPressed = true;
                return;

            case DOWN:
                downPressed = true;
                return;

            case LEFT:
                leftPressed = true;
                return;

            case RIGHT:
                rightPressed = true;
                return;

            case FIRE:
                fire = true;
        }
    }

    /**
     * Called when a key is released
     */

    protected final void keyReleased(final int i) {
        // Releasing either soft key clears both flags. The cooldown is not checked on release.
        switch (i) {
            case -4:
                softLeftPressed = false;
                softRightPressed = false;
                return;

            case -1:
                softLeftPressed = false;
                softRightPressed = false;
                return;
        }

        // Mirrors keyPressed, so each flag set on press is cleared by the matching release.
        getGameAction(i);

        switch (i) {
            case 48:
                key0Pressed = false;
                return;

            case 49:
                key1Pressed = false;
                return;

            case 50:
                upPressed = false;
                return;

            case 51:
                key3Pressed = false;
                return;

            case 52:
                leftPressed = false;
                return;

            case 53:
                fire = false;
                return;

            case 54:
                rightPressed = false;
                return;

            case 55:
                key7Pressed = false;
                return;

            case 56:
                downPressed = false;
                return;

            case 57:
                key9Pressed = false;
                return;

            case 42: // Star
                starPressed = false;
                return;

            case 35: // Pound
                hashPressed = false;
                return;
        }

        switch (getGameAction(i)) {
            case UP:
                upPressed = false;
                return;

            case DOWN:
                downPressed = false;
                return;

            case LEFT:
                leftPressed = false;
                return;

            case RIGHT:
                rightPressed = false;
                return;

            case FIRE:
                fire = false;
        }
    }

    /**
     * Draws the Soft Key Labels
     */

    public static final void drawSoftKeys(Graphics g, int leftLabelIndex, int rightLabelIndex) {
        // Indices refer to buttonLabels, and -1 omits that side. With swapped soft keys, the right
        // label is drawn at the bottom left (0x24, BOTTOM|LEFT) and the left label at the bottom
        // right (0x28, BOTTOM|RIGHT), matching the swap in consumeSelect and consumeBack.
        if (ScreenSize.swapSoftKeys) {
            if (rightLabelIndex != -1) drawOutlinedText(
                g, buttonLabels[rightLabelIndex], largeFont,
                2, ScreenSize.height - 2, 0x24,
                0x9999FF, 0x000044
            );
            if (leftLabelIndex != -1) drawOutlinedText(
                g, buttonLabels[leftLabelIndex], largeFont,
                ScreenSize.width - 2, ScreenSize.height - 2, 0x28,
                0x9999FF, 0x000044
            );
        } else {
            if (rightLabelIndex != -1) drawOutlinedText(
                g, buttonLabels[rightLabelIndex], largeFont,
                ScreenSize.width - 2, ScreenSize.height - 2, 0x28,
                0x9999FF, 0x000044
            );
            if (leftLabelIndex != -1) drawOutlinedText(
                g, buttonLabels[leftLabelIndex], largeFont,
                2, ScreenSize.height - 2, 0x24,
                0x9999FF, 0x000044
            );
        }
    }

    public static final void drawOutlinedText(
        Graphics g, String text, Font font,
        int x, int y, int alignCode,
        int innerColor, int outerColor
    ) {
        // A null font falls back to smallFont.
        if (font == null) font = smallFont;

        g.setFont(font);

        g.setColor(outerColor);

        // The outline is made by drawing the text in the outer colour at four offsets (right,
        // down-right, down, down-left), then in the inner colour on top.
        for (loopIndex = 0; loopIndex < neighborOffsets.length; loopIndex++) {
            drawText(
                g, text,
                x + neighborOffsets[loopIndex][0], y + neighborOffsets[loopIndex][1],
                alignCode, 0
            );
        }

        g.setColor(innerColor);

        g.drawString(text, x, y, alignCode);
        drawText(g, text, x, y, alignCode, 0);
    }

    /**
     * Shared loop counter for drawOutlinedText, so that method is not reentrant.
     */
    public static int loopIndex;

    private static int[][] neighborOffsets = {
        {1, 0},
        {1, 1},
        {0, 1},
        {-1, 1}
    };

    /**
     * Acts once per press: it returns true and clears the flag. Select is the right soft key
     * normally and the left one when ScreenSize.swapSoftKeys is set.
     */
    public static boolean consumeSelect() {
        if (ScreenSize.swapSoftKeys) {
            if (softLeftPressed) {
                softLeftPressed = false;
                return true;
            }
        } else {
            if (softRightPressed) {
                softRightPressed = false;
                return true;
            }
        }

        return false;
    }

    /**
     * Same one-shot behaviour as consumeSelect, on the opposite soft key.
     */
    public static boolean consumeBack() {
        if (ScreenSize.swapSoftKeys) {
            if (softRightPressed) {
                softRightPressed = false;
                return true;
            }
        } else {
            if (softLeftPressed) {
                softLeftPressed = false;
                return true;
            }
        }

        return false;
    }

    /**
     * Result of the most recent layoutLines call; each call replaces it, and wrapText returns this
     * same array.
     */
    public static String[] wrappedLines;

    /**
     * Wraps a string into lines that fit the screen width.
     */

    private static int scanIndex, lastSpace, lineStart;
    private static boolean lineDone = false, forceBreak, hasCaret;

    /**
     * A flat list of start/end index pairs. Pairs are interleaved with -5, meaning hyphenate the
     * previous line, and closed with -1. Overflowing its 400 entries throws, which ends in the
     * "ERROR" result.
     */
    private static int[] lineBounds = new int[400];
    private static int boundIndex, lineCount;

    public static final String[] wrapText(String raw) {
        // Wraps to the screen width minus 24 in smallFont; for example, a 176-pixel screen wraps
        // at 152.
        layoutLines(raw, ScreenSize.width - 24, smallFont);
        return wrappedLines;
    }

    public static final void layoutLines(String raw, int width, Font text) {
        try {
            scanIndex = 0;
            lastSpace = 0;
            lineStart = 0;
            lineDone = false;
            lineCount = 0; // Stores number of rows
            
            forceBreak = false;
            hasCaret = false;
            boundIndex = 0;

            while (!lineDone) {
                // A space is remembered as the latest break point and otherwise advances like any
                // other character.
                if (raw.substring(scanIndex, scanIndex + 1).equals(" ")) { // Space
                    lastSpace = scanIndex;
                    if (scanIndex + 1 < raw.length()) {
                        scanIndex++;
                    } else {
                        forceBreak = true;
                        lineDone = true;
                    }
                } else if (raw.substring(scanIndex, scanIndex + 1).equals("^")) { // Line Break
                    lastSpace = scanIndex;
                    hasCaret = true;
                } else {
                    // Measures the text from lineStart up to, but not including, the current
                    // character. Once it reaches the width, a break is forced at this position.
                    if (text.stringWidth(raw.substring(lineStart, scanIndex)) < width) {
                        if (scanIndex + 1 < raw.length()) {
                            scanIndex++;
                        } else {
                            forceBreak = true;
                            lineDone = true;
                        }
                    } else {
                        forceBreak = true;
                    }
                }

                if (forceBreak || hasCaret) {
                    lineBounds[boundIndex++] = lineStart; // Start

                    lineCount++;

                    // A caret ends the line before itself, and the next line starts after it.
                    if (hasCaret) {
                        lineBounds[boundIndex++] = scanIndex; // End

                        if (scanIndex + 1 < raw.length()) scanIndex++;

                        hasCaret = false;
                        lineStart = scanIndex;
                    } else if (lineDone) {
                        // The final line includes the last character, and -1 ends the list for the
                        // second pass.
                        lineBounds[boundIndex++] = scanIndex + 1; // End
                        lineBounds[boundIndex++] = -1; // Flag
                    } else if (lastSpace <= lineStart) { // Word longer than a line
                        lineBounds[boundIndex++] = scanIndex; // End
                        lineBounds[boundIndex++] = -5; // Flag
                        lineStart = scanIndex;
                    } else {
                        // The line breaks at the last space. That space begins the next line and
                        // is removed by trim in the second pass.
                        lineBounds[boundIndex++] = lastSpace; // End
                        lineStart = lastSpace;
                    }

                    forceBreak = false;
                }
            }

            wrappedLines = new String[lineCount];

            lineCount = 0;
            boundIndex = 0;
            lineDone = false;

            // Second pass: builds the strings. A -5 marker does not add a line; it appends "-" to
            // the line just built.
            while (lineBounds[boundIndex] != -1) {
                if (lineBounds[boundIndex] == -5) { // Hyphenate the split word
                    StringBuffer sb = new StringBuffer();

                    wrappedLines[lineCount - 1] = sb.append(wrappedLines[lineCount - 1]).append("-").toString();
                    boundIndex++;
                } else {
                    wrappedLines[lineCount++] = raw.substring(lineBounds[boundIndex], lineBounds[boundIndex + 1]).trim();
                    boundIndex += 2;
                }
            }
        } catch (Exception ex) {
            // Any exception, such as an empty string failing the first substring or more bounds
            // than lineBounds holds, leaves the single line "ERROR".
            wrappedLines = new String[]{"ERROR"};
        }
    }

    public static void resetScroll() {
        // Starts the next page at the top and clears transitionActive so its first frame draws.
        scrollOffset = 0;
        transitionActive = false; // Avoid Redraw
    }

    private static int scrollOffset = 0;
    private static int visibleRows = 0;
    private static int lineSpacing = 2;

    private static boolean canScrollUp, canScrollDown;

    /**
     * Draws a list of text lines that can be scrolled with up and down.
     */

    public static final void drawScrollableList(
        Graphics g, String[] lines, int top, int bottom, int x, Font font, int textColor, int outlineColor
    ) {
        // Example: top 10 and bottom 188 with a 12-pixel font give 178 / 14 = 12 visible rows.
        visibleRows = (bottom - top) / (font.getHeight() + lineSpacing);

        // Each press scrolls one line and clears its flag. Down stops once the last line is
        // visible.
        if (upPressed) {
            upPressed = false;

            if (--scrollOffset < 0) scrollOffset = 0;
        } else if (downPressed) {
            downPressed = false;

            if (scrollOffset < lines.length - visibleRows) {
                if (++scrollOffset >= lines.length) scrollOffset = lines.length - 1;
            }
        }

        canScrollUp = scrollOffset > 0;

        canScrollDown = false;

        if (scrollOffset < lines.length - visibleRows && scrollOffset < lines.length) {
            canScrollDown = true;
        }

        int idx = scrollOffset;

        // Draws only the visible window, with anchor 0x14 (TOP|LEFT) at x and spacing of font
        // height + 2.
        while (idx < scrollOffset + visibleRows && idx < lines.length) {
            drawOutlinedText(
                g,
                lines[idx], font,
                x, top + ((idx - scrollOffset) * (font.getHeight() + lineSpacing)),
                0x14, textColor, outlineColor
            );

            idx++;
        }

        if (canScrollUp) {
            g.setColor(0xFFFFFF);

            // Up arrow at x 4 near the top; the down arrow below mirrors it just above the
            // soft-key labels.
            g.drawLine(4, 10, 4, 17);

            g.drawLine(4, 10, 2, 12);
            g.drawLine(4, 10, 6, 12);
            g.drawLine(2, 12, 6, 12);
        }

        if (canScrollDown) {
            g.setColor(0xFFFFFF);

            g.drawLine(4, ScreenSize.height - 27, 4, ScreenSize.height - 20);

            g.drawLine(4, ScreenSize.height - 20, 2, ScreenSize.height - 22);
            g.drawLine(4, ScreenSize.height - 20, 6, ScreenSize.height - 22);
            g.drawLine(2, ScreenSize.height - 22, 6, ScreenSize.height - 22);
        }
    }

    /**
     * Loads a district map and starts play in it.
     */

    private void startDistrict(int mapIndex) {
        // The map resource is chosen by index; for example, index 2 loads "/district2.map". The
        // map is loaded before the entities and player are set up.
        tileRenderer.loadTileMap("/district" + mapIndex + ".map");

        MissionScript.level = mapIndex;

        currentDistrict = (byte) mapIndex;

        world.loadEntities();
        player.reset();

        // Enters gameplay with the two-frame soft-key cooldown and no leftover shake.
        cooldown = 2;

        screenState = 8;

        gameState.reset();
        world.resetEntities();

        shake = 0;
    }

    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public static Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Built-in labels until load step 23 replaces them with 16 strings from the language file.
     * Callers pass fixed indices into this array, such as 1 for the map's back label.
     */
    public static String[] buttonLabels = {"SELECT", "BACK", "OK", "YES", "NO", "CHANGE", "MORE", "ACCEPT",
                                           "PLAY", "BEGIN", "CONTINUE", "OPTIONS", "MAP", "QUIT", "EXIT", "PAUSE"};

    /**
     * Opened at load step 21 and read in order by steps 22–29 and then by loadLanguageStep, so the
     * read order must match the layout of the language file.
     */
    public static InputStream resourceStream;
    public static DataInputStream dataStream;

    /**
     * Number of loadAssetStep calls so far, capped at 51. state 4 draws it as the loading bar
     * width.
     */
    private int loaderStep = 0;

    /**
     * Loads one step of the tile sets, sprites and language texts per call.
     * Returns true once loading is finished.
     */

    private boolean loadAssetStep() {
        // Each call runs one case and then advances the step, even if that case threw, whose
        // exception is dropped. Steps 0–30 do work and 31–50 do nothing. The method returns true
        // from the 51st call on, and keeps returning true because the step stays at 51.
        try {
            switch (loaderStep) {
                case 0: // Tile map
                    // The 128×128 tileGrid must be handed to the renderer before any tileset or
                    // district map is loaded into it.
                    SceneRenderer.setTileMap(tileGrid, 128, 128);
                    break;

                case 1:
                    // Steps 1–11 each load one tileset or register a group of tile properties with
                    // the renderer, so that each frame does only part of the work.
                    tileRenderer.loadTile(0, "tileset0.png");
                    tileRenderer.addTileProps(3, 14, 13, 0x008000, 0, 0);
                    tileRenderer.addTileProps(3, 15, 13, 0x008000, 0, 0);
                    break;

                case 2:
                    tileRenderer.loadTile(4, "tileset4.png");
                    tileRenderer.addTileProps(3, 10, 13, 0x008000, 0, 0);
                    tileRenderer.addTileProps(3, 11, 13, 0x004000, 0, 0);
                    tileRenderer.addTileProps(3, 6, 13, 0x008000, 0, 0);
                    tileRenderer.addTileProps(3, 7, 13, 0x008000, 0, 0);
                    tileRenderer.addTileProps(3, 6, 3, 0x008000, 0xC000, 0xff);
                    tileRenderer.addTileProps(3, 7, 16, 0x008000, 0xC000, 0xff);
                    tileRenderer.addTileProps(3, 0, 13, 0x808080, 0, 0);
                    tileRenderer.addTileProps(3, 5, 13, 0x00c0, 0, 0xff);
                    break;

                case 3:
                    tileRenderer.loadTile(8, "tileset8.png");
                    tileRenderer.addTileProps(3, 4, 13, 0xC0C000, 0, 0);
                    tileRenderer.addTileProps(1, 12, 13, 0x808000, 0, 0);
                    tileRenderer.addTileProps(1, 0, 13, 0x0080C0, 0, 0);
                    tileRenderer.addTileProps(1, 1, 13, 0x0080C0, 0, 0);
                    tileRenderer.addTileProps(1, 4, 13, 0x0080C0, 0, 0);
                    tileRenderer.addTileProps(1, 5, 13, 0x0080C0, 0, 0);
                    break;

                case 4:
                    tileRenderer.loadTile(12, "tileset12.png");
                    tileRenderer.addTileProps(1, 2, 13, 0x80C000, 0, 0);
                    tileRenderer.addTileProps(1, 3, 13, 0x80C000, 0, 0);
                    tileRenderer.addTileProps(1, 6, 13, 0x80C000, 0, 0);
                    tileRenderer.addTileProps(1, 7, 13, 0x80C000, 0, 0);
                    break;

                case 5:
                    tileRenderer.addTileProps(3, 1, 17, 0x008000, 0x800040, 0xFF);
                    tileRenderer.addTileProps(3, 3, 18, 0x008000, 0x800040, 0xFF);
                    tileRenderer.addTileProps(1, 8, 19, 0x008000, 0x800040, 0xFF);
                    break;

                case 6:
                    tileRenderer.addTileProps(3, 8, 12, 0x808080, 0x00000000, 0x0);
                    tileRenderer.addTileProps(3, 9, 12, 0x404040, 0x00000000, 0x0);
                    tileRenderer.addTileProps(3, 12, 12, 0x808080, 0x00000000, 0x0);
                    tileRenderer.addTileProps(3, 13, 12, 0x808080, 0x00000000, 0x0);
                    break;

                case 7:
                    tileRenderer.addTileProps(2, 0, 12, 0x808080, 0x00000000, 0x0);
                    tileRenderer.addTileProps(2, 1, 12, 0x808080, 0x00000000, 0x0);
                    tileRenderer.addTileProps(2, 8, 12, 0x808080, 0x00000000, 0x0);
                    tileRenderer.addTileProps(2, 9, 12, 0x808080, 0x00000000, 0x0);
                    tileRenderer.addTileProps(2, 14, 12, 0x808080, 0x00000000, 0x0);
                    tileRenderer.addTileProps(2, 15, 12, 0x808080, 0x00000000, 0x0);
                    break;

                case 8:
                    tileRenderer.addTileProps(3, 2, 13, 0x606060, 0, 0xff);

                    tileRenderer.addTileProps(0, 0, 4, 0x404040, 0xFFFFFF, 0x000000);
                    tileRenderer.addTileProps(0, 1, 5, 0x404040, 0xFFFFFF, 0x000000);
                    tileRenderer.addTileProps(0, 8, 4, 0x404040, 0xFFFFFF, 0x000000);
                    tileRenderer.addTileProps(0, 9, 5, 0x404040, 0xFFFFFF, 0x000000);
                    tileRenderer.addTileProps(0, 5, 8, 0x404040, 0xFFFFFF, 0x000000);
                    tileRenderer.addTileProps(0, 4, 9, 0x404040, 0xFFFFFF, 0x000000);
                    break;

                case 9:
                    tileRenderer.addTileProps(0, 6, 6, 0x404040, 0xFFFFFF, 0x000000);
                    tileRenderer.addTileProps(0, 7, 7, 0x404040, 0xFFFFFF, 0x000000);
                    tileRenderer.addTileProps(0, 2, 10, 0x404040, 0xFFFFFF, 0x000000);
                    tileRenderer.addTileProps(0, 3, 11, 0x404040, 0xFFFFFF, 0x000000);

                    tileRenderer.addTileProps(0, 11, 2, 0x606060, 0xD0D0, 0xFF);
                    tileRenderer.addTileProps(0, 15, 1, 0x606060, 0xD0D0, 0xFF);

                    tileRenderer.addTileProps(0, 14, 21, 0x808080, 0xD06000, 0xFF);
                    tileRenderer.addTileProps(0, 13, 13, 0x808080, 0x000000, 0xFF);
                    tileRenderer.addTileProps(0, 12, 20, 0x808080, 0xD06000, 0xFF);
                    break;

                case 10:
                    tileRenderer.addTileProps(1, 12, 15, 0x404040, 0xA040A0, 0xFF);
                    tileRenderer.addTileProps(1, 13, 14, 0x404040, 0xA040A0, 0xFF);
                    tileRenderer.addTileProps(1, 10, 15, 0x404040, 0xFF00FF, 0xFF);
                    tileRenderer.addTileProps(1, 11, 14, 0x404040, 0xFF00FF, 0xFF);

                    tileRenderer.addTileProps(1, 14, 15, 0x404040, 0xA040A0, 0xFF);
                    tileRenderer.addTileProps(1, 15, 14, 0x404040, 0xA040A0, 0xFF);
                    break;

                case 11:
                    // Row 1

                    tileRenderer.addTileProps(2, 2, 15, 0x404040, 0xA0A040, 0xFF);
                    tileRenderer.addTileProps(2, 3, 15, 0x404040, 0xA0A040, 0xFF);
                    // Row 2

                    tileRenderer.addTileProps(2, 4, 15, 0x404040, 0x40A0A0, 0xFF);
                    tileRenderer.addTileProps(2, 5, 14, 0x404040, 0x40A0A0, 0xFF);
                    // Row 3

                    tileRenderer.addTileProps(2, 6, 15, 0x404040, 0x40A0A0, 0xFF);
                    tileRenderer.addTileProps(2, 7, 14, 0x404040, 0x40A0A0, 0xFF);

                    // Row 4

                    tileRenderer.addTileProps(2, 6, 15, 0x404040, 0x40A0A0, 0xFF);
                    tileRenderer.addTileProps(2, 9, 24, 0x404040, 0xFF00FF, 0xFF);
                    break;

                case 12:
                    // Steps 12–18 each register one sprite sheet and keep the returned handle in a
                    // static field for later drawing.
                    sportsCarSprite = tileRenderer.addSprite(0, "carSports.png", 30, 30, 16, 4);
                    break;

                case 13:
                    subamooCarSprite = tileRenderer.addSprite(0, "carSubamoo.png", 30, 30, 16, 4);
                    break;

                case 14:
                    oinkCarSprite = tileRenderer.addSprite(0, "carOink.png", 30, 30, 16, 4);
                    break;

                case 15: // Load the Ambient Pedestrian
                    ambientPedSprite = tileRenderer.addSprite(0, "ambient_test_ped1.png", 12, 12, 28, 7);
                    break;

                case 16: // Load the Saint Pedestrian
                    saintsPedSprite = tileRenderer.addSprite(0, "saints_test_ped1.png", 12, 12, 28, 7);
                    break;

                case 17: // Load the Enemy Gang Pedestrian
                    enemyPedSprite = tileRenderer.addSprite(0, "enemy_gang_test_ped1.png", 12, 12, 28, 7);
                    break;

                case 18: // Load the Pigs Pedestrian
                    pigPedSprite = tileRenderer.addSprite(0, "pig_test_ped1.png", 12, 12, 28, 7);
                    break;

                case 19:
                    // Existing particle definitions are cleared before the three marker
                    // definitions are registered.
                    tileRenderer.clearParticles();

                    markerSprite = tileRenderer.addParticleDef(0, 0, 12, 24, 0xFF, 0xFF, 0x00, 0x80, 0, 0, 8);
                    shadowSprite = tileRenderer.addParticleDef(3, 0, 8, 16, 0x00, 0x00, 0x00, 0x80, 0x80, 0x80, 8);
                    indicatorSprite = tileRenderer.addParticleDef(3, 4, 12, 12, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x00, 8);
                    break;

                case 20:
                    tileRenderer.setFocus(ScreenSize.width, ScreenSize.height);
                    break;

                case 21:
                    try {
                        // The language file is chosen by MenuScreen.pendingAction. An exception
                        // here, such as an out-of-range index, falls back to "/en.lng".
                        resourceStream = NovusMidlet.midlet.getClass().getResourceAsStream("/" + languageCodes[MenuScreen.pendingAction] + ".lng");
                        new InputStreamReader(resourceStream);

                        dataStream = new DataInputStream(resourceStream);
                    } catch (Exception loadError) {
                        resourceStream = NovusMidlet.midlet.getClass().getResourceAsStream("/en.lng");
                        new InputStreamReader(resourceStream);

                        dataStream = new DataInputStream(resourceStream);
                    }

                    System.gc(); // Time to Tidy Up!
                    break;

                case 22:
                    // Reads 25 strings into entries 6–30, after six empty entries.
                    MenuScreen.languageNames = new String[]{
                        "", "", "", "", "", "",
                        dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(),
                        dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(),
                        dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(),
                        dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(),
                        dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF()
                    };

                    break;

                case 23:
                    // Reads exactly 16 labels, the same count as the built-in list, so the fixed
                    // indices used elsewhere stay valid.
                    buttonLabels = new String[]{
                        dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(),
                        dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(),
                        dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF()
                    };
                    break;

                case 24:
                    // Four district names, used by states 9 and 14. Until this step runs the array
                    // is null.
                    menuItems = new String[]{
                        dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF()
                    };

                    break;

                case 25:
                    // Six labels; drawHud uses labels[5] above its health panel.
                    MissionScript.labels = new String[]{
                        dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF(), dataStream.readUTF()
                    };

                    break;

                case 26:
                    // Steps 26–29 wrap one string each: the text for pages 64, 63 and 60 and for
                    // the restart confirmation. The page 60 text has NovusMidlet.resourceSuffix
                    // appended before wrapping.
                    MenuScreen.labelSetC = wrapText(dataStream.readUTF());
                    break;

                case 27:
                    MenuScreen.labelSetB = wrapText(dataStream.readUTF());
                    break;

                case 28:
                    MenuScreen.labelSetA = wrapText(dataStream.readUTF() + NovusMidlet.resourceSuffix);
                    break;

                case 29:
                    MenuScreen.labelSetD = wrapText(dataStream.readUTF());
                    // Loads saved progress, or sets the defaults, so the main menu can already act
                    // on it.
                    initProgress(false);

                    break;

                case 30:
                    initProgress(false);
                    break;
            }
        } catch (Exception ex) { /* Ignore Errors */ }

        // After the 51st call the counter is pinned at 51, so every later call also returns true.
        if (++loaderStep > 50) {
            loaderStep = 51; // Loading finished
            return true;
        }

        return false;
    }

    static String[] menuItems;
    /**
     * District tile grid, 128 by 128. The renderer gets it at load step 0, and drawMap samples it.
     */
    static byte[][] tileGrid = new byte[128][128];

    public static byte currentDistrict = 0;

    private boolean loadLanguageStep() {
        try {
            // Step 0 does nothing, step 1 allocates nine rows, and steps 2–10 read nine mission
            // texts, continuing from where load step 29 left the stream. The counter is never
            // reset here, so later visits to state 14 finish on the first call and keep the texts
            // already loaded.
            switch (secondLoaderStep) {
                case 1:
                    MissionScript.textTable = new String[9][];
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    MissionScript.textTable[secondLoaderStep - 2] = wrapText(dataStream.readUTF());
                    break;
            }
        } catch (Exception ex) { /* Ignore Errors */ }

        if (++secondLoaderStep > 50) {
            secondLoaderStep = 51; // Loading finished
            return true;
        }

        return false;
    }

    public int secondLoaderStep = 0;

    /**
     * Set by keyPressed and cleared by keyReleased, by showNotify, or by the states that act on
     * them.
     */
    static boolean leftPressed, rightPressed, upPressed, downPressed;

    static boolean fire, key0Pressed, key1Pressed, key3Pressed, key7Pressed;
    static boolean key9Pressed, softLeftPressed, softRightPressed;
    static boolean starPressed, hashPressed;

    static int cooldown = 0;

    /**
     * Updated every gameplay frame; drawMap reads them to place the player marker.
     */
    static int aimX = 770, aimY = 80 * 16;
    /**
     * Counts gameplay frames only; it is incremented once per gameplay frame.
     */
    static int frameCount = 0;

    static int sportsCarSprite, oinkCarSprite, subamooCarSprite;
    static int ambientPedSprite, saintsPedSprite, enemyPedSprite, pigPedSprite;
    public static int markerSprite, shadowSprite, indicatorSprite;

    /**
     * Created lazily by paint; every frame draws into it before it is copied to the screen.
     */
    static Image backBuffer = null;
    static Graphics backGraphics = null;
}
