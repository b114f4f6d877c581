/*
 * Runs the game's whole screen flow on one canvas: a thread repaints about every 32 ms while not
 * paused, and paint switches on screenState to draw the splash, loading, menus, text pages,
 * minimap or the live play view, often moving to another state. Loading work is split into small
 * numbered steps, one per frame, so progress bars can advance between them. Key callbacks only set
 * static flags that paint later polls and clears, and soft-key presses are consumed once through
 * consumeLeftSoft and consumeRightSoft. Settings and mission progress are kept in two record
 * stores, the latter packed little-endian into a 128-byte buffer. Most state is static and shared
 * with MenuScreen, Mission and the entity and actor pools.
 */
package com.torvato.saintsrow;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import com.torvato.NovusX.TileMapRenderer;

public final class GameView extends GameCanvas implements Runnable {
    public static Thread gameThread;
    /**
     * Cleared by the title-menu quit action; run then leaves its loop and asks the midlet to exit.
     */
    public static boolean running;
    /**
     * Set only after a save or load succeeds, and cleared at the start of startNewGame.
     */
    public static boolean gameSaved = false;
    public static final int STATE_MAIN_MENU = 0;
    public static final int STATE_SPLASH_1 = 1;
    public static final int STATE_PRELOAD = 4;
    public static final int STATE_TITLE_MENU = 6;
    /**
     * Entered from several places; loadDistrict also sets this value directly as the literal 8.
     */
    public static final int STATE_PLAYING = 8;
    /**
     * Despite its name, this state shows the four-entry district list; screen 7, used for new-game
     * confirmation, has no named constant.
     */
    public static final int STATE_PAUSE_MENU = 9;
    public static final int STATE_MINIMAP = 10;
    public static final int STATE_DETAILS = 13;
    public static final int STATE_MISSION_INTRO = 14;
    public static final int STATE_CREDITS = 60;
    public static final int STATE_OPTIONS = 63;
    public static final int STATE_HELP = 64;

    /**
     * Shared singletons that the play state updates and draws in a fixed order each frame.
     */
    public static TileMapRenderer tileMap = new TileMapRenderer();
    public static EntityPool playerState = new EntityPool();
    public static ActorPool worldState = new ActorPool();
    public static Mission saveData = new Mission();

    public static int viewTilesX = 24;
    public static int viewTilesY = 24;
    /**
     * When false, the left and right soft keys swap both their meaning (in consumeLeftSoft and
     * consumeRightSoft) and the side their labels are drawn on.
     */
    public static boolean softKeysNormal = true;

    /**
     * Row 0 to 3 of the district list; after loading, it is also the district number passed to
     * loadDistrict.
     */
    public int menuSelection = 0;
    /**
     * -1 means the splash has not yet recorded its first frame.
     */
    private long splashStartTime = -1L;
    public static int screenState = 0;
    /**
     * Wall-clock times used to run updateStats once per second, whatever the frame rate.
     */
    public static long lastTickTime = 0L;
    public static long currentTime = 0L;

    /**
     * Indexed by MenuScreen.pendingAction to build the language resource name, such as "/fr.lng"
     * for index 1.
     */
    static final String[] languageCodes = { "en", "fr", "it", "de", "es" };
    /**
     * Filled with four strings at load step 24, one per district row.
     */
    static String[] mainMenuItems;
    /**
     * Scratch values for writeInt and readInt, kept static between calls.
     */
    private static byte scratchByte;
    private static int byte0;
    private static int byte1;
    private static int byte2;
    private static int byte3;
    /**
     * Holds the three Mission arrays back to back, four bytes per int; with arrays of equal length
     * n this uses 12n bytes, so n up to 10 fits.
     */
    private static byte[] saveBuffer = new byte[128];
    private static int bufferPos;
    /**
     * Reopened and closed on each settings or save call, never held open between calls.
     */
    private static RecordStore recordStore;

    /**
     * Centre of the view in world coordinates: the followed object's position minus the scroll
     * offset. The minimap also plots this point.
     */
    static int playerScreenX = 770;
    static int playerScreenY = 1280;
    static int frameCount = 0;
    /**
     * A 128 by 128 tile grid handed to TileMapRenderer at load step 0; the minimap reads each
     * byte's high nibble as a class and its low nibble as a detail value.
     */
    static byte[][] mapTiles = new byte[128][128];
    public static byte currentDistrict = 0;

    /**
     * Handles returned by TileMapRenderer during loading, which the rest of the game uses to refer
     * to images.
     */
    static int sportsCarSprite;
    static int oinkCarSprite;
    static int subamooCarSprite;
    static int ambientPedSprite;
    static int saintsPedSprite;
    static int gangPedSprite;
    static int pigPedSprite;
    /**
     * Kept within 0 to 640 by addSuspicion and lowered by 8 per second in updateStats.
     */
    public static int suspicion = 0;
    public static int playerSprite;
    public static int markerSprite;
    public static int iconSprite;
    /**
     * Index into cameraTargets: 0 to 15 for a facing, 16 for no offset.
     */
    static int directionIndex;
    static int scrollX = 0;
    static int scrollY = 0;
    /**
     * Velocities are in quarter pixels, since they are applied as velocity >> 2.
     */
    static int scrollVelX = 0;
    static int scrollVelY = 0;
    /**
     * Seventeen camera offsets: each of the eight directions appears twice so a 16-step shape
     * index can be used directly, and the last entry is centred. Diagonals use 23, so their length
     * (about 32.5) matches the 32 of the axis entries.
     */
    static final int[][] cameraTargets = { { 0, 32 }, { 0, 32 }, { -23, 23 }, { -23, 23 }, { -32, 0 }, { -32, 0 },
            { -23, -23 }, { -23, -23 }, { 0, -32 }, { 0, -32 }, { 23, -23 }, { 23, -23 }, { 32, 0 }, { 32, 0 },
            { 23, 23 }, { 23, 23 }, { 0, 0 } };

    /**
     * False forces the minimap to redraw in full on its next frame; after that, only the blinking
     * boxes are drawn.
     */
    private boolean menuDrawn = false;
    /**
     * False forces a text screen to redraw in full on its next frame; such screens draw nothing
     * while it stays true.
     */
    private static boolean screenEntered = false;
    private int dotColor = 0;
    private int mapOriginX;
    private int mapOriginY;
    private int tileClass = 0;
    private int tileDetail = 0;
    private int blinkCounter = 0;
    /**
     * HUD scratch shared by drawHud and drawMinimap, which overwrite barLength and barY each time.
     */
    static int barLength = 0;
    static int barY = 0;
    /**
     * A signed offset subtracted from the shown health. drawHud changes it by 4 toward zero each
     * frame.
     */
    public static int damageFlash = 0;
    static int barTimer = 0;
    /**
     * Set by showNotify so the next frame of a static screen redraws in full after the canvas is
     * shown again.
     */
    private boolean skipInput = false;
    private static int lineSpacing = 2;

    /**
     * MIDP system face, bold, small size.
     */
    public static Font smallFont = Font.getFont(0, 1, 8);
    /**
     * Seeded from the current time ORed with a fixed mask.
     */
    static Random random = new Random(System.currentTimeMillis() | 0xFACE0FFL);

    /**
     * Set in keyPressed and cleared in keyReleased. Menu code also clears up and down after acting
     * on them, so one press moves one step.
     */
    static boolean leftPressed;
    static boolean rightPressed;
    static boolean upPressed;
    static boolean downPressed;
    static boolean firePressed;
    static boolean key0Pressed;
    static boolean key1Pressed;
    static boolean key3Pressed;
    static boolean key7Pressed;
    static boolean key9Pressed;
    /**
     * Set by a soft-key press and cleared when it is consumed or released, so a press counts only
     * if a frame consumes it while the key is still down.
     */
    static boolean leftSoftPending;
    static boolean rightSoftPending;
    static boolean starPressed;
    static boolean poundPressed;
    /**
     * While above zero, soft-key presses are dropped; it is decremented once at the end of each
     * paint.
     */
    static int actionCooldown = 0;

    /**
     * MIDP proportional face, plain style, small size.
     */
    public static Font largeFont = Font.getFont(64, 0, 8);
    /**
     * Default labels, replaced at load step 23 by sixteen strings from the language file, so the
     * indices passed to drawSoftKeys keep their places.
     */
    public static String[] softKeyLabels = { "SELECT", "BACK", "OK", "YES", "NO", "CHANGE", "MORE", "ACCEPT", "PLAY",
            "BEGIN", "CONTINUE", "OPTIONS", "MAP", "QUIT", "EXIT", "PAUSE" };

    public static int loopIndex;
    /**
     * Four one-pixel offsets (right, lower right, below, lower left) where the outline colour is
     * drawn before the fill.
     */
    private static int[][] neighborOffsets = { { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 } };
    public static String[] wrappedLines;
    private static int scanIndex;
    private static int lastSpaceIndex;
    private static int lineStart;
    private static boolean lineDone = false;
    private static boolean lineBreakNeeded;
    private static boolean forcedBreak;
    /**
     * Each wrapped line takes two entries, plus one for a hyphen marker and one for the final -1.
     * Plain lines therefore fit up to 199; overflowing throws and yields {"ERROR"}.
     */
    private static int[] lineBounds = new int[400];
    private static int boundIndex;
    private static int lineCount;
    /**
     * Index of the first list line shown; reset by resetScroll.
     */
    private static int listScroll = 0;
    private static int visibleRows = 0;
    private static boolean hasScrollUp;
    private static boolean hasScrollDown;
    /**
     * Loading step counter, also drawn as the progress bar's fill width in pixels (1 to 50 while
     * loading).
     */
    private int loadStep = 0;
    /**
     * Stays at 51 once the level texts finish, so later district loads skip rereading them.
     */
    public int loadTextStep = 0;
    /**
     * Opened at load step 21 and read sequentially by later steps and by loadLevelTextStep, so the
     * readUTF calls must follow the file's record order exactly.
     */
    public static InputStream resourceStream;
    public static DataInputStream resourceData;

    public GameView() {
        // With suppressKeyEvents false, key presses still reach keyPressed and keyReleased.
        super(false);
    }

    public final void startThread() {
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Loads settings before the first frame, then loops until running is cleared. While the midlet
     * is paused, the loop neither repaints nor sleeps.
     */
    public final void run() {
        Runtime.getRuntime();
        loadSettings();
        while (running) {
            if (!NovusMidlet.paused) {
                try {
                    // repaint only queues a paint; the 32 ms sleep limits the loop to about 31
                    // requests per second. Exceptions, such as an interrupt, are ignored.
                    this.repaint();
                    Thread.sleep(32L);
                } catch (Exception e) {
                }
            }
        }
        NovusMidlet.midletInstance.exitApp();
    }

    // Stores an int little-endian into the save buffer
    private static void writeInt(int value, int offset) {
        // For example, 0x01020304 at offset 0 stores bytes 04, 03, 02, 01 in saveBuffer[0] through
        // saveBuffer[3].
        scratchByte = (byte) (value & 0xff);
        saveBuffer[offset] = scratchByte;
        scratchByte = (byte) (value >> 8 & 0xff);
        saveBuffer[offset + 1] = scratchByte;
        scratchByte = (byte) (value >> 16 & 0xff);
        saveBuffer[offset + 2] = scratchByte;
        scratchByte = (byte) (value >> 24 & 0xff);
        saveBuffer[offset + 3] = scratchByte;
    }

    /**
     * Reverses writeInt. Each signed byte is first lifted to 0..255 (for example, -1 becomes 255)
     * so the shifts do not spread sign bits. Four 255 bytes sum past the int range and wrap to -1,
     * which restores the stored value. An offset past the buffer returns 0.
     */
    private static int readInt(int offset) {
        try {
            byte0 = saveBuffer[offset];
            byte1 = saveBuffer[offset + 1];
            byte2 = saveBuffer[offset + 2];
            byte3 = saveBuffer[offset + 3];
            if (byte0 < 0) {
                byte0 += 256;
            }
            if (byte1 < 0) {
                byte1 += 256;
            }
            if (byte2 < 0) {
                byte2 += 256;
            }
            if (byte3 < 0) {
                byte3 += 256;
            }
            return (byte3 << 24) + (byte2 << 16) + (byte1 << 8) + byte0;
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * A fresh store is created on first use, and the settings go in as its first record, which RMS
     * numbers 1; later saves overwrite record 1. Any failure is ignored.
     */
    public static final void saveSettings() {
        try {
            recordStore = RecordStore.openRecordStore("SaintsRowRMS_Settings", true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(MenuScreen.settings, 0, MenuScreen.settings.length);
            } else {
                recordStore.setRecord(1, MenuScreen.settings, 0, MenuScreen.settings.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    /**
     * Opening with create set to false throws when no store exists, and the catch then leaves
     * MenuScreen.settings at its defaults. Otherwise record 1 is copied into that existing array.
     */
    public static final void loadSettings() {
        try {
            recordStore = RecordStore.openRecordStore("SaintsRowRMS_Settings", false);
            if (recordStore.getNumRecords() == 0) {
                recordStore.closeRecordStore();
            } else {
                recordStore.getRecord(1, MenuScreen.settings, 0);
                recordStore.closeRecordStore();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Packs health, then unlocked, then variant into saveBuffer, and loadGame must unpack in this
     * same order. It only fills the buffer; saveGame writes it, which is why the title menu calls
     * the two in that order.
     */
    public static final void saveMapState() {
        try {
            bufferPos = 0;
            // bufferPos advances by 4 in the loop header while i advances in the body, so element
            // i lands at offset 4i past the array's start.
            for (int i = 0; i < Mission.health.length; bufferPos += 4) {
                writeInt(Mission.health[i], bufferPos);
                i++;
            }
            for (int i = 0; i < Mission.unlocked.length; bufferPos += 4) {
                writeInt(Mission.unlocked[i], bufferPos);
                i++;
            }
            for (int i = 0; i < Mission.variant.length; bufferPos += 4) {
                writeInt(Mission.variant[i], bufferPos);
                i++;
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Stores all 128 buffer bytes, unused tail included. gameSaved becomes true only if every call
     * before it succeeded.
     */
    public static final void saveGame() {
        try {
            recordStore = RecordStore.openRecordStore("SaintsRowRMS_GameSave", true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
            } else {
                recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
            }
            recordStore.closeRecordStore();
            gameSaved = true;
        } catch (Exception exception) {
        }
    }

    /**
     * Returns false when the store is missing (the open throws), empty, or fails to read;
     * otherwise it refills the three Mission arrays from the buffer in the order saveMapState
     * wrote them.
     */
    public static final boolean loadGame() {
        try {
            recordStore = RecordStore.openRecordStore("SaintsRowRMS_GameSave", false);
            if (recordStore.getNumRecords() == 0) {
                recordStore.closeRecordStore();
                return false;
            }
            recordStore.getRecord(1, saveBuffer, 0);
            recordStore.closeRecordStore();
            bufferPos = 0;
            for (int i = 0; i < Mission.health.length; bufferPos += 4) {
                Mission.health[i] = readInt(bufferPos);
                i++;
            }
            for (int i = 0; i < Mission.unlocked.length; bufferPos += 4) {
                Mission.unlocked[i] = readInt(bufferPos);
                i++;
            }
            for (int i = 0; i < Mission.variant.length; bufferPos += 4) {
                Mission.variant[i] = readInt(bufferPos);
                i++;
            }
            gameSaved = true;
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * With force false, an existing save is loaded and kept; the reset below runs only if force is
     * true or loading fails.
     */
    public final void startNewGame(boolean force) {
        gameSaved = false;
        if (force || !loadGame()) {
            // Uses health's length to index unlocked and variant as well, so those arrays must be
            // at least as long.
            for (int i = 0; i < Mission.health.length; i++) {
                Mission.health[i] = 0;
                Mission.unlocked[i] = 0;
                Mission.variant[i] = 2;
            }
            // Only district 0 is left unlocked, and the district list lets the cursor move down
            // only onto unlocked rows.
            Mission.unlocked[0] = 1;
            Mission.variant[0] = 0;
        }
    }

    /**
     * Runs once per second during play. Suspicion falls by 8 per call, floored at 0. While
     * EntityPool has a selection, actor 0's field 10 rises by 10 up to 1600; for example 1595
     * becomes 1605 and is capped to 1600. drawHud shifts that field right by 5, so 1600 fills its
     * full 50-pixel bar.
     */
    public static final void updateStats() {
        if (Mission.cooldown > 0) {
            Mission.cooldown--;
        }
        suspicion -= 8;
        if (suspicion < 0) {
            suspicion = 0;
        }
        if (EntityPool.selectedIndex != -1 && ActorPool.actors[0][10] < 1600) {
            ActorPool.actors[0][10] += 10;
            if (ActorPool.actors[0][10] > 1600) {
                ActorPool.actors[0][10] = 1600;
            }
        }
    }

    /**
     * Each case draws its screen and may switch screenState. actionCooldown is decremented once at
     * the end, except on the two paths that return early.
     */
    public final void paint(Graphics g) {
        switch (screenState) {
            case STATE_MAIN_MENU:
                // A result of 108 from the menu starts the splash sequence; any other result just
                // draws the menu.
                if (MenuScreen.handleInput() == 108) {
                    screenState = STATE_SPLASH_1;
                    MenuScreen.setArea(8, 20, 120, 144);
                    MenuScreen.resetMenu();
                    return;
                } else {
                    MenuScreen.paint(g);
                }
                break;
            case STATE_SPLASH_1:
                // The splash records its start time on its first frame. Between 1 and 4 seconds it
                // runs one loading step per frame, and after 4 seconds the preload state takes
                // over whatever steps remain.
                if (splashStartTime == -1L) {
                    splashStartTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - splashStartTime > 4000L) {
                    screenState = STATE_PRELOAD;
                } else if (System.currentTimeMillis() - splashStartTime > 1000L) {
                    loadResourcesStep();
                }
                g.setColor(0);
                g.fillRect(0, 0, 128, 160);
                g.setColor(16777215);
                // Anchor 33 is HCENTER|BOTTOM, so the text is centred on x = 64, the middle of the
                // 128-pixel-wide screen.
                g.drawString("THQ WIRELESS", 64, 80, 33);
                break;
            case STATE_PRELOAD:
                g.setColor(0);
                g.fillRect(0, 0, 128, 160);
                g.setColor(16777096);
                g.drawString("SAINT'S ROW", 64, 2, 17);
                // The bar's 50-pixel track starts at x = 39, so it is centred (39 + 25 = 64); its
                // fill grows one pixel per completed step.
                if (loadResourcesStep()) {
                    screenState = STATE_TITLE_MENU;
                } else {
                    g.setColor(102);
                    g.fillRect(39, 140, 50, 5);
                    g.setColor(204);
                    g.fillRect(39, 140, loadStep, 5);
                }
                break;
            case STATE_TITLE_MENU:
                // Action codes from MenuScreen.handleInput. The menu is drawn after this switch
                // even when the state changes, so this frame still shows it.
                switch (MenuScreen.handleInput()) {
                    // Saves progress and then shows the district list.
                    case 171:
                        saveMapState();
                        saveGame();
                        MenuScreen.resetMenu();
                        screenState = STATE_PAUSE_MENU;
                        break;
                    case 172:
                        // Set to 2 because this frame's own decrement at the end of paint leaves
                        // 1. A soft-key press before the next frame ends is therefore still
                        // dropped, instead of acting at once in the new state.
                        actionCooldown = 2;
                        screenState = STATE_PLAYING;
                        break;
                    case 173:
                        resetScroll();
                        screenState = STATE_DETAILS;
                        break;
                    case 101:
                        // Starts from district 0. Because force is false, an existing save is
                        // loaded instead of being reset.
                        menuSelection = 0;
                        screenState = STATE_PAUSE_MENU;
                        startNewGame(false);
                        resetScroll();
                        break;
                    case 102:
                        // Goes to the confirmation screen handled as case 7.
                        screenState = 7;
                        resetScroll();
                        screenEntered = false;
                        break;
                    case 105:
                        resetScroll();
                        screenState = STATE_OPTIONS;
                        break;
                    case 106:
                        resetScroll();
                        screenState = STATE_HELP;
                        break;
                    case 107:
                        resetScroll();
                        screenState = STATE_CREDITS;
                        break;
                    // Saves settings and ends the run loop, after which the midlet exits.
                    case 199:
                        saveSettings();
                        running = false;
                        break;
                }
                MenuScreen.needsRedraw = true; // this canvas leaves the menu for other screens without telling it
                MenuScreen.paint(g);
                break;
            // Confirmation screen: it shows labelSetD; the left soft key starts a new game with
            // force set, discarding any save, and the right soft key returns to the title menu.
            case 7:
                // Redraws only on entry or after showNotify. Afterwards an up or down press clears
                // screenEntered, so the next frame redraws, and drawScrollableList consumes the
                // press and scrolls.
                if (!screenEntered || skipInput) {
                    screenEntered = true;
                    skipInput = false;
                    g.setClip(0, 0, 128, 160);
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);
                    drawScrollableList(g, MenuScreen.labelSetD, 10, 140, 8, smallFont, 16776960, 68);
                    drawSoftKeys(g, 4, 3);
                } else if (upPressed || downPressed) {
                    screenEntered = false;
                }
                if (consumeLeftSoft()) {
                    menuSelection = 0;
                    MenuScreen.resetMenu();
                    screenState = STATE_PAUSE_MENU;
                    startNewGame(true);
                    resetScroll();
                    screenEntered = false;
                }
                if (consumeRightSoft()) {
                    MenuScreen.goBack();
                    screenEntered = false;
                    screenState = STATE_TITLE_MENU;
                }
                break;
            case STATE_PLAYING:
                // The left soft key opens the minimap. The right soft key opens the in-game menu,
                // but this frame still updates and draws the play view.
                if (!consumeLeftSoft()) {
                    if (consumeRightSoft()) {
                        MenuScreen.setArea(8, 20, 120, 144);
                        MenuScreen.openMenu(Mission.active);
                        screenState = STATE_TITLE_MENU;
                    }
                    currentTime = System.currentTimeMillis();
                    if (currentTime - lastTickTime > 1000L) {
                        updateStats();
                        lastTickTime = currentTime;
                    }
                    frameCount++;
                    // Updates the player pool, the world actors, the mission and the particles
                    // before anything is drawn, so each frame shows the state after one update.
                    playerState.update();
                    worldState.updateAll();
                    saveData.update();
                    tileMap.updateParticles();
                    tileMap.setGraphics(g);
                    // Chooses the camera offset. A selected entity with a nonzero field 6 uses its
                    // shape index, turned by half of the 16 steps when that field is negative
                    // (shape 12 gives (12 + 8) & 15 = 4). Without a selection, actor 0 with field
                    // 6 above 2 uses its facing times 4. Any other case centres the view (index
                    // 16).
                    if (EntityPool.selectedIndex != -1) {
                        if (EntityPool.entities[EntityPool.selectedIndex][6] != 0) {
                            if (EntityPool.entities[EntityPool.selectedIndex][6] < 0) {
                                directionIndex = playerState.getSelectedShape() + 8 & 15;
                            } else {
                                directionIndex = playerState.getSelectedShape();
                            }
                        } else {
                            directionIndex = 16;
                        }
                    } else if (ActorPool.actors[0][6] > 2) {
                        directionIndex = worldState.getSelectedFacing() << 2;
                    } else {
                        directionIndex = 16;
                    }
                    // The camera moves like a spring: each axis velocity changes by 4 toward the
                    // target, is clamped to ±24, and is zeroed within 4 pixels of the target. The
                    // position then moves by velocity / 4, at most 6 pixels a frame. For example,
                    // with target 32 and scrollX 29, the gap of 3 stops the motion there.
                    if (scrollX < cameraTargets[directionIndex][0]) {
                        scrollVelX += 4;
                    }
                    if (scrollX > cameraTargets[directionIndex][0]) {
                        scrollVelX -= 4;
                    }
                    if (scrollY < cameraTargets[directionIndex][1]) {
                        scrollVelY += 4;
                    }
                    if (scrollY > cameraTargets[directionIndex][1]) {
                        scrollVelY -= 4;
                    }
                    if (scrollVelX < -24) {
                        scrollVelX = -24;
                    }
                    if (scrollVelX > 24) {
                        scrollVelX = 24;
                    }
                    if (scrollVelY < -24) {
                        scrollVelY = -24;
                    }
                    if (scrollVelY > 24) {
                        scrollVelY = 24;
                    }
                    if (Math.abs(cameraTargets[directionIndex][0] - scrollX) <= 4) {
                        scrollVelX = 0;
                    }
                    if (Math.abs(cameraTargets[directionIndex][1] - scrollY) <= 4) {
                        scrollVelY = 0;
                    }
                    scrollX += scrollVelX >> 2;
                    scrollY += scrollVelY >> 2;
                    // The view centre is the followed position minus the offset, so target (0, 32)
                    // puts the centre 32 pixels above the object, which then appears 32 pixels
                    // below the screen's middle.
                    if (EntityPool.selectedIndex != -1) {
                        playerScreenX = playerState.getSelectedX() - scrollX;
                        playerScreenY = playerState.getSelectedY() - scrollY;
                    } else {
                        playerScreenX = worldState.getSelectedX() - scrollX;
                        playerScreenY = worldState.getSelectedY() - scrollY;
                    }
                    // A 128 by 160 world rectangle centred on that point, matching the screen.
                    tileMap.setViewport(playerScreenX - 64, playerScreenY - 80, playerScreenX + 64, playerScreenY + 80);
                    // Draw order sets layering: map, particles, mission marker, entities, actors,
                    // then both HUDs on top.
                    tileMap.paintView();
                    tileMap.drawParticles();
                    saveData.drawMarker();
                    playerState.renderAll();
                    worldState.drawAll();
                    drawHud(g);
                    saveData.drawHud();
                    System.gc();
                } else {
                    // Returns before the cooldown decrement at the end of paint.
                    enterMapScreen();
                    return;
                }
                break;
            case STATE_PAUSE_MENU:
                // The left soft key starts loading the selected district; the right soft key goes
                // back to the title menu (state 6).
                if (consumeLeftSoft()) {
                    screenState = STATE_MISSION_INTRO;
                } else if (consumeRightSoft()) {
                    menuSelection = 0;
                    screenState = 6;
                } else {
                    if (upPressed && menuSelection > 0) {
                        menuSelection--;
                        upPressed = false;
                    }
                    // Moves down only when the next row is unlocked. The flag is cleared either
                    // way, so a press onto a locked row is dropped rather than saved.
                    if (downPressed && menuSelection < 3) {
                        if (Mission.unlocked[menuSelection + 1] > 0) {
                            menuSelection++;
                        }
                        downPressed = false;
                    }
                    g.setFont(smallFont);
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);
                    g.setColor(8421631);
                    g.drawString("SAINT'S ROW", 64, 2, 17);
                    // The selected row uses one colour, unlocked rows a second and locked rows a
                    // third. Rows are spaced font height plus 4 pixels apart, from y = 20.
                    for (int i = 0; i < 4; i++) {
                        if (i == menuSelection) {
                            g.setColor(16776960);
                        } else if (Mission.unlocked[i] > 0) {
                            g.setColor(8421504);
                        } else {
                            g.setColor(4210752);
                        }
                        g.drawString(mainMenuItems[i], 64, 20 + (smallFont.getHeight() + 4) * i, 17);
                    }
                    drawSoftKeys(g, 1, 0);
                }
                break;
            case STATE_MINIMAP:
                // The first frame, or the first after showNotify, draws the whole map; later
                // frames only redraw the blinking boxes on top.
                if (!menuDrawn || skipInput) {
                    menuDrawn = true;
                    skipInput = false;
                    drawMinimap(g, false);
                } else {
                    drawMinimap(g, true);
                }
                if (consumeRightSoft()) {
                    // The cooldown keeps the press that closed the map from acting again in play.
                    actionCooldown = 2;
                    screenState = STATE_PLAYING;
                }
                drawSoftKeys(g, 1, -1);
                break;
            case STATE_DETAILS:
                if (!screenEntered || skipInput) {
                    screenEntered = true;
                    skipInput = false;
                    g.setClip(0, 0, 128, 160);
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);
                    // Shows the wrapped text table chosen by Mission.type; the left soft key
                    // returns to play.
                    drawScrollableList(g, Mission.textTables[Mission.type], 10, 140, 8, smallFont, 16776960, 68);
                    drawSoftKeys(g, -1, 2);
                } else if (upPressed || downPressed) {
                    screenEntered = false;
                }
                if (consumeLeftSoft()) {
                    actionCooldown = 2;
                    screenState = STATE_PLAYING;
                    screenEntered = false;
                }
                break;
            case STATE_MISSION_INTRO:
                // Reads one level-text step per frame with a progress bar. When it finishes,
                // loadDistrict switches to play, and soft-key presses made during loading are
                // discarded.
                if (loadLevelTextStep()) {
                    drawSoftKeys(g, -1, -1);
                    loadDistrict(menuSelection);
                    leftSoftPending = false;
                    rightSoftPending = false;
                } else {
                    g.setFont(smallFont);
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);
                    g.setColor(8421631);
                    g.drawString("SAINT'S ROW", 64, 2, 17);
                    g.setColor(16776960);
                    // Only the chosen district's row is drawn, at the same position it had in the
                    // list.
                    g.drawString(mainMenuItems[menuSelection], 64, 20 + (smallFont.getHeight() + 4) * menuSelection, 17);
                    g.setColor(102);
                    g.fillRect(39, 140, 50, 5);
                    g.setColor(204);
                    g.fillRect(39, 140, loadTextStep, 5);
                    drawSoftKeys(g, -1, -1);
                }
                break;
            case STATE_CREDITS:
            case STATE_OPTIONS:
            case STATE_HELP:
                // Credits, options and help share the same redraw-on-entry logic and differ only
                // in the label set shown; the left soft key returns to the title menu.
                if (!screenEntered || skipInput) {
                    screenEntered = true;
                    skipInput = false;
                    g.setClip(0, 0, 128, 160);
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);
                    if (screenState == STATE_CREDITS) {
                        drawScrollableList(g, MenuScreen.labelSetA, 10, 140, 8, smallFont, 16776960, 68);
                    } else if (screenState == STATE_OPTIONS) {
                        drawScrollableList(g, MenuScreen.labelSetB, 10, 140, 8, smallFont, 16776960, 68);
                    } else if (screenState == STATE_HELP) {
                        drawScrollableList(g, MenuScreen.labelSetC, 10, 140, 8, smallFont, 16776960, 68);
                    }
                    drawSoftKeys(g, -1, 2);
                } else if (upPressed || downPressed) {
                    screenEntered = false;
                }
                if (consumeLeftSoft()) {
                    screenState = STATE_TITLE_MENU;
                    screenEntered = false;
                }
                break;
        }
        if (actionCooldown > 0) {
            actionCooldown--;
        }
    }

    /**
     * Clears both redraw flags so the minimap and any later text screen draw in full on entry.
     */
    private void enterMapScreen() {
        menuDrawn = false;
        screenEntered = false;
        screenState = STATE_MINIMAP;
    }

    /**
     * Always redraws the bottom bar and its back label. With onlyBlink false it also draws the
     * map: every second tile of the 128 by 128 grid becomes one pixel of a 64 by 64 square at (32,
     * 48), and only tiles with class below 4 are drawn, shaded by whether their detail is below
     * 10. With onlyBlink true, it only blinks the player and target boxes.
     */
    private void drawMinimap(Graphics g, boolean onlyBlink) {
        g.setClip(0, 0, 128, 160);
        g.setColor(6710886);
        g.fillRect(0, 160 - smallFont.getHeight() - 2, 128, smallFont.getHeight() + 2);
        g.setColor(16777215);
        g.setFont(smallFont);
        if (softKeysNormal) {
            // Anchor 24 is TOP|RIGHT and anchor 20 is TOP|LEFT, so the label follows the swapped
            // soft-key layout.
            g.drawString(softKeyLabels[1], 128, 160 - smallFont.getHeight() - 1, 24);
        } else {
            g.drawString(softKeyLabels[1], 0, 160 - smallFont.getHeight() - 1, 20);
        }
        mapOriginX = 32;
        mapOriginY = 48;
        // The map is clipped to its 67-pixel frame, so the boxes drawn around its edge are
        // trimmed.
        g.setClip(mapOriginX - 1, mapOriginY - 1, 67, 67);
        if (!onlyBlink) {
            g.setColor(3355443);
            g.fillRect(mapOriginX - 1, mapOriginY - 1, 66, 66);
            g.setColor(0);
            g.drawRect(mapOriginX - 1, mapOriginY - 1, 65, 65);
            for (int row = 0; row < 128; row += 2) {
                for (int col = 0; col < 128; col += 2) {
                    tileClass = mapTiles[col][row] >> 4 & 15;
                    tileDetail = mapTiles[col][row] & 15;
                    if (tileClass < 4) {
                        if (tileDetail < 10) {
                            dotColor = 16777215;
                        } else {
                            dotColor = 10066176;
                        }
                        g.setColor(dotColor);
                        g.fillRect(mapOriginX + (col >> 1), mapOriginY + (row >> 1), 1, 1);
                    } else {
                        dotColor = 3355443;
                    }
                }
                g.setColor(16711680);
                // World coordinates are scaled by 1365/65536, about 1/48. For example,
                // playerScreenX 770 gives 1,051,050 >> 16 = 16, so the 6-pixel box's left edge is
                // at 32 + 16 - 3 = 45.
                g.drawRect(mapOriginX + (playerScreenX * 1365 >> 16) - 3,
                        mapOriginY + (playerScreenY * 1365 >> 16) - 3, 6, 6);
            }
            barY = 148 - smallFont.getHeight();
            barTimer--;
            // setClip replaces the map clip so the health bar below the map can be drawn.
            g.setClip(0, barY, 128, 12);
            barLength = 32;
            g.setColor(0);
            g.drawRect(barLength - 1, barY + 1, 66, 7);
            g.setColor(10066329);
            g.fillRect(barLength, barY + 2, 64, 6);
            g.setColor(255);
            // The fill is (health - damageFlash) >> 4 pixels, since subtraction binds tighter than
            // the shift; health 512 with no flash fills 32 of the 64 pixels.
            g.fillRect(barLength, barY + 2, Mission.health[Mission.area] - damageFlash >> 4, 6);
        } else {
            // The test happens before the decrement, and the counter restarts at 8. The boxes
            // therefore redraw every tenth call, each time in a new random shade from 128 to 255
            // without erasing the old box.
            if (blinkCounter-- < 0) {
                blinkCounter = 8;
                // The target box is drawn only while Mission.targetState is not -1.
                if (Mission.targetState != -1) {
                    g.setColor(0, randomInt(128) + 128, 0);
                    g.drawRect(mapOriginX + (Mission.targetX * 1365 >> 16) - 3,
                            mapOriginY + (Mission.targetY * 1365 >> 16) - 3, 6, 6);
                }
                g.setColor(randomInt(128) + 128, 0, 0);
                g.drawRect(mapOriginX + (playerScreenX * 1365 >> 16) - 3,
                        mapOriginY + (playerScreenY * 1365 >> 16) - 3, 6, 6);
            }
        }
    }

    /**
     * The bottom bar shows actor 0's field 10 divided by 32 and capped at 50 pixels; for example,
     * 800 fills 25 pixels with the rest in grey. While damageFlash is nonzero, barTimer is held at
     * 25, so the health bar and message stay up 25 frames after the flash ends.
     */
    public static final void drawHud(Graphics g) {
        barLength = ActorPool.actors[0][10] >> 5;
        barY = 150;
        g.setClip(0, 0, 128, 160);
        g.setColor(0);
        g.drawRect(36, barY + 1, 51, 6);
        if (barLength > 50) {
            barLength = 50;
        }
        g.setColor(10066329);
        g.fillRect(37 + barLength, barY + 2, 50 - barLength, 5);
        g.setColor(16711680);
        g.fillRect(37, barY + 2, barLength, 5);
        if (damageFlash != 0) {
            if (damageFlash < 0) {
                damageFlash += 4;
            } else {
                damageFlash -= 4;
            }
            barTimer = 25;
        }
        if (barTimer > 0) {
            barY = 139;
            barTimer--;
            g.setFont(smallFont);
            g.setColor(16777215);
            // Draws message part 5, one of the six strings read at load step 25, just above the
            // health bar.
            g.drawString(Mission.messageParts[5], 64, 138, 33);
            barLength = 32;
            g.setColor(0);
            g.drawRect(barLength - 1, barY + 1, 66, 7);
            g.setColor(10066329);
            g.fillRect(barLength, barY + 2, 64, 6);
            g.setColor(255);
            g.fillRect(barLength, barY + 2, Mission.health[Mission.area] - damageFlash >> 4, 6);
        }
    }

    /**
     * Negative amounts lower suspicion; the result is kept within 0 to 640.
     */
    public static final void addSuspicion(int amount) {
        suspicion += amount;
        if (suspicion < 0) {
            suspicion = 0;
        }
        if (suspicion > 640) {
            suspicion = 640;
        }
    }

    /**
     * If the canvas is hidden during play, the in-game menu is opened, so play does not resume on
     * its own when the canvas is shown again.
     */
    public final void hideNotify() {
        if (screenState == STATE_PLAYING) {
            MenuScreen.setArea(8, 20, 120, 144);
            MenuScreen.openMenu(Mission.active);
            screenState = STATE_TITLE_MENU;
        }
    }

    /**
     * Clears the held direction and digit flags, since a key released while hidden would otherwise
     * stay set. The soft-key, star and pound flags are left as they are. skipInput makes static
     * screens redraw in full.
     */
    public final void showNotify() {
        skipInput = true;
        key0Pressed = false;
        key1Pressed = false;
        key3Pressed = false;
        key7Pressed = false;
        key9Pressed = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        firePressed = false;
    }

    /**
     * The style argument is ignored; the text is drawn with the current font and colour.
     */
    public static final void drawText(Graphics g, String text, int x, int y, int anchor, int style) {
        g.drawString(text, x, y, anchor);
    }

    /**
     * Random.nextInt() % bound can be negative, so bound is added back; for example, -7 with bound
     * 128 gives 121, giving 0 to bound - 1 for a positive bound. A bound of 0 returns 0 rather
     * than dividing by zero.
     */
    public static final int randomInt(int bound) {
        if (bound == 0) {
            return 0;
        }
        int value;
        if ((value = random.nextInt() % bound) < 0) {
            value += bound;
        }
        return value;
    }

    protected final void keyPressed(int key) {
        // Key codes -6 and -7 are treated as the left and right soft keys; a press of one cancels
        // the other. During cooldown any press clears both, and those two codes then go on to the
        // game-action check below.
        if (actionCooldown <= 0) {
            switch (key) {
                case -6: {
                    leftSoftPending = true;
                    rightSoftPending = false;
                    return;
                }
                case -7: {
                    rightSoftPending = true;
                    leftSoftPending = false;
                    return;
                }
            }
        } else {
            leftSoftPending = false;
            rightSoftPending = false;
        }
        this.getGameAction(key);
        // The digit keys 2, 4, 6, 8 and 5 act as up, left, right, down and fire. Other digits,
        // star and pound set their own flags. Any other key is mapped through the canvas's
        // standard game actions.
        switch (key) {
            case 42: {
                starPressed = true;
                return;
            }
            case 35: {
                poundPressed = true;
                return;
            }
            case 48: {
                key0Pressed = true;
                return;
            }
            case 49: {
                key1Pressed = true;
                return;
            }
            case 50: {
                upPressed = true;
                return;
            }
            case 51: {
                key3Pressed = true;
                return;
            }
            case 52: {
                leftPressed = true;
                return;
            }
            case 53: {
                firePressed = true;
                return;
            }
            case 54: {
                rightPressed = true;
                return;
            }
            case 55: {
                key7Pressed = true;
                return;
            }
            case 56: {
                downPressed = true;
                return;
            }
            case 57: {
                key9Pressed = true;
                return;
            }
            default: {
                switch (this.getGameAction(key)) {
                    case 1: {
                        upPressed = true;
                        break;
                    }
                    case 6: {
                        downPressed = true;
                        break;
                    }
                    case 2: {
                        leftPressed = true;
                        break;
                    }
                    case 5: {
                        rightPressed = true;
                        break;
                    }
                    case 8: {
                        firePressed = true;
                        break;
                    }
                }
            }
        }
    }

    protected final void keyReleased(int key) {
        // Releasing either soft key clears both pending flags.
        switch (key) {
            case -6: {
                leftSoftPending = false;
                rightSoftPending = false;
                return;
            }
            case -7: {
                rightSoftPending = false;
                leftSoftPending = false;
                return;
            }
        }
        this.getGameAction(key);
        switch (key) {
            case 42: {
                starPressed = false;
                return;
            }
            case 35: {
                poundPressed = false;
                return;
            }
            case 48: {
                key0Pressed = false;
                return;
            }
            case 49: {
                key1Pressed = false;
                return;
            }
            case 50: {
                upPressed = false;
                return;
            }
            case 51: {
                key3Pressed = false;
                return;
            }
            case 52: {
                leftPressed = false;
                return;
            }
            case 53: {
                firePressed = false;
                return;
            }
            case 54: {
                rightPressed = false;
                return;
            }
            case 55: {
                key7Pressed = false;
                return;
            }
            case 56: {
                downPressed = false;
                return;
            }
            case 57: {
                key9Pressed = false;
                return;
            }
            default: {
                switch (this.getGameAction(key)) {
                    case 1: {
                        upPressed = false;
                        break;
                    }
                    case 6: {
                        downPressed = false;
                        break;
                    }
                    case 2: {
                        leftPressed = false;
                        break;
                    }
                    case 5: {
                        rightPressed = false;
                        break;
                    }
                    case 8: {
                        firePressed = false;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws label rightIndex bottom-right (anchor 40, BOTTOM|RIGHT) and label leftIndex
     * bottom-left (anchor 36, BOTTOM|LEFT), or the reverse when softKeysNormal is false; -1 draws
     * nothing for that side.
     */
    public static final void drawSoftKeys(Graphics g, int rightIndex, int leftIndex) {
        if (softKeysNormal) {
            if (leftIndex != -1) {
                drawOutlinedText(g, softKeyLabels[leftIndex], largeFont, 2, 158, 36, 10066431, 68);
            }
            if (rightIndex != -1) {
                drawOutlinedText(g, softKeyLabels[rightIndex], largeFont, 126, 158, 40, 10066431, 68);
            }
        } else {
            if (leftIndex != -1) {
                drawOutlinedText(g, softKeyLabels[leftIndex], largeFont, 126, 158, 40, 10066431, 68);
            }
            if (rightIndex != -1) {
                drawOutlinedText(g, softKeyLabels[rightIndex], largeFont, 2, 158, 36, 10066431, 68);
            }
        }
    }

    /**
     * Draws the text in outlineColor at each neighbour offset, then in fillColor on top, so the
     * outline shows only to the right and below. A null font falls back to smallFont.
     */
    public static final void drawOutlinedText(Graphics g, String text, Font font, int x, int y, int anchor, int fillColor, int outlineColor) {
        if (font == null) {
            font = smallFont;
        }
        g.setFont(font);
        g.setColor(outlineColor);
        loopIndex = 0;
        while (loopIndex < neighborOffsets.length) {
            drawText(g, text, x + neighborOffsets[loopIndex][0], y + neighborOffsets[loopIndex][1], anchor, 0);
            loopIndex++;
        }
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
        drawText(g, text, x, y, anchor, 0);
    }

    /**
     * Returns true once per press of the key acting as left; when softKeysNormal is false, that is
     * the key reported as the right soft key.
     */
    public static final boolean consumeLeftSoft() {
        if (softKeysNormal) {
            if (leftSoftPending) {
                leftSoftPending = false;
                return true;
            }
        } else if (rightSoftPending) {
            rightSoftPending = false;
            return true;
        }
        return false;
    }

    public static final boolean consumeRightSoft() {
        if (softKeysNormal) {
            if (rightSoftPending) {
                rightSoftPending = false;
                return true;
            }
        } else if (leftSoftPending) {
            leftSoftPending = false;
            return true;
        }
        return false;
    }

    /**
     * Wraps to 104 pixels in smallFont. Each call builds a new array, so arrays returned earlier
     * stay intact.
     */
    public static final String[] wrapText(String input) {
        wrapLines(input, 104, smallFont);
        return wrappedLines;
    }

    // Splits text into lines; '^' forces a break, -5 marks a hyphenated break and -1 ends the bounds list
    public static final void wrapLines(String text, int maxWidth, Font font) {
        try {
            scanIndex = 0;
            lastSpaceIndex = 0;
            lineStart = 0;
            lineDone = false;
            lineCount = 0;
            lineBreakNeeded = false;
            forcedBreak = false;
            boundIndex = 0;
            // The text must be non-empty and must not end in '^'. Otherwise the scan runs past
            // the end or keeps repeating the final break, and the catch returns {"ERROR"}.
            while (!lineDone) {
                // A space becomes the latest break candidate; a space as the last character ends
                // the text.
                if (text.substring(scanIndex, scanIndex + 1).equals(" ")) {
                    lastSpaceIndex = scanIndex;
                    if (scanIndex + 1 < text.length()) {
                        scanIndex++;
                    } else {
                        lineBreakNeeded = true;
                        lineDone = true;
                    }
                } else if (text.substring(scanIndex, scanIndex + 1).equals("^")) {
                    lastSpaceIndex = scanIndex;
                    forcedBreak = true;
                } else {
                    // Measures the current line without the character at scanIndex. Once that
                    // width reaches maxWidth, a break is made before that character.
                    if (font.stringWidth(text.substring(lineStart, scanIndex)) < maxWidth) {
                        if (scanIndex + 1 < text.length()) {
                            scanIndex++;
                        } else {
                            lineBreakNeeded = true;
                            lineDone = true;
                        }
                    } else {
                        lineBreakNeeded = true;
                    }
                }
                // Records each line as a [start, end) pair in lineBounds. For example, "AB^CD"
                // yields pairs [0,2] and [3,5] and then -1, giving "AB" and "CD".
                if (lineBreakNeeded || forcedBreak) {
                    lineBounds[boundIndex++] = lineStart;
                    lineCount++;
                    if (forcedBreak) {
                        lineBounds[boundIndex++] = scanIndex;
                        if (scanIndex + 1 < text.length()) {
                            scanIndex++;
                        }
                        forcedBreak = false;
                        lineStart = scanIndex;
                    } else if (lineDone) {
                        // The last line ends after its final character and is followed by the -1
                        // terminator.
                        lineBounds[boundIndex++] = scanIndex + 1;
                        lineBounds[boundIndex++] = -1;
                    } else if (lastSpaceIndex <= lineStart) {
                        lineBounds[boundIndex++] = scanIndex;
                        lineBounds[boundIndex++] = -5;
                        lineStart = scanIndex;
                    } else {
                        lineBounds[boundIndex++] = lastSpaceIndex;
                        lineStart = lastSpaceIndex;
                    }
                    lineBreakNeeded = false;
                }
            }
            // The second pass turns the bounds into strings, counting lines again from zero.
            wrappedLines = new String[lineCount];
            lineCount = 0;
            boundIndex = 0;
            lineDone = false;
            while (lineBounds[boundIndex] != -1) {
                // A -5 appends "-" to the line just built.
                if (lineBounds[boundIndex] == -5) {
                    StringBuffer temp = new StringBuffer();
                    wrappedLines[lineCount - 1] = temp.append(wrappedLines[lineCount - 1]).append("-").toString();
                    boundIndex++;
                } else {
                    wrappedLines[lineCount++] = text.substring(lineBounds[boundIndex], lineBounds[boundIndex + 1]).trim();
                    boundIndex += 2;
                }
            }
        } catch (Exception ex) {
            wrappedLines = new String[] { "ERROR" };
        }
    }

    /**
     * Returns the next list screen to its first line and makes it redraw in full.
     */
    public static final void resetScroll() {
        listScroll = 0;
        screenEntered = false;
    }

    /**
     * Rows fit as (bottom - top) / (font height + 2); with a 12-pixel font, 130 / 14 gives 9 rows.
     * The background is not cleared here, so callers fill it first. One up or down press moves one
     * row and is consumed.
     */
    public static final void drawScrollableList(Graphics g, String[] lines, int top, int bottom, int x, Font font, int fillColor, int outlineColor) {
        visibleRows = (bottom - top) / (font.getHeight() + lineSpacing);
        if (upPressed) {
            upPressed = false;
            if (--listScroll < 0) {
                listScroll = 0;
            }
        } else if (downPressed) {
            downPressed = false;
            // Scrolling down stops once the last line is visible; for example, 20 lines with 9
            // rows allow a scroll of at most 11.
            if (listScroll < lines.length - visibleRows) {
                if (++listScroll >= lines.length) {
                    listScroll = lines.length - 1;
                }
            }
        }
        hasScrollUp = listScroll > 0;
        hasScrollDown = false;
        if (listScroll < lines.length - visibleRows && listScroll < lines.length) {
            hasScrollDown = true;
        }
        // Anchor 20 is TOP|LEFT; lines beyond the array end are not drawn when the list is shorter
        // than the rows.
        for (int i = listScroll; i < listScroll + visibleRows && i < lines.length; i++) {
            drawOutlinedText(g, lines[i], font, x, top + (i - listScroll) * (font.getHeight() + lineSpacing), 20, fillColor, outlineColor);
        }
        // The arrows show only when lines are hidden above or below.
        if (hasScrollUp) {
            g.setColor(16777215);
            g.drawLine(4, 10, 4, 17);
            g.drawLine(4, 10, 2, 12);
            g.drawLine(4, 10, 6, 12);
            g.drawLine(2, 12, 6, 12);
        }
        if (hasScrollDown) {
            g.setColor(16777215);
            g.drawLine(4, 133, 4, 140);
            g.drawLine(4, 140, 2, 138);
            g.drawLine(4, 140, 6, 138);
            g.drawLine(2, 138, 6, 138);
        }
    }

    /**
     * Loads "/district" + N + ".map" and records the district in Mission.area and currentDistrict.
     * It then resets the world, player and mission state, spawns the player actor and enters play
     * with a 2-frame cooldown and zero suspicion.
     */
    private void loadDistrict(int district) {
        tileMap.loadMap("/district" + district + ".map");
        Mission.area = district;
        currentDistrict = (byte) district;
        worldState.resetAll();
        playerState.reset();
        actionCooldown = 2;
        screenState = 8;
        saveData.reset();
        worldState.spawnPlayerActor();
        suspicion = 0;
    }

    /**
     * Runs one step per call. Steps 0 to 30 register the map grid, load tilesets and frame data,
     * sprites, particle types and the language strings, and steps 31 to 50 only advance the bar.
     * It returns true on the 51st call. An exception in a step is ignored, and loading carries on
     * with the next step.
     */
    private boolean loadResourcesStep() {
        try {
            switch (loadStep) {
                case 0:
                    TileMapRenderer.setTileMap(mapTiles, 128, 128);
                    break;
                case 1:
                    tileMap.loadTile(0, "tileset0.png");
                    tileMap.setFrameData(3, 14, 13, 32768, 0, 0);
                    tileMap.setFrameData(3, 15, 13, 32768, 0, 0);
                    break;
                case 2:
                    tileMap.loadTile(4, "tileset4.png");
                    tileMap.setFrameData(3, 10, 13, 32768, 0, 0);
                    tileMap.setFrameData(3, 11, 13, 16384, 0, 0);
                    tileMap.setFrameData(3, 6, 13, 32768, 0, 0);
                    tileMap.setFrameData(3, 7, 13, 32768, 0, 0);
                    tileMap.setFrameData(3, 6, 3, 32768, 49152, 255);
                    tileMap.setFrameData(3, 7, 16, 32768, 49152, 255);
                    tileMap.setFrameData(3, 0, 13, 8421504, 0, 0);
                    tileMap.setFrameData(3, 5, 13, 192, 0, 255);
                    break;
                case 3:
                    tileMap.loadTile(8, "tileset8.png");
                    tileMap.setFrameData(3, 4, 13, 12632064, 0, 0);
                    tileMap.setFrameData(1, 12, 13, 8421376, 0, 0);
                    tileMap.setFrameData(1, 0, 13, 32960, 0, 0);
                    tileMap.setFrameData(1, 1, 13, 32960, 0, 0);
                    tileMap.setFrameData(1, 4, 13, 32960, 0, 0);
                    tileMap.setFrameData(1, 5, 13, 32960, 0, 0);
                    break;
                case 4:
                    tileMap.loadTile(12, "tileset12.png");
                    tileMap.setFrameData(1, 2, 13, 8437760, 0, 0);
                    tileMap.setFrameData(1, 3, 13, 8437760, 0, 0);
                    tileMap.setFrameData(1, 6, 13, 8437760, 0, 0);
                    tileMap.setFrameData(1, 7, 13, 8437760, 0, 0);
                    break;
                case 5:
                    tileMap.setFrameData(3, 1, 17, 32768, 8388672, 255);
                    tileMap.setFrameData(3, 3, 18, 32768, 8388672, 255);
                    tileMap.setFrameData(1, 8, 19, 32768, 8388672, 255);
                    break;
                case 6:
                    tileMap.setFrameData(3, 8, 12, 8421504, 0, 0);
                    tileMap.setFrameData(3, 9, 12, 4210752, 0, 0);
                    tileMap.setFrameData(3, 12, 12, 8421504, 0, 0);
                    tileMap.setFrameData(3, 13, 12, 8421504, 0, 0);
                    break;
                case 7:
                    tileMap.setFrameData(2, 0, 12, 8421504, 0, 0);
                    tileMap.setFrameData(2, 1, 12, 8421504, 0, 0);
                    tileMap.setFrameData(2, 8, 12, 8421504, 0, 0);
                    tileMap.setFrameData(2, 9, 12, 8421504, 0, 0);
                    tileMap.setFrameData(2, 14, 12, 8421504, 0, 0);
                    tileMap.setFrameData(2, 15, 12, 8421504, 0, 0);
                    break;
                case 8:
                    tileMap.setFrameData(3, 2, 13, 6316128, 0, 255);
                    tileMap.setFrameData(0, 0, 4, 4210752, 16777215, 0);
                    tileMap.setFrameData(0, 1, 5, 4210752, 16777215, 0);
                    tileMap.setFrameData(0, 8, 4, 4210752, 16777215, 0);
                    tileMap.setFrameData(0, 9, 5, 4210752, 16777215, 0);
                    tileMap.setFrameData(0, 5, 8, 4210752, 16777215, 0);
                    tileMap.setFrameData(0, 4, 9, 4210752, 16777215, 0);
                    break;
                case 9:
                    tileMap.setFrameData(0, 6, 6, 4210752, 16777215, 0);
                    tileMap.setFrameData(0, 7, 7, 4210752, 16777215, 0);
                    tileMap.setFrameData(0, 2, 10, 4210752, 16777215, 0);
                    tileMap.setFrameData(0, 3, 11, 4210752, 16777215, 0);
                    tileMap.setFrameData(0, 11, 2, 6316128, 53456, 255);
                    tileMap.setFrameData(0, 15, 1, 6316128, 53456, 255);
                    tileMap.setFrameData(0, 14, 21, 8421504, 13656064, 255);
                    tileMap.setFrameData(0, 13, 13, 8421504, 0, 255);
                    tileMap.setFrameData(0, 12, 20, 8421504, 13656064, 255);
                    break;
                case 10:
                    tileMap.setFrameData(1, 12, 15, 4210752, 10502304, 255);
                    tileMap.setFrameData(1, 13, 14, 4210752, 10502304, 255);
                    tileMap.setFrameData(1, 10, 15, 4210752, 16711935, 255);
                    tileMap.setFrameData(1, 11, 14, 4210752, 16711935, 255);
                    tileMap.setFrameData(1, 14, 15, 4210752, 10502304, 255);
                    tileMap.setFrameData(1, 15, 14, 4210752, 10502304, 255);
                    break;
                case 11:
                    tileMap.setFrameData(2, 2, 15, 4210752, 10526784, 255);
                    tileMap.setFrameData(2, 3, 15, 4210752, 10526784, 255);
                    tileMap.setFrameData(2, 4, 15, 4210752, 4235424, 255);
                    tileMap.setFrameData(2, 5, 14, 4210752, 4235424, 255);
                    tileMap.setFrameData(2, 6, 15, 4210752, 4235424, 255);
                    tileMap.setFrameData(2, 7, 14, 4210752, 4235424, 255);
                    tileMap.setFrameData(2, 6, 15, 4210752, 4235424, 255);
                    tileMap.setFrameData(2, 9, 24, 4210752, 16711935, 255);
                    break;
                case 12:
                    sportsCarSprite = tileMap.addSprite(0, "carSports.png", 30, 30, 16, 4);
                    break;
                case 13:
                    subamooCarSprite = tileMap.addSprite(0, "carSubamoo.png", 30, 30, 16, 4);
                    break;
                case 14:
                    oinkCarSprite = tileMap.addSprite(0, "carOink.png", 30, 30, 16, 4);
                    break;
                case 15:
                    ambientPedSprite = tileMap.addSprite(0, "ambient_test_ped1.png", 12, 12, 28, 7);
                    break;
                case 16:
                    saintsPedSprite = tileMap.addSprite(0, "saints_test_ped1.png", 12, 12, 28, 7);
                    break;
                case 17:
                    gangPedSprite = tileMap.addSprite(0, "enemy_gang_test_ped1.png", 12, 12, 28, 7);
                    break;
                case 18:
                    pigPedSprite = tileMap.addSprite(0, "pig_test_ped1.png", 12, 12, 28, 7);
                    break;
                case 19:
                    tileMap.clearParticles();
                    playerSprite = tileMap.addParticleType(0, 0, 12, 24, 255, 255, 0, 128, 0, 0, 8);
                    iconSprite = tileMap.addParticleType(3, 0, 8, 16, 0, 0, 0, 128, 128, 128, 8);
                    markerSprite = tileMap.addParticleType(3, 4, 12, 12, 255, 255, 255, 255, 255, 0, 8);
                    break;
                case 20:
                    tileMap.lookAt(128, 160);
                    break;
                case 21:
                    try {
                        // An index outside languageCodes throws, and the catch then opens
                        // "/en.lng" instead.
                        resourceStream = NovusMidlet.midletInstance.getClass().getResourceAsStream("/" + languageCodes[MenuScreen.pendingAction] + ".lng");
                        new InputStreamReader(resourceStream);
                        resourceData = new DataInputStream(resourceStream);
                    } catch (Exception exception) {
                        resourceStream = NovusMidlet.midletInstance.getClass().getResourceAsStream("/en.lng");
                        new InputStreamReader(resourceStream);
                        resourceData = new DataInputStream(resourceStream);
                    }
                    System.gc();
                    break;
                case 22:
                    // Reads 25 strings into entries 6 to 30, leaving the first six empty.
                    MenuScreen.languageNames = new String[] { "", "", "", "", "", "",
                            resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(),
                            resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(),
                            resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(),
                            resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(),
                            resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF() };
                    break;
                case 23:
                    // Sixteen labels, as many as the default array, so label indices stay valid.
                    softKeyLabels = new String[] {
                            resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(),
                            resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(),
                            resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(),
                            resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF() };
                    break;
                case 24:
                    mainMenuItems = new String[] { resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF() };
                    break;
                case 25:
                    // Six parts; drawHud shows part 5.
                    Mission.messageParts = new String[] { resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF(), resourceData.readUTF() };
                    break;
                case 26:
                    MenuScreen.labelSetC = wrapText(resourceData.readUTF());
                    break;
                case 27:
                    MenuScreen.labelSetB = wrapText(resourceData.readUTF());
                    break;
                case 28:
                    // NovusMidlet.appVersion is appended to the credits text before wrapping.
                    MenuScreen.labelSetA = wrapText(resourceData.readUTF() + NovusMidlet.appVersion);
                    break;
                case 29:
                    MenuScreen.labelSetD = wrapText(resourceData.readUTF());
                    // Prepares mission progress from a save, if one exists, before the title menu
                    // appears.
                    startNewGame(false);
                    break;
                case 30:
                    startNewGame(false);
                    break;
            }
        } catch (Exception exception) {
        }
        // After step 50 the counter is held at 51, so any later call returns true at once.
        if (++loadStep > 50) {
            loadStep = 51;
            return true;
        }
        return false;
    }

    /**
     * Step 1 allocates nine tables, and steps 2 to 10 read the next nine strings from the language
     * stream into tables 0 to 8, continuing after the strings loadResourcesStep read. The counter
     * is never reset, so only the first district load reads them.
     */
    private boolean loadLevelTextStep() {
        try {
            switch (loadTextStep) {
                case 1:
                    Mission.textTables = new String[9][];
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
                    Mission.textTables[loadTextStep - 2] = wrapText(resourceData.readUTF());
                    break;
            }
        } catch (Exception exception) {
        }
        if (++loadTextStep > 50) {
            loadTextStep = 51;
            return true;
        }
        return false;
    }

}
