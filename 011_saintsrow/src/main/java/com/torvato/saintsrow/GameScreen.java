/*
 * Runs the game's main canvas: a worker thread started by start() requests a repaint about every
 * 24 ms, and paint() drives a state machine on the static state field through the start menu,
 * splash, image split and join loading, main menu, mission lists, play, map, in-game menu, credits
 * and briefing screens. Key callbacks latch press flags in static booleans, which paint and the
 * helpers read and clear. Because consumeLeftPress and consumeRightPress clear the flag they read,
 * one soft-key press triggers at most one action. Static helpers draw outlined text, soft-key
 * labels, scrolling lists, credit pages and rows of digit sprites, and wrapText splits strings
 * into lines through a mark array. playSound loads and starts two WAV players on first use,
 * throttled by a cooldown that the run loop counts down.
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

import com.torvato.NovusX.Renderer;

/**
 * Implements Runnable so the canvas object is also the body of its own game thread.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    
    /**
     * Thread created by start(); it runs the repaint loop in run().
     */
    public static Thread      gameThread;
    
    /**
     * Loop flag for run(); once the Exit Game item sets it false, the loop ends, frees resources
     * and quits the MIDlet.
     */
    public static boolean     running;
    
    public static boolean     ready           = false;
    
    public static byte[][]    levelData;
    
    public static int         mapWidth;
    
    public static int         mapHeight;
    
    public static int         tileWidth       = 32;
    
    public static int         tileHeight      = 32;
    
    public static Renderer    renderer        = new Renderer();
    
    /**
     * World instance shared by every state; its instance methods update and draw play, while
     * static World members supply texts, save data and flags.
     */
    public static World       world           = new World();
    
    /**
     * Loaded in run(), then set to null when the splash ends so the image can be collected.
     */
    Image                     splash;
    
    public static int         sharedInt0, sharedInt1, sharedInt2, sharedInt3,
            sharedInt4, sharedInt5, sharedInt6, sharedInt7, sharedInt8,
            sharedInt9, sharedInt10;
    
    // main state machine for various game states
    public static int         state           = 0;
    
    /**
     * Frames left in which play shows the hint labels 13 and 14; it is pre-decremented on every
     * playing frame without a dialog.
     */
    public static int         hintTimer       = 50;
    
    /**
     * Horizontal background offset, passed unchanged to every drawBackground call.
     */
    int                       scrollX         = 32768;
    
    /**
     * Vertical background offset; state 4 draws at half the screen height, state 3 moves it up to
     * scrollTarget, and later screens keep that value.
     */
    int                       scrollY;
    
    int                       scrollTarget;
    
    /**
     * Time the splash began, or -1 until state 1 paints for the first time.
     */
    long                      splashStart     = -1L;
    
    /**
     * Snapshot of World.dialogActive taken before the frame's update, so the map and menu keys
     * stay ignored on the frame in which a dialog closes.
     */
    boolean                   wasBusy;
    
    // for scrolling the credits pages
    private static int        creditsY;
    
    /**
     * State the briefing screen (67) returns to on the right soft key; its value also picks where
     * the left soft key leads.
     */
    public static int         returnState;
    
    /**
     * In-game menu rows while a mission is active; rows 0 to 2 resume play, open options and open
     * the briefing.
     */
    public static String[]    altMenu;
    
    /**
     * In-game menu rows when no mission is active; row 0 opens options and row 1 the briefing.
     */
    public static String[]    mainMenu;
    
    /**
     * Selected row of the in-game menu, clamped to whichever list is shown.
     */
    private int               menuIndex       = 0;
    
    /**
     * Frames left to show the current message below the screen centre during play.
     */
    public static int         messageTimer    = 0;
    
    /**
     * Selects messageAltText instead of messageText for the second message line.
     */
    public static boolean     altColor        = false;
    
    /**
     * Set by hideNotify so the map screen draws the world and map again after the canvas comes
     * back.
     */
    private boolean           needsRepaint    = false;
    
    /**
     * Shared generator behind randomInt, seeded from the clock.
     */
    static Random             random          = new Random(
                                                      System.currentTimeMillis() | 0xface0ffL);
    
    public GameScreen() {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them in favour of getKeyStates polling.
        super(false);
    }
    
    public final void start() {
        // Each call starts a new thread running run().
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }
    
    public final void run() {
        
        Runtime.getRuntime();
        
        // initialize the game world and renderer
        GameScreen.world.init(false);
        // The renderer is sized to the device screen before its data is loaded.
        GameScreen.renderer.init(Device.width, Device.height);
        GameScreen.renderer.load();
        // Shared resources are loaded after world and renderer set-up; freeResources releases them
        // when the loop ends.
        World.loadResources();
        
        // The first split step runs here, before the splash; state 1 runs more steps after one
        // second and state 4 runs the rest.
        world.splitImage();
        
        try {
            // A missing splash image leaves splash null, and state 1 then shows a plain white
            // screen.
            splash = Image.createImage("/splashTHQ.png");
        } catch (Exception e) {}
        
        // Each tick requests a repaint, where all game logic runs, then sleeps 24 ms; while paused
        // the loop neither repaints nor counts down the sound cooldown.
        while (running) {
            if (!NovusMidlet.paused) {
                try {
                    repaint();
                    
                    Thread.sleep(24);
                } catch (Exception e) {}
                // One tick of the playSound cooldown per loop pass.
                if (sfxCooldown > 0) sfxCooldown--;
            }
        }
        
        // free up some ram
        World.freeResources();
        // Reached only after running goes false.
        NovusMidlet.instance.quit();
    }
    
    /**
     * All game logic runs here: each call handles one frame of the current state, reading the
     * latched key flags and setting the state for the next frame.
     */
    public final void paint(Graphics g) {
        
        // The renderer receives this frame's Graphics before any state draws.
        GameScreen.renderer.begin(g);
        
        switch (state) {
        
            case 0:
                // Until the menu reports the selection 'l', this state draws the menu on black;
                // that selection sets the menu area used by later list screens and moves on to the
                // splash.
                if (Menu.getSelection() == 'l') {
                    state = 1;
                    
                    Menu
                            .setBounds(
                                    16,
                                    100,
                                    Device.width - 16, Device.height - 16);
                    Menu.reset();
                    // Returning ends the frame at once, so the splash starts on the next call.
                    return;
                } else {
                    g.setColor(0x00000000);
                    g.fillRect(0, 0, Device.width, Device.height);
                    Menu.draw(g);
                }
            break;
            
            case 1: // SHOW SPLASH
                // Set on the first splash frame only, thanks to the -1 sentinel.
                if (splashStart == -1) splashStart = System
                        .currentTimeMillis();
                
                g.setColor(0x00ffffff);
                g.fillRect(0, 0, Device.width, Device.height);
                if (splash != null)
                    g.drawImage(splash, Device.width >> 1, Device.height >> 1,
                            Graphics.HCENTER | Graphics.VCENTER);
                
                // end the splash screen after a few seconds
                if (System.currentTimeMillis() - splashStart > 5000) {
                    // After 5 s the image is dropped and gc runs before loading goes on in state
                    // 4; between 1 s and 5 s each frame runs one more split step.
                    splash = null;
                    System.gc();
                    state = 4;
                } else if (System.currentTimeMillis() - splashStart > 1000)
                    world.splitImage();
            break;
            
            case 3: // scroll the background into place before the menu
                // Moves the background up 3 px a frame; on a 320 px screen it starts at 160 and
                // passes the target 30 on frame 44 (28 is clamped to 30), then the main menu
                // opens.
                scrollY -= 3;
                if (scrollY < scrollTarget) {
                    scrollY = scrollTarget;
                    state = 6;
                }
                World.drawBackground(g, scrollX, scrollY);
            break;
            
            case 4: // break into pieces
            case 5: // put back together
                // Shared case: state 4 runs splitImage steps until one returns true and then
                // starts the scroll-in of state 3; state 5 runs joinImage steps until one returns
                // true and then resumes play in state 8.
                if (state == 5) {
                    if (world.joinImage()) {
                        state = 8;
                    }
                    // Forced to progressMax so the bar shows full while joining.
                    world.progress = world.progressMax;
                    World.drawBackground(g, scrollX, scrollY);
                } else {
                    if (world.splitImage()) {
                        state = 3;
                        scrollY = Device.height >> 1;
                        scrollTarget = 30;
                    }
                    // Drawn at half the screen height, the same scrollY that state 3 starts from.
                    World.drawBackground(g, scrollX, Device.height >> 1);
                }
                // display loading progress bar
                g.setColor(0, 0, 75);
                // A 100 px dark bar at the bottom centre; progress is used directly as the fill
                // width in pixels, with a lighter 3 px top stripe and a darker 3 px stripe 7 px
                // lower.
                g.fillRect((Device.width >> 1) - 50, Device.height - 20, 100, 10);
                g.setColor(50, 50, 200);
                g.fillRect((Device.width >> 1) - 50, Device.height - 20, world.progress, 10);
                g.setColor(50, 50, 250);
                g.fillRect((Device.width >> 1) - 50, Device.height - 20, world.progress, 3);
                g.setColor(50, 50, 150);
                g.fillRect((Device.width >> 1) - 50, Device.height - 13, world.progress, 3);
                
                try {
                    // Each loading frame adds a gc and a 48 ms sleep on top of the run loop's 24
                    // ms.
                    System.gc();
                    Thread.sleep(48);
                } catch (Exception e) {}
            break;
            
            
            case 6: // MAIN MENU
                
                // Menu.getSelection yields the code of the chosen item; codes not listed leave the
                // state unchanged, and the menu is drawn again below.
                switch (Menu.getSelection()) {
                
                    case 101: // Continue Game
                        // A save value of -2 in slot 4 sends Continue to state 9, which runs the
                        // ending; any other value goes to play.
                        if (World.saveData[4] == -2) state = 9;
                        else state = 8;
                        // These resets make play start with a dialog and no map loaded; if
                        // progressMax is still 0, state 8 first passes through loading state 5.
                        World.dialogActive = true;
                        world.needsRedraw = true;
                        World.missionSelect = false;
                        world.activeMap = -1;
                        World.transitionTimer = 0;
                    break;
                    
                    case 102: // Start Game
                        state = 7;
                        // Clears the shared list offset so the mission list opens at its top.
                        resetScroll();
                        World.dialogActive = true;
                        world.needsRedraw = true;
                        World.missionSelect = false;
                        world.activeMap = -1;
                        World.transitionTimer = 0;
                    break;
                    
                    case 103: // Mission Select
                        
                        resetScroll();
                        state = 63;
                        
                        world.needsRedraw = true;
                        // missionSelect changes later paths: play messages show side names, and
                        // the briefing's left key returns to the main menu.
                        World.missionSelect = true;
                        
                        World.dialogActive = true;
                        World.missionIndex = 0;
                        
                        world.activeMap = -1;
                        World.transitionTimer = 0;
                    break;
                    
                    case 105: // Stats
                        resetScroll();
                        state = 65;
                    break;
                    
                    case 106: // Add-on Options
                        resetScroll();
                        state = 66;
                    break;
                    
                    case 107: // Credits
                        state = 60;
                        // Credits start just below the bottom edge and scroll up.
                        creditsY = Device.height;
                    break;
                    
                    case 199: // Exit Game
                        // Ends run()'s loop; the current frame still finishes drawing.
                        running = false;
                    break;
                    
                    case 171: // Back
                        // Back only clears the menu's selection.
                        Menu.reset();
                    break;
                
                }
                
                World.drawBackground(g, scrollX, scrollY);
                Menu.draw(g);
            break;
            
            case 7: // SHOW MISSION LIST
                World.drawBackground(g, scrollX, scrollY);
                
                // Anchor 20 is TOP|LEFT, so items are drawn at x 8 between the menu bounds set in
                // state 0.
                drawScrollList(g, World.missionList, Menu.top,
                        Menu.bottom, 8,
                        Device.font, 0x00ffff00, 0x00000044,
                        20);
                
                drawSoftKeyLabels(g, 4, 3);
                
                // The left soft key builds and starts the chosen mission; the save value read
                // after startMission decides between the ending and play.
                if (consumeLeftPress()) {
                    world.init(true);
                    World.loadMission();
                    World.startMission();
                    
                    if (World.saveData[4] == -2) {
                        state = 9;
                    } else {
                        state = 8;
                    }
                    
                } else if (consumeRightPress()) {
                    state = 6;
                }
            break;
            
            case 8: // GAME RUNNING
                // While progressMax is 0 the world image is not joined yet, so the frame goes to
                // state 5 at once and draws nothing.
                if (world.progressMax == 0) {
                    state = 5;
                    return;
                }
                
                // Update game logic.
                wasBusy = World.dialogActive;
                // Exceptions from update or draw are printed and the frame carries on, so input
                // handling below still runs.
                try {
                    if (World.sceneActive) {
                        world.updateScene();
                    } else {
                        world.update();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Paint the game.
                try {
                    if (World.sceneActive) {
                        world.drawScene(g);
                    } else {
                        world.draw(g, true);
                        if (!World.dialogActive) {
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Process keyboard input.
                if (!World.sceneActive) {
                    // During dialogs the world decides which soft-key labels show; otherwise hint
                    // labels show while hintTimer stays above 0.
                    if (World.dialogActive) {
                        drawSoftKeyLabels(g,
                                World.leftSoftKey, World.rightSoftKey);
                    } else {
                        // With the starting value 50, the labels show for 49 frames.
                        if (--hintTimer > 0) drawSoftKeyLabels(g,
                                13, 14);
                        
                        // A message shows for messageTimer frames: its title ends 47 px below the
                        // centre and its second line starts 49 px below.
                        if (messageTimer > 0) {
                            messageTimer--;
                            
                            // In mission select the title is the side name for missionIndex and
                            // the second line is missionStartText.
                            if (World.missionSelect) {
                                drawOutlinedText(
                                        g, World.sideNames[World.missionIndex],
                                        Device.font,
                                        Device.width >> 1, (Device.height >> 1) + 47,
                                        Graphics.BOTTOM | Graphics.HCENTER, 0x00ffff00,
                                        0x0019699e);
                                drawOutlinedText(
                                        g, World.missionStartText,
                                        Device.font,
                                        Device.width >> 1, (Device.height >> 1) + 49,
                                        Graphics.TOP | Graphics.HCENTER, 0x0000ff00,
                                        0x0019699e);
                            } else {
                                drawOutlinedText(
                                        g, World.messageTitle,
                                        Device.font,
                                        Device.width >> 1, (Device.height >> 1) + 47,
                                        Graphics.BOTTOM | Graphics.HCENTER, 0x00ffff00,
                                        0x0019699e);
                                if (altColor)
                                    drawOutlinedText(
                                            g, World.messageAltText,
                                            Device.font,
                                            Device.width >> 1, (Device.height >> 1) + 49,
                                            Graphics.TOP | Graphics.HCENTER,
                                            0x00ccff00, 0x0019699e);
                                else
                                    drawOutlinedText(
                                            g, World.messageText,
                                            Device.font,
                                            Device.width >> 1, (Device.height >> 1) + 49,
                                            Graphics.TOP | Graphics.HCENTER,
                                            0x00ffcc00, 0x0019699e);
                            }
                        }
                        
                        // Check to see if map button has been pressed.
                        if (!wasBusy && consumeRightPress()) {
                            // The right soft key opens the map: the world is drawn with false,
                            // then the map is placed so a 128 px square is centred on screen, and
                            // state 10 keeps it up.
                            world.draw(g, false);
                            world.drawMap((Device.width - 128) >> 1, (Device.height - 128) >> 1,
                                    mapWidth >> 1,
                                    mapHeight >> 1, 1, mapWidth, true);
                            state = 10;
                        }
                    }
                    
                    // Check to see if menu button has been pressed.
                    if (consumeLeftPress() && !wasBusy && state == 8) {
                        // The left press is consumed first, even during a dialog or after the map
                        // opened, so it cannot fire later; it opens the in-game menu only when
                        // neither applies.
                        state = 50;
                    }
                }
                
            break;
            
            case 9:
                // runEnding drives the ending; this case sets no new state itself.
                world.runEnding();
            break;
            
            case 10: // SHOW MISSION MAP
                // The map is redrawn only after hideNotify; on other frames only the blinking
                // marker and the labels are drawn.
                if (needsRepaint) {
                    needsRepaint = false;
                    world.draw(g, false);
                    world.drawMap((Device.width - 128) >> 1, (Device.height - 128) >> 1, mapWidth >> 1,
                            mapHeight >> 1, 1, mapWidth, true);
                }
                
                // Blink cycle of 11 frames: values 10 down to 6 draw white, 5 down to 0 draw grey,
                // and -1 resets to 10.
                if (--world.blinkTimer < 0) world.blinkTimer = 10;
                if (world.blinkTimer > 5) g.setColor(0x00ffffff);
                else g.setColor(0x00777777);
                // 12 px box centred on the marker position.
                g.drawRect(world.markerX - 6, world.markerY - 6, 12, 12);
                
                drawSoftKeyLabels(g,
                        1, -1);
                
                if (consumeRightPress()) {
                    state = 8;
                }
            break;
            
            case 11: // SHOW HELP SCREEN
                // Help and inventory states (11 and 12) leave update and drawing to World; no key
                // is read and no state is set here.
                world.updateHelp();
                world.drawHelp(g);
                drawSoftKeyLabels(g, World.helpLeftKey, World.helpRightKey);
            break;
            
            case 12: // SHOW INVENTORY SCREEN
                world.updateInventory();
                world.drawInventory(g);
                drawSoftKeyLabels(g, World.inventoryLeftKey,
                        World.inventoryRightKey);
            break;
            
            case 50: // IN-GAME MENU
                World.drawBackground(g, scrollX, scrollY);
                
                // Which list shows depends on whether a mission runs with a valid id; both lists
                // share menuIndex.
                if (World.currentMission.isActive()
                        && World.missionId != -1) {
                    // Up and down flags are consumed so one press moves one row; the index stops
                    // at both ends.
                    if (upPressed) {
                        upPressed = false;
                        if (--menuIndex < 0) menuIndex = 0;
                    } else if (downPressed) {
                        downPressed = false;
                        if (++menuIndex >= altMenu.length) menuIndex = altMenu.length - 1;
                    }
                    
                    // Rows sit 20 px apart from y 64; the selected row is yellow and the others
                    // grey.
                    for (int i = 0; i < altMenu.length; i++) {
                        if (menuIndex == i) drawOutlinedText(g,
                                altMenu[i], Device.font, Device.width >> 1,
                                64 + i * 20, Graphics.TOP | Graphics.HCENTER, 0x00ffff00, 0x00000044);
                        else drawOutlinedText(g, altMenu[i],
                                Device.font, Device.width >> 1, 64 + i * 20,
                                Graphics.TOP | Graphics.HCENTER, 0x00808080, 0x00000044);
                    }
                    drawSoftKeyLabels(g,
                            1,
                            0);
                    
                    // The right soft key returns to play; the left one acts on the selected row.
                    if (consumeRightPress()) {
                        state = 8;
                    } else if (consumeLeftPress()) {
                        switch (menuIndex) {
                        
                            case 0:
                                world.resume();
                                state = 8;
                            break;
                            
                            case 1:
                                // Options go back through the main menu state with Menu.inGame set
                                // and Menu.open(1) called.
                                Menu.inGame = true;
                                Menu.open(1);
                                state = 6;
                            break;
                            
                            case 2:
                                resetScroll();
                                state = 67;
                                // The briefing comes back here through returnState 50, and the
                                // scroll reset makes it start at the top.
                                returnState = 50;
                                Menu.inGame = false;
                            break;
                        
                        }
                    }
                    
                } else {
                    // Needed because menuIndex can still point past this shorter list after a
                    // mission ends.
                    if (menuIndex >= mainMenu.length)
                        menuIndex = mainMenu.length - 1;
                    
                    if (upPressed) {
                        upPressed = false;
                        if (--menuIndex < 0) menuIndex = 0;
                    } else if (downPressed) {
                        downPressed = false;
                        if (++menuIndex >= mainMenu.length)
                            menuIndex = mainMenu.length - 1;
                    }
                    
                    for (int i = 0; i < mainMenu.length; i++) {
                        if (menuIndex == i) drawOutlinedText(g,
                                mainMenu[i], Device.font, Device.width >> 1,
                                64 + i * 20, Graphics.TOP | Graphics.HCENTER, 0x00ffff00, 0x00000044);
                        else drawOutlinedText(g,
                                mainMenu[i], Device.font, Device.width >> 1, 64 + i * 20,
                                Graphics.TOP | Graphics.HCENTER, 0x00808080, 0x00000044);
                    }
                    drawSoftKeyLabels(g,
                            1,
                            0);
                    
                    if (consumeRightPress()) {
                        state = 8;
                    } else if (consumeLeftPress()) {
                        switch (menuIndex) {
                        
                            case 0:
                                Menu.inGame = true;
                                Menu.open(1);
                                state = 6;
                            break;
                            
                            case 1:
                                resetScroll();
                                state = 67;
                                returnState = 50;
                                Menu.inGame = false;
                            break;
                        
                        }
                    }
                }
            break;
            
            case 60: // CREDITS
                g.setColor(0x000000);
                g.fillRect(0, 0, Device.width, Device.height);
                // drawTextLines returns true once every line has scrolled above y -16, and the
                // page then restarts from the bottom.
                if (drawTextLines(g, World.creditsPage1, Device.font,
                        Device.width >> 1, creditsY,
                        Graphics.TOP | Graphics.HCENTER, 0x00ffff00, 0x00000044))
                    creditsY = Device.height;
                
                // Scrolls 2 px a frame, 4 while down is held; holding up stops it.
                if (downPressed) creditsY -= 4;
                else if (!upPressed) creditsY -= 2;
                drawSoftKeyLabels(g, 1,
                        6);
                // The right soft key goes back to the main menu; the left one starts the next page
                // from the bottom.
                if (consumeRightPress()) state = 6;
                else if (consumeLeftPress()) {
                    state = 61;
                    creditsY = Device.height;
                }
            break;
            
            case 61: // CREDITS PAGE 2
                g.setColor(0x000000);
                g.fillRect(0, 0, Device.width, Device.height);
                if (drawTextLines(g, World.creditsPage2, Device.font,
                        Device.width >> 1, creditsY,
                        Graphics.TOP | Graphics.HCENTER, 0x00ffff00, 0x00000044))
                    creditsY = Device.height;
                if (downPressed) creditsY -= 4;
                else if (!upPressed) creditsY -= 2;
                
                drawSoftKeyLabels(g, 1,
                        6);
                if (consumeRightPress()) state = 6;
                else if (consumeLeftPress()) {
                    state = 62;
                    creditsY = Device.height;
                }
            break;
            
            case 62: // CREDITS PAGE 3
                g.setColor(0x000000);
                g.fillRect(0, 0, Device.width, Device.height);
                if (drawTextLines(g, World.creditsPage3, Device.font,
                        Device.width >> 1, creditsY,
                        Graphics.TOP | Graphics.HCENTER, 0x00ffff00, 0x00000044))
                    creditsY = Device.height;
                if (downPressed) creditsY -= 4;
                else if (!upPressed) creditsY -= 2;
                
                // The last page has no next label, and only the right soft key leaves it.
                drawSoftKeyLabels(g, 1, -1);
                if (consumeRightPress()) state = 6;
            break;
            
            case 63: // DRAW HEADERS ONLY
                g.setColor(0x000000);
                g.fillRect(0, 0, Device.width, Device.height);
                
                // Mission headers on black; the left soft key enters play, which with
                // missionSelect set shows side names in messages.
                drawScrollList(g, World.missionHeaders, Menu.top,
                        Menu.bottom, 8,
                        Device.font, 0x00ffff00, 0x00000044,
                        20);
                
                drawSoftKeyLabels(g, 1,
                        2);
                
                if (consumeRightPress()) {
                    state = 6;
                } else if (consumeLeftPress()) {
                    state = 8;
                }
            break;
            
            case 64: // MISSION RESULT
                g.setColor(0x000000);
                g.fillRect(0, 0, Device.width, Device.height);
                // The side with the higher of the two scores is shown above the centre with
                // winnerText below it; equal scores show tieText only.
                if (World.scores[0] > World.scores[1]) {
                    drawOutlinedText(g,
                            World.sideNames[0], Device.font, Device.width >> 1,
                            Device.height >> 1, Graphics.BOTTOM | Graphics.HCENTER, 0x00ffff00, 0x0019699e);
                    drawOutlinedText(g, World.winnerText,
                            Device.font, Device.width >> 1, Device.height >> 1,
                            Graphics.TOP | Graphics.HCENTER, 0x0000ff00, 0x0019699e);
                } else if (World.scores[0] < World.scores[1]) {
                    drawOutlinedText(g,
                            World.sideNames[1], Device.font, Device.width >> 1,
                            Device.height >> 1, Graphics.BOTTOM | Graphics.HCENTER, 0x00ffff00, 0x0019699e);
                    drawOutlinedText(g, World.winnerText,
                            Device.font, Device.width >> 1, Device.height >> 1,
                            Graphics.TOP | Graphics.HCENTER, 0x0000ff00, 0x0019699e);
                } else
                    drawOutlinedText(g, World.tieText,
                            Device.font, Device.width >> 1, Device.height >> 1,
                            Graphics.TOP | Graphics.HCENTER, 0x0000ff00, 0x0019699e);
                drawSoftKeyLabels(g,
                        -1, 2);
                if (consumeLeftPress()) state = 6;
            break;
            
            case 65: // DISPLAY ALL STATS
                g.setColor(0x000000);
                g.fillRect(0, 0, Device.width, Device.height);
                // The stats list starts at y 16 instead of the menu top, so it uses more of the
                // screen.
                drawScrollList(g, World.statsText, 16, Menu.bottom,
                        8,
                        Device.font, 0x00ffff00, 0x00000044,
                        20);
                drawSoftKeyLabels(g,
                        1, -1);
                if (consumeRightPress()) state = 6;
            break;
            
            case 66: // SHOW ADD-ON OPTIONS
                g.setColor(0x00000000);
                g.fillRect(0, 0, Device.width, Device.height);
                drawScrollList(g, World.addOnText, 16, Menu.bottom,
                        8,
                        Device.font, 0x00ffff00, 0x00000044,
                        20);
                
                drawSoftKeyLabels(g,
                        1, -1);
                
                if (consumeRightPress()) state = 6;
            break;
            
            case 67:
                World.drawBackground(g, scrollX, scrollY);
                
                // Anchor 17 is TOP|HCENTER, so drawScrollList centres the briefing lines and
                // ignores x; the list starts at y 100 over the background.
                drawScrollList(g, World.briefingText, 100, Menu.bottom,
                        8,
                        Device.font, 0x00ffff00, 0x00000044,
                        17);
                drawSoftKeyLabels(g,
                        4, 3);
                if (consumeRightPress()) {
                    // The right soft key goes back to returnState and forces a world redraw.
                    state = returnState;
                    world.needsRedraw = true;
                } else if (consumeLeftPress()) {
                    // The left soft key leads from returnState 8 to the main menu, and from 50 to
                    // the main menu in mission select or otherwise back into play with a dialog
                    // open and any scene stopped.
                    switch (returnState) {
                        
                        case 8:
                            state = 6;
                        break;
                        
                        case 50:
                            if (World.missionSelect) {
                                state = 6;
                            } else {
                                world.needsRedraw = true;
                                
                                World.dialogActive = true;
                                World.sceneActive = false;
                                
                                state = 8;
                            }
                        break;
                    
                    }
                }
                
            break;
        
        }
        
        g.setColor(255, 0, 0);
        
    }
    
    /**
     * When the canvas is hidden, play without a dialog is paused into the in-game menu, redraws
     * are forced for both world and map, and a running scene is marked as not running.
     */
    public final void hideNotify() {
        if (state == 8 && !World.dialogActive)
            state = 50;
        
        world.needsRedraw = true;
        needsRepaint = true;
        
        if (World.sceneActive) {
            World.sceneRunning = false;
        }
        
    }
    
    public final void showNotify() {
        // Clears the direction, fire and 1, 7, 9 flags so keys released while hidden do not stay
        // latched; soft-key, star and hash flags are left as they were.
        key1Pressed = false;
        key7Pressed = false;
        key9Pressed = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        firePressed = false;
        
    }
    
    // Draws a string at the given anchor; the last parameter is unused.
    public static final void drawText(Graphics g, String s, int x, int y,
            int anchor, int p6) {
        g.drawString(s, x, y, anchor);
        
    }
    
    // Returns a random value in [0, bound), or 0 when bound is 0.
    public final static int randomInt(int bound) {
        // Guards the % below against division by zero.
        if (bound == 0) return 0;
        // nextInt can be negative, so the remainder can be too; for example -10 % 7 is -3, and
        // adding 7 gives 4.
        int result = random.nextInt() % bound;
        
        if (result < 0) result += bound;
        
        return result;
    }
    
    // ///////////////////////////////////////////////////////////
    //
    // CALLBACKS FOR KEYBOARD BUTTON PRESSES AND RELEASES
    //
    protected final void keyPressed(int keyCode) {
        lastKeyCode = keyCode;
        
        // Soft keys -7 and -6 are checked before getGameAction; each press clears the other
        // soft-key flag, so only the latest soft key counts.
        switch (lastKeyCode) {
            case -7:
                softKey7Pressed = true;
                softKey6Pressed = false;
            return;
            
            case -6:
                softKey7Pressed = false;
                softKey6Pressed = true;
            return;
            
        }
        // Digit, star and hash codes are matched before game actions, so a key with both meanings
        // sets only its digit flag; 2, 4, 6, 8 and 5 set up, left, right, down and fire.
        lastGameAction = getGameAction(lastKeyCode);
        switch (lastKeyCode) {
            case 42: // keyCode '*'
                keyStarPressed = true;
            return;
            
            case 35: // keyCode '#'
                keyHashPressed = true;
            return;
            
            case 56: // keyCode '8'
                downPressed = true;
            return;
            
            case 52: // keyCode '4'
                leftPressed = true;
            return;
            
            case 54: // keyCode '6'
                rightPressed = true;
            return;
            
            case 50: // keyCode '2'
                upPressed = true;
            return;
            
            case 53:
                firePressed = true;
            return;
            
            case 49:
                key1Pressed = true;
            return;
            
            case 57:
                key9Pressed = true;
            return;
            
            case 55:
                key7Pressed = true;
            return;
            
            case 48: // keyCode '0'
            // Keys 0 and 3 return here, so they never reach the game-action switch.
            return;
            
            case 51: // keyCode '3'
            return;
            
        }
        // Remaining keys map by Canvas game action: 1 is UP, 2 LEFT, 5 RIGHT, 6 DOWN and 8 FIRE.
        switch (lastGameAction) {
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
            return;
        }
        
    }
    
    protected final void keyReleased(int keyCode) {
        lastKeyCode = keyCode;
        
        // Releasing either soft key clears both flags, so a press not consumed before release is
        // dropped.
        switch (lastKeyCode) {
            case -7:
                softKey7Pressed = false;
                softKey6Pressed = false;
            return;
            
            case -6:
                softKey7Pressed = false;
                softKey6Pressed = false;
            return;
            
        }
        
        // Uses the same order as keyPressed, so a release clears the flag that its press set.
        lastGameAction = getGameAction(lastKeyCode);
        switch (lastKeyCode) {
            case 42:
                keyStarPressed = false;
            return;
            
            case 35:
                keyHashPressed = false;
            return;
            
            case 56:
                downPressed = false;
            return;
            
            case 52:
                leftPressed = false;
            return;
            
            case 54:
                rightPressed = false;
            return;
            
            case 50:
                upPressed = false;
            return;
            
            case 53:
                firePressed = false;
            return;
            
            case 49:
                key1Pressed = false;
            return;
            
            case 57:
                key9Pressed = false;
            return;
            
            case 55:
                key7Pressed = false;
            return;
            
            case 48:
            return;
            
            case 51:
            return;
            
        }
        switch (lastGameAction) {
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
            return;
        }
        
    }
    
    // Draws the soft key labels; -1 leaves a side empty. The sides swap
    // when the device's soft keys are swapped.
    public static final void drawSoftKeyLabels(Graphics g,
            int leftKeyLabel, int rightKeyLabel) {
        
        // Labels are indices into softKeyLabels, drawn 2 px inside the bottom corners in the
        // soft-key font; when the keys are swapped, the right label goes bottom-left and the left
        // label bottom-right.
        if (Device.swapSoftKeys) {
            if (rightKeyLabel != -1) {
                drawOutlinedText(g, softKeyLabels[rightKeyLabel],
                        softKeyFont, 2, Device.height - 2, Graphics.BOTTOM | Graphics.LEFT,
                        0x009999ff, 0x00000044);
            }
            if (leftKeyLabel != -1) {
                drawOutlinedText(g, softKeyLabels[leftKeyLabel],
                        softKeyFont, Device.width - 2, Device.height - 2, Graphics.BOTTOM | Graphics.RIGHT,
                        0x009999ff, 0x00000044);
            }
        } else {
            if (rightKeyLabel != -1) {
                drawOutlinedText(g, softKeyLabels[rightKeyLabel],
                        softKeyFont, Device.width - 2, Device.height - 2,
                        Graphics.BOTTOM | Graphics.RIGHT, 0x009999ff, 0x00000044);
            }
            if (leftKeyLabel != -1) {
                drawOutlinedText(g, softKeyLabels[leftKeyLabel],
                        softKeyFont, 2, Device.height - 2, Graphics.BOTTOM
                                | Graphics.LEFT, 0x009999ff, 0x00000044);
            }
        }
        
    }
    
    /**
     * Y of the last line handled, kept static so the test after the loop can read it.
     */
    private static int lineY;
    
    /**
     * @return boolean False if the bottom of the text is not scrolled off
     *         screen, otherwise, true
     */
    public static final boolean drawTextLines(Graphics g, String[] lines,
            Font font, int x, int startY, int anchor, int fontColor,
            int outlineColor) {
        // Lines are font height plus 2 apart; a 14 px font with startY 200 on a 320 px screen
        // places lines at 200, 216 and so on, and the line at 296 passes 290 and returns false.
        for (int i = 0; i < lines.length; i++) {
            lineY = startY + i
                    * (font.getHeight() + 2);
            if (lineY > Device.height - 30)
                return false;
            // Lines above -16 are skipped but still counted, so the page keeps its position while
            // it scrolls.
            if (lineY >= -16) {
                drawOutlinedText(g, lines[i], font, x, lineY, anchor,
                        fontColor, outlineColor);
            }
        }
        
        // True only when the loop reached the end and the last line's top is above -16, meaning
        // the whole page has left the screen.
        if (lineY < -16) return true;
        else return false;
    }
    
    public static final void drawOutlinedText(Graphics g, String text,
            Font font, int x, int y, int anchor, int fontColor, int outlineColor) {
        if (null == font) {
            // A null font falls back to the device font.
            font = Device.font;
        }
        
        g.setFont(font);
        g.setColor(outlineColor);
        
        // The text is drawn in outlineColor at each offset of outlineOffsets (right, down-right,
        // down, down-left), then in fontColor on top at x, y.
        for (outlineIndex = 0; outlineIndex < outlineOffsets.length; ++outlineIndex) {
            drawText(g, text, x + outlineOffsets[outlineIndex][0], y
                    + outlineOffsets[outlineIndex][1], anchor, 0);
        }
        g.setColor(fontColor);
        g.drawString(text, x, y, anchor);
        drawText(g, text, x, y, anchor, 0);
        
    }
    
    /**
     * Latched key flags: keyPressed sets them, and keyReleased or the code that reads them clears
     * them.
     */
    static boolean leftPressed, rightPressed, upPressed, downPressed,
            firePressed, key1Pressed, key7Pressed, key9Pressed,
            softKey6Pressed, softKey7Pressed, keyStarPressed, keyHashPressed;
    
    /**
     * Key code of the latest press or release and its game action.
     */
    static int lastGameAction, lastKeyCode;
    
    public static Font softKeyFont = Font.getFont(
            Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /**
     * Label texts indexed by drawSoftKeyLabels; index -1 means no label.
     */
    public static String[] softKeyLabels;
    
    /**
     * Static loop counter for the outline passes.
     */
    public static int outlineIndex;
    
    // /////////////////////////////////////////
    //
    // OUTLINE OFFSET TABLE
    //
    private static int[][] outlineOffsets = { { 1, 0 }, { 1, 1 }, { 0, 1 },
            { -1, 1 } };
    
    /**
     * Reads and clears the flag of the key on the left side: softKey7 normally, softKey6 when
     * swapped, so each press yields true once.
     */
    public static final boolean consumeLeftPress() {
        if (Device.swapSoftKeys) {
            if (softKey6Pressed) {
                softKey6Pressed = false;
                return true;
            }
        } else {
            if (softKey7Pressed) {
                softKey7Pressed = false;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Mirror of consumeLeftPress for the right side: softKey6 normally, softKey7 when swapped.
     */
    public static final boolean consumeRightPress() {
        if (Device.swapSoftKeys) {
            if (softKey7Pressed) {
                softKey7Pressed = false;
                return true;
            }
        } else {
            if (softKey6Pressed) {
                softKey6Pressed = false;
                return true;
            }
        }
        return false;
    }
    
    // ///////////////////////////////////////
    //
    // DRAW WOBBLE TEXT
    //
    // Draws numb digit sprites spaced val apart, centred on x; the digits
    // are derived from the seed. Drawing goes from right to left.
    //
    public static final void drawWobbleText(Graphics g, int x, int y, int numb,
            int val, int seed) {
        // For numb 3 and val 8, x moves left by 12 + 4 = 16; sprites then go at the moved x plus
        // 24, 16 and 8, which is the original x plus 8, x and x minus 8.
        x -= (((numb * val) >> 1) + (val >> 1)); // centre the row
        rngState = seed;
        for (loopIndex = 0; loopIndex < numb; loopIndex++) {
            
            // Each step multiplies the state; its low 24 bits times 10, shifted right by 24, give
            // a digit from 0 to 9, and the upper bits stay as the next state, so the same seed
            // always gives the same digits.
            rngState *= 1677722L;
            rngValue = (rngState & 0x00FFFFFF);
            rngValue *= 10;
            rngValue >>= 24;
            rngState >>= 24;
            
            rngInt = (int) rngValue;
            
            // The digit selects the sprite frame; spriteId must be set before calling.
            Renderer.setFrame(spriteId, rngInt);
            renderer
                    .drawSprite(
                            spriteId, (x + (int) numb * val)
                                    - (loopIndex * val), y, 0);
        }
        
    }
    
    /**
     * Sprite used by both helpers: frames 0 to 9 are picked from the seed, and frame 10 is the
     * centre piece.
     */
    public static int spriteId;
    
    static int loopIndex;
    
    static long rngState;
    
    static long rngValue;
    
    static int rngInt;
    
    // Draws two wobble rows around a centre sprite (frame 10) at x.
    public static final void drawCenteredSprites(Graphics g, int x, int y,
            int x1, int val, int seedLeft, int seedRight) {
        // Each row is centred half its width plus val/2 away from x, the left row with seedLeft
        // and the right row with seedRight.
        drawWobbleText(g, x - ((val * x1) >> 1) - (val >> 1), y, x1, val,
                seedLeft);
        Renderer.setFrame(spriteId, 10);
        renderer.drawSprite(spriteId, x, y, 0);
        drawWobbleText(g, x + ((val * x1) >> 1) + (val >> 1), y, x1, val,
                seedRight);
        
    }
    
    // /////////////////////////////////////////
    //
    // STRING WRAP FUNCTION
    //
    // Wraps text to the given width, breaking at spaces; '^' forces a line
    // break and words too long for a line are hyphenated.
    // On failure the result is a single "ERROR" line.
    public static String[] wrappedLines;
    
    /**
     * Scan state for wrapLines: current index, position of the last space or caret, and start of
     * the current line.
     */
    private static int scanPos, lastBreak, lineStart;
    
    private static boolean wrapDone = false, lineReady, forceBreak;
    
    /**
     * Mark stream: a start and end index per line, -5 after a pair to add a hyphen, and -1 at the
     * end; its 400 entries limit the line count, and overflowing them ends in the ERROR result.
     */
    private static int[] wrapMarks = new int[400];
    
    private static int markCount, lineCount;
    
    /**
     * Wraps to the screen width minus 24 px in the device font; the returned array is shared and
     * replaced by the next call.
     */
    public static final String[] wrapText(String input) {
        wrapLines(input, Device.width - 24, Device.font);
        return wrappedLines;
    }
    
    public static final void wrapLines(String input, int maxLineWidth, Font font) {
        // Empty or null input also throws inside this try and so gives ERROR.
        try {
            
            scanPos = 0;
            lastBreak = 0;
            lineStart = 0;
            wrapDone = false;
            lineCount = 0;
            markCount = 0;
            
            // The first pass walks the input once, writing marks; a line's width is measured from
            // lineStart up to, but not including, the current character.
            while (!wrapDone) {
                // A space records a possible break and advances; a space as the last character
                // ends the text.
                if (input.substring(scanPos, scanPos + 1).equals(" ")) {
                    lastBreak = scanPos;
                    if (scanPos + 1 < input.length()) {
                        scanPos++;
                    } else {
                        lineReady = true;
                        wrapDone = true;
                    }
                } else if (input.substring(scanPos, scanPos + 1).equals("^")) {
                    // A caret also records a break point and forces the line to end there.
                    lastBreak = scanPos;
                    forceBreak = true;
                } else {
                    // While the line still fits, the scan advances or finishes at the last
                    // character; once it does not fit, the line ends here.
                    if (font.stringWidth(input.substring(lineStart, scanPos)) < maxLineWidth) {
                        if (scanPos + 1 < input.length()) {
                            scanPos = scanPos + 1;
                        } else {
                            lineReady = true;
                            wrapDone = true;
                        }
                    } else {
                        lineReady = true;
                    }
                }
                
                // For "hi^yo" with a wide limit the marks become 0, 2 for "hi", then 3, 5, -1 for
                // "yo", giving two lines.
                if (lineReady || forceBreak) {
                    
                    wrapMarks[markCount++] = lineStart; // line (mark) start
                    lineCount++;
                    
                    if (forceBreak) { // use unconditional break circuitry
                        // A forced line ends at the caret, and scanPos moves past it so the caret
                        // is not part of the next line.
                        wrapMarks[markCount++] = scanPos; // line (mark) end
                        
                        if (scanPos + 1 < input.length()) {
                            scanPos = scanPos + 1;
                        }
                        
                        forceBreak = false;
                        lineStart = scanPos;
                    } else if (wrapDone) { // end of string
                        // The last line ends after the final character, and -1 closes the stream.
                        wrapMarks[markCount++] = scanPos + 1; // line (mark)
                        // end
                        wrapMarks[markCount++] = -1; // end marker of the
                        // mark stream
                    } else if (lastBreak <= lineStart) {
                        // No space since lineStart, so the word is cut at scanPos and marked for a
                        // hyphen.
                        wrapMarks[markCount++] = scanPos; // line (mark) end
                        wrapMarks[markCount++] = -5; // hyphen marker type
                        lineStart = scanPos;
                    } else {
                        // Otherwise the line breaks at the last space; the space starts the next
                        // line and trim removes it.
                        wrapMarks[markCount++] = lastBreak; // line (mark) end
                        lineStart = lastBreak;
                    }
                    lineReady = false;
                }
            }
            
            // The second pass sizes the array from the first pass's lineCount, then resets the
            // counters to read the marks again.
            wrappedLines = new String[lineCount];
            lineCount = 0;
            markCount = 0;
            wrapDone = false;
            
            // process marks to produce wrapped lines
            while (wrapMarks[markCount] != -1) {
                // The hyphen marker appends "-" to the line just produced.
                if (wrapMarks[markCount] == -5) {
                    StringBuffer buf = new StringBuffer();
                    wrappedLines[lineCount - 1] = buf.append(
                            wrappedLines[lineCount - 1]).append("-").toString();
                    markCount++;
                    
                } else {
                    // Each start and end pair yields one trimmed substring.
                    wrappedLines[lineCount++] = input.substring(
                            wrapMarks[markCount], wrapMarks[markCount + 1])
                            .trim();
                    markCount += 2;
                }
            }
            
        } catch (Exception e) {
            wrappedLines = new String[] { ("ERROR") };
        }
        
    }
    
    /**
     * Gap in pixels between list lines.
     */
    private static int lineSpacing = 2;
    
    /**
     * scrollOffset is the first visible item; one value is shared by every list screen, so callers
     * reset it on entry with resetScroll.
     */
    private static int scrollOffset = 0, visibleLines = 0;
    
    private static boolean canScrollUp, canScrollDown;
    
    public static final void resetScroll() {
        scrollOffset = 0;
    }
    
    // Draws the visible part of a list between topY and bottomY, scrolled
    // with up/down; the list is centred when the anchor has HCENTER set.
    public static final void drawScrollList(Graphics g, String[] itemNames,
            int topY, int bottomY, int x, Font font,
            int textColor, int outlineColor, int anchor) {
        // Rows that fit: top 100, bottom 300 and a 16 px font give 200 / 18 = 11 rows.
        visibleLines = (bottomY - topY)
                / (font.getHeight() + lineSpacing);
        
        // Up and down are consumed here; down moves only while items remain below the window, so
        // the last page stays full.
        if (upPressed) {
            upPressed = false;
            if (--scrollOffset < 0)
                scrollOffset = 0;
        } else if (downPressed) {
            downPressed = false;
            if (scrollOffset < itemNames.length - visibleLines
                    && ++scrollOffset >= itemNames.length)
                scrollOffset = itemNames.length
                        - 1;
        }
        
        // Arrows show when items are hidden above or below the window.
        canScrollUp = (scrollOffset > 0);
        canScrollDown = false;
        
        if (scrollOffset < itemNames.length - visibleLines
                && scrollOffset < itemNames.length)
            canScrollDown = true;
        
        for (int i = scrollOffset; i < (scrollOffset + visibleLines)
                && i < itemNames.length; i++) {
            // Bit 1 of the anchor is Graphics.HCENTER; centred lists use the middle of the screen
            // instead of x.
            if ((1 & anchor) > 0) {
                drawOutlinedText(g, itemNames[i],
                        font, Device.width >> 1, topY + (i - scrollOffset)
                                * (font.getHeight() + lineSpacing), anchor,
                        textColor, outlineColor);
            } else {
                drawOutlinedText(g, itemNames[i], font, x, topY
                        + (i - scrollOffset)
                        * (font.getHeight() + lineSpacing), anchor,
                        textColor, outlineColor);
            }
        }
        // The clip is reset to the whole screen before the arrows are drawn.
        g.setClip(0, 0, Device.width, Device.height);
        // Arrows sit 4 px above topY and 4 px below bottomY.
        if (canScrollUp) g.drawImage(World.arrowUp,
                Device.width >> 1, topY - 4, Graphics.BOTTOM | Graphics.HCENTER);
        if (canScrollDown) g.drawImage(World.arrowDown,
                Device.width >> 1, bottomY + 4, Graphics.TOP | Graphics.HCENTER);
        
    }
    
    /**
     * Stream of the most recently opened sound resource.
     */
    public static InputStream sfxStream;
    
    public static Player cardDoorPlayer;
    
    public static Player boomPlayer;
    
    /**
     * Load flags per sound id; valid ids run from -1 to 4, because this array is indexed outside
     * any try.
     */
    public static boolean[] sfxLoaded = new boolean[] { false, false, false,
            false, false };
    
    /**
     * Run-loop ticks left before the same sound may play again; run() counts it down.
     */
    public static int sfxCooldown;
    
    /**
     * Id started last, used to drop repeats during the cooldown.
     */
    public static int lastSfx = -1;
    
    public static boolean sfxBlocked = false;
    
    public static final void playSound(int soundId) {
        
        // A value of 0 in sound setting 1 mutes all sounds.
        if (Menu.settings[1] == 0) return;
        
        // Skip the sound while the previous one is still cooling down.
        if (sfxCooldown <= 0) {
            // Once the cooldown is over, the block is cleared; during the cooldown only a blocked
            // state or a repeat of the same id is dropped, and a different id still plays.
            sfxCooldown = 0;
            sfxBlocked = false;
        } else if (sfxBlocked || soundId == lastSfx) return;
        
        if (soundId == -1) return;
        
        // Load sound resource if necessary.
        if (sfxLoaded[soundId] != true) {
            // The player is created on first use; a failure leaves the flag false, so the next
            // call tries again.
            try {
                
                switch (soundId) {
                    case 0:
                        sfxStream = NovusMidlet.instance.getClass()
                                .getResourceAsStream("/sfxCARDOOR.wav");
                        cardDoorPlayer = Manager.createPlayer(
                                sfxStream,
                                "audio/x-wav");
                    break;
                    case 1:
                        sfxStream = NovusMidlet.instance.getClass()
                                .getResourceAsStream("/sfxBOOM.wav");
                        boomPlayer = Manager.createPlayer(
                                sfxStream,
                                "audio/x-wav");
                    break;
                    
                }
                
                // Also set for ids without a case, which then never play.
                sfxLoaded[soundId] = true;
                
            } catch (Exception e) {}
            
        }
        
        // Starting sets an 8-tick cooldown; any failure is swallowed, and lastSfx is set unless
        // starting throws.
        try {
            switch (soundId) {
                case 0:
                    cardDoorPlayer.start();
                    sfxCooldown = 8;
                break;
                
                case 1:
                    boomPlayer.start();
                    sfxCooldown = 8;
                break;
                
            }
            lastSfx = soundId;
            sfxCooldown += 0;
        } catch (Exception e) {}
        
    }
    
}
