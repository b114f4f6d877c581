/*
 * Runs the game's display loop on a MIDP GameCanvas. A thread started by start() asks for a
 * repaint about every 32 or 64 ms, and paint() acts as a state machine on screenState: opening
 * menu, splash, fade-in, loading, main menu, gameplay, pause menu and text screens. Key events
 * only latch static booleans. paint() and the helpers read and clear those flags, so one press
 * acts once. Static helpers draw outlined text, soft-key labels, scrolling lists, credits and
 * digit sprites, wrap text and play two cached sounds. Most fields are static and shared with
 * GameWorld, Menu and SpriteRenderer, and the helpers keep scratch values in static fields, so
 * calls must not overlap.
 */
package com.torvato.saintsrow;

import java.io.InputStream;
import java.util.Random;

import com.torvato.NovusX.SpriteRenderer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {
    /**
     * When true, consumeConfirm and consumeBack swap which soft key they read, and drawSoftKeys
     * swaps which side each label is drawn on, so the labels and the actions stay matched on every
     * screen.
     */
    public static boolean swapSoftKeys = false;
    public static Thread thread;
    /**
     * Loop condition for run(). Clearing it (main-menu command 199) lets the thread leave its
     * loop, unload assets and exit the app.
     */
    public static boolean running;
    /**
     * True while paint() is running, and run() skips repaint() while it is set. Every early return
     * from paint() must clear it first, or no repaint would ever be requested again.
     */
    public static boolean painting = false;
    public static boolean debugFlag = false;
    public static byte[][] mapData;
    /**
     * Map size in cells. When gameplay opens the cursor view, half of each value is passed to
     * game.startFocus; for example, 20 columns gives 10.
     */
    public static int mapColumns;
    public static int mapRows;
    public static int cellWidth = 32;
    public static int cellHeight = 32;
    /**
     * Shared renderer for the 176x208 screen. run() initialises it before the first repaint, and
     * almost every state paints it each frame.
     */
    public static SpriteRenderer spriteRenderer = new SpriteRenderer();
    public static GameWorld game = new GameWorld();
    Image splashImage;
    public static int frameCounter;
    public static int selectedSlot;
    public static int lastState;
    public static int previousState;
    public static int cursorX;
    public static int cursorY;
    public static int totalCount;
    public static int textA;
    public static int textB;
    public static int textC;
    public static int textD;

    /**
     * Current screen for paint(): 0 opening menu, 1 splash, 2 fade-in, 4 asset loading, 3
     * slide-up, 6 main menu, 5 level loading, 8 gameplay, 9 ending, 10 cursor view, 11 and 12
     * message and hint, 50 pause menu, 60 to 67 text screens. Values above 5 also double the frame
     * delay in run().
     */
    public static int screenState = 0;
    /**
     * Counts down on unpaused gameplay frames; soft-key labels 13 and 14 show while it stays above
     * zero, which is the first 49 such frames.
     */
    public static int hintFrames = 50;

    /**
     * Starts at 32768 and rises to a clamp of 65536 in state 2. After that it is passed unchanged
     * to every drawBackground call.
     */
    int fadeLevel = 32768;
    /**
     * Amount added to fadeLevel each fade frame. It starts at 4096 and shrinks by 128 per frame,
     * so the fade slows as it goes.
     */
    int fadeStep = 4096;
    /**
     * slideY is the background offset given to drawBackground; state 3 moves it from 104 up to
     * slideTarget (50), and it stays at 50 afterwards.
     */
    int slideY, slideTarget;
    /**
     * -1 means the splash timer has not started; the first state-1 frame stores the current time
     * here.
     */
    long startTime = -1;
    /**
     * Pause flag as it stood before this frame's game update, so a frame that began paused does
     * not also open the cursor view or the pause menu.
     */
    boolean wasPaused;
    /**
     * Y of the first credits line. It starts at 208, the screen bottom, and decreases so the text
     * moves up.
     */
    private static int scrollY;

    /**
     * Screen that state 67 goes back to on the back key. Its value (8 or 50) also decides where
     * confirm leads from there.
     */
    public static int returnState;
    public static String[] menuItems;
    public static String[] altMenuItems;
    /**
     * Selection in the pause menu. Both pause lists share it, so the shorter list clamps it before
     * use.
     */
    private int menuIndex = 0;

    /**
     * Frames left to show hintImage and its text over gameplay; decremented once per unpaused
     * gameplay frame.
     */
    public static int hintTimer = 0;

    /**
     * Picks messageAlert in 0xCCFF00 over messageInfo in 0xFFCC00 when the hint box is shown.
     */
    public static boolean highlighted = false;
    public static Image hintImage;

    private static int lineSpacing = 2;

    /**
     * Face SYSTEM, style BOLD, size SMALL. This is the font for lists, menus, hints and credits,
     * and the fallback in drawOutlinedText.
     */
    public static Font smallFont = Font.getFont(0, 1, 8);
    /**
     * Seeded from the clock so each run differs; read only through randomInt.
     */
    static Random random = new Random(System.currentTimeMillis() | 0xface0ff);

    /**
     * Latched key flags. keyPressed sets them and keyReleased clears them; screens that step one
     * item per press clear up and down themselves.
     */
    static boolean leftPressed;
    static boolean rightPressed;
    static boolean upPressed;
    static boolean downPressed;
    static boolean firePressed;

    static boolean key1Pressed;
    static boolean key7Pressed;
    static boolean key9Pressed;

    static boolean leftSoftPressed;
    static boolean rightSoftPressed;
    static boolean starPressed;
    static boolean hashPressed;

    /**
     * Last raw key code and its mapped game action. They are kept for the nested switches and are
     * overwritten on every key event.
     */
    static int gameAction;
    static int keyCode;

    /**
     * Face PROPORTIONAL, style PLAIN, size SMALL; used for the soft-key labels.
     */
    public static Font symbolFont = Font.getFont(64, 0, 8);
    /**
     * Label strings indexed by the ids given to drawSoftKeys (for example 1, 4, 13); -1 means no
     * label.
     */
    public static String[] softKeyLabels;

    public static int offsetIndex;
    /**
     * Outline offsets: right, lower right, below and lower left. The shadow therefore falls mostly
     * down and to the right of the main text.
     */
    private static int[][] offsets = {
        { 1, 0 },
        { 1, 1 },
        { 0, 1 },
        { -1, 1 }
    };
    /**
     * Y of the last line handled by drawCredits; after the loop it tells whether the whole block
     * has left the top of the screen.
     */
    private static int textY;

    /**
     * Scratch values for the digit extraction in drawSpriteRow: the remaining value, the scaled
     * fraction and the current digit.
     */
    static long hashSeed;
    static long hashTemp;
    static int hashByte;

    /**
     * Sprite whose frame index drawSpriteRow sets to each digit value (0 to 9). drawSpriteCentered
     * uses frame 10 for the middle piece.
     */
    public static int spriteId;
    static int loopIndex;

    /**
     * Output of computeWrap; it is replaced on every call, so callers must copy the array if they
     * need two results at once.
     */
    public static String[] wrappedLines;
    private static int wrapIndex;
    private static int lastSpace;
    private static int lineStart;
    private static boolean wrapDone = false;
    private static boolean lineBreak;
    private static boolean forceBreak;
    /**
     * Break list built by computeWrap: pairs of start and end indexes, plus -5 hyphen markers and
     * a -1 terminator. Each line uses two or three entries. A text that needs more than 400
     * entries throws, and the catch turns the result into one "ERROR" line.
     */
    private static int[] breakPositions = new int[400];
    private static int breakCount;
    private static int lineCount;

    /**
     * Index of the first visible line in drawScrollableList. Every list screen shares it, which is
     * why the screen changes into lists call resetScroll.
     */
    private static int scrollOffset = 0;
    private static int visibleLines = 0;
    private static boolean canScrollUp;
    private static boolean canScrollDown;

    public static InputStream sfxStream;

    public static Player doorSfx;
    public static Player boomSfx;

    /**
     * Per sound id, whether player creation has been attempted. There are five slots, but playSfx
     * only builds players for ids 0 and 1.
     */
    public static boolean[] sfxLoaded = { false, false, false, false, false };

    /**
     * Id of the last sound started; during the cooldown the same id is not restarted.
     */
    public static int lastSfx = -1;

    public static boolean sfxBlocked = false;
    /**
     * Ticks until the same sound may play again. run() lowers it by one per loop pass while the
     * app is not paused, so 8 ticks last about 260 to 520 ms depending on the frame delay.
     */
    public static int sfxCooldown;

    /**
     * Passing false to GameCanvas keeps key events flowing to keyPressed and keyReleased, which
     * all input here depends on.
     */
    public GameScreen() {
        super(false);
    }

    /**
     * Sets running before starting the thread because run() loops only while running is true;
     * calling start() twice would launch a second loop.
     */
    public final void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Loads everything before the first repaint: world setup, the 176x208 renderer and its tints,
     * the assets, a first loading step and the splash image. The loop then requests a repaint and
     * sleeps 32 ms, or 64 ms once screenState is above 5. While NovusMidlet.paused is set, the
     * loop does not repaint and the sound cooldown does not fall. When running turns false, it
     * unloads the assets and exits the app.
     */
    public final void run() {
        Runtime.getRuntime();
        game.setup(false);
        spriteRenderer.init(176, 208);
        spriteRenderer.initTints();
        GameWorld.loadAssets();
        game.loadStep();
        try {
            // A missing splash image leaves splashImage null; state 1 then shows only the white
            // screen.
            splashImage = Image.createImage("/splashTHQ.png");
        } catch (Exception e) {
        }
        while (running) {
            if (!NovusMidlet.paused) {
                try {
                    // Skips a repaint while paint() is still running, so requests do not stack up
                    // behind a slow frame.
                    if (!painting) {
                        repaint();
                    }
                    if (screenState > 5) {
                        Thread.sleep(32);
                    }
                    Thread.sleep(32);
                } catch (Exception e) {
                }
                if (sfxCooldown > 0) {
                    sfxCooldown--;
                }
            }
        }
        GameWorld.unloadAssets();
        NovusMidlet.midletInstance.exitApp();
    }

    /**
     * Draws one frame and advances the screen state machine. Each case draws its screen, reads
     * latched keys through consumeConfirm, consumeBack and the up/down flags, and may set
     * screenState for the next frame. A changed state takes effect on the following repaint, and
     * GameWorld.backgroundValid = false forces the background to be redrawn after most changes.
     */
    public final void paint(Graphics g) {
        painting = true;
        switch (screenState) {
            case 0:
                // Command 108 from the opening menu moves to the splash. It sets the menu clip
                // area (16 to 192 vertically, 100 to 160 horizontally, per Menu's parameters) and
                // resets the menu for later use on the main menu.
                if (Menu.pollCommand() == 108) {
                    screenState = 1;
                    Menu.setClipRect(16, 100, 160, 192);
                    Menu.reset();
                    // painting must be cleared before this early return, or run() would stop
                    // requesting repaints.
                    painting = false;
                    return;
                }
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                Menu.paintMenu(g);
                break;
            case 1:
                if (startTime == -1) {
                    startTime = System.currentTimeMillis();
                }
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 176, 208);
                if (splashImage != null) {
                    // Anchor 3 is HCENTER|VCENTER, so the image is centred on the screen's
                    // midpoint (88, 104).
                    g.drawImage(splashImage, 88, 104, 3);
                }
                // After 5 seconds the splash image is dropped and collected before the fade
                // begins. From 1 to 5 seconds, each frame also runs one loading step, so loading
                // overlaps the splash.
                if (System.currentTimeMillis() - startTime > 5000L) {
                    splashImage = null;
                    System.gc();
                    screenState = 2;
                    break;
                }
                if (System.currentTimeMillis() - startTime > 1000L) {
                    game.loadStep();
                }
                break;
            case 2:
                spriteRenderer.setColor(16777215);
                // Worked numbers: the increments are 4096, 3968, 3840 and so on. After nine frames
                // fadeLevel is 65024, and the tenth frame adds 2944 to reach 67968. That is
                // clamped to 65536 and the state moves to 4.
                fadeLevel += fadeStep;
                // The step falls by 128 per frame but never below 128, so the fade always keeps
                // advancing.
                if (fadeStep < 128) {
                    fadeStep = 128;
                } else {
                    fadeStep -= 128;
                }
                if (fadeLevel >= 65536) {
                    fadeLevel = 65536;
                    screenState = 4;
                }
                GameWorld.drawBackground(g, fadeLevel, 104);
                GameWorld.backgroundValid = false;
                try {
                    spriteRenderer.paint(g, 0, 0);
                } catch (Exception e) {
                }
                break;
            case 3:
                // Moves up 3 pixels per frame. From 104, the 19th frame reaches 47, below 50, so
                // it is clamped to 50 and the main menu (state 6) begins.
                slideY -= 3;
                if (slideY < slideTarget) {
                    slideY = slideTarget;
                    GameWorld.backgroundValid = false;
                    screenState = 6;
                }
                GameWorld.drawBackground(g, fadeLevel, slideY);
                GameWorld.backgroundValid = false;
                try {
                    spriteRenderer.paint(g, 0, 0);
                } catch (Exception e) {
                }
                break;
            case 4:
            case 5:
                // State 5 steps the level load and copies levelProgress into the bar; state 4
                // steps the asset load, and when that finishes it starts the slide from 104 to 50.
                if (screenState == 5) {
                    if (game.loadLevelStep()) {
                        screenState = 8;
                    }
                    game.progressBar = game.levelProgress;
                    GameWorld.drawBackground(g, fadeLevel, slideY);
                } else {
                    if (game.loadStep()) {
                        screenState = 3;
                        slideY = 104;
                        slideTarget = 50;
                        GameWorld.backgroundValid = false;
                    }
                    GameWorld.drawBackground(g, fadeLevel, 104);
                }
                try {
                    spriteRenderer.paint(g, 0, 0);
                } catch (Exception e) {
                }
                // Progress bar: a dark 100-pixel box at (38, 188), filled progressBar pixels wide
                // with lighter top and darker bottom stripes, so progressBar is read as pixels out
                // of 100.
                g.setColor(0, 0, 75);
                g.fillRect(38, 188, 100, 10);
                g.setColor(50, 50, 200);
                g.fillRect(38, 188, game.progressBar, 10);
                g.setColor(50, 50, 250);
                g.fillRect(38, 188, game.progressBar, 3);
                g.setColor(50, 50, 150);
                g.fillRect(38, 195, game.progressBar, 3);
                break;
            case 6:
                switch (Menu.pollCommand()) {
                    case 101:
                        // Command 101 goes to the ending screen when levelStatus[4] is -2,
                        // otherwise to gameplay. In both cases the game starts paused with
                        // single-player mode, no selection and the turn count at zero.
                        if (GameWorld.levelStatus[4] == -2) {
                            screenState = 9;
                        } else {
                            screenState = 8;
                        }
                        GameWorld.paused = true;
                        GameWorld.backgroundValid = false;
                        game.dirty = true;
                        GameWorld.versusMode = false;
                        game.selection = -1;
                        GameWorld.turnCount = 0;
                        break;
                    // Command 102 shows optionsText (state 7); confirming there applies the setup
                    // before play.
                    case 102:
                        screenState = 7;
                        resetScroll();
                        GameWorld.paused = true;
                        GameWorld.backgroundValid = false;
                        game.dirty = true;
                        GameWorld.versusMode = false;
                        game.selection = -1;
                        GameWorld.turnCount = 0;
                        break;
                    // Command 103 starts versus mode with player 0 and shows guvnorsText (state
                    // 63) before play.
                    case 103:
                        resetScroll();
                        screenState = 63;
                        game.dirty = true;
                        GameWorld.versusMode = true;
                        GameWorld.paused = true;
                        GameWorld.currentPlayer = 0;
                        game.selection = -1;
                        GameWorld.turnCount = 0;
                        break;
                    case 105:
                        resetScroll();
                        screenState = 65;
                        GameWorld.backgroundValid = false;
                        break;
                    case 106:
                        resetScroll();
                        screenState = 66;
                        GameWorld.backgroundValid = false;
                        break;
                    case 107:
                        // Command 107 starts the first credits page from the bottom of the screen.
                        screenState = 60;
                        scrollY = 208;
                        GameWorld.backgroundValid = false;
                        break;
                    case 171:
                        Menu.reset();
                        break;
                    case 199:
                        // Command 199 stops the loop; run() then unloads assets and exits.
                        running = false;
                        break;
                    default:
                        break;
                }
                GameWorld.drawBackground(g, fadeLevel, slideY);
                try {
                    spriteRenderer.paint(g, 0, 0);
                } catch (Exception e) {
                }
                Menu.paintMenu(g);
                break;
            case 7:
                GameWorld.drawBackground(g, fadeLevel, slideY);
                try {
                    spriteRenderer.paint(g, 0, 0);
                } catch (Exception e) {
                }
                drawScrollableList(g, GameWorld.optionsText, Menu.clipY, Menu.clipBottom, 8, smallFont, 16776960, 68, 20);
                drawSoftKeys(g, 4, 3);
                // Confirm rebuilds the world with setup(true), applies settings and refreshes
                // hints, then makes the same ending-or-gameplay choice as command 101.
                if (consumeConfirm()) {
                    game.setup(true);
                    GameWorld.applySettings();
                    GameWorld.updateHints();

                    if (GameWorld.levelStatus[4] == -2) {
                        screenState = 9;
                    } else {
                        screenState = 8;
                    }
                } else if (consumeBack()) {
                    GameWorld.backgroundValid = false;
                    screenState = 6;
                }
                break;
            case 8:
                // A levelProgress of 0 means the level is not loaded yet, so control goes to state
                // 5 first. painting is cleared before this return for the same reason as in state
                // 0.
                if (game.levelProgress == 0) {
                    GameWorld.backgroundValid = false;
                    screenState = 5;
                    painting = false;
                    return;
                }
                // Captured before update() so that later checks see the pause state as it was when
                // the frame began.
                wasPaused = GameWorld.paused;
                // Update and paint errors are printed and swallowed, so one failing frame does not
                // end the render thread.
                try {
                    if (GameWorld.posseMode) {
                        game.updatePosse();
                    } else {
                        game.update();
                    }
                } catch (Exception ex1) {
                    Exception err = ex1;
                    ex1.printStackTrace();
                }
                try {
                    if (GameWorld.posseMode) {
                        game.paintPosse(g);
                    } else {
                        game.paint(g, true);
                        // The sprite layer is drawn over the world only while the game is not
                        // paused.
                        if (!GameWorld.paused) {
                            try {
                                spriteRenderer.paint(g, 0, 0);
                            } catch (Exception ex2) {
                                Exception err = ex2;
                                ex2.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {
                    Exception err = ex;
                    ex.printStackTrace();
                }

                if (!GameWorld.posseMode) {
                    if (GameWorld.paused) {
                        g.setClip(0, 0, 176, 208);
                        drawSoftKeys(g, GameWorld.pausedLeftKey, GameWorld.pausedRightKey);
                    } else {
                        if (--hintFrames > 0) {
                            drawSoftKeys(g, 13, 14);
                        }
                        // The hint box is centred at (88, 152). Anchor 33 (BOTTOM|HCENTER) puts
                        // the title just above y 152 and anchor 17 (TOP|HCENTER) puts the detail
                        // line just below it.
                        if (hintTimer > 0) {
                            hintTimer--;
                            g.drawImage(hintImage, 88, 152, 3);
                            if (GameWorld.versusMode) {
                                drawOutlinedText(g, GameWorld.playerNames[GameWorld.currentPlayer], smallFont, 88, 151, 33, 16776960, 1665438);
                                drawOutlinedText(g, GameWorld.turnText, smallFont, 88, 153, 17, 65280, 1665438);
                            } else {
                                drawOutlinedText(g, GameWorld.messageTitle, smallFont, 88, 151, 33, 16776960, 1665438);
                                if (highlighted) {
                                    drawOutlinedText(g, GameWorld.messageAlert, smallFont, 88, 153, 17, 13434624, 1665438);
                                } else {
                                    drawOutlinedText(g, GameWorld.messageInfo, smallFont, 88, 153, 17, 16763904, 1665438);
                                }
                            }
                        }
                        // The back key, on a frame that began unpaused, draws the world without
                        // its overlay, centres the focus on half the map size and switches to the
                        // cursor view.
                        if (!wasPaused && consumeBack()) {
                            game.paint(g, false);
                            game.startFocus(24, 40, mapColumns >> 1, mapRows >> 1, 1, mapColumns, true);
                            screenState = 10;
                        }
                    }
                    // consumeConfirm is evaluated first, so a pending confirm press is cleared on
                    // every non-posse gameplay frame. The screenState test stops the pause menu
                    // from replacing a cursor view opened by back in this same frame.
                    if (consumeConfirm() && !wasPaused && screenState == 8) {
                        screenState = 50;
                        GameWorld.backgroundValid = false;
                    }
                }
                break;
            case 9:
                game.updateEnding();
                game.paintEnding(g);
                break;
            case 10:
                spriteRenderer.paint(g, 0, 0);
                // blinkTimer runs 10 down to 0 and then restarts, an 11-frame cycle. The box is
                // white for the 5 frames above 5 and 0x777777 for the other 6.
                if (--game.blinkTimer < 0) {
                    game.blinkTimer = 10;
                }
                if (game.blinkTimer > 5) {
                    g.setColor(16777215);
                } else {
                    g.setColor(7829367);
                }
                // A 12x12 outline centred on the game's cursor position.
                g.drawRect(game.cursorX - 6, game.cursorY - 6, 12, 12);
                drawSoftKeys(g, 1, -1);
                if (consumeBack()) {
                    screenState = 8;
                }
                break;
            case 11:
                game.updateMessage();
                game.paintMessage(g);
                drawSoftKeys(g, GameWorld.messageLeftKey, GameWorld.messageRightKey);
                break;
            case 12:
                game.updateHint();
                game.paintHint(g);
                drawSoftKeys(g, GameWorld.hintLeftKey, GameWorld.hintRightKey);
                break;
            case 50:
                GameWorld.backgroundValid = false;
                GameWorld.drawBackground(g, fadeLevel, slideY);
                try {
                    spriteRenderer.paint(g, 0, 0);
                } catch (Exception e) {
                }
                // With an active event whose missionType is not -1, the three-item menuItems list
                // is shown (restart, main menu, state 67). Otherwise the two-item altMenuItems
                // list is shown without restart.
                if (GameWorld.events.isActive() && GameWorld.events.missionType != -1) {
                    if (upPressed) {
                        upPressed = false;
                        // Each press moves the selection one step and clears its flag, so holding
                        // the key does not repeat; the index is clamped at both ends.
                        if (--menuIndex < 0) {
                            menuIndex = 0;
                        }
                    } else if (downPressed) {
                        downPressed = false;
                        if (++menuIndex >= menuItems.length) {
                            menuIndex = menuItems.length - 1;
                        }
                    }
                    for (int i = 0; i < menuItems.length; i++) {
                        if (menuIndex == i) {
                            // Items sit 20 pixels apart from y 64. The selected item is yellow and
                            // the rest 0x808080.
                            drawOutlinedText(g, menuItems[i], smallFont, 88, 64 + i * 20, 17, 16776960, 68);
                        } else {
                            drawOutlinedText(g, menuItems[i], smallFont, 88, 64 + i * 20, 17, 8421504, 68);
                        }
                    }
                    drawSoftKeys(g, 1, 0);
                    if (consumeBack()) {
                        screenState = 8;
                        break;
                    }
                    if (consumeConfirm()) {
                        switch (menuIndex) {
                            case 0:
                                // Restarting returns straight to gameplay.
                                game.restartLevel();
                                screenState = 8;
                                break;
                            case 1:
                                GameWorld.backgroundValid = false;
                                // Leaving for the main menu sets Menu.trialMode and menu 1. Going
                                // to state 67 clears trialMode and records 50 so back returns
                                // here.
                                Menu.trialMode = true;
                                Menu.setMenu(1);
                                GameWorld.backgroundValid = false;
                                screenState = 6;
                                break;
                            case 2:
                                resetScroll();
                                screenState = 67;
                                returnState = 50;
                                GameWorld.backgroundValid = false;
                                Menu.trialMode = false;
                                break;
                        }
                    }
                } else {
                    // menuIndex may still be 2 from the three-item list, so it is clamped to this
                    // list's last index before drawing.
                    if (menuIndex >= altMenuItems.length) {
                        menuIndex = altMenuItems.length - 1;
                    }
                    if (upPressed) {
                        upPressed = false;
                        if (--menuIndex < 0) {
                            menuIndex = 0;
                        }
                    } else if (downPressed) {
                        downPressed = false;
                        if (++menuIndex >= altMenuItems.length) {
                            menuIndex = altMenuItems.length - 1;
                        }
                    }
                    for (int i = 0; i < altMenuItems.length; i++) {
                        if (menuIndex == i) {
                            drawOutlinedText(g, altMenuItems[i], smallFont, 88, 64 + i * 20, 17, 16776960, 68);
                        } else {
                            drawOutlinedText(g, altMenuItems[i], smallFont, 88, 64 + i * 20, 17, 8421504, 68);
                        }
                    }
                    drawSoftKeys(g, 1, 0);
                    if (consumeBack()) {
                        screenState = 8;
                        break;
                    }
                    if (consumeConfirm()) {
                        switch (menuIndex) {
                            case 0:
                                GameWorld.backgroundValid = false;
                                Menu.trialMode = true;
                                Menu.setMenu(1);
                                GameWorld.backgroundValid = false;
                                screenState = 6;
                                break;
                            case 1:
                                resetScroll();
                                screenState = 67;
                                returnState = 50;
                                GameWorld.backgroundValid = false;
                                Menu.trialMode = false;
                                break;
                        }
                    }
                }
                break;
            case 60:
                try {
                    spriteRenderer.paint(g, 0, 0);
                } catch (Exception e) {
                }
                // When the whole block has scrolled off the top, it restarts from the bottom
                // (208), so the credits loop.
                if (drawCredits(g, GameWorld.aboutText, smallFont, 88, scrollY, 17, 16776960, 68)) {
                    scrollY = 208;
                }
                // Holding down scrolls 4 pixels per frame, holding up stops the scroll, and
                // otherwise it moves 2 pixels.
                if (downPressed) {
                    scrollY -= 4;
                } else if (!upPressed) {
                    scrollY -= 2;
                }
                drawSoftKeys(g, 1, 6);
                if (consumeBack()) {
                    GameWorld.backgroundValid = false;
                    screenState = 6;
                } else if (consumeConfirm()) {
                    GameWorld.backgroundValid = false;
                    screenState = 61;
                    scrollY = 208;
                }
                break;
            case 61:
                try {
                    spriteRenderer.paint(g, 0, 0);
                } catch (Exception e) {
                }
                if (drawCredits(g, GameWorld.aboutGuvsText, smallFont, 88, scrollY, 17, 16776960, 68)) {
                    scrollY = 208;
                }
                if (downPressed) {
                    scrollY -= 4;
                } else if (!upPressed) {
                    scrollY -= 2;
                }
                drawSoftKeys(g, 1, 6);
                if (consumeBack()) {
                    GameWorld.backgroundValid = false;
                    screenState = 6;
                } else if (consumeConfirm()) {
                    GameWorld.backgroundValid = false;
                    screenState = 62;
                    scrollY = 208;
                }
                break;
            case 62:
                try {
                    spriteRenderer.paint(g, 0, 0);
                } catch (Exception e) {
                }
                if (drawCredits(g, GameWorld.aboutSaintsText, smallFont, 88, scrollY, 17, 16776960, 68)) {
                    scrollY = 208;
                }
                if (downPressed) {
                    scrollY -= 4;
                } else if (!upPressed) {
                    scrollY -= 2;
                }
                // The last page has no right label (-1), so only back leaves it.
                drawSoftKeys(g, 1, -1);
                if (consumeBack()) {
                    GameWorld.backgroundValid = false;
                    screenState = 6;
                }
                break;
            case 63:
                try {
                    spriteRenderer.paint(g, 0, 0);
                } catch (Exception e) {
                }
                drawScrollableList(g, GameWorld.guvnorsText, Menu.clipY, Menu.clipBottom, 8, smallFont, 16776960, 68, 20);
                drawSoftKeys(g, 1, 2);

                if (consumeBack()) {
                    GameWorld.backgroundValid = false;
                    screenState = 6;
                } else if (consumeConfirm()) {
                    // Confirm starts the versus game set up by command 103.
                    screenState = 8;
                }
                break;
            case 64:
                try {
                    GameWorld.drawBackground(g, fadeLevel, slideY);
                    spriteRenderer.paint(g, 0, 0);
                } catch (Exception e) {
                }
                // The higher score names the winner above the centre line, with winText below it;
                // equal scores show only drawText.
                if (GameWorld.scores[0] > GameWorld.scores[1]) {
                    drawOutlinedText(g, GameWorld.playerNames[0], smallFont, 88, 104, 33, 16776960, 1665438);
                    drawOutlinedText(g, GameWorld.winText, smallFont, 88, 104, 17, 65280, 1665438);
                } else if (GameWorld.scores[0] < GameWorld.scores[1]) {
                    drawOutlinedText(g, GameWorld.playerNames[1], smallFont, 88, 104, 33, 16776960, 1665438);
                    drawOutlinedText(g, GameWorld.winText, smallFont, 88, 104, 17, 65280, 1665438);
                } else {
                    drawOutlinedText(g, GameWorld.drawText, smallFont, 88, 104, 17, 65280, 1665438);
                }
                drawSoftKeys(g, -1, 2);
                if (consumeConfirm()) {
                    GameWorld.backgroundValid = false;
                    screenState = 6;
                }
                break;
            case 65:
                try {
                    GameWorld.drawBackground(g, fadeLevel, slideY);
                    spriteRenderer.paint(g, 0, 0);
                } catch (Exception e) {
                }

                // These two text screens start their list at y 16 instead of the menu clip top;
                // only back leaves them.
                drawScrollableList(g, GameWorld.settingsText, 16, Menu.clipBottom, 8, smallFont, 16776960, 68, 20);
                drawSoftKeys(g, 1, -1);
                if (consumeBack()) {
                    GameWorld.backgroundValid = false;
                    screenState = 6;
                }
                break;
            case 66:
                try {
                    GameWorld.drawBackground(g, fadeLevel, slideY);
                    spriteRenderer.paint(g, 0, 0);
                } catch (Exception e) {
                }

                drawScrollableList(g, GameWorld.controlsText, 16, Menu.clipBottom, 8, smallFont, 16776960, 68, 20);

                drawSoftKeys(g, 1, -1);
                if (consumeBack()) {
                    GameWorld.backgroundValid = false;
                    screenState = 6;
                }
                break;
            case 67:
                GameWorld.backgroundValid = false;
                GameWorld.drawBackground(g, fadeLevel, slideY);
                try {
                    spriteRenderer.paint(g, 0, 0);
                } catch (Exception e) {
                }
                // Anchor 17 (TOP|HCENTER) makes drawScrollableList centre the lines at x 88.
                drawScrollableList(g, GameWorld.getMagicText, 16, Menu.clipBottom, 8, smallFont, 16776960, 68, 17);
                drawSoftKeys(g, 4, 3);
                if (consumeBack()) {
                    screenState = returnState;
                    GameWorld.backgroundValid = false;
                    game.dirty = true;
                } else if (consumeConfirm()) {
                    // Confirm depends on where this screen was opened from. From 8 it goes to the
                    // main menu. From 50 it goes to the main menu in versus mode, otherwise to
                    // paused single-player gameplay with posse mode off. Any other returnState
                    // leaves the screen unchanged.
                    switch (returnState) {
                        case 8:
                            GameWorld.backgroundValid = false;
                            screenState = 6;
                            break;
                        case 50:
                            if (GameWorld.versusMode) {
                                GameWorld.backgroundValid = false;
                                screenState = 6;
                            } else {
                                game.dirty = true;
                                GameWorld.paused = true;
                                GameWorld.posseMode = false;
                                screenState = 8;
                            }
                            break;
                    }
                    GameWorld.backgroundValid = false;
                }
                break;
            default:
                break;
        }
        painting = false;
    }

    /**
     * When the canvas is hidden during unpaused gameplay, the pause menu is opened, so play does
     * not continue unseen. The background and world are marked for a full redraw, and posse mode
     * is marked inactive.
     */
    public final void hideNotify() {
        if (screenState == 8 && !GameWorld.paused) {
            screenState = 50;
        }
        GameWorld.backgroundValid = false;
        game.dirty = true;
        if (GameWorld.posseMode) {
            GameWorld.posseActive = false;
        }
    }

    /**
     * Clears direction, fire and keys 1, 7 and 9, since their release may have happened while the
     * canvas was hidden. Soft-key, star and hash flags keep their values.
     */
    public final void showNotify() {
        key1Pressed = false;
        key7Pressed = false;
        key9Pressed = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        firePressed = false;
    }

    /**
     * Draws the string at the given anchor with the current font and colour; mode does not change
     * the result.
     */
    public static final void drawTextLine(Graphics g, String text, int x, int y, int anchor, int mode) {
        g.drawString(text, x, y, anchor);
    }

    /**
     * Returns a value in 0 to limit-1 for a positive limit. The remainder of a negative nextInt is
     * shifted up: with limit 6, -13 % 6 is -1, which becomes 5. A limit of 0 returns 0 instead of
     * dividing by zero.
     */
    public static final int randomInt(int limit) {
        if (limit == 0) {
            return 0;
        } else {
            int result = random.nextInt() % limit;
            if (result < 0) {
                result += limit;
            }
            return result;
        }
    }

    /**
     * Codes -6 and -7 set the left and right soft-key flags, and each press clears the other one.
     * Digits 2, 4, 5, 6 and 8 (codes 50 to 56) and 1, 7, 9, * and # map directly. Keys 0 and 3 are
     * ignored. Any other key falls back to its Canvas game action: UP 1, LEFT 2, RIGHT 5, DOWN 6,
     * FIRE 8.
     */
    protected final void keyPressed(int code) {
        keyCode = code;
        switch (keyCode) {
            case -7:
                rightSoftPressed = true;
                leftSoftPressed = false;
                return;
            case -6:
                rightSoftPressed = false;
                leftSoftPressed = true;
                return;
            default:
                // The game action is worked out before the digit checks but is used only when no
                // digit, star or hash case matched.
                gameAction = getGameAction(keyCode);
                switch (keyCode) {
                    case 35:
                        hashPressed = true;
                        return;
                    case 42:
                        starPressed = true;
                        return;
                    case 48:
                        return;
                    case 49:
                        key1Pressed = true;
                        return;
                    case 50:
                        upPressed = true;
                        return;
                    case 51:
                        return;
                    case 52:
                        leftPressed = true;
                        return;
                    case 53:
                        firePressed = true;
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
                    default:
                        switch (gameAction) {
                            case 1:
                                upPressed = true;
                                return;
                            case 2:
                                leftPressed = true;
                                return;
                            case 5:
                                rightPressed = true;
                                return;
                            case 6:
                                downPressed = true;
                                return;
                            case 8:
                                firePressed = true;
                                break;
                            default:
                                break;
                        }
                        return;
                }
        }
    }

    /**
     * Mirrors keyPressed, clearing the same flags. Releasing either soft key clears both soft-key
     * flags.
     */
    protected final void keyReleased(int code) {
        keyCode = code;
        switch (keyCode) {
            case -7:
                rightSoftPressed = false;
                leftSoftPressed = false;
                return;
            case -6:
                rightSoftPressed = false;
                leftSoftPressed = false;
                return;
            default:
                gameAction = getGameAction(keyCode);
                switch (keyCode) {
                    case 35:
                        hashPressed = false;
                        return;
                    case 42:
                        starPressed = false;
                        return;
                    case 48:
                        return;
                    case 49:
                        key1Pressed = false;
                        return;
                    case 50:
                        upPressed = false;
                        return;
                    case 51:
                        return;
                    case 52:
                        leftPressed = false;
                        return;
                    case 53:
                        firePressed = false;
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
                    default:
                        switch (gameAction) {
                            case 1:
                                upPressed = false;
                                return;
                            case 2:
                                leftPressed = false;
                                return;
                            case 5:
                                rightPressed = false;
                                return;
                            case 6:
                                downPressed = false;
                                return;
                            case 8:
                                firePressed = false;
                                break;
                            default:
                                break;
                        }
                        return;
                }
        }
    }

    /**
     * Ids select softKeyLabels entries, and -1 draws nothing. Labels sit at y 206: the left label
     * at x 2 with anchor 36 (BOTTOM|LEFT), the right one at x 174 with anchor 40 (BOTTOM|RIGHT),
     * in 0x9999FF with a 0x000044 outline. When swapSoftKeys is set, the two labels trade sides.
     */
    public static final void drawSoftKeys(Graphics g, int leftKey, int rightKey) {
        if (swapSoftKeys) {
            if (rightKey != -1) {
                drawOutlinedText(g, softKeyLabels[rightKey], symbolFont, 2, 206, 36, 10066431, 68);
            }
            if (leftKey != -1) {
                drawOutlinedText(g, softKeyLabels[leftKey], symbolFont, 174, 206, 40, 10066431, 68);
            }
        } else {
            if (rightKey != -1) {
                drawOutlinedText(g, softKeyLabels[rightKey], symbolFont, 174, 206, 40, 10066431, 68);
            }
            if (leftKey != -1) {
                drawOutlinedText(g, softKeyLabels[leftKey], symbolFont, 2, 206, 36, 10066431, 68);
            }
        }
    }

    /**
     * Places line i at startY + i × (font height + 2). It stops at the first line below y 208 and
     * returns false. Lines above -16 are skipped but still counted. It returns true only when the
     * last line is above -16, meaning the whole block has scrolled off. Example: with a height of
     * 12 and 10 lines, it returns true once startY + 126 < -16.
     */
    public static final boolean drawCredits(Graphics g, String[] credits, Font font, int x, int startY, int anchor, int color, int outlineColor) {
        for (int i = 0; i < credits.length; i++) {
            textY = startY + i * (font.getHeight()+2);
            if (textY > 208) {
                return false;
            }
            if (textY >= -16) {
                drawOutlinedText(g, credits[i], font, x, textY, anchor, color, outlineColor);
            }
        }
        if (textY < -16) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws the text four times in outlineColor at the offsets table positions, then in color at
     * the exact position on top, which gives a one-pixel outline. It leaves the graphics font and
     * colour changed for later calls.
     */
    public static final void drawOutlinedText(Graphics g, String text, Font font, int x, int y, int anchor, int color, int outlineColor) {
        if (font == null) {
            font = smallFont;
        }
        g.setFont(font);
        g.setColor(outlineColor);
        offsetIndex = 0;
        while (offsetIndex < offsets.length) {
            drawTextLine(g, text, x + offsets[offsetIndex][0], y + offsets[offsetIndex][1], anchor, 0);
            offsetIndex++;
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
        drawTextLine(g, text, x, y, anchor, 0);
    }

    /**
     * Returns true once per press of the confirm soft key (right normally, left when swapped) and
     * clears the flag, so the press is not seen again next frame.
     */
    public static final boolean consumeConfirm() {
        if (swapSoftKeys) {
            if (leftSoftPressed) {
                leftSoftPressed = false;
                return true;
            }
        } else if (rightSoftPressed) {
            rightSoftPressed = false;
            return true;
        }
        return false;
    }

    /**
     * Same pattern for the back soft key: left normally, right when swapped.
     */
    public static final boolean consumeBack() {
        if (swapSoftKeys) {
            if (rightSoftPressed) {
                rightSoftPressed = false;
                return true;
            }
        } else {
            if (leftSoftPressed) {
                leftSoftPressed = false;
                return true;
            }
        }
        return false;
    }

    // Draws the decimal digits of the value from right to left; the fixed-point
    // multiply by 1677722 (about 2^24 / 10) splits off one digit per step.
    public static final void drawSpriteRow(Graphics g, int centerX, int y, int count, int type, int cellSize) {
        // start is the left edge of a field count digits wide, centred on centerX. The first
        // (least significant) digit is drawn at start + type × count, and each later digit one
        // type-width further left. Worked example: cellSize 123 gives digits 3, 2 and 1. The first
        // step computes 123 × 1677722 = 206359806; its low 24 bits times 10, shifted right by 24,
        // give 3, and the high part, 12, is kept for the next digit.
        int start = centerX - ((count * type >> 1) + (type >> 1));
        hashSeed = cellSize;
        loopIndex = 0;
        while (loopIndex < count) {
            hashSeed *= 1677722;
            hashTemp = hashSeed & 16777215;
            hashTemp *= 10L;
            hashTemp >>= 24;
            hashSeed >>= 24;
            hashByte = (int) hashTemp;
            SpriteRenderer.setFrameIndex(spriteId, hashByte);
            spriteRenderer.drawFrameAt(spriteId, start + type * count - loopIndex * type, y, 0);
            loopIndex++;
        }
    }

    /**
     * Draws the arg1 digits in a field left of centerX, frame 10 of the sprite at centerX, and the
     * arg2 digits in a field to the right. Each field is offset by half its own width plus half a
     * digit.
     */
    public static final void drawSpriteCentered(Graphics g, int centerX, int y, int count, int type, int arg1, int arg2) {
        drawSpriteRow(g, centerX - (count * type >> 1) - (type >> 1), y, count, type, arg1);
        SpriteRenderer.setFrameIndex(spriteId, 10);
        spriteRenderer.drawFrameAt(spriteId, centerX, y, 0);
        drawSpriteRow(g, centerX + (count * type >> 1) + (type >> 1), y, count, type, arg2);
    }

    /**
     * Wraps to 152 pixels of smallFont and returns the shared wrappedLines array.
     */
    public static final String[] wrapText(String text) {
        computeWrap(text, 152, smallFont);
        return wrappedLines;
    }

    // Splits text into lines no wider than the given width; '^' forces a break.
    // In breakPositions, -1 ends the list and -5 marks a word cut with a hyphen.
    public static final void computeWrap(String text, int width, Font font) {
        try {
            wrapIndex = 0;
            lastSpace = 0;
            lineStart = 0;
            wrapDone = false;
            lineCount = 0;
            breakCount = 0;
            while (!wrapDone) {
                // A space records a possible break point and moves on; a space as the last
                // character finishes the text.
                if (text.substring(wrapIndex, wrapIndex + 1).equals(" ")) {
                    lastSpace = wrapIndex;
                    if (wrapIndex + 1 < text.length()) {
                        wrapIndex++;
                    } else {
                        lineBreak = true;
                        wrapDone = true;
                    }
                } else if (text.substring(wrapIndex, wrapIndex + 1).equals("^")) {
                    lastSpace = wrapIndex;
                    forceBreak = true;
                } else if (font.stringWidth(text.substring(lineStart, wrapIndex)) < width) {
                    if (wrapIndex + 1 < text.length()) {
                        wrapIndex++;
                    } else {
                        lineBreak = true;
                        wrapDone = true;
                    }
                } else {
                    lineBreak = true;
                }
                if (lineBreak || forceBreak) {
                    breakPositions[breakCount++] = lineStart;
                    lineCount++;
                    if (forceBreak) {
                        breakPositions[breakCount++] = wrapIndex;
                        if (wrapIndex + 1 < text.length()) {
                            wrapIndex++;
                        }
                        forceBreak = false;
                        lineStart = wrapIndex;
                    } else if (wrapDone) {
                        breakPositions[breakCount++] = wrapIndex + 1;
                        breakPositions[breakCount++] = -1;
                    } else if (lastSpace <= lineStart) {
                        breakPositions[breakCount++] = wrapIndex;
                        breakPositions[breakCount++] = -5;
                        lineStart = wrapIndex;
                    } else {
                        // Otherwise the line ends at the last space and the next line starts
                        // there; trim later removes that space. Example: with "aaa bbb" too wide
                        // after "aaa b", the lines become "aaa" and "bbb".
                        breakPositions[breakCount++] = lastSpace;
                        lineStart = lastSpace;
                    }
                    lineBreak = false;
                }
            }
            // The second pass turns the break list into strings: each start and end pair becomes a
            // trimmed line, a -5 appends "-" to the line before it, and -1 stops.
            wrappedLines = new String[lineCount];
            lineCount = 0;
            breakCount = 0;
            wrapDone = false;

            while (breakPositions[breakCount] != -1) {
                if (breakPositions[breakCount] == -5) {
                    StringBuffer sb = new StringBuffer();
                    wrappedLines[lineCount - 1] = sb.append(wrappedLines[lineCount - 1]).append("-")
                            .toString();
                    breakCount++;
                } else {
                    wrappedLines[lineCount++] = text
                            .substring(breakPositions[breakCount], breakPositions[breakCount + 1]).trim();
                    breakCount += 2;
                }
            }
        } catch (Exception ex) {
            wrappedLines = new String[] { "ERROR" };
        }
    }

    /**
     * Puts the next list shown by drawScrollableList back at its first line; screens call it
     * before entering a list.
     */
    public static final void resetScroll() {
        scrollOffset = 0;
    }

    public static final void drawScrollableList(Graphics g, String[] lines, int topY, int bottomY, int x, Font font, int color, int outlineColor, int anchor) {
        // Lines that fit between topY and bottomY at font height plus 2. Example: a 160-pixel band
        // with 14-pixel text gives 160 / 16 = 10 lines.
        visibleLines = (bottomY - topY) / (font.getHeight()+lineSpacing);
        if (upPressed) {
            upPressed = false;
            if (--scrollOffset < 0) {
                scrollOffset = 0;
            }
        } else if (downPressed) {
            downPressed = false;
            // Down advances only while lines remain below the visible page. With 12 lines and 10
            // visible, the offset stops at 2.
            if (scrollOffset < lines.length - visibleLines) {
                if (++scrollOffset >= lines.length) {
                    scrollOffset = lines.length - 1;
                }
            }
        }

        // The flags decide which scroll arrows are drawn: up whenever the list is not at its top,
        // down while lines remain below.
        canScrollUp = scrollOffset > 0;
        canScrollDown = false;
        if (scrollOffset < lines.length - visibleLines) {
            if (scrollOffset < lines.length) {
                canScrollDown = true;
            }
        }

        for (int i = scrollOffset; i < scrollOffset + visibleLines && i < lines.length; i++) {
            // Anchor bit 1 is Graphics.HCENTER, so centred lists ignore x and use 88, the screen
            // centre.
            if ((1 & anchor) > 0) {
                drawOutlinedText(g, lines[i], font, 88, topY + (i - scrollOffset) * (font.getHeight()+lineSpacing), anchor, color, outlineColor);
            } else {
                drawOutlinedText(g, lines[i], font, x, topY + (i - scrollOffset) * (font.getHeight()+lineSpacing), anchor, color, outlineColor);
            }
        }
        // The clip is reset to the full screen so the arrows drawn just outside the list band are
        // not cut off.
        g.setClip(0, 0, 176, 208);
        if (canScrollUp) {
            // The up arrow sits 4 pixels above the band with anchor 33 (BOTTOM|HCENTER); the down
            // arrow sits 4 pixels below it with anchor 17 (TOP|HCENTER).
            g.drawImage(GameWorld.scrollUpArrow, 88, topY - 4, 33);
        }
        if (canScrollDown) {
            g.drawImage(GameWorld.scrollDownArrow, 88, bottomY + 4, 17);
        }
    }

    /**
     * Plays sound 0 or 1 unless Menu.options[1] is 0. Each player is built on the first use of its
     * id and reused afterwards. While the cooldown runs, a repeat of the last id (or any id, if
     * sfxBlocked is set) is dropped, but a different id still plays and restarts the cooldown at
     * 8. Example: boom, then boom 3 ticks later is skipped, while a door sound at that moment
     * plays.
     */
    public static final void playSfx(int soundId) {
        if (Menu.options[1] == 0) {
            return;
        }
        // Once the cooldown has run out, it is floored at 0 and the block flag is cleared, so the
        // next call always plays.
        if (sfxCooldown <= 0) {
            sfxCooldown = 0;
            sfxBlocked = false;
        } else if (sfxBlocked || soundId == lastSfx) {
            return;
        }
        if (soundId == -1) {
            return;
        }
        // The id is marked loaded even when it has no player case, so player creation is tried
        // once per id. A failed resource load leaves the flag false, and creation is tried again
        // on the next call.
        if (!sfxLoaded[soundId]) {
            try {
                switch (soundId) {
                    case 0:
                        sfxStream = NovusMidlet.midletInstance.getClass().getResourceAsStream("/sfxCARDOOR.wav");
                        doorSfx = Manager.createPlayer(sfxStream, "audio/x-wav");
                        break;
                    case 1:
                        sfxStream = NovusMidlet.midletInstance.getClass().getResourceAsStream("/sfxBOOM.wav");
                        boomSfx = Manager.createPlayer(sfxStream, "audio/x-wav");
                        break;
                }
                sfxLoaded[soundId] = true;
            } catch (Exception e) {
            }
        }
        try {
            switch (soundId) {
                case 0:
                    doorSfx.start();
                    sfxCooldown = 8;
                    break;
                case 1:
                    boomSfx.start();
                    sfxCooldown = 8;
                    break;
            }
            // Recorded only after a start() that did not throw, so a failed start does not block a
            // retry of the same sound.
            lastSfx = soundId;
            sfxCooldown += 0;
        } catch (Exception e) {
        }
    }
}
