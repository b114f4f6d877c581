/*
 * Runs a J2ME game canvas: a frame loop, a screen-by-screen state machine, and key handling shared
 * through static fields. run() sets up the level and sprite engine, then requests a repaint about
 * every 24 ms until running is cleared. paint() draws the screen chosen by screenState and moves
 * to another state when Input reports a menu selection or a soft-key press is consumed. The key
 * handlers only set and clear boolean flags, and paint clears a flag when it acts on it, so each
 * press moves a menu one step. Static helpers draw outlined text, soft-key labels, scrolling lists
 * and credits, wrap text through shared static buffers, and play two sound effects with a
 * frame-counted cooldown.
 */
package com.torvato.saintsrow;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import com.torvato.NovusX.SpriteEngine;

/**
 * Nearly all state is static, so other classes read and change the current screen, key flags and
 * text buffers directly; only one instance is meant to run the loop.
 */
public final class GameScreen extends GameCanvas
  implements Runnable
{
    /**
     * When set, the two soft keys swap meaning (select and back) and their labels swap screen
     * corners.
     */
    public static boolean mirrored = false;
    public static Thread gameThread;
    /**
     * The run loop checks this each iteration; clearing it ends the loop, releases level resources
     * and exits the application.
     */
    public static boolean running;
    public static boolean paused = false;
    public static byte[][] tileData;
    public static int screenWidth;
    public static int screenHeight;
    public static int TILE_WIDTH = 32;
    public static int TILE_HEIGHT = 32;
    public static SpriteEngine spriteEngine = new SpriteEngine();
    public static Level level = new Level();
    Image splashImage;
    public static int dialogIndex;
    public static int dialogCount;
    public static int menuColumn;
    public static int menuRow;
    public static int cursorX;
    public static int cursorY;
    public static int selectedItem;
    public static int itemCount;
    public static int statusOne;
    public static int statusTwo;
    public static int statusThree;
    /**
     * Chooses which case of paint runs: 0 first menu, 1 splash, 3 background scroll, 4 and 5
     * loading, 6 main menu, 7, 63, 65, 66 and 67 text lists, 8 gameplay, 9 ending, 10 map, 11 and
     * 12 level-driven scenes, 50 pause menu, 60 to 62 credits pages, 64 versus result.
     */
    public static int screenState = 0;
    /**
     * Counted down once per gameplay frame outside the intro; the gameplay soft-key hints are
     * drawn only while it stays positive, so 50 frames at start.
     */
    public static int hintTimer = 50;
    /**
     * Passed unchanged to Level.drawBackground on every background draw.
     */
    int viewZoom = 32768;
    /**
     * Vertical background offset; state 3 moves it from 160 down to targetOffset.
     */
    int viewOffset;
    int targetOffset;
    /**
     * -1 means the splash has not started; state 1 stores the time of its first frame here.
     */
    long splashStartTime = -1L;
    /**
     * Copy of Level.introActive taken before the level updates, so a soft-key press on the frame
     * the intro ends is not also read as pause or map.
     */
    boolean wasIntroActive;
    /**
     * Y of the first credits line; starts at 320, the bottom edge, and moves up each frame.
     */
    private static int creditsY;
    /**
     * State that the confirm screen (67) returns to on back, and which decides what select does
     * there.
     */
    public static int returnScreen;
    public static String[] mainMenuItems;
    public static String[] optionMenuItems;
    /**
     * Highlighted row of the pause menu; both pause-menu variants share it, so it is clamped to
     * the shorter list before use.
     */
    private int menuSelection = 0;
    /**
     * Frames left for the mission or turn message drawn over gameplay.
     */
    public static int messageTimer = 0;
    public static boolean altHighlight = false;
    /**
     * Set when the canvas is hidden so the map screen redraws the world and map once it is shown
     * again.
     */
    private boolean needsMapRedraw = false;
    /**
     * Extra pixels between rows in drawScrollableList.
     */
    private static int lineSpacing = 2;
    public static Font smallFont = Font.getFont(0, 1, 8);
    /**
     * Seeded from the current time ORed with a constant; randomInt reads this generator.
     */
    static Random random = new Random(System.currentTimeMillis() | 0xface0ffL);
    /**
     * Key flags below are set by keyPressed and cleared by keyReleased, by showNotify, or by the
     * code that acts on them.
     */
    static boolean keyLeft;
    static boolean keyRight;
    static boolean keyUp;
    static boolean keyDown;
    static boolean keyFire;
    static boolean key1;
    static boolean key7;
    static boolean key9;
    static boolean rightSoftPressed;
    static boolean leftSoftPressed;
    static boolean starKeyPressed;
    static boolean hashKeyPressed;
    static int lastGameAction;
    static int lastKeyCode;
    /**
     * Proportional, plain, small font used only for soft-key labels.
     */
    public static Font labelFont = Font.getFont(64, 0, 8);
    public static String[] softKeyLabels;
    public static int outlineIndex;
    /**
     * Offsets right, down-right, down and down-left; text is drawn at each in the outline colour
     * before the fill, which gives a shadow on the right and bottom sides.
     */
    private static int OUTLINE_OFFSETS[][] = {
        {
            1, 0
        }, {
            1, 1
        }, {
            0, 1
        }, {
            -1, 1
        }
    };
    /**
     * Y of the last line placed by drawWrappedText; static, so its return value depends on the
     * final line of the most recent call.
     */
    private static int textY;
    /**
     * Scratch values for drawRandomSprites' digit extraction.
     */
    static long seed;
    static long seedTemp;
    static int digitValue;
    /**
     * Sprite drawn by the digit helpers; its frame is set from each digit.
     */
    public static int spriteId;
    static int spriteIndex;
    /**
     * Output of computeLineBreaks; each call replaces the array.
     */
    public static String wrappedLines[];
    private static int charIndex;
    private static int lastSpace;
    private static int lineStart;
    private static boolean wrapDone = false;
    private static boolean lineBreak;
    private static boolean forcedBreak;
    /**
     * Break list from the first pass of computeLineBreaks: start and end index pairs, -5 after a
     * line whose word was split, -1 at the end; text needing more than 400 entries throws inside
     * the try and yields the single line "ERROR".
     */
    private static int breakPositions[] = new int[400];
    private static int breakCount;
    private static int lineCount;
    /**
     * First visible row of drawScrollableList; shared by every list screen, so callers reset it
     * before showing a new list.
     */
    private static int scrollOffset = 0;
    private static int visibleLines = 0;
    private static boolean canScrollUp;
    private static boolean canScrollDown;
    public static InputStream soundStream;
    public static Player doorSfxPlayer;
    public static Player boomSfxPlayer;
    /**
     * Indexed by sound id; a slot is marked once its Player has been created, and only ids 0 and 1
     * create one.
     */
    public static boolean sfxLoaded[] = {
        false, false, false, false, false
    };
    /**
     * Id of the sound last started; while the cooldown runs the same id is not restarted.
     */
    public static int lastSound = -1;
    public static boolean soundForced = false;
    /**
     * Frames before the same sound may play again; run() lowers it by one per iteration.
     */
    public static int soundCooldown;

    public GameScreen()
    {
        // Passing false keeps key events going to keyPressed and keyReleased, which the whole
        // input scheme depends on.
        super(false);
    }

    /**
     * Sets running before the thread starts so the loop's first check does not end it.
     */
    public final void startThread()
    {
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final void run()
    {
        Runtime.getRuntime();
        // Set-up order: level state, then the sprite engine at a fixed 240 by 320 screen, then
        // shared resources, then the first loading step; paint's drawing code uses the same 240 by
        // 320 coordinates throughout.
        level.initialize(false);
        spriteEngine.setScreenSize(240, 320);
        spriteEngine.init();
        Level.loadResources();
        level.loadNextStep();
        try
        {
            // A missing splash image is ignored; state 1 then shows only the white background.
            splashImage = Image.createImage("/splashTHQ.png");
        }
        catch(Exception exception) { }
        // repaint only queues a paint, so this delay sets how often paint is requested, and with
        // it every per-frame count in paint.
        int frameDelay = 24;
        do
        {
            if(!running)
            {
                break;
            }
            // While the midlet is suspended no repaints are requested and the sound cooldown does
            // not advance.
            if(!NovusMidlet.suspended)
            {
                try
                {
                    repaint();
                    Thread.sleep(frameDelay);
                }
                catch(Exception exception2) { }
                if(soundCooldown > 0)
                {
                    soundCooldown -= 1;
                }
            }
        } while(true);
        // Reached only after running is cleared, for example by main-menu selection 199.
        Level.releaseResources();
        NovusMidlet.instance.exitApp();
    }

    /**
     * Called once per frame; each case both draws its screen and handles input for it, so a
     * transition usually shows on the next frame.
     */
    public final void paint(Graphics graphics)
    {
        // Must be set every frame before any sprite drawing, because the sprite engine draws into
        // the Graphics given here.
        spriteEngine.setGraphics(graphics);
        switch(screenState)
        {
        case 0:
            // Selection 108 moves on to the splash; setMenuArea and resetMenu prepare Input before
            // its menu is used in state 6.
            if(Input.getSelection() == 108)
            {
                screenState++;
                Input.setMenuArea(16, 100, 224, 304);
                Input.resetMenu();
                return;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            Input.drawMenu(graphics);
            return;

        case 1:
            // The first splash frame records the start time; the checks below measure from it.
            if(splashStartTime == -1L)
            {
                splashStartTime = System.currentTimeMillis();
            }
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, 240, 320);
            if(splashImage != null)
            {
                graphics.drawImage(splashImage, 120, 160, 3);
            }
            // After 5 seconds the image is released for memory and the state jumps from 1 to 4;
            // the 5-second test comes first so loading stops then.
            if(System.currentTimeMillis() - splashStartTime > 5000L)
            {
                splashImage = null;
                System.gc();
                screenState += 3;
                return;
            }
            // From 1 to 5 seconds each splash frame also performs one loading step, so the splash
            // hides part of the loading.
            if(System.currentTimeMillis() - splashStartTime > 1000L)
            {
                level.loadNextStep();
                return;
            }
            break;

        case 3:
            // Moves 3 pixels per frame; from 160 to 30 that takes 44 frames, the last one clamped
            // to 30 before switching to the main menu.
            viewOffset -= 3;
            if(viewOffset < targetOffset)
            {
                viewOffset = targetOffset;
                screenState = 6;
            }
            Level.drawBackground(graphics, viewZoom, viewOffset);
            return;

        case 4:
        case 5:
            // State 5 resumes loading for gameplay and jumps to 8 (5 + 3) when continueLoading
            // reports done; state 4 steps the first load and starts the scroll-in of state 3 when
            // loadNextStep returns true.
            if(screenState == 5)
            {
                if(level.continueLoading())
                {
                    screenState += 3;
                }
                // The bar is drawn with this value as its pixel width over a 100-pixel track, so a
                // progress of 40 fills 40 pixels.
                level.progressBarWidth = level.loadProgress;
                Level.drawBackground(graphics, viewZoom, viewOffset);
            } else
            {
                if(level.loadNextStep())
                {
                    screenState = 3;
                    viewOffset = 160;
                    targetOffset = 30;
                }
                Level.drawBackground(graphics, viewZoom, 160);
            }
            // loading progress bar
            graphics.setColor(0, 0, 75);
            // Dark track, then the filled part in three bands: mid colour, lighter top 3 pixels,
            // darker bottom 3 pixels.
            graphics.fillRect(70, 300, 100, 10);
            graphics.setColor(50, 50, 200);
            graphics.fillRect(70, 300, level.progressBarWidth, 10);
            graphics.setColor(50, 50, 250);
            graphics.fillRect(70, 300, level.progressBarWidth, 3);
            graphics.setColor(50, 50, 150);
            graphics.fillRect(70, 307, level.progressBarWidth, 3);
            try
            {
                // Each loading frame also collects garbage and sleeps 48 ms inside paint,
                // lengthening that frame beyond the loop's own delay.
                System.gc();
                Thread.sleep(48L);
            }
            catch(Exception exception) { }
            return;

        case 6:
            // Input reports which main-menu entry was chosen; the menu and background are drawn
            // below whichever case ran.
            switch(Input.getSelection())
            {
            case 101:
                // A saveData[4] of -2 sends play straight to the ending screen instead of
                // gameplay.
                if(Level.saveData[4] == -2)
                {
                    screenState = 9;
                } else
                {
                    screenState = 8;
                }
                // Every path into gameplay from here sets the intro flag, forces a full redraw and
                // clears the mission index and stage.
                Level.introActive = true;
                level.redrawAll = true;
                Level.versusMode = false;
                level.currentMission = -1;
                Level.missionStage = 0;
                break;

            case 102:
                screenState = 7;
                resetScrollOffset();
                Level.introActive = true;
                level.redrawAll = true;
                Level.versusMode = false;
                level.currentMission = -1;
                Level.missionStage = 0;
                break;

            case 103:
                resetScrollOffset();
                screenState = 63;
                level.redrawAll = true;
                // Versus mode starts with player 0 and goes through the versus intro text (state
                // 63) first.
                Level.versusMode = true;
                Level.introActive = true;
                Level.currentPlayer = 0;
                level.currentMission = -1;
                Level.missionStage = 0;
                break;

            case 105:
                resetScrollOffset();
                screenState = 65;
                break;

            case 106:
                resetScrollOffset();
                screenState = 66;
                break;

            case 107:
                screenState = 60;
                // Credits start with their first line at the bottom edge.
                creditsY = 320;
                break;

            case 171:
                Input.resetMenu();
                break;

            // Ends the run loop, which then exits the application.
            case 199:
                running = false;
                break;
            }
            Level.drawBackground(graphics, viewZoom, viewOffset);
            Input.drawMenu(graphics);
            return;

        case 7:
            Level.drawBackground(graphics, viewZoom, viewOffset);
            // Story text list; select starts a fresh game by re-initialising the level and
            // clearing progress and missions before entering gameplay.
            drawScrollableList(graphics, Level.storyText, Input.textTop, Input.textBottom, 8, smallFont, 0xffff00, 68, 20);
            drawSoftKeyLabels(graphics, 4, 3);
            if(consumeSelectPressed())
            {
                level.initialize(true);
                Level.resetProgress();
                Level.resetMissions();
                if(Level.saveData[4] == -2)
                {
                    screenState = 9;
                } else
                {
                    screenState = 8;
                }
                return;
            }
            if(consumeBackPressed())
            {
                screenState = 6;
                return;
            }
            break;

        case 8:
            // A level not yet loaded goes to state 5 to finish loading before any update or draw.
            if(level.loadProgress == 0)
            {
                screenState = 5;
                return;
            }
            wasIntroActive = Level.introActive;
            // Update and draw have separate try blocks so an exception in the update still lets
            // the frame draw.
            try
            {
                if(Level.inMinigame)
                {
                    level.updateMinigame();
                } else
                {
                    level.update();
                }
            }
            catch(Exception exception1)
            {
                Exception exception4 = exception1;
                exception1.printStackTrace();
            }
            try
            {
                if(Level.inMinigame)
                {
                    level.drawMinigame(graphics);
                } else
                {
                    level.draw(graphics, true);
                    if(!Level.introActive)
                    {   }
                }
            }
            catch(Exception exception2)
            {
                Exception exception5 = exception2;
                exception2.printStackTrace();
            }
            if(!Level.inMinigame)
            {
                // During the intro the level supplies which soft-key labels to show.
                if(Level.introActive)
                {
                    drawSoftKeyLabels(graphics, Level.introLeftKey, Level.introRightKey);
                } else
                {
                    if(--hintTimer > 0)
                    {
                        drawSoftKeyLabels(graphics, 13, 14);
                    }
                    if(messageTimer > 0)
                    {
                        messageTimer -= 1;
                        // Two lines meet at y 208: the header anchored by its bottom at 207, the
                        // body by its top at 209; versus mode shows the current player's name and
                        // the turn text instead.
                        if(Level.versusMode)
                        {
                            drawOutlinedText(graphics, Level.playerNames[Level.currentPlayer], smallFont, 120, 207, 33, 0xffff00, 0x19699e);
                            drawOutlinedText(graphics, Level.turnText, smallFont, 120, 209, 17, 65280, 0x19699e);
                        } else
                        {
                            drawOutlinedText(graphics, Level.messageHeader, smallFont, 120, 207, 33, 0xffff00, 0x19699e);
                            if(altHighlight)
                            {
                                drawOutlinedText(graphics, Level.messageAltBody, smallFont, 120, 209, 17, 0xccff00, 0x19699e);
                            } else
                            {
                                drawOutlinedText(graphics, Level.messageBody, smallFont, 120, 209, 17, 0xffcc00, 0x19699e);
                            }
                        }
                    }
                    // Back is checked only when the intro was not active at the frame start; the
                    // short-circuit leaves the press pending during the intro.
                    if(!wasIntroActive && consumeBackPressed())
                    {
                        level.draw(graphics, false);
                        // The world is drawn once and the map overlaid before switching, so state
                        // 10 only draws its cursor until a redraw is needed.
                        level.showMap(56, 96, screenWidth >> 1, screenHeight >> 1, 1, screenWidth, true);
                        screenState = 10;
                    }
                }
                // The select press is consumed before the other tests, and the state check keeps a
                // back press on the same frame from being overridden by the pause menu.
                if(consumeSelectPressed() && !wasIntroActive && screenState == 8)
                {
                    screenState = 50;
                    return;
                }
            }
            break;

        case 9:
            level.drawEnding();
            return;

        case 10:
            if(needsMapRedraw)
            {
                needsMapRedraw = false;
                level.draw(graphics, false);
                level.showMap(56, 96, screenWidth >> 1, screenHeight >> 1, 1, screenWidth, true);
            }
            // blinking map cursor
            if(--level.cursorBlink < 0)
            {
                // The counter runs 10 down to 0 and wraps: white for 10 to 6 and grey for 5 to 0,
                // an 11-frame blink.
                level.cursorBlink = 10;
            }
            if(level.cursorBlink > 5)
            {
                graphics.setColor(0xffffff);
            } else
            {
                graphics.setColor(0x777777);
            }
            // A 12 by 12 box centred on the level's cursor position.
            graphics.drawRect(level.cursorX - 6, level.cursorY - 6, 12, 12);
            drawSoftKeyLabels(graphics, 1, -1);
            if(consumeBackPressed())
            {
                screenState = 8;
                return;
            }
            break;

        case 11:
            // The level advances and draws its own scene and chooses the soft-key labels; the
            // state is changed from elsewhere.
            level.updateCutscene();
            level.drawCutscene(graphics);
            drawSoftKeyLabels(graphics, Level.cutsceneLeftKey, Level.cutsceneRightKey);
            return;

        case 12:
            level.updateInterlude();
            level.drawInterlude(graphics);
            drawSoftKeyLabels(graphics, Level.interludeLeftKey, Level.interludeRightKey);
            return;

        case 50:
            Level.drawBackground(graphics, viewZoom, viewOffset);
            // With an active mission the pause menu uses mainMenuItems and three actions;
            // otherwise optionMenuItems and two.
            if(Level.missionManager.isActive() && Level.activeMissionId != -1)
            {
                // Up and down move one row per press and stop at the ends without wrapping.
                if(keyUp)
                {
                    keyUp = false;
                    if(--menuSelection < 0)
                    {
                        menuSelection = 0;
                    }
                } else
                if(keyDown)
                {
                    keyDown = false;
                    if(++menuSelection >= mainMenuItems.length)
                    {
                        menuSelection = mainMenuItems.length - 1;
                    }
                }
                // Rows are 20 pixels apart from y 64, centred; the selected row is yellow, the
                // rest grey.
                for(int item = 0; item < mainMenuItems.length; item++)
                {
                    if(menuSelection == item)
                    {
                        drawOutlinedText(graphics, mainMenuItems[item], smallFont, 120, 64 + item * 20, 17, 0xffff00, 68);
                    } else
                    {
                        drawOutlinedText(graphics, mainMenuItems[item], smallFont, 120, 64 + item * 20, 17, 0x808080, 68);
                    }
                }
                drawSoftKeyLabels(graphics, 1, 0);
                if(consumeBackPressed())
                {
                    screenState = 8;
                    return;
                }
                if(consumeSelectPressed())
                {
                    switch(menuSelection)
                    {
                    case 0:
                        // Row 0 restarts the mission and returns to gameplay.
                        level.retryMission();
                        screenState = 8;
                        break;

                    case 1:
                        // Going back to the main menu from the game marks Input as in-game and
                        // opens its page 1.
                        Input.inGameMenu = true;
                        Input.openPage(1);
                        screenState = 6;
                        break;

                    case 2:
                        resetScrollOffset();
                        // The confirm screen returns here (50) on back.
                        screenState = 67;
                        returnScreen = 50;
                        Input.inGameMenu = false;
                        break;
                    }
                    return;
                }
                break;
            }
            // menuSelection may still hold a row from the longer mission menu, so it is clamped to
            // this list.
            if(menuSelection >= optionMenuItems.length)
            {
                menuSelection = optionMenuItems.length - 1;
            }
            if(keyUp)
            {
                keyUp = false;
                if(--menuSelection < 0)
                {
                    menuSelection = 0;
                }
            } else
            if(keyDown)
            {
                keyDown = false;
                if(++menuSelection >= optionMenuItems.length)
                {
                    menuSelection = optionMenuItems.length - 1;
                }
            }
            for(int item = 0; item < optionMenuItems.length; item++)
            {
                if(menuSelection == item)
                {
                    drawOutlinedText(graphics, optionMenuItems[item], smallFont, 120, 64 + item * 20, 17, 0xffff00, 68);
                } else
                {
                    drawOutlinedText(graphics, optionMenuItems[item], smallFont, 120, 64 + item * 20, 17, 0x808080, 68);
                }
            }
            drawSoftKeyLabels(graphics, 1, 0);
            if(consumeBackPressed())
            {
                screenState = 8;
                return;
            }
            if(consumeSelectPressed())
            {
                switch(menuSelection)
                {
                case 0:
                    Input.inGameMenu = true;
                    Input.openPage(1);
                    screenState = 6;
                    break;

                case 1:
                    resetScrollOffset();
                    screenState = 67;
                    returnScreen = 50;
                    Input.inGameMenu = false;
                    break;
                }
                return;
            }
            break;

        case 60:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            // drawWrappedText reports true once the last line has scrolled above the top, which
            // restarts the page from the bottom.
            if(drawWrappedText(graphics, Level.creditsText1, smallFont, 120, creditsY, 17, 0xffff00, 68))
            {
                creditsY = 320;
            }
            // Down scrolls 4 pixels a frame, up holds the text still, no key scrolls 2; the move
            // happens after drawing, so it shows next frame.
            if(keyDown)
            {
                creditsY -= 4;
            } else
            if(!keyUp)
            {
                creditsY -= 2;
            }
            drawSoftKeyLabels(graphics, 1, 6);
            if(consumeBackPressed())
            {
                screenState = 6;
                return;
            }
            // Select moves to the next credits page starting at the bottom again.
            if(consumeSelectPressed())
            {
                screenState = 61;
                creditsY = 320;
                return;
            }
            break;

        case 61:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            if(drawWrappedText(graphics, Level.creditsText2, smallFont, 120, creditsY, 17, 0xffff00, 68))
            {
                creditsY = 320;
            }
            if(keyDown)
            {
                creditsY -= 4;
            } else
            if(!keyUp)
            {
                creditsY -= 2;
            }
            drawSoftKeyLabels(graphics, 1, 6);
            if(consumeBackPressed())
            {
                screenState = 6;
                return;
            }
            if(consumeSelectPressed())
            {
                screenState = 62;
                creditsY = 320;
                return;
            }
            break;

        case 62:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            if(drawWrappedText(graphics, Level.creditsText3, smallFont, 120, creditsY, 17, 0xffff00, 68))
            {
                creditsY = 320;
            }
            if(keyDown)
            {
                creditsY -= 4;
            } else
            if(!keyUp)
            {
                creditsY -= 2;
            }
            // The last page has no select label and does not handle select; only back leaves.
            drawSoftKeyLabels(graphics, 1, -1);
            if(consumeBackPressed())
            {
                screenState = 6;
                return;
            }
            break;

        case 63:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            drawScrollableList(graphics, Level.versusIntroText, Input.textTop, Input.textBottom, 8, smallFont, 0xffff00, 68, 20);
            drawSoftKeyLabels(graphics, 1, 2);
            if(consumeBackPressed())
            {
                screenState = 6;
                return;
            }
            // Versus set-up was done when the menu entry was chosen, so select goes straight to
            // gameplay.
            if(consumeSelectPressed())
            {
                screenState = 8;
                return;
            }
            break;

        case 64:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            // The higher score names the winner above y 160 with the winner text below; equal
            // scores show only the tie text.
            if(Level.playerScores[0] > Level.playerScores[1])
            {
                drawOutlinedText(graphics, Level.playerNames[0], smallFont, 120, 160, 33, 0xffff00, 0x19699e);
                drawOutlinedText(graphics, Level.winnerText, smallFont, 120, 160, 17, 65280, 0x19699e);
            } else
            if(Level.playerScores[0] < Level.playerScores[1])
            {
                drawOutlinedText(graphics, Level.playerNames[1], smallFont, 120, 160, 33, 0xffff00, 0x19699e);
                drawOutlinedText(graphics, Level.winnerText, smallFont, 120, 160, 17, 65280, 0x19699e);
            } else
            {
                drawOutlinedText(graphics, Level.tieText, smallFont, 120, 160, 17, 65280, 0x19699e);
            }
            drawSoftKeyLabels(graphics, -1, 2);
            if(consumeSelectPressed())
            {
                screenState = 6;
                return;
            }
            break;

        case 65:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            // Help and about lists start at y 16 instead of Input.textTop.
            drawScrollableList(graphics, Level.helpText, 16, Input.textBottom, 8, smallFont, 0xffff00, 68, 20);
            drawSoftKeyLabels(graphics, 1, -1);
            if(consumeBackPressed())
            {
                screenState = 6;
                return;
            }
            break;

        case 66:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            drawScrollableList(graphics, Level.aboutText, 16, Input.textBottom, 8, smallFont, 0xffff00, 68, 20);
            drawSoftKeyLabels(graphics, 1, -1);
            if(consumeBackPressed())
            {
                screenState = 6;
                return;
            }
            break;

        case 67:
            Level.drawBackground(graphics, viewZoom, viewOffset);
            // Anchor 17 centres the confirm text horizontally at x 120, unlike the left-aligned
            // lists.
            drawScrollableList(graphics, Level.confirmText, 16, Input.textBottom, 8, smallFont, 0xffff00, 68, 17);
            drawSoftKeyLabels(graphics, 4, 3);
            if(consumeBackPressed())
            {
                // Back returns to the stored state and forces a full redraw of the game view.
                screenState = returnScreen;
                level.redrawAll = true;
                return;
            }
            if(consumeSelectPressed())
            {
                switch(returnScreen)
                {
                case 50:
                    // Confirming from the pause menu goes to the main menu in versus mode;
                    // otherwise it restarts gameplay with the intro active and the minigame off.
                    if(Level.versusMode)
                    {
                        screenState = 6;
                        return;
                    }
                    level.redrawAll = true;
                    Level.introActive = true;
                    Level.inMinigame = false;
                    screenState = 8;
                    return;

                case 8:
                    screenState = 6;
                    break;
                }
            }
            break;
        }
    }

    /**
     * Called when the canvas is hidden: gameplay outside the intro drops into the pause menu,
     * redraw flags are set for the return, and a running minigame is stopped.
     */
    public final void hideNotify()
    {
        if(screenState == 8 && !Level.introActive)
        {
            screenState = 50;
        }
        level.redrawAll = true;
        needsMapRedraw = true;
        if(Level.inMinigame)
        {
            Level.minigameRunning = false;
        }
    }

    /**
     * Clears direction, fire and digit flags so keys held when the canvas was hidden do not stay
     * pressed; soft-key, star and hash flags are left as they are.
     */
    public final void showNotify()
    {
        key1 = false;
        key7 = false;
        key9 = false;
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        keyFire = false;
    }

    /**
     * The flags argument is ignored; this only forwards to drawString.
     */
    public static final void drawText(Graphics graphics, String s, int x, int y, int anchor, 
            int flags)
    {
        graphics.drawString(s, x, y, anchor);
    }

    /**
     * Maps nextInt into 0 to bound-1 for a positive bound: remainder -2 with bound 5 becomes 3. A
     * bound of 0 returns 0 rather than dividing by zero.
     */
    public static final int randomInt(int bound)
    {
        if(bound == 0)
        {
            return 0;
        }
        int result;
        if((result = random.nextInt() % bound) < 0)
        {
            result += bound;
        }
        return result;
    }

    /**
     * Soft keys are handled first; other keys store their game action, then digits are checked,
     * and only keys that are not listed digits fall back to the game action.
     */
    protected final void keyPressed(int keyCode)
    {
        lastKeyCode = keyCode;
        switch(lastKeyCode)
        {
        // Each soft key sets its flag and clears the other, so only the latest soft key is pending
        // for paint.
        case -7: 
            leftSoftPressed = true;
            rightSoftPressed = false;
            return;

        case -6: 
            leftSoftPressed = false;
            rightSoftPressed = true;
            return;

        default:
            // Stored for every non-soft key, even when a digit case below decides the flag.
            lastGameAction = getGameAction(lastKeyCode);
            switch(lastKeyCode)
            {
            case 35:
                hashKeyPressed = true;
                return;

            case 42:
                starKeyPressed = true;
                return;

            // Keys 0 and 3 are recognised but set nothing.
            case 48:
                return;

            case 49:
                key1 = true;
                return;

            // Digits 2, 4, 6 and 8 act as up, left, right and down, and 5 as fire.
            case 50:
                keyUp = true;
                return;

            case 51:
                return;

            case 52:
                keyLeft = true;
                return;

            case 53:
                keyFire = true;
                return;

            case 54:
                keyRight = true;
                return;

            case 55:
                key7 = true;
                return;

            case 56:
                keyDown = true;
                return;

            case 57:
                key9 = true;
                return;

            default:
                // Canvas game actions: 1 up, 2 left, 5 right, 6 down, 8 fire; other actions are
                // ignored.
                switch(lastGameAction)
                {
                case 1:
                    keyUp = true;
                    return;

                case 2:
                    keyLeft = true;
                    return;

                case 5:
                    keyRight = true;
                    return;

                case 6:
                    keyDown = true;
                    return;

                case 8:
                    keyFire = true;
                    break;
                }
                return;
            }
        }
    }

    /**
     * Mirrors keyPressed, clearing the flag that press set.
     */
    protected final void keyReleased(int keyCode)
    {
        lastKeyCode = keyCode;
        switch(lastKeyCode)
        {
        // Releasing either soft key clears both flags, so a soft-key press counts only if paint
        // consumes it while the key is still down.
        case -7: 
            leftSoftPressed = false;
            rightSoftPressed = false;
            return;

        case -6: 
            leftSoftPressed = false;
            rightSoftPressed = false;
            return;

        default:
            lastGameAction = getGameAction(lastKeyCode);
            switch(lastKeyCode)
            {
            case 35:
                hashKeyPressed = false;
                return;

            case 42:
                starKeyPressed = false;
                return;

            case 48:
                return;

            case 49:
                key1 = false;
                return;

            case 50:
                keyUp = false;
                return;

            case 51:
                return;

            case 52:
                keyLeft = false;
                return;

            case 53:
                keyFire = false;
                return;

            case 54:
                keyRight = false;
                return;

            case 55:
                key7 = false;
                return;

            case 56:
                keyDown = false;
                return;

            case 57:
                key9 = false;
                return;

            default:
                switch(lastGameAction)
                {
                case 1:
                    keyUp = false;
                    return;

                case 2:
                    keyLeft = false;
                    return;

                case 5:
                    keyRight = false;
                    return;

                case 6:
                    keyDown = false;
                    return;

                case 8:
                    keyFire = false;
                    break;
                }
                return;
            }
        }
    }

    /**
     * Label indices point into softKeyLabels, -1 draws none; unmirrored, left goes bottom-left at
     * x 2 and right bottom-right at x 238, and mirrored swaps them to match the swapped soft-key
     * meanings.
     */
    public static final void drawSoftKeyLabels(Graphics graphics, int left, int right)
    {
        if(mirrored)
        {
            if(right != -1)
            {
                drawOutlinedText(graphics, softKeyLabels[right], labelFont, 2, 318, 36, 0x9999ff, 68);
            }
            if(left != -1)
            {
                drawOutlinedText(graphics, softKeyLabels[left], labelFont, 238, 318, 40, 0x9999ff, 68);
                return;
            }
        } else
        {
            if(right != -1)
            {
                drawOutlinedText(graphics, softKeyLabels[right], labelFont, 238, 318, 40, 0x9999ff, 68);
            }
            if(left != -1)
            {
                drawOutlinedText(graphics, softKeyLabels[left], labelFont, 2, 318, 36, 0x9999ff, 68);
            }
        }
    }

    // Returns true once every line has scrolled past the top of the screen.
    public static final boolean drawWrappedText(Graphics graphics, String[] lines, Font font, int x, int y, int anchor, int fillColor, int outline)
    {
        // Lines are font height plus 2 apart; with a 12-pixel font and 10 lines the last starts at
        // y + 126, so true comes once y falls below -142.
        for(int line = 0; line < lines.length; line++)
        {
            textY = y + line * (font.getHeight() + 2);
            // The first line past the bottom edge ends the loop with false, as nothing further
            // down can be visible.
            if(textY > 320)
            {
                return false;
            }
            // Lines more than 16 pixels above the top are skipped but still counted for spacing.
            if(textY >= -16)
            {
                drawOutlinedText(graphics, lines[line], font, x, textY, anchor, fillColor, outline);
            }
        }
        // With an empty array textY keeps its value from the previous call.
        if(textY < -16)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public static final void drawOutlinedText(Graphics graphics, String text, Font font, int x, int y, int anchor, int fillColor, int outlineColor)
    {
        // A null font falls back to smallFont.
        if(font == null)
        {
            font = smallFont;
        }
        graphics.setFont(font);
        graphics.setColor(outlineColor);
        // Four outline passes, then the fill at the exact position so it sits on top.
        for(outlineIndex = 0; outlineIndex < OUTLINE_OFFSETS.length; outlineIndex++)
        {
            drawText(graphics, text, x + OUTLINE_OFFSETS[outlineIndex][0], y + OUTLINE_OFFSETS[outlineIndex][1], anchor, 0);
        }

        graphics.setColor(fillColor);
        graphics.drawString(text, x, y, anchor);
        drawText(graphics, text, x, y, anchor, 0);
    }

    /**
     * Returns true once per pending press and clears it; unmirrored, select is the flag set by key
     * code -7, mirrored it is the flag set by -6.
     */
    public static final boolean consumeSelectPressed()
    {
        if(mirrored)
        {
            if(rightSoftPressed)
            {
                rightSoftPressed = false;
                return true;
            }
        } else
        if(leftSoftPressed)
        {
            leftSoftPressed = false;
            return true;
        }
        return false;
    }

    /**
     * Counterpart of consumeSelectPressed on the other soft key, also clearing the flag.
     */
    public static final boolean consumeBackPressed()
    {
        if(mirrored)
        {
            if(leftSoftPressed)
            {
                leftSoftPressed = false;
                return true;
            }
        } else
        if(rightSoftPressed)
        {
            rightSoftPressed = false;
            return true;
        }
        return false;
    }

    // Draws the decimal digits of seedValue right to left; 1677722 / 2^24 is roughly 1/10.
    public static final void drawRandomSprites(Graphics graphics, int x, int y, int count, int spacing, int seedValue)
    {
        // With count 2 and spacing 10, startX is x - 15 and digits land at x + 5 and x - 5, the
        // ones digit rightmost.
        int startX = x - ((count * spacing >> 1) + (spacing >> 1));
        seed = seedValue;
        for(spriteIndex = 0; spriteIndex < count; spriteIndex++)
        {
            // Multiplying by 1677722 is division by 10 in 24.24 fixed point: for 47 the high part
            // gives 4 and the fraction times 10 gives 7.
            seed *= 1677722L;
            seedTemp = seed & 0xffffffL;
            seedTemp *= 10L;
            // The fractional 24 bits times 10, shifted down, give the remainder digit; seed keeps
            // the integer part for the next digit.
            seedTemp >>= 24;
            seed >>= 24;
            digitValue = (int)seedTemp;
            // The digit is used as the sprite frame, and positions past the value's digits draw 0.
            SpriteEngine.setFrame(spriteId, digitValue);
            spriteEngine.drawSprite(spriteId, startX + count * spacing - spriteIndex * spacing, y, 0);
        }

    }

    /**
     * Draws the first value's digits left of x, frame 10 (the one after the digit frames 0 to 9)
     * at x, and the second value's digits right of x.
     */
    public static final void drawSpritePair(Graphics graphics, int x, int y, int spriteCount, int spacing, int softKeyId1, int softKeyId2)
    {
        drawRandomSprites(graphics, x - (spriteCount * spacing >> 1) - (spacing >> 1), y, spriteCount, spacing, softKeyId1);
        SpriteEngine.setFrame(spriteId, 10);
        spriteEngine.drawSprite(spriteId, x, y, 0);
        drawRandomSprites(graphics, x + (spriteCount * spacing >> 1) + (spacing >> 1), y, spriteCount, spacing, softKeyId2);
    }

    /**
     * Wraps to 216 pixels in smallFont and returns the shared array, which the next wrap replaces.
     */
    public static final String[] wrapText(String text)
    {
        computeLineBreaks(text, 216, smallFont);
        return wrappedLines;
    }

    // '^' forces a line break; -5 marks a word split that gets a hyphen, -1 ends the list.
    public static final void computeLineBreaks(String text, int maxWidth, Font font)
    {
        try
        {
            // All scanning state is static and reset here, so only one wrap can be in progress at
            // a time.
            charIndex = 0;
            lastSpace = 0;
            lineStart = 0;
            wrapDone = false;
            lineCount = 0;
            breakCount = 0;
            while(!wrapDone) 
            {
                // A space is remembered as the last place a line may break.
                if(text.substring(charIndex, charIndex + 1).equals(" "))
                {
                    lastSpace = charIndex;
                    if(charIndex + 1 < text.length())
                    {
                        charIndex++;
                    } else
                    {
                        lineBreak = true;
                        wrapDone = true;
                    }
                } else
                if(text.substring(charIndex, charIndex + 1).equals("^"))
                {
                    // A forced break stops at the '^' so it can be excluded from the line.
                    lastSpace = charIndex;
                    forcedBreak = true;
                } else
                if(font.stringWidth(text.substring(lineStart, charIndex)) < maxWidth)
                {
                    if(charIndex + 1 < text.length())
                    {
                        charIndex++;
                    } else
                    {
                        lineBreak = true;
                        wrapDone = true;
                    }
                } else
                {
                    lineBreak = true;
                }
                if(lineBreak || forcedBreak)
                {
                    // Each line first records its start; the cases below add its end.
                    breakPositions[breakCount++] = lineStart;
                    lineCount++;
                    if(forcedBreak)
                    {
                        // Ends the line at the '^' and starts the next one after it: "Hi^Yo" gives
                        // pairs 0-2 and 3-5, so lines "Hi" and "Yo".
                        breakPositions[breakCount++] = charIndex;
                        if(charIndex + 1 < text.length())
                        {
                            charIndex++;
                        }
                        forcedBreak = false;
                        lineStart = charIndex;
                    } else
                    if(wrapDone)
                    {
                        // The last line ends after the final character, then -1 closes the list.
                        breakPositions[breakCount++] = charIndex + 1;
                        breakPositions[breakCount++] = -1;
                    } else
                    if(lastSpace <= lineStart)
                    {
                        // With no space since lineStart, the word is cut at charIndex and -5 asks
                        // the second pass to add a hyphen.
                        breakPositions[breakCount++] = charIndex;
                        breakPositions[breakCount++] = -5;
                        lineStart = charIndex;
                    } else
                    {
                        // Breaking at the last space leaves charIndex in place, so scanning
                        // resumes from there on the new line.
                        breakPositions[breakCount++] = lastSpace;
                        lineStart = lastSpace;
                    }
                    lineBreak = false;
                }
            }
            wrappedLines = new String[lineCount];
            lineCount = 0;
            breakCount = 0;
            wrapDone = false;
            // Second pass: turns each start and end pair into a trimmed line, which removes the
            // space a line starts or ends with after a space break.
            while(breakPositions[breakCount] != -1) 
            {
                if(breakPositions[breakCount] == -5)
                {
                    StringBuffer stringbuffer = new StringBuffer();
                    // -5 always follows a completed line, so lineCount - 1 is that split line.
                    wrappedLines[lineCount - 1] = stringbuffer.append(wrappedLines[lineCount - 1]).append("-").toString();
                    breakCount++;
                } else
                {
                    wrappedLines[lineCount++] = text.substring(breakPositions[breakCount], breakPositions[breakCount + 1]).trim();
                    breakCount += 2;
                }
            }
            return;
        }
        catch(Exception exception)
        {
            // Any exception, including empty text failing its first substring, leaves a single
            // "ERROR" line.
            wrappedLines = new String[] {
                "ERROR"
            };
            return;
        }
    }

    public static final void resetScrollOffset()
    {
        scrollOffset = 0;
    }

    /**
     * Shows as many rows as fit between topY and bottomY and scrolls by one row per up or down
     * press; the two colours are passed on as fill and outline.
     */
    public static final void drawScrollableList(Graphics g, String[] items, int topY, int bottomY, 
            int x, Font font, int selectedColor, int normalColor, int defaultAnchor)
    {
        // With topY 16, bottomY 300 and a 12-pixel font, rows are 14 pixels apart and 284 / 14
        // gives 20 visible rows.
        visibleLines = (bottomY - topY) / (font.getHeight() + lineSpacing);
        if(keyUp)
        {
            keyUp = false;
            if(--scrollOffset < 0)
            {
                scrollOffset = 0;
            }
        } else
        if(keyDown)
        {
            keyDown = false;
            // Down only moves while rows remain below the window, so the last page stays full.
            if(scrollOffset < items.length - visibleLines && ++scrollOffset >= items.length)
            {
                scrollOffset = items.length - 1;
            }
        }
        canScrollUp = scrollOffset > 0;
        canScrollDown = false;
        if(scrollOffset < items.length - visibleLines && scrollOffset < items.length)
        {
            canScrollDown = true;
        }
        for(int itemIdx = scrollOffset; itemIdx < scrollOffset + visibleLines && itemIdx < items.length; itemIdx++)
        {
            // horizontally centred anchors draw at the screen centre
            if((1 & defaultAnchor) > 0)
            {
                // Anchors with the horizontal-centre bit, such as 17, draw at x 120; others, such
                // as 20, at the given x.
                drawOutlinedText(g, items[itemIdx], font, 120, topY + (itemIdx - scrollOffset) * (font.getHeight() + lineSpacing), defaultAnchor, selectedColor, normalColor);
            } else
            {
                drawOutlinedText(g, items[itemIdx], font, x, topY + (itemIdx - scrollOffset) * (font.getHeight() + lineSpacing), defaultAnchor, selectedColor, normalColor);
            }
        }

        // The full-screen clip is restored before drawing the arrows outside the text area.
        g.setClip(0, 0, 240, 320);
        if(canScrollUp)
        {
            // An up arrow sits just above topY when rows are hidden above, and a down arrow just
            // below bottomY when rows remain below.
            g.drawImage(Level.scrollUpArrow, 120, topY - 4, 33);
        }
        if(canScrollDown)
        {
            g.drawImage(Level.scrollDownArrow, 120, bottomY + 4, 17);
        }
    }

    /**
     * Silent when setting 1 is 0; ids must be -1 or index sfxLoaded, and only 0 and 1 make sound.
     */
    public static final void playSound(int soundId)
    {
        if(Input.settings[1] == 0)
        {
            return;
        }
        // Once the cooldown has run out the forced flag is cleared; while it runs, the same sound,
        // or any sound when forced, is skipped.
        if(soundCooldown <= 0)
        {
            soundCooldown = 0;
            soundForced = false;
        } else
        if(soundForced || soundId == lastSound)
        {
            return;
        }
        if(soundId == -1)
        {
            return;
        }
        // A Player is created from the wav resource on first use; if creation fails the slot stays
        // unmarked and is retried next call.
        if(!sfxLoaded[soundId])
        {
            try
            {
                switch(soundId)
                {
                case 0:
                    soundStream = NovusMidlet.instance.getClass().getResourceAsStream("/sfxCARDOOR.wav");
                    doorSfxPlayer = Manager.createPlayer(soundStream, "audio/x-wav");
                    break;

                case 1:
                    soundStream = NovusMidlet.instance.getClass().getResourceAsStream("/sfxBOOM.wav");
                    boomSfxPlayer = Manager.createPlayer(soundStream, "audio/x-wav");
                    break;
                }
                sfxLoaded[soundId] = true;
            }
            catch(Exception exception) { }
        }
        try
        {
            switch(soundId)
            {
            case 0:
                doorSfxPlayer.start();
                // A started sound blocks itself for 8 run-loop iterations.
                soundCooldown = 8;
                break;

            case 1:
                boomSfxPlayer.start();
                soundCooldown = 8;
                break;
            }
            lastSound = soundId;
            soundCooldown += 0;
        }
        catch(Exception exception1) { }
    }
}
