/*
 * Runs the whole game on one GameCanvas: a background thread asks for a repaint about every 24 ms,
 * and paint() runs a state machine keyed on screenState. That machine moves through a soft-key
 * screen, the splash, a fade-in and camera scroll, the main menu, text and list screens, play,
 * pause and results. The key callbacks only set static flags, which each state reads; the consume
 * helpers clear a soft key flag so one press acts once. Static helpers draw outlined text, soft
 * key labels, digit sprites, scrolling lists and word-wrapped text, keeping their working values
 * in static fields rather than locals.
 */
package com.torvato.saintsrow;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.torvato.NovusX.Renderer;

/**
 * One instance serves as the display, but nearly all state is static, so StageData, SoftKeyBar and
 * the static helpers below can read and change it directly.
 */
public final class GameScreen extends GameCanvas implements Runnable
{
    /* Swaps the roles of the two soft keys */
    public static boolean mirrorSoftKeys = false;
    public static boolean paused = false;
    public static byte[][] mapData;

    /**
     * Halved to give the view centre passed to world.setupView in states 8 and 10; the drawing
     * code here otherwise uses fixed 208-pixel coordinates, with 104 as the centre.
     */
    public static int screenWidth, screenHeight;

    public static int
        tileWidth = 32, tileHeight = 32;

    /**
     * Sized to 208 by 208 in run() and drawn first in every paint() call, so every screen draws
     * over it; drawSpriteRow also draws digit frames through it.
     */
    public static Renderer renderer = new Renderer();
    public static StageData world = new StageData();

    static Thread gameThread;

    /**
     * run() loops while this is true; main menu selection 199 clears it, after which run() unloads
     * the stages and destroys the midlet.
     */
    public static boolean running;

    /**
     * Loaded once in run(). If loading throws it stays null, and state 1 then shows only the white
     * background; state 1 sets it to null again after five seconds.
     */
    Image splashImage;

    public static int
        pressCount,
        coinCount,
        ammoCount,
        healthValue,
        armorValue,
        scoreValue,
        levelIndex,
        stageIndex,
        healthMax,
        ammoMax,
        missilePower;
    /**
     * screenState picks the branch of paint() and so the current screen. splashTimer is
     * decremented on each gameplay frame that has no message, and the soft key hints stay visible
     * while it is still positive: starting at 50, that is 49 frames.
     */
    public static int
        screenState = 0,
        splashTimer = 50;

    /**
     * viewScale is passed unchanged to every StageData.drawStage call. cameraY starts at 104, and
     * state 3 lowers it by 3 per frame until it passes cameraMinY (30), where it is clamped and
     * the menu opens: 104, 101, ..., 32, then 29 is clamped to 30 on the 25th frame.
     */
    int
        viewScale = 32768,
        cameraY, cameraMinY;

    /**
     * Stays -1 until the first frame of state 1, which stores the current time here; the 1 and 5
     * second marks of the splash are measured from it.
     */
    long splashStartMillis = -1;

    /**
     * Copy of StageData.showingMessage taken before the game update in state 8, so the soft key
     * checks after the update use the value from the start of the frame.
     */
    boolean wasInMenu;

    /**
     * Top y of the scrolling text pages in states 60 to 62. It is reset to 208, just below the
     * screen, on entry and whenever the text has left the top, and it is lowered each frame.
     */
    private static int messageY;
    /**
     * Target of the left soft key in state 67, and the value its right soft key branches on (8 or
     * 50); the pause menu sets it to 50.
     */
    public static int nextScreen;

    /**
     * Labels of the two pause menu variants in state 50, indexed by menuCursor; menuItems is
     * handled for cursor positions 0 to 2, optionItems for 0 and 1.
     */
    public static String[] menuItems, optionItems;
    /**
     * Pause menu cursor, shared by both variants; after each move it is clamped to the current
     * list's range.
     */
    private int menuCursor = 0;

    /**
     * Frames left for the message overlay in state 8; it counts down by one on each frame the
     * overlay is drawn.
     */
    public static int messageFrames = 0;
    /**
     * Chooses between StageData.yesLabel and StageData.noLabel as the second overlay line outside
     * versus mode.
     */
    public static boolean altMessage = false;
    public static Image messageIcon;
    /**
     * Set by hideNotify; state 10 then redraws the game and sets up the view once before drawing
     * the target box.
     */
    private boolean pendingRedraw = false;

    /**
     * Pixels added to the font height for each row in drawScrollingList.
     */
    private static int lineSpacing = 2;
    public static Font
            smallFont = Font.getFont(0,Font.STYLE_BOLD,Font.SIZE_SMALL);
    /**
     * Seeded with the current time ORed with a constant; nextRandom draws from it.
     */
    static Random random = new Random(System.currentTimeMillis() | 0xface0ffL);
    /* Current input state (set in keyPressed, cleared in keyReleased) */
    static boolean
        leftPressed,
        rightPressed,
        upPressed,
        downPressed,
        firePressed,
        key1Pressed,
        key7Pressed,
        key9Pressed,
        leftSoftPressed,
        rightSoftPressed,
        starPressed,
        poundPressed;
    /**
     * Last raw key code and its game action, overwritten by both keyPressed and keyReleased.
     */
    static int
        lastGameAction,
        lastKeyCode;
    public static Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /* Soft key label strings */
    public static String[]  softKeyLabels;
    /**
     * Loop counter of drawOutlinedText, kept as a static field.
     */
    public static int       outlineIndex;
    /**
     * The outline is drawn one pixel right, down-right, down and down-left of the text, so it
     * shows on those sides only.
     */
    private static int[][]   outlineOffsets = {{1,0}, {1,1}, {0,1}, {-1,1}};
    private static int      textY;
    /**
     * Scratch values of drawSpriteRow: rngState holds the part of the number still to be split,
     * rngWork the digit being extracted, and digitValue that digit as an int.
     */
    static long    rngState;
    static long    rngWork;
    static int     digitValue;
    /**
     * Sprite whose frames drawSpriteRow and drawSpriteWithSides set and draw, so it must be set
     * before either is called; spriteIndex is their loop counter.
     */
    public static int       spriteId;
    static int             spriteIndex;
    /**
     * Result of the latest computeLineBreaks call; each call assigns a new array here.
     */
    public static String[] wrappedLines;
    /**
     * Scan state of computeLineBreaks: scanPos is the character being examined, lastSpace the
     * latest space or caret, and lineStart the index where the current line begins.
     */
    private static int scanPos;
    private static int lastSpace;
    private static int lineStart;
    /**
     * Set when the scan reaches the last character, which ends the first pass. lineBreakFlag asks
     * for a break at the width limit or at the end of the text, and forcedBreakFlag asks for one
     * at a caret.
     */
    private static boolean wrapDone = false;
    private static boolean lineBreakFlag;
    private static boolean forcedBreakFlag;
    /**
     * Break list written by computeLineBreaks: a start and an end index per line, -5 after a line
     * that needs a hyphen, and -1 at the end. 400 entries hold at most 199 lines; longer text runs
     * past the end, and the exception handler then returns the single line ERROR.
     */
    private static int[] breakPoints = new int[400];
    /**
     * Write position in breakPoints during the first pass and read position during the second;
     * lineCount counts lines in both passes.
     */
    private static int breakWriteIndex;
    private static int lineCount;

    /**
     * First list row shown by drawScrollingList. Every list screen shares it, so the menu calls
     * resetScrollOffset before opening one.
     */
    private static int scrollOffset = 0;
    /**
     * Rows that fit between top and bottom, recomputed on each drawScrollingList call; hasPrevPage
     * and hasNextPage decide whether the arrow icons are drawn.
     */
    private static int visibleRows = 0;
    private static boolean hasPrevPage;
    private static boolean hasNextPage;
    /**
     * Decremented by one on each unpaused loop iteration in run() until it reaches zero.
     */
    public static int delayFrames;

    public GameScreen()
    {
        /* Key events are delivered normally. */
        super(false);
    }


    /**
     * Starts the game loop thread.
     */
    public final void start()
    {
        // Set before the thread starts, since run() leaves its loop as soon as running is false.
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Prepares the stage data and the renderer, then paces the frames. Each unpaused iteration
     * requests a repaint and sleeps 24 ms, so paint() runs on the display thread at roughly that
     * rate. When running becomes false the loop ends and the shutdown steps follow in order.
     */
    public final void run()
    {
        Runtime.getRuntime();
        /* Initialize stage state and render buffer. */
        world.setBusy(false);
        renderer.setSize(208, 208);
        renderer.reset();
        // Stages are loaded before the loop begins its repaints; fadeIn is called once here as
        // well.
        StageData.loadStages();
        world.fadeIn();
        try
        {
            // A missing or unreadable image leaves splashImage null, and the empty catch lets
            // startup continue.
            splashImage = Image.createImage("/splashTHQ.png");
        }
        catch(Exception ex) {}

        while(running)
        {
            // While the midlet is paused, no repaint is requested and delayFrames does not count
            // down.
            if(!NovusMidlet.paused)
            {
                try
                {
                    /* Trigger a repaint and sleep 24ms (~42 FPS). */
                    this.repaint();
                    Thread.sleep(24);
                }
                catch(Exception ex) {}

                if(delayFrames > 0)
                {
                    delayFrames--;
                }
            }
        }

        // Stages are unloaded before the midlet's destroy call.
        StageData.unloadStages();
        NovusMidlet.lifecycle.destroy();
    }
    
    /**
     * Draws one frame: the renderer first, then the screen chosen by screenState. Most states read
     * the input flags here and set screenState for the next frame. The main flow runs through
     * states 0, 1, 4, 3 and 6, then from the menu to the list and text screens, play (8 or 9),
     * pause (50) and results (67).
     */
    public final void paint(Graphics graphics)
    {
        renderer.render(graphics);

        switch(screenState)
        {
            case 0:
                // The selection 108 from the soft key bar ends state 0 and starts the splash;
                // until then the screen is cleared to black and the bar is drawn.
                if(SoftKeyBar.getSelection() == 108)
                {
                    screenState = 1;
                    // The bar gets new bounds and is reset for its later use as the main menu.
                    SoftKeyBar.setBounds(16,60,192,192);
                    SoftKeyBar.reset();
                }
                else
                {
                    graphics.setColor(0x00000000);
                    graphics.fillRect(0, 0, 208, 208);
                    SoftKeyBar.draw(graphics);
                }
                break;

            case 1:

                // The splash is timed by the clock rather than by frames, so it lasts 5 seconds
                // however fast frames arrive.
                if (splashStartMillis == -1) {
                splashStartMillis = System.currentTimeMillis();
                }
                
                graphics.setColor(255, 255, 255); //  white background for splashImage
                graphics.fillRect(0, 0, 208, 208);

                if (splashImage != null)
                {
                    graphics.drawImage(
                        splashImage,
                        104, 104, //  centered
                        Graphics.VCENTER | Graphics.HCENTER);
                }
                // leave the splash after 5 seconds, start fading in after 1 second
                if (System.currentTimeMillis() - splashStartMillis > 5000) {
                    // The 5-second check comes first, so fadeIn is not called on the last splash
                    // frame. The image reference is dropped and a collection is requested before
                    // state 4 continues the fade.
                    splashImage = null;
                    System.gc();
                    screenState = 4;
                    break;
                }
                // From the 1-second mark fadeIn is called on every frame; state 4 keeps calling it
                // until it reports completion.
                if (System.currentTimeMillis() - splashStartMillis > 1000)
                {
                    world.fadeIn();
                }
                break;
                
            case 3:
                // Scrolls the stage view up to the menu position; reaching cameraMinY opens the
                // main menu in state 6.
                cameraY = cameraY - 3;
                if (cameraY < cameraMinY)
                {
                    cameraY = cameraMinY;
                    screenState = 6;
                }

                StageData.drawStage(graphics, viewScale, cameraY);
                break;
            case 4:
            case 5:
                // State 5 waits for the fade-out and then starts play in state 8. State 4 waits
                // for the fade-in and then starts the camera scroll of state 3 from y 104.
                if(screenState == 5)
                {
                    if(world.fadeOutDone())
                    {
                        screenState = 8;
                    }

                    // While fading out, the bar is drawn full, at loadTarget.
                    world.loadBar = world.loadTarget;
                    StageData.drawStage(graphics, viewScale, cameraY);
                }
                else
                {
                    
                    // fadeIn returns true once the fade has finished; the stage is drawn at the
                    // fixed y 104 that state 3 starts from.
                    if(world.fadeIn())
                    {
                        screenState = 3;
                        cameraY = 104;
                        cameraMinY =  30;
                    }

                    StageData.drawStage(graphics, viewScale, 104);
                }

                /* Loading bar */
                graphics.setColor(0, 0, 75);
                // The track is 100 pixels wide at (54, 188). The filled part is loadBar pixels
                // wide, with a lighter band on its top 3 rows and a darker band on rows 195 to
                // 197.
                graphics.fillRect(54, 188, 100, 10);
                graphics.setColor(50, 50, 200);
                graphics.fillRect(54, 188, world.loadBar, 10);
                graphics.setColor(50, 50, 250);
                graphics.fillRect(54, 188, world.loadBar, 3);
                graphics.setColor(50, 50, 150);
                graphics.fillRect(54, 195, world.loadBar, 3);
                
                break;

            case 6:
                // Acts on the code of the chosen menu entry; the stage and the menu are drawn
                // afterwards in the same frame.
                switch(SoftKeyBar.getSelection())
                {
                    case 101:

                        // A value of -2 in stageStates[4] sends play to state 9
                        // (world.updateScene) instead of state 8.
                        if(StageData.stageStates[4] == -2)
                        {
                            screenState = 9;
                        }
                        else
                        {
                            screenState = 8;
                        }

                        // Each route into play sets restartRequested and clears selectedAction and
                        // pendingSlot. Entries 101 and 102 also turn versus mode off, while 103
                        // turns it on and selects choice 0.
                        StageData.showingMessage = true;
                        world.restartRequested = true;
                        StageData.versusMode = false;
                        world.selectedAction = -1;
                        StageData.pendingSlot = 0;
                        
                        break;
                    case 102:
                        screenState = 7;
                        resetScrollOffset();
                        StageData.showingMessage = true;
                        world.restartRequested = true;
                        StageData.versusMode = false;
                        world.selectedAction = -1;
                        StageData.pendingSlot = 0;
                        break;
                    case 103:
                        resetScrollOffset();
                        // Entry 103 first shows StageData.infoLines in state 63, whose right soft
                        // key starts play in state 8.
                        screenState = 63;
                        world.restartRequested = true;
                        StageData.versusMode = true;
                        StageData.showingMessage = true;
                        StageData.selectedIndex = 0;
                        world.selectedAction = -1;
                        StageData.pendingSlot = 0;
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
                        // The text pages start below the screen, at y 208.
                        messageY = 208;
                        break;
                    case 171:
                        // Entry 171 only resets the bar and stays in the menu.
                        SoftKeyBar.reset();
                        break;
                    case 199:
                        //exit
                        running = false;
                        break;
                }

                StageData.drawStage(graphics, viewScale, cameraY);
                SoftKeyBar.draw(graphics);
                break;

            case 7:
                StageData.drawStage(graphics, viewScale, cameraY);
                // Shows StageData.helpLines over the stage; the right soft key starts the stage
                // and the left one returns to the menu.
                drawScrollingList(graphics, StageData.helpLines, SoftKeyBar.LIST_TOP, SoftKeyBar.LIST_BOTTOM, 8, smallFont, 0xFFFF00, 0x000044, 20);
                drawSoftKeyHints(graphics, 4, 3);

                if(consumeRightSoftKey())
                {
                    world.setBusy(true);
                    // The stage is set up only when the right soft key confirms. Play then goes to
                    // state 9 or 8 by the same stageStates[4] test that entry 101 uses.
                    StageData.beginStage();
                    StageData.finishSetup();
                    if(StageData.stageStates[4] == -2)
                    {
                        screenState = 9;
                    }
                    else
                    {
                        screenState = 8;
                    }
                }
                else if(consumeLeftSoftKey())
                {
                    screenState = 6;
                }
                break;

            case 8:
                // A zero loadTarget switches play to the fade-out of state 5, and the return skips
                // the rest of the frame.
                if(world.loadTarget == 0)
                {
                    screenState = 5;
                    return;
                }

                // Taken before the update, so a message visible at the start of this frame blocks
                // the target view and the pause menu even if the update closes it.
                wasInMenu = StageData.showingMessage;

                try
                {
                    // Update and draw are each wrapped, so an exception is printed and the loop
                    // goes on to the next frame. Replay mode uses tickGame and drawDialog instead
                    // of updateGame and drawGame.
                    if(StageData.replayMode)
                    {
                        world.tickGame();
                    }
                    else
                    {
                        world.updateGame();
                    }
                }
                catch(Exception error)
                {
                    error.printStackTrace();
                }

                try
                {
                    if(StageData.replayMode)
                    {
                        world.drawDialog(graphics);
                    }
                    else
                    {
                        world.drawGame(graphics, true);
                    }
                }
                catch(Exception error)
                {
                    error.printStackTrace();
                }

                if(!StageData.replayMode)
                {
                    if(StageData.showingMessage)
                    {
                        // While a message is shown, its hint labels come from StageData.promptX
                        // and StageData.promptY.
                        drawSoftKeyHints(graphics, StageData.promptX, StageData.promptY);
                    }
                    else
                    {
                        if(--splashTimer>0)
                        {
                            drawSoftKeyHints(graphics, 13, 14);
                        }

                        /* Show the floating message overlay */
                        if(messageFrames > 0)
                        {
                            messageFrames--;
                            // The icon is centred at (104, 152); the first text line sits just
                            // above it (bottom at 151) and the second just below it (top at 153).
                            graphics.drawImage(messageIcon, 104, 152, Graphics.HCENTER | Graphics.VCENTER);
                            // Versus mode shows the selected choice and StageData.choiceHint;
                            // otherwise the overlay shows the prompt with yesLabel or noLabel,
                            // according to altMessage.
                            if(StageData.versusMode)
                            {
                                drawOutlinedText(graphics, StageData.choices[StageData.selectedIndex], smallFont , 104, 151, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFF00, 0x19699E);
                                drawOutlinedText(graphics, StageData.choiceHint, smallFont, 104 , 153, Graphics.TOP | Graphics.HCENTER, 0x00FF00, 0x19699E);
                            }
                            else
                            {
                                drawOutlinedText(graphics, StageData.prompt, smallFont , 104, 151, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFF00, 0x19699E);
                                if(altMessage)
                                {
                                    drawOutlinedText(graphics, StageData.yesLabel, smallFont, 104, 153, Graphics.TOP | Graphics.HCENTER, 0xCCFF00, 0x19699E);
                                }
                                else
                                {
                                    drawOutlinedText(graphics, StageData.noLabel, smallFont, 104, 153, Graphics.TOP | Graphics.HCENTER, 0xFFCC00, 0x19699E);
                                }
                            }
                        }

                        if(!wasInMenu && consumeLeftSoftKey())
                        {
                            // The game is drawn once with false and the view is set up before
                            // entering target view state 10.
                            world.drawGame(graphics, false);
                            world.setupView(40, 40, screenWidth>>1, screenHeight>>1, 1, screenWidth, true);
                            screenState = 10;
                        }
                    }

                    // The right key is tested first, so it is consumed even when the other
                    // conditions fail. The state check keeps a left key press in this same frame,
                    // which already moved to state 10, from being replaced by the pause menu.
                    if(consumeRightSoftKey() && !wasInMenu && screenState == 8)
                    {
                        screenState = 50;
                        return;
                    }
                }
                break;

            case 9:
                // State 9 only runs world.updateScene; nothing is drawn here beyond the renderer.
                world.updateScene();
                break;
            case 10:
                // After the app was hidden, the game view is redrawn and the view is set up again,
                // once.
                if(pendingRedraw)
                {
                    pendingRedraw = false;
                    world.drawGame(graphics, false);
                    world.setupView(40, 40, screenWidth>>1, screenHeight>>1, 1, screenWidth, true);
                }

                // After each decrement cursorFrame runs from 9 down to 0, then wraps to 10. Values
                // 6 to 10 draw white and 0 to 5 draw grey, so the box is bright on 5 of every 11
                // frames.
                if(--world.cursorFrame<0)
                {
                    world.cursorFrame = 10;
                }

                /* Blinking target cursor */
                if(world.cursorFrame>5)
                {
                    graphics.setColor(0x00FFFFFF);
                }
                else
                {
                    graphics.setColor(0x00777777);
                }

                // Draws a 12 by 12 box centred on the target point.
                graphics.drawRect(world.targetX - 6, world.targetY - 6, 12, 12);
                drawSoftKeyHints(graphics, 1, -1);
                if(consumeLeftSoftKey())
                {
                    screenState = 8;
                    return;
                }
                break;
            case 11:
                // States 11 and 12 hand both the update and the drawing to the world, and take
                // their hint label indices from StageData.
                world.updateCursor();
                world.drawCursor(graphics);
                drawSoftKeyHints(graphics, StageData.cursorX, StageData.cursorY);
                break;
            case 12:
                world.updateHint();
                world.drawHint(graphics);
                drawSoftKeyHints(graphics, StageData.hintX, StageData.hintY);
                break;
            case 50://paused
                StageData.drawStage(graphics, viewScale, cameraY);
                // The longer menu is used when the input handler is ready and a focus index is
                // set; otherwise the optionItems menu below is used. Each up or down press moves
                // the cursor one step, because the flag is cleared here.
                if(StageData.inputHandler.isReady() && StageData.focusIndex != -1)
                {
                    if(upPressed)
                    {
                        upPressed = false;
                        menuCursor--;
                        if(menuCursor<0)
                        {
                            menuCursor = 0;
                        }
                    }
                    else if(downPressed)
                    {
                        downPressed = false;
                        menuCursor++;
                        if(menuCursor>=menuItems.length)
                        {
                            menuCursor = menuItems.length-1;
                        }
                    }

                    for(int index=0; index<menuItems.length; index++)
                    {
                        if(menuCursor == index)
                        {
                            // Rows start at y 64 and are 20 pixels apart; the selected row is
                            // yellow and the rest are grey.
                            drawOutlinedText(graphics, menuItems[index], smallFont, 104, 64+(index*20), Graphics.HCENTER | Graphics.TOP, 0xFFFF00, 0x000044);
                        }
                        else
                        {
                            drawOutlinedText(graphics, menuItems[index], smallFont, 104, 64+(index*20), Graphics.HCENTER | Graphics.TOP, 0x808080, 0x000044);
                        }
                    }

                    drawSoftKeyHints(graphics, 1, 0);
                    if(consumeLeftSoftKey())
                    {
                        screenState = 8;
                    }
                    else if(consumeRightSoftKey())
                    {
                        // Cursor 0 applies the world option and resumes play. Cursor 1 returns to
                        // the main menu through SoftKeyBar.showMenu(1). Cursor 2 shows the results
                        // list with nextScreen set to 50, so its left key comes back here.
                        switch(menuCursor)
                        {
                            case 0:
                                world.applyOption();
                                screenState = 8;
                                break;
                            case 1:
                                SoftKeyBar.fromGame = true;
                                SoftKeyBar.showMenu(1);
                                screenState = 6;
                                break;
                            case 2:
                                resetScrollOffset();
                                screenState = 67;
                                nextScreen = 50;
                                SoftKeyBar.fromGame = false;
                                break;
                        }
                    }
                    return;
                }

                // The cursor may still hold position 2 from the longer menu, so it is clamped
                // before use.
                if(menuCursor>=optionItems.length)
                {
                    menuCursor = optionItems.length-1;
                }

                if(upPressed)
                {
                    upPressed = false;
                    menuCursor--;
                    if(menuCursor<0)
                    {
                        menuCursor = 0;
                    }
                }
                else if(downPressed)
                {
                    downPressed = false;
                    menuCursor++;
                    if(menuCursor>=optionItems.length)
                    {
                        menuCursor = optionItems.length-1;
                    }
                }

                for(int index=0; index<optionItems.length; index++)
                {
                    if(menuCursor == index)
                    {
                        drawOutlinedText(graphics, optionItems[index], smallFont, 104, 64+(index*20), Graphics.HCENTER | Graphics.TOP, 0xFFFF00, 0x000044);
                    }
                    else
                    {
                        drawOutlinedText(graphics, optionItems[index], smallFont, 104, 64+(index*20), Graphics.HCENTER | Graphics.TOP, 0x808080, 0x000044);
                    }
                }

                drawSoftKeyHints(graphics, 1, 0);
                if(consumeLeftSoftKey())
                {
                    screenState = 8;
                }
                else if(consumeRightSoftKey())
                {
                    // Cursor 0 returns to the main menu; cursor 1 opens the results list, which
                    // returns here.
                    switch(menuCursor)
                    {
                        case 0:
                            SoftKeyBar.fromGame = true;
                            SoftKeyBar.showMenu(1);
                            screenState = 6;
                            break;
                        case 1:
                            resetScrollOffset();
                            screenState = 67;
                            nextScreen = 50;
                            SoftKeyBar.fromGame = false;
                            break;
                    }
                }
                return;
            case 60:
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, 208, 208);
                // Once the block has scrolled fully off the top, it starts again from the bottom.
                if(drawWrappedLines(graphics, StageData.introLines1, smallFont, 104, messageY, Graphics.HCENTER | Graphics.TOP, 0xFFFF00, 0x000044))
                {
                    messageY = 208;
                }

                /* Down scrolls faster, up holds the text */
                if(downPressed)
                {
                    messageY -= 4;
                }
                else if(!upPressed)
                {
                    messageY -= 2;
                }

                drawSoftKeyHints(graphics, 1, 6);
                if(consumeLeftSoftKey())
                {
                    screenState = 6;
                    return;
                }

                if(consumeRightSoftKey())
                {
                    // The right soft key moves to the next page, which starts again at y 208;
                    // state 62 is the last page and has no right key label.
                    screenState = 61;
                    messageY = 208;
                }

                break;
            case 61:
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, 208, 208);
                if(drawWrappedLines(graphics, StageData.introLines2, smallFont, 104, messageY, Graphics.HCENTER | Graphics.TOP, 0xFFFF00, 0x000044))
                {
                    messageY = 208;
                }

                if(downPressed)
                {
                    messageY -= 4;
                }
                else if(!upPressed)
                {
                    messageY -= 2;
                }

                drawSoftKeyHints(graphics, 1, 6);
                if(consumeLeftSoftKey())
                {
                    screenState = 6;
                    return;
                }

                if(consumeRightSoftKey())
                {
                    screenState = 62;
                    messageY = 208;
                }

                break;
            case 62:
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, 208, 208);
                if(drawWrappedLines(graphics, StageData.introLines3, smallFont, 104, messageY, Graphics.HCENTER | Graphics.TOP, 0xFFFF00, 0x000044))
                {
                    messageY = 208;
                }

                if(downPressed)
                {
                    messageY -= 4;
                }
                else if(!upPressed)
                {
                    messageY -= 2;
                }

                drawSoftKeyHints(graphics, 1, -1);
                if(consumeLeftSoftKey())
                {
                    screenState = 6;
                    return;
                }
                break;
            case 63:
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, 208, 208);
                // Versus info list; the left soft key returns to the menu and the right one starts
                // play.
                drawScrollingList(graphics, StageData.infoLines, SoftKeyBar.LIST_TOP, SoftKeyBar.LIST_BOTTOM, 8, smallFont, 0xFFFF00, 0x000044, 20);
                drawSoftKeyHints(graphics, 1, 2);
                if(consumeLeftSoftKey())
                {
                    screenState = 6;
                    return;
                }
                else if(consumeRightSoftKey())
                {
                    screenState = 8;
                    return;
                }
                break;
            case 64:
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, 208, 208);
                // The higher score names its side with choices[0] or choices[1] above the centre
                // line and winText below it; equal scores show only tieText.
                if(StageData.scores[0]>StageData.scores[1])
                {
                    drawOutlinedText(graphics, StageData.choices[0], smallFont, 104, 104, Graphics.HCENTER | Graphics.BOTTOM, 0xFFFF00, 0x19699E);
                    drawOutlinedText(graphics, StageData.winText, smallFont, 104, 104, Graphics.HCENTER | Graphics.TOP, 0x00FF00, 0x19699E);
                }
                else if(StageData.scores[0]<StageData.scores[1])
                {
                    drawOutlinedText(graphics, StageData.choices[1], smallFont, 104, 104, Graphics.HCENTER | Graphics.BOTTOM, 0xFFFF00, 0x19699E);
                    drawOutlinedText(graphics, StageData.winText , smallFont, 104, 104, Graphics.HCENTER | Graphics.TOP, 0x00FF00, 0x19699E);
                }
                else
                {
                    drawOutlinedText(graphics, StageData.tieText, smallFont, 104, 104, Graphics.HCENTER | Graphics.TOP, 0x00FF00, 0x19699E);
                }

                drawSoftKeyHints(graphics, -1, 2);
                if(consumeRightSoftKey())
                {
                    screenState = 6;
                    return;
                }
                break;
            case 65:
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, 208, 208);
                // Same list view as states 7 and 63, but the list starts at y 16.
                drawScrollingList(graphics, StageData.statsLines, 16, SoftKeyBar.LIST_BOTTOM, 8, smallFont, 0xFFFF00, 0x000044, 20);
                drawSoftKeyHints(graphics, 1, -1);
                if(consumeLeftSoftKey())
                {
                    screenState = 6;
                    return;
                }
                break;
            case 66:
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, 208, 208);
                drawScrollingList(graphics, StageData.instructionLines, 16, SoftKeyBar.LIST_BOTTOM, 8, smallFont, 0xFFFF00, 0x000044, 20);
                drawSoftKeyHints(graphics, 1, -1);
                if(consumeLeftSoftKey())
                {
                    screenState = 6;
                    return;
                }
                break;
            case 67:
                StageData.drawStage(graphics, viewScale, cameraY);
                // Here the flags include Graphics.HCENTER, so drawScrollingList centres the rows
                // at x 104 instead of drawing them at x 8.
                drawScrollingList(graphics, StageData.resultLines, 16, SoftKeyBar.LIST_BOTTOM, 8, smallFont, 0xFFFF00, 0x000044, Graphics.TOP | Graphics.HCENTER);
                drawSoftKeyHints(graphics, 4, 3);
                if(consumeLeftSoftKey())
                {
                    // The left soft key goes back to nextScreen (8 or 50) with a restart
                    // requested.
                    screenState = nextScreen;
                    world.restartRequested = true;
                }
                else if(consumeRightSoftKey())
                {
                    // The right soft key leads to the main menu, except when coming from the pause
                    // menu outside versus mode, where it starts play again with replay mode off.
                    switch(nextScreen)
                    {
                        case 8:
                            screenState = 6;
                            break;
                        case 50:
                            if(StageData.versusMode)
                            {
                                screenState = 6;
                                return;
                            }
                            else
                            {
                                world.restartRequested = true;
                                StageData.showingMessage = true;
                                StageData.replayMode = false;
                                screenState = 8;
                            }
                    }
                }
                break;
        }
    }

    /**
     * Hide event callback.
     */
    public final void hideNotify()
    {
        /* Leaving a running game opens the pause menu */
        if(screenState == 8)
        {
            // Only a running game without a message is switched to the pause menu. Every hide also
            // sets world.restartRequested and a redraw for state 10, and in replay mode it clears
            // StageData.pauseRequested.
            if(!StageData.showingMessage)
            {
                screenState = 50;
            }
        }

        world.restartRequested = true;
        pendingRedraw = true;
        if(StageData.replayMode)
        {
            StageData.pauseRequested = false;
        }
    }


    /**
     * Show event callback.
     */
    public final void showNotify()
    {
        /* Clear key values that were set before leaving the app. */
        key1Pressed = false;
        // Movement and number key flags are cleared, so a key held across the hide does not keep
        // acting.
        key7Pressed = false;
        key9Pressed = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        firePressed = false;
    }

    public static final void drawString(Graphics graphics, String text, int x, int y, int anchor, int flags)
    {
        graphics.drawString(text, x, y, anchor);
    }

    public static final int nextRandom(int n)
    {
        // Returns a value from 0 to n-1 for positive n, and 0 when n is 0. Java's % keeps the sign
        // of the dividend, so a negative raw value is shifted up: nextInt -7 with n 5 gives -2,
        // plus 5 is 3.
        if(n == 0)
        {
            return 0;
        }

        int j = random.nextInt() % n;
        if(j < 0)
        {
            j += n;
        }
        return j;
    }

    /**
     * Handle key event when a key is pressed
     *
     * @param keyCode keyboard event
     */
    protected final void keyPressed(int keyCode)
    {
        // Soft keys use the codes -6 (left) and -7 (right) here. Pressing one clears the other's
        // flag, so at most one soft key is pending.
        lastKeyCode = keyCode; /* Store the latest keyCode */
        switch(lastKeyCode) // Check if a soft key event occured
        {
            case -7: // Right Soft Key
                rightSoftPressed = true;
                leftSoftPressed = false;
                return;

            case -6: // Left Soft Key
                rightSoftPressed = false;
                leftSoftPressed = true;
                return;

            default:
                // Get the game action of the latest event
                lastGameAction = getGameAction(lastKeyCode);

                // Number keys are matched by key code first and return at once: 2, 4, 6 and 8 act
                // as up, left, right and down, and 5 acts as fire; 0 and 3 are ignored. Only keys
                // other than number, star or pound keys reach the game action mapping below.
                switch(lastKeyCode)
                {
                    case Canvas.KEY_POUND:
                        poundPressed = true;
                        return;
                    case Canvas.KEY_STAR:
                        starPressed = true;
                        return;
                    case Canvas.KEY_NUM0:
                        return;
                    case Canvas.KEY_NUM1:
                        key1Pressed = true;
                        return;
                    case Canvas.KEY_NUM2:
                        upPressed = true;
                        return;
                    case Canvas.KEY_NUM3:
                        return;
                    case Canvas.KEY_NUM4:
                        leftPressed = true;
                        return;
                    case Canvas.KEY_NUM5:
                        firePressed = true;
                        return;
                    case Canvas.KEY_NUM6:
                        rightPressed = true;
                        return;
                    case Canvas.KEY_NUM7:
                        key7Pressed = true;
                        return;
                    case Canvas.KEY_NUM8:
                        downPressed = true;
                        return;
                    case Canvas.KEY_NUM9:
                        key9Pressed = true;
                        return;
                }

                // Other keys are handled by their game action
                switch(lastGameAction)
                {
                    case Canvas.UP:
                        upPressed = true;
                        break;
                    case Canvas.LEFT:
                        leftPressed = true;
                        break;
                    case Canvas.RIGHT:
                        rightPressed = true;
                        break;
                    case Canvas.DOWN:
                        downPressed = true;
                        break;
                    case Canvas.FIRE:
                        firePressed = true;
                        break;
                }
        }
    }

    /**
     * Handle key events when a key is released
     *
     * @param keyCode keyboard event
     */
    protected final void keyReleased(int keyCode)
    {
        lastKeyCode = keyCode; /* Store the latest keyCode */

        switch(lastKeyCode) /* Check if a soft key event occured */
        {

            case -7: // Right Soft Key
                // Releasing either soft key clears both flags, so a press that paint() has not
                // consumed by the time of the release is dropped.
                rightSoftPressed = false;
                leftSoftPressed = false;
                return;

            case -6: // Left Soft Key
                rightSoftPressed = false;
                leftSoftPressed = false;
                return;

            default:
                // Get the game action of the last event
                lastGameAction = getGameAction(lastKeyCode);

                // A released key clears the same flag its press set, matched by key code first and
                // by game action second.
                switch(lastKeyCode)
                {
                    case Canvas.KEY_POUND:
                        poundPressed = false;
                        return;
                    case Canvas.KEY_STAR:
                        starPressed = false;
                        return;
                    case Canvas.KEY_NUM0:
                        return;
                    case Canvas.KEY_NUM1:
                        key1Pressed = false;
                        return;
                    case Canvas.KEY_NUM2:
                        upPressed = false;
                        return;
                    case Canvas.KEY_NUM3:
                        return;
                    case Canvas.KEY_NUM4:
                        leftPressed = false;
                        return;
                    case Canvas.KEY_NUM5:
                        firePressed = false;
                        return;
                    case Canvas.KEY_NUM6:
                        rightPressed = false;
                        return;
                    case Canvas.KEY_NUM7:
                        key7Pressed = false;
                        return;
                    case Canvas.KEY_NUM8:
                        downPressed = false;
                        return;
                    case Canvas.KEY_NUM9:
                        key9Pressed = false;
                        return;
                }
                // Other keys are handled by their game action
                switch(lastGameAction)
                {
                    case Canvas.UP:
                        upPressed = false;
                        break;

                    case Canvas.LEFT:
                        leftPressed = false;
                        break;

                    case Canvas.RIGHT:
                        rightPressed = false;
                        break;

                    case Canvas.DOWN:
                        downPressed = false;
                        break;

                    case Canvas.FIRE:
                        firePressed = false;
                        break;
                }
        }
    }

    public static final void drawSoftKeyHints(Graphics graphics, int leftIndex, int rightIndex)
    {
        // Each index selects a label from softKeyLabels, and -1 draws nothing for that side.
        // Normally the right label sits bottom-right and the left label bottom-left; with
        // mirrorSoftKeys the corners swap, matching the swap in consumeRightSoftKey and
        // consumeLeftSoftKey.
        if(mirrorSoftKeys)
        {
            if(rightIndex != -1)
            {
                drawOutlinedText(graphics, softKeyLabels[rightIndex],
                                 largeFont, 2, 206,
                                 Graphics.BOTTOM | Graphics.LEFT,
                                 0x9999FF, 0x000044);
            }

            if(leftIndex != -1)
            {
                drawOutlinedText(graphics, softKeyLabels[leftIndex],
                                 largeFont, 206, 206,
                                 Graphics.BOTTOM | Graphics.RIGHT,
                                 0x9999FF, 0x000044);
            }
        }
        else
        {
            if(rightIndex != -1)
            {
                drawOutlinedText(graphics, softKeyLabels[rightIndex],
                                 largeFont, 206, 206,
                                 Graphics.BOTTOM | Graphics.RIGHT,
                                 0x9999FF, 0x000044);
            }

            if(leftIndex != -1)
            {
                drawOutlinedText(graphics, softKeyLabels[leftIndex],
                                 largeFont, 2, 206,
                                 Graphics.BOTTOM | Graphics.LEFT,
                                 0x9999FF, 0x000044);
            }
        }
    }

    public static final boolean drawWrappedLines(Graphics graphics, String[] lines, Font font, int x, int startY, int anchor, int color, int outlineColor)
    {
        for(int lineIndex = 0; lineIndex < lines.length; lineIndex++)
        {
            // Lines are the font height plus 2 apart. The first line below y 208 ends the call
            // with false, since later lines are lower still; lines above -16 are skipped.
            textY = startY + lineIndex * (font.getHeight() + 2);
            if(textY > 208)
            {
                return false; //  not done
            }

            if(textY < -16)
            {
                continue;
            }

            drawOutlinedText(graphics, lines[lineIndex], font, x, textY, anchor, color, outlineColor);
        }

        // True only when the last line is above -16, meaning the whole block has left the top.
        // With 10 lines of height 12 the last line is at startY + 126, so the result turns true
        // once startY is below -142.
        if(textY < -16)
        {
            return true; //  done scrolling
        }

        return false; //  not done
    }

    public static final void drawOutlinedText(Graphics graphics, String text, Font font, int x, int y, int anchor, int color, int outlineColor)
    {
        // A null font falls back to smallFont.
        if(font == null)
        {
            font = smallFont;
        }

        graphics.setFont(font);

        graphics.setColor(outlineColor);
        // The outline passes are drawn first, then the text in its own colour on top.
        for(outlineIndex = 0; outlineIndex < outlineOffsets.length; outlineIndex++)
        {
            drawString(graphics, text,
                       x+outlineOffsets[outlineIndex][0],
                       y+outlineOffsets[outlineIndex][1],
                       anchor, 0x00000000);
        }

        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
        drawString(graphics, text, x, y, anchor, 0);
    }

    public static final boolean consumeRightSoftKey()
    {
        // Returns true once per press: the flag is cleared when consumed, so the next frame sees
        // false until the key is pressed again. With mirrorSoftKeys set, the physical left key
        // counts as the right one.
        if(mirrorSoftKeys)
        {
            if(leftSoftPressed)
            {
                leftSoftPressed = false;
                return true;
            }
        }
        else
        {
            if(rightSoftPressed)
            {
                rightSoftPressed = false;
                return true;
            }
        }

        return false;
    }

    public static final boolean consumeLeftSoftKey()
    {
        // Works like consumeRightSoftKey, for the other key.
        if(mirrorSoftKeys)
        {
            if(rightSoftPressed)
            {
                rightSoftPressed = false;
                return true;
            }
        }
        else
        {
            if(leftSoftPressed)
            {
                leftSoftPressed = false;
                return true;
            }
        }

        return false;
    }

    public static final void drawSpriteRow(Graphics graphics, int x,
            int y, int count, int spacing, int value)
    {
        // Digits are drawn right to left, lowest first: the k-th digit goes at startX +
        // spacing*(count-k), so the row is centred on x. With x 100, spacing 8 and count 3, startX
        // is 100 - (12 + 4) = 84 and the digits land at 108, 100 and 92. Exactly count digits are
        // drawn, so 7 with count 3 shows as 007.
        int startX = x - ((count * spacing >> 1) + (spacing >> 1));
        rngState = value;
        for(spriteIndex = 0; spriteIndex < count; spriteIndex++)
        {
            /* Peel off the decimal digits, lowest first, by fixed-point division by 10 */
            rngState *= 1677722L;
            // 1677722 is 2^24/10 rounded up, so after the multiply the bits above bit 24 hold
            // value/10 and the low 24 bits hold the fraction. For 123: 123 * 1677722 = 206359806;
            // shifted right by 24 that is 12, the fraction is 5033214, and that fraction times 10
            // shifted right by 24 is 3.
            rngWork = rngState & 0xFFFFFF;
            rngWork *= 10L;

            rngWork >>= 24;
            rngState >>= 24;
            digitValue = (int) rngWork;

            Renderer.setFrame(spriteId, digitValue);
            renderer.drawSprite(spriteId, startX + (spacing * count - spriteIndex * spacing), y, 0);
        }
    }

    public static final void drawSpriteWithSides(Graphics graphics, int centerX, int y, int count, int spacing, int leftSeed, int rightSeed)
    {
        // Draws two digit rows on either side of centerX, with frame 10 of the same sprite between
        // them; each row's centre is offset from centerX by half its width plus half a spacing.
        drawSpriteRow(graphics, centerX - (count * spacing >> 1) - (spacing >> 1), y, count, spacing, leftSeed);
        Renderer.setFrame(spriteId, 10);
        renderer.drawSprite(spriteId, centerX, y, 0);
        drawSpriteRow(graphics, centerX + (count * spacing >> 1) + (spacing >> 1), y, count, spacing, rightSeed);
    }

    public static final String[] wrapText(String text)
    {
        // Wraps to 184 pixels in smallFont and returns the new wrappedLines array.
        computeLineBreaks(text, 184, smallFont);
        return wrappedLines;
    }

    /**
     * Works in two passes: the first walks the text and records each line's start and end in
     * breakPoints, and the second cuts those substrings out, trims them and stores them in
     * wrappedLines. A break comes from a width overflow (at the last space, or mid-word with a
     * hyphen), from a caret, or from the end of the text. Example: "AB^CD" records 0,2 then 3,5
     * then -1, giving the lines AB and CD.
     */
    public static final void computeLineBreaks(String text, int maxWidth, Font font)
    {
        try
        {
            scanPos = 0;
            lastSpace = 0;
            lineStart = 0;
            wrapDone = false;
            lineCount = 0;
            breakWriteIndex = 0;
            while(!wrapDone)
            {
                // Spaces are never measured; they only record the latest break position and
                // advance the scan.
                if(text.substring(scanPos, scanPos + 1).equals(" "))
                {
                    lastSpace = scanPos;
                    if(scanPos + 1 < text.length())
                    {
                        scanPos++;
                    }
                    else
                    {
                        lineBreakFlag = true;
                        wrapDone = true;
                    }
                }
                else if(text.substring(scanPos, scanPos + 1).equals("^"))
                {
                    /* "^" forces a line break */
                    lastSpace = scanPos;
                    // The caret's index is stored as lastSpace and a forced break is requested;
                    // the caret itself falls outside both lines.
                    forcedBreakFlag = true;
                }
                else
                {
                    // The width is measured from lineStart up to, but not including, the current
                    // character. Under the limit the scan moves on; at the last character the text
                    // ends.
                    if(font.stringWidth(text.substring(lineStart, scanPos)) < maxWidth)
                    {
                        if(scanPos + 1 < text.length())
                        {
                            scanPos++;
                            continue;
                        }
                        else
                        {
                            lineBreakFlag = true;
                            wrapDone = true;
                        }
                    }

                    if(!wrapDone)
                    {
                        lineBreakFlag = true;
                    }
                }

                if(lineBreakFlag || forcedBreakFlag)
                {
                    // Every break records the current line's start; what follows depends on the
                    // kind of break.
                    breakPoints[breakWriteIndex++] = lineStart;
                    lineCount++;
                    if(forcedBreakFlag)
                    {
                        // A caret ends the line at its own index, and the next line starts after
                        // it.
                        breakPoints[breakWriteIndex++] = scanPos;
                        if(scanPos + 1 < text.length())
                        {
                            scanPos++;
                        }

                        forcedBreakFlag = false;
                        lineStart = scanPos;
                    }
                    else if(wrapDone)
                    {
                        /* -1 marks the end of the break list */
                        breakPoints[breakWriteIndex++] = scanPos + 1;
                        breakPoints[breakWriteIndex++] = -1;
                    }
                    else
                    {
                        // If the line has no space after its start, the word is split where the
                        // width ran out, and the -5 marker later appends a hyphen. Otherwise the
                        // line ends at the last space and the next line begins there, with trim
                        // removing its leading space.
                        if(lastSpace <= lineStart)
                        {
                            /* No space on this line: split the word, -5 marks a hyphen */
                            breakPoints[breakWriteIndex++] = scanPos;
                            breakPoints[breakWriteIndex++] = -5;
                            lineStart = scanPos;
                        }
                        else
                        {
                            breakPoints[breakWriteIndex++] = lastSpace;
                            lineStart = lastSpace;
                        }
                    }

                    lineBreakFlag = false;
                }
            }

            // Second pass: the first pass counted lineCount lines, so the array has exactly that
            // size.
            wrappedLines = new String[lineCount];

            lineCount = 0;
            breakWriteIndex = 0;
            wrapDone = false;
            // Pairs are read until -1; a -5 entry adds a hyphen to the line just built.
            while(breakPoints[breakWriteIndex] != -1)
            {
                if(breakPoints[breakWriteIndex] == -5)
                {
                    wrappedLines[lineCount - 1] = wrappedLines[lineCount - 1] + "-";
                    breakWriteIndex++;
                }
                else
                {
                    wrappedLines[lineCount++] = text.substring(breakPoints[breakWriteIndex],
                    breakPoints[breakWriteIndex + 1]).trim();
                    breakWriteIndex += 2;
                }
            }
        }
        catch(Exception exc)
        {
            // Any exception gives the single line ERROR, for example from empty text, whose first
            // substring call fails, or from more breaks than breakPoints holds.
            wrappedLines = new String[]
            {
                "ERROR"
            };
        }
    }

    public static final void resetScrollOffset()
    {
        scrollOffset = 0;
    }

    public static final void drawScrollingList(Graphics graphics, String[] lines, int top, int bottom, int x, Font font, int color, int outlineColor, int flags)
    {
        // Example: top 16, bottom 170 and font height 12 give 154 / 14 = 11 rows; with 20 lines,
        // scrollOffset can range from 0 to 9.
        visibleRows = (bottom - top) / (font.getHeight() + lineSpacing);
        if(upPressed)
        {
            upPressed = false;
            scrollOffset--;
            if(scrollOffset<0)
            {
                scrollOffset = 0;
            }
        }
        else if(downPressed)
        {
            downPressed = false;
            // Down moves only while rows remain below the visible block, so the last page stays
            // full; each press is consumed here and moves one row.
            if(scrollOffset<(lines.length-visibleRows) && ++scrollOffset>=lines.length)
            {
                scrollOffset = lines.length - 1;
            }
        }

        hasPrevPage = scrollOffset>0;
        hasNextPage = false;
        // hasNextPage is set while lines remain below the last visible row; hasPrevPage is set
        // whenever the list is scrolled.
        if(scrollOffset<lines.length-visibleRows && scrollOffset < lines.length)
        {
            hasNextPage = true;
        }

        for(int lineIdx=scrollOffset; lineIdx<scrollOffset+visibleRows && lineIdx<lines.length; lineIdx++)
        {
            /* Horizontally centred lists are drawn at the screen centre */
            if((flags & (1 << Font.STYLE_PLAIN)) > 0)
            {
                // 1 << Font.STYLE_PLAIN is 1, the value of Graphics.HCENTER, so this tests for
                // horizontal centring; flags of TOP | LEFT (20) use x instead.
                drawOutlinedText(graphics, lines[lineIdx], font,
                                 104,
                                 top+(lineIdx-scrollOffset)*(font.getHeight()+lineSpacing),
                                 flags,
                                 color, outlineColor);
            }
            else
            {
                drawOutlinedText(graphics, lines[lineIdx], font,
                                 x, top+(lineIdx-scrollOffset)*(font.getHeight()+lineSpacing),
                                 flags, color, outlineColor);
            }

        }
        // The clip is reset to the full screen before the arrows are drawn 4 pixels outside the
        // list area.
        graphics.setClip(0, 0, 208, 208);
        if(hasPrevPage)
        {
            graphics.drawImage(StageData.scrollUpIcon, 104, top-4, Graphics.BOTTOM | Graphics.HCENTER);
        }

        if(hasNextPage)
        {
            graphics.drawImage(StageData.scrollDownIcon, 104, bottom+4, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
