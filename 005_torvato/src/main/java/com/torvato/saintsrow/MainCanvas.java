/*
 * Runs the game's screen state machine on one canvas. startGame launches a thread whose run method
 * loads assets and then repaints about every 24 ms until running is cleared, after which it
 * unloads assets and exits the app. Each paint call performs one frame of whichever screen the
 * static screenState selects: title menu, splash, loading bar, camera scroll, main menu, gameplay,
 * pause menus, scrolling text or lists. keyPressed and keyReleased only set static held flags;
 * paint reads them, and confirmPressed, backPressed and the list code clear them so that one press
 * acts once. Static helpers for outlined text, word wrapping, scrolling lists, digit strips and
 * sound are shared with the rest of the program.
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

import com.torvato.NovusX.TileMap;

public final class MainCanvas extends GameCanvas implements Runnable {
    public MainCanvas() {
        // Passing false keeps key events turned on, so keyPressed and keyReleased below receive
        // every key and can keep the held flags up to date.
        super(false);
    }

    /**
     * running has to be true before the thread starts, because run exits its loop at once if it is
     * false and then closes the application.
     */
    public final void startGame() {
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Setup happens in this order: game settings, a 240x299 view (the same size as the fixed
     * rectangles used in paint), renderer reset, assets, and one loading step. After that the loop
     * only calls repaint, so all game logic runs inside paint on the UI side. soundCooldown counts
     * down once per loop pass, which makes playSound's cooldown of 8 equal to about eight frames.
     */
    public final void run() {
        Runtime.getRuntime();
        game.setup(false);
        renderer.setViewSize(240, 299);

        renderer.reset();
        GameWorld.loadAssets();


        game.loadStep();

        try {
            // If the image fails to load, splashImage stays null. Screen state 1 checks for null
            // and simply shows the white background.
            splashImage = Image.createImage("/splashTHQ.png");
        } catch (Exception e) {
        }

        while (running) {
            // While the midlet is paused, no repaints are requested and the sound cooldown stops
            // counting down, so the game stands still until it resumes.
            if (!NovusMidlet.paused) {
                try {
                    repaint();
                    Thread.sleep(24L);
                } catch (Exception e) {
                }
                if (soundCooldown > 0) {
                    soundCooldown--;
                }
            }
        }
        // This is reached only after running becomes false, for example through main menu command
        // 199. Cleanup therefore always comes before the app exits.
        GameWorld.unloadAssets();
        NovusMidlet.midletInstance.exitApp();
    }


    /**
     * Each call performs one tick of the current screenState and usually draws it as well. Many
     * branches change screenState and return at once, and the new screen only appears on the next
     * repaint. Most key flags are read and cleared here, so the order of confirmPressed and
     * backPressed calls inside a state decides which press is handled first.
     */
    public final void paint(Graphics graphics) {
        renderer.setGraphics(graphics);
        switch (screenState) {
            case 0:
                // Command 108 from the first menu moves on to the splash screen. The clip
                // rectangle set here is the one later read as Menu.clipY and Menu.clipBottom by
                // the list screens.
                if (Menu.pollCommand() == 108) {
                    screenState = 1;
                    Menu.setClipRect(16, 100, 224, 283);
                    Menu.reset();
                    return;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 299);
                Menu.paintMenu(graphics);
                return;
            case 1:
                // A value of -1 means the splash has not started yet. The first splash frame
                // stores the current time, and every timing check below measures from that moment.
                if (splashStartTime == -1) {
                    splashStartTime = System.currentTimeMillis();
                }
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 240, 299);
                if (splashImage != null) {
                    graphics.drawImage(splashImage, 120, 149, Graphics.HCENTER | Graphics.VCENTER);
                }
                // In the first second only the image is shown. From 1 s to 5 s each frame runs one
                // loadStep, and its return value is ignored here. After 5 s the image is released
                // and state 4 keeps loading until loadStep reports that it is done. For example,
                // 3000 ms after the start, the frame draws and loads; 5001 ms after, it switches.
                if ((System.currentTimeMillis() - splashStartTime) > 5000) {
                    splashImage = null;
                    System.gc();
                    screenState = 4;
                    return;
                } else if ((System.currentTimeMillis() - splashStartTime) > 1000) {
                    game.loadStep();
                    return;
                }
                break;
            case 3:
                // The camera moves up 3 px per frame from 149 toward 30, which takes about 40
                // frames: (149-30)/3 is about 39.7, and the last step is clamped to exactly 30
                // before the main menu (state 6) takes over.
                cameraY -= 3;
                if (cameraY < cameraTargetY) {
                    cameraY = cameraTargetY;
                    screenState = 6; // MENU
                }
                GameWorld.drawBackground(graphics, cameraOffsetY, cameraY);
                return;
            case 4:
            case 5:
                // States 4 and 5 share the progress bar drawn below. State 5 loads a level step by
                // step and copies levelProgress into progressBar; when it finishes it enters
                // gameplay (8). State 4 finishes the startup loading and then sets up the camera
                // scroll of state 3, starting at 149 and moving to 30.
                if (screenState == 5) {
                    if (game.loadLevelStep()) {
                        screenState = 8;
                    }
                    game.progressBar = game.levelProgress;
                    GameWorld.drawBackground(graphics, cameraOffsetY, cameraY);
                } else {
                    if (game.loadStep()) {
                        screenState = 3;
                        cameraY = 149;
                        cameraTargetY = 30;
                    }
                    GameWorld.drawBackground(graphics, cameraOffsetY, 149);
                }

                // The bar is a dark 100 px track at (70,279). The three fills use progressBar as
                // their width, so it is expected to stay between 0 and 100. The top 3 px and
                // bottom 3 px stripes are drawn in other colours over the middle fill.
                graphics.setColor(0, 0, 75);
                graphics.fillRect(70, 279, 100, 10);

                graphics.setColor(50, 50, 200);
                graphics.fillRect(70, 279, game.progressBar, 10);

                graphics.setColor(50, 50, 250);
                graphics.fillRect(70, 279, game.progressBar, 3);

                graphics.setColor(50, 50, 150);
                graphics.fillRect(70, 286, game.progressBar, 3);

                // On top of the run loop's own 24 ms wait, each loading frame forces garbage
                // collection and sleeps another 48 ms.
                try {
                    System.gc();
                    Thread.sleep(48L);
                } catch (Exception e) {
                }
                return;
            case 6:
                // Main menu commands. 101 starts play, or goes to the ending (state 9) when
                // levelStatus[4] is -2. 102 opens the options list (7). 103 opens the versus intro
                // (63) with player 0 to move. 105 and 106 open text lists. 107 starts the
                // scrolling credits just below the bottom edge. 171 resets the menu. 199 stops the
                // run loop. Each path that starts a game also pauses it, marks the game dirty,
                // clears the selection and resets the turn count.
                switch (Menu.pollCommand()) {
                    case 101:
                        if (GameWorld.levelStatus[4] == -2) {
                            screenState = 9;
                        } else {
                            screenState = 8;
                        }
                        GameWorld.paused = true;
                        game.dirty = true;
                        GameWorld.versusMode = false;
                        game.selection = -1;
                        GameWorld.turnCount = 0;
                        break;
                    case 102:
                        screenState = 7;
                        resetListScroll();
                        GameWorld.paused = true;
                        game.dirty = true;
                        GameWorld.versusMode = false;
                        game.selection = -1;
                        GameWorld.turnCount = 0;
                        break;
                    case 103:
                        resetListScroll();
                        screenState = 63;
                        game.dirty = true;
                        GameWorld.versusMode = true;
                        GameWorld.paused = true;
                        GameWorld.currentPlayer = 0;
                        game.selection = -1;
                        GameWorld.turnCount = 0;
                        break;
                    case 105:
                        resetListScroll();
                        screenState = 65;
                        break;
                    case 106:
                        resetListScroll();
                        screenState = 66;
                        break;
                    case 107:
                        screenState = 60;
                        textScrollY = 299;
                        break;
                    case 171:
                        Menu.reset();
                        break;
                    case 199:
                        running = false;
                        break;
                    default:
                        break;
                }


                // The background and menu are still drawn on the frame where a command was taken.
                // The screen picked above appears from the next repaint.
                GameWorld.drawBackground(graphics, cameraOffsetY, cameraY);
                Menu.paintMenu(graphics);
                return;
            case 7:
                GameWorld.drawBackground(graphics, cameraOffsetY, cameraY);
                // Confirm applies the chosen options through setup(true), applySettings and
                // updateHints. It then enters play, or the ending screen, with the same
                // levelStatus[4] test as command 101. Back returns to the main menu without
                // applying anything.
                drawScrollableList(graphics, GameWorld.optionsText, Menu.clipY, Menu.clipBottom, 8, smallFont, 16776960, 68, 20);
                drawSoftKeyLabels(graphics, 4, 3);
                if (confirmPressed() == true) {
                    game.setup(true);
                    GameWorld.applySettings();
                    GameWorld.updateHints();

                    if (GameWorld.levelStatus[4] == -2) {
                        screenState = 9;
                    } else {
                        screenState = 8;
                    }
                    return;
                } else if (backPressed() == true) {
                    screenState = 6;
                    return;
                }
                break;
            case 8:
                // A levelProgress of 0 means the level is not loaded yet, so control passes to the
                // loading state 5. Once it is loaded, the paused flag is saved before update runs,
                // so that a dialog closed during this frame cannot let the same soft key press
                // also open the pause or cursor screen.
                if (game.levelProgress != 0) {
                    dialogWasActive = GameWorld.paused;
                    // Exceptions from update and from paint are printed and then swallowed, so a
                    // frame that fails still lets the loop and the overlay code below keep
                    // running.
                    try {
                        if (GameWorld.posseMode) {
                            game.updatePosse();
                        } else {
                            game.update();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (GameWorld.posseMode) {
                            game.paintPosse(graphics);
                        } else {
                            game.paint(graphics, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (!GameWorld.posseMode) {
                        if (GameWorld.paused == true) {
                            graphics.setClip(0, 0, 240, 299);
                            drawSoftKeyLabels(graphics, GameWorld.pausedLeftKey, GameWorld.pausedRightKey);
                        } else {
                            // splashCountdown starts at 50 and is never reset here. Because of the
                            // pre-decrement, the start-of-play soft key labels 13 and 14 show for
                            // 49 unpaused frames, and after that only once per program run.
                            if (--splashCountdown > 0) {
                                drawSoftKeyLabels(graphics, 13, 14);
                            }

                            // messageTimer counts down in frames. The title line is anchored 33
                            // (HCENTER|BOTTOM) at y 196, and the second line is anchored 17
                            // (HCENTER|TOP) at y 198, so the two lines meet just below the middle
                            // of the screen. In versus mode the current player's name and the turn
                            // text are shown. Otherwise flagState chooses between the alert line
                            // and the info line.
                            if (messageTimer > 0) {
                                messageTimer--;
                                if (GameWorld.versusMode) {
                                    drawOutlinedText(graphics, GameWorld.playerNames[GameWorld.currentPlayer], smallFont, 120, 149 + 47, 33, 16776960, 1665438);
                                    drawOutlinedText(graphics, GameWorld.turnText, smallFont, 120, 149 + 49, 17, 65280, 1665438);
                                } else if (flagState) {
                                    drawOutlinedText(graphics, GameWorld.messageTitle, smallFont, 120, 149 + 47, 33, 16776960, 1665438);
                                    drawOutlinedText(graphics, GameWorld.messageAlert, smallFont, 120, 149 + 49, 17, 13434624, 1665438);
                                } else {
                                    drawOutlinedText(graphics, GameWorld.messageTitle, smallFont, 120, 149 + 47, 33, 16776960, 1665438);
                                    drawOutlinedText(graphics, GameWorld.messageInfo, smallFont, 120, 149 + 49, 17, 16763904, 1665438);
                                }
                            }

                            // Back during unpaused play redraws the game without its overlay,
                            // starts focus on the centre of the view, and enters the blinking
                            // cursor screen (10).
                            if (!dialogWasActive && backPressed()) {
                                game.paint(graphics, false);
                                game.startFocus(56, 85, viewWidth >> 1, viewHeight >> 1, 1, viewWidth, true);
                                screenState = 10;
                            }
                        }

                        // Confirm opens the pause menu only if no dialog was active when the frame
                        // began and the back key above did not already move to state 10 during
                        // this frame.
                        if (confirmPressed() == true && dialogWasActive == false && screenState == 8) {
                            screenState = 50;
                            return;
                        }
                    }
                } else {
                    screenState = 5;
                    return;
                }
                break;
            case 9:
                // The ending screen hands the whole frame to updateEnding. This case passes no
                // Graphics and makes no state change.
                game.updateEnding();
                return;
            case 10:
                // hideNotify sets repaintPending. This redraws the game frame and restarts focus
                // once the canvas is visible again, so the cursor box is drawn over a fresh
                // picture.
                if (repaintPending) {
                    repaintPending = false;
                    game.paint(graphics, false);
                    game.startFocus(56, 85, viewWidth >> 1, viewHeight >> 1, 1, viewWidth, true);
                }
                // blinkTimer counts 10 down to 0 and then wraps, an 11-frame cycle. Values 6 to 10
                // draw the 12x12 box centred on the cursor in the first colour, and 0 to 5 draw it
                // in the second, so the cursor blinks.
                if (--game.blinkTimer < 0) {
                    game.blinkTimer = 10;
                }
                if (game.blinkTimer > 5) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(7829367);
                }
                graphics.drawRect(game.cursorX - 6, game.cursorY - 6, 12, 12);

                drawSoftKeyLabels(graphics, 1, -1);


                // Back is the only exit from the cursor screen, and it returns to gameplay.
                if (backPressed()) {
                    screenState = 8;
                    return;
                }
                break;
            case 11:
                // Message and hint screens hand update and paint to the game and take their soft
                // key labels from GameWorld fields. This switch contains no way out of them.
                game.updateMessage();
                game.paintMessage(graphics);
                drawSoftKeyLabels(graphics, GameWorld.messageLeftKey, GameWorld.messageRightKey);
                return;
            case 12:
                game.updateHint();
                game.paintHint(graphics);
                drawSoftKeyLabels(graphics, GameWorld.hintLeftKey, GameWorld.hintRightKey);
                return;
            case 50:
                GameWorld.drawBackground(graphics, cameraOffsetY, cameraY);

                // The pause menu has two forms. While an event with a mission type other than -1
                // is active, pauseMenuItems is shown with three actions: restart, main menu, and
                // the state 67 list. Otherwise secondaryMenuItems is shown with the last two of
                // those actions. Up and down flags are cleared as they are read, so each key press
                // moves the cursor one row, and the cursor is clamped at both ends.
                if (GameWorld.events.isActive() && GameWorld.events.missionType != -1) {
                    if (keyUpHeld) {
                        keyUpHeld = false;
                        menuCursor--;
                        if (menuCursor < 0) {
                            menuCursor = 0;
                        }
                    } else if (keyDownHeld) {
                        keyDownHeld = false;
                        menuCursor++;
                        if (menuCursor >= pauseMenuItems.length) {
                            menuCursor = pauseMenuItems.length - 1;
                        }
                    }
                    for (int i = 0; i < pauseMenuItems.length; i++) {

                        if (menuCursor == i) {
                            // Rows are 20 px apart starting at y 64. The selected row is drawn in
                            // the first colour and all the others in the second.
                            drawOutlinedText(graphics, pauseMenuItems[i], smallFont, 120, 64 + i * 20, 17, 16776960, 68);
                        } else {
                            drawOutlinedText(graphics, pauseMenuItems[i], smallFont, 120, 64 + i * 20, 17, 8421504, 68);
                        }

                    }
                    drawSoftKeyLabels(graphics, 1, 0);

                    if (backPressed()) {
                        screenState = 8;
                        return;
                    } else if (confirmPressed() == true) {
                        switch (menuCursor) {
                            case 0:
                                // Restart returns straight to play. The main menu choice turns on
                                // Menu.trialMode and shows menu 1. The third choice opens list 67
                                // with returnScreen set to 50, so pressing back there comes back
                                // to this pause menu.
                                game.restartLevel();
                                screenState = 8;
                                break;
                            case 1:
                                Menu.trialMode = true;
                                Menu.setMenu(1);
                                screenState = 6;
                                break;
                            case 2:
                                resetListScroll();
                                screenState = 67;
                                returnScreen = 50;
                                Menu.trialMode = false;
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }
                // menuCursor is shared by both forms of the menu. It is clamped here because a
                // cursor left on row 2 of the three-item form would be past the end of the
                // two-item list.
                if (menuCursor >= secondaryMenuItems.length) {
                    menuCursor = secondaryMenuItems.length - 1;
                }
                if (keyUpHeld) {
                    keyUpHeld = false;
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = 0;
                    }
                } else if (keyDownHeld) {
                    keyDownHeld = false;
                    menuCursor++;
                    if (menuCursor >= secondaryMenuItems.length) {
                        menuCursor = secondaryMenuItems.length - 1;
                    }
                }
                for (int i = 0; i < secondaryMenuItems.length; i++) {

                    if (menuCursor == i) {
                        drawOutlinedText(graphics, secondaryMenuItems[i], smallFont, 120, 64 + i * 20, 17, 16776960, 68);
                    } else {
                        drawOutlinedText(graphics, secondaryMenuItems[i], smallFont, 120, 64 + i * 20, 17, 8421504, 68);
                    }
                }
                drawSoftKeyLabels(graphics, 1, 0);
                if (backPressed()) {
                    screenState = 8;
                    return;
                } else if (confirmPressed() == true) {
                    switch (menuCursor) {
                        case 0:
                            Menu.trialMode = true;
                            Menu.setMenu(1);
                            screenState = 6;
                            break;
                        case 1:
                            resetListScroll();
                            screenState = 67;
                            returnScreen = 50;
                            Menu.trialMode = false;
                            break;
                        default:
                            break;
                    }
                }
                return;
            case 60:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 299);
                // Credits page one. drawScrollingLines returns true once the whole block has
                // scrolled above the top, and the text then restarts from y 299. It scrolls 2 px
                // per frame normally, 4 px with down held, and stops while up is held. These flags
                // are not cleared here, so the speed follows the key until it is released. Confirm
                // goes on to the next page.
                if (drawScrollingLines(graphics, GameWorld.aboutText, smallFont, 120, textScrollY, 17, 16776960, 68)) {
                    textScrollY = 299;
                }
                if (keyDownHeld) {
                    textScrollY -= 4;
                } else if (!keyUpHeld) {
                    textScrollY -= 2;
                }
                drawSoftKeyLabels(graphics, 1, 6);
                if (backPressed()) {
                    screenState = 6;
                    return;
                } else if (confirmPressed()) {
                    screenState = 61;
                    textScrollY = 299;
                    return;
                }
                break;
            case 61:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 299);
                // Credits page two follows the same scroll rules as the first page, and confirm
                // goes on to page three.
                if (drawScrollingLines(graphics, GameWorld.aboutGuvsText, smallFont, 120, textScrollY, 17, 16776960, 68)) {
                    textScrollY = 299;
                }
                if (keyDownHeld) {
                    textScrollY -= 4;
                } else if (!keyUpHeld) {
                    textScrollY -= 2;
                }
                drawSoftKeyLabels(graphics, 1, 6);
                if (backPressed()) {
                    screenState = 6;
                    return;
                } else if (confirmPressed()) {
                    screenState = 62;
                    textScrollY = 299;
                    return;
                }
                break;
            case 62:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 299);
                // The last credits page shows no confirm label, and only back leaves it.
                if (drawScrollingLines(graphics, GameWorld.aboutSaintsText, smallFont, 120, textScrollY, 17, 16776960, 68)) {
                    textScrollY = 299;
                }
                if (keyDownHeld) {
                    textScrollY -= 4;
                } else if (!keyUpHeld) {
                    textScrollY -= 2;
                }
                drawSoftKeyLabels(graphics, 1, -1);
                if (backPressed()) {
                    screenState = 6;
                    return;
                }
                break;
            case 63:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 299);
                // Versus intro. Up and down scroll the list, confirm starts play (the game flags
                // were already set by menu command 103), and back returns to the main menu.
                drawScrollableList(graphics, GameWorld.guvnorsText, Menu.clipY, Menu.clipBottom, 8, smallFont, 16776960, 68, 20);
                drawSoftKeyLabels(graphics, 1, 2);
                if (backPressed()) {
                    screenState = 6;
                    return;
                } else if (confirmPressed()) {
                    screenState = 8;
                    return;
                }
                break;
            case 64:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 299);
                // Versus result. The player with the higher score is named together with winText,
                // and equal scores show drawText instead. Only confirm leaves this screen, and it
                // goes to the main menu.
                if (GameWorld.scores[0] > GameWorld.scores[1]) {
                    drawOutlinedText(graphics, GameWorld.playerNames[0], smallFont, 120, 149, 33, 16776960, 1665438);
                    drawOutlinedText(graphics, GameWorld.winText, smallFont, 120, 149, 17, 65280, 1665438);
                } else if (GameWorld.scores[0] < GameWorld.scores[1]) {
                    drawOutlinedText(graphics, GameWorld.playerNames[1], smallFont, 120, 149, 33, 16776960, 1665438);
                    drawOutlinedText(graphics, GameWorld.winText, smallFont, 120, 149, 17, 65280, 1665438);
                } else {
                    drawOutlinedText(graphics, GameWorld.drawText, smallFont, 120, 149, 17, 65280, 1665438);
                }
                drawSoftKeyLabels(graphics, -1, 2);
                if (confirmPressed()) {
                    screenState = 6;
                    return;
                }
                break;
            case 65:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 299);


                // Lists 65 and 66 start at a fixed top of 16 instead of Menu.clipY, which leaves
                // more rows for longer text.
                drawScrollableList(graphics, GameWorld.settingsText, 16, Menu.clipBottom, 8, smallFont, 16776960, 68, 20);
                drawSoftKeyLabels(graphics, 1, -1);

                if (backPressed()) {
                    screenState = 6;
                    return;
                }
                break;
            case 66:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 299);

                drawScrollableList(graphics, GameWorld.controlsText, 16, Menu.clipBottom, 8, smallFont, 16776960, 68, 20);
                drawSoftKeyLabels(graphics, 1, -1);


                if (backPressed()) {
                    screenState = 6;
                    return;
                }
                break;
            case 67:
                GameWorld.drawBackground(graphics, cameraOffsetY, cameraY);
                // Anchor 17 (HCENTER|TOP) makes drawScrollableList centre these lines at x 120.
                // The other lists use anchor 20 and are drawn from x 8.
                drawScrollableList(graphics, GameWorld.getMagicText, 16, Menu.clipBottom, 8, smallFont, 16776960, 68, 17);
                drawSoftKeyLabels(graphics, 4, 3);

                // Back returns to whichever screen opened this list. Confirm from gameplay (8)
                // goes to the main menu. Confirm from the pause menu (50) goes to the main menu in
                // versus mode; otherwise it resumes play paused with posse mode turned off. Any
                // other returnScreen leaves the state as it is.
                if (backPressed()) {
                    screenState = returnScreen;
                    game.dirty = true;
                    return;
                } else if (confirmPressed()) {
                    switch (returnScreen) {
                        case 8:
                            screenState = 6;
                            break;
                        case 50:
                            if (GameWorld.versusMode) {
                                screenState = 6;
                                return;
                            }
                            game.dirty = true;
                            GameWorld.paused = true;
                            GameWorld.posseMode = false;
                            screenState = 8;
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the canvas is hidden during unpaused play, the pause menu is chosen so that play does
     * not continue while the screen cannot be seen. repaintPending makes the cursor screen redraw
     * its picture after the canvas comes back.
     */
    public final void hideNotify() {
        if ((screenState == 8) && (GameWorld.paused == false)) {
            screenState = 50;
        }

        game.dirty = true;
        repaintPending = true;
        if (GameWorld.posseMode) {
            GameWorld.posseActive = false;
        }
    }

    /**
     * Key releases that happen while the canvas is hidden may not arrive, so the direction, fire
     * and digit flags are cleared to stop keys staying stuck. Soft key, star and hash flags are
     * not cleared here.
     */
    public final void showNotify() {
        key7Held = false;
        key1Held = false;
        key9Held = false;
        keyUpHeld = false;
        keyDownHeld = false;
        keyLeftHeld = false;
        keyRightHeld = false;
        keyFireHeld = false;
    }

    /**
     * This one value selects the branch paint runs. It is static, so code outside this class can
     * switch screens by assigning it.
     */
    public static int screenState = 0;

    /**
     * When true, confirm and back move to the opposite soft keys, and drawSoftKeyLabels mirrors
     * the label positions so each label stays above the key that does what it says.
     */
    public static boolean softKeysSwapped = false;

    public static Thread gameThread;
    public static boolean running;
    public static boolean loading = false;

    public static byte[][] tileData;

    public static int viewWidth;
    public static int viewHeight;

    public static int tileWidth = 32;
    public static int tileHeight = 32;

    public static TileMap renderer = new TileMap();
    public static GameWorld game = new GameWorld();

    /**
     * Selected row in the pause menu. It is kept between visits and clamped each frame to the
     * length of the menu being shown.
     */
    private int menuCursor = 0;
    Image splashImage;
    /**
     * Frames left for the start-of-play soft key labels. It is only counted down, never refilled.
     */
    public static int splashCountdown = 50;

    int cameraOffsetY = 32768;
    /**
     * cameraY is the background offset passed to drawBackground. cameraTargetY is where state 3's
     * upward scroll stops.
     */
    int cameraY;
    int cameraTargetY;
    long splashStartTime = -1L;
    /**
     * Holds GameWorld.paused as it was before this frame's game update, so key handling can tell
     * whether a dialog was already open when the frame started.
     */
    boolean dialogWasActive;

    /**
     * The state that list 67 goes back to when back is pressed, and that its confirm branch tests.
     */
    public static int returnScreen;
    public static String[] pauseMenuItems;
    public static String[] secondaryMenuItems;
    public static String[] softKeyLabels;

    /**
     * Frames left to show the in-play message lines. It is set outside this class and counted down
     * in state 8.
     */
    public static int messageTimer = 0;

    public static boolean flagState = false;
    private boolean repaintPending = false;

    public static int cursorX;
    public static int cursorY;

    public static int scrollOffsetX;
    public static int scrollOffsetY;

    /**
     * The colour argument is not used: the text is drawn with whatever colour is already set on
     * graphics, so callers set the colour first.
     */
    public static final void drawString(Graphics graphics, String text, int x, int y, int anchor, int color) {
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * For a positive max, nextInt() % max lies strictly between -max and max, and adding max to a
     * negative remainder moves it into 0..max-1. For example, -7 % 5 is -2, which becomes 3. A max
     * of 0 returns 0 and so avoids dividing by zero.
     */
    public static final int randomInt(int max) {
        if (max == 0) {
            return 0;
        }
        int randVal;
        if ((randVal = random.nextInt() % max) < 0) {
            randVal += max;
        }
        return randVal;

    }

    /**
     * Seeded from the current time with a fixed bit pattern ORed in.
     */
    static Random random = new Random(System.currentTimeMillis() | 0xface0ffL);
    static int keyCode;

    /**
     * Two soft key codes are handled first, and a press on one clears the other's flag. For any
     * other key the game action is looked up. When there is none, the code is made positive so
     * that negative device codes can still match the digit constants. Digit, star and pound codes
     * are tested before game actions, so a key that sends both the digit 2 and UP sets keyUpHeld
     * through the digit branch. Keys 0 and 3 are ignored.
     */
    protected final void keyPressed(int key) {
        keyCode = key;

        switch (keyCode) {
            case -22:
                leftSoftHeld = true;
                rightSoftHeld = false;
                break;
            case -21:
                leftSoftHeld = false;
                rightSoftHeld = true;
                break;
            default:
                gameAction = getGameAction(keyCode);
                if (gameAction == 0) {
                    keyCode = Math.abs(keyCode);
                }

                switch (keyCode) {
                    case KEY_NUM0:
                        break;
                    case KEY_NUM3:
                        break;
                    case KEY_NUM1:
                        key1Held = true;
                        break;
                    case KEY_NUM2:
                        keyUpHeld = true;
                        break;
                    case KEY_NUM4:
                        keyLeftHeld = true;
                        break;
                    case KEY_NUM5:
                        keyFireHeld = true;
                        break;
                    case KEY_NUM6:
                        keyRightHeld = true;
                        break;
                    case KEY_NUM7:
                        key7Held = true;
                        break;
                    case KEY_NUM8:
                        keyDownHeld = true;
                        break;
                    case KEY_NUM9:
                        key9Held = true;
                        break;
                    case KEY_STAR:
                        keyStarHeld = true;
                        break;
                    case KEY_POUND:
                        keyHashHeld = true;
                        break;
                    default:
                        switch (gameAction) {
                            case UP:
                                keyUpHeld = true;
                                return;
                            case LEFT:
                                keyLeftHeld = true;
                                return;
                            case RIGHT:
                                keyRightHeld = true;
                                return;
                            case DOWN:
                                keyDownHeld = true;
                                return;
                            case FIRE:
                                keyFireHeld = true;
                                return;
                        }
                }
                break;
        }
    }

    /**
     * Held flags set by keyPressed and cleared by keyReleased, by showNotify, or by whichever
     * screen consumes the press.
     */
    static boolean keyLeftHeld;
    static boolean keyRightHeld;
    static boolean keyUpHeld;
    static boolean keyDownHeld;
    static boolean keyFireHeld;
    static boolean key1Held;
    static boolean key7Held;
    static boolean key9Held;
    static boolean rightSoftHeld;
    static boolean leftSoftHeld;
    static boolean keyStarHeld;
    static boolean keyHashHeld;

    static int gameAction;

    /**
     * Mirrors keyPressed. Releasing either soft key clears both soft flags, so a press that no
     * screen consumed does not carry over.
     */
    protected final void keyReleased(int key) {
        keyCode = key;
        switch (keyCode) {
            case -22:
                leftSoftHeld = false;
                rightSoftHeld = false;
                break;
            case -21:
                leftSoftHeld = false;
                rightSoftHeld = false;
                break;
            default:
                gameAction = getGameAction(keyCode);
                if (gameAction == 0) {
                    keyCode = Math.abs(keyCode);
                }
                switch (keyCode) {
                    case KEY_NUM0:
                        break;
                    case KEY_NUM3:
                        break;
                    case KEY_NUM1:
                        key1Held = false;
                        break;
                    case KEY_NUM2:
                        keyUpHeld = false;
                        break;
                    case KEY_NUM4:
                        keyLeftHeld = false;
                        break;
                    case KEY_NUM5:
                        keyFireHeld = false;
                        break;
                    case KEY_NUM6:
                        keyRightHeld = false;
                        break;
                    case KEY_NUM7:
                        key7Held = false;
                        break;
                    case KEY_NUM8:
                        keyDownHeld = false;
                        break;
                    case KEY_NUM9:
                        key9Held = false;
                        break;
                    case KEY_STAR:
                        keyStarHeld = false;
                        break;
                    case KEY_POUND:
                        keyHashHeld = false;
                        break;
                    default:
                        switch (gameAction) {
                            case UP:
                                keyUpHeld = false;
                                return;
                            case LEFT:
                                keyLeftHeld = false;
                                return;
                            case RIGHT:
                                keyRightHeld = false;
                                return;
                            case DOWN:
                                keyDownHeld = false;
                                return;
                            case FIRE:
                                keyFireHeld = false;
                                return;
                        }
                }
                break;
        }
    }

    /**
     * Standard MIDP font constants: the small bold system font is used for body text, and the
     * small plain proportional font for soft key labels.
     */
    public static Font smallFont = Font.getFont(0, 1, 8);
    public static Font bigFont = Font.getFont(64, 0, 8);

    /**
     * An index of -1 leaves that side blank. Labels sit 2 px in from each side with their bottom
     * edge at y 297, the left one anchored LEFT|BOTTOM (36) and the right one RIGHT|BOTTOM (40).
     * When the keys are swapped, the two label positions are exchanged.
     */
    public static final void drawSoftKeyLabels(Graphics graphics, int leftIndex, int rightIndex) {
        if (softKeysSwapped) {
            if (rightIndex != -1) {
                drawOutlinedText(graphics, softKeyLabels[rightIndex], bigFont, 2, 297, 36, 10066431, 68);
            }

            if (leftIndex != -1) {
                drawOutlinedText(graphics, softKeyLabels[leftIndex], bigFont, 238, 297, 40, 10066431, 68);
            }
        } else {
            if (rightIndex != -1) {
                drawOutlinedText(graphics, softKeyLabels[rightIndex], bigFont, 238, 297, 40, 10066431, 68);
            }
            if (leftIndex != -1) {
                drawOutlinedText(graphics, softKeyLabels[leftIndex], bigFont, 2, 297, 36, 10066431, 68);
            }
        }
    }

    private static int lineY;

    /**
     * Line i is placed at startY + i*(fontHeight+2). Lines are drawn only when they are at or
     * below y -16, and the method returns false at the first line that would sit below y 299. It
     * returns true only when every line was placed and the last one is above -16, meaning the
     * whole block has scrolled off the top. lineY is static, so with an empty array the result
     * depends on the previous call.
     */
    public static final boolean drawScrollingLines(Graphics graphics, String[] lines, Font font, int centerX, int startY, int anchor, int color, int outlineColor) {
        for (int i = 0; i < lines.length; i++) {
            lineY = startY + i * (font.getHeight() + 2);
            if (lineY > 299) {
                return false;
            }
            if (lineY >= -16) {
                drawOutlinedText(graphics, lines[i], font, centerX, lineY, anchor, color, outlineColor);
            }
        }
        if (lineY < -16) {
            return true;
        }
        return false;
    }

    /**
     * Each soft key press makes this true only once, because the flag is cleared as it is read.
     * The left soft key confirms, or the right one when softKeysSwapped is set.
     */
    public static final boolean confirmPressed() {
        if (softKeysSwapped) {
            if (rightSoftHeld) {
                rightSoftHeld = false;
                return true;
            }
            return false;
        }
        if (leftSoftHeld) {
            leftSoftHeld = false;
            return true;
        }
        return false;
    }

    /**
     * Works like confirmPressed but on the other soft key, so in a single frame a state can test
     * both without one test using up the other's press.
     */
    public static final boolean backPressed() {
        if (softKeysSwapped) {
            if (leftSoftHeld) {
                leftSoftHeld = false;
                return true;
            }
            return false;
        }
        if (rightSoftHeld) {
            rightSoftHeld = false;
            return true;
        }
        return false;
    }

    public static int outlineIndex;
    private static int textScrollY;
    public static int pageIndex;
    public static int rowIndex;
    public static int columnIndex;
    public static int pageCount;
    public static int itemCount;
    /**
     * The outline is drawn at four offsets: right, down-right, down and down-left. It therefore
     * shows only on the lower and right sides of the text.
     */
    private static int[][] outlineOffsets = new int[][]{
            {1, 0},
            {1, 1},
            {0, 1},
            {-1, 1}
    };

    static long randomSeed;
    static long seedBits;

    static int digitValue;


    public static int digitImageIndex;

    static int digitPosition;
    /**
     * x is first moved left by half the strip plus half a digit. Digits come out least significant
     * first and are drawn from the right end leftward. Worked example with seed 42: 42*1677722 =
     * 70464324, the low 24 bits are 3355460, times 10 shifted right by 24 gives 2, and the seed
     * becomes 4. Next, 4*1677722 = 6710888, times 10 shifted right by 24 gives 4. With a count of
     * 3, the strip reads 0, 4, 2 from left to right.
     */
    public static final void drawDigitStrip(Graphics g, int x, int y, int count, int width, int seed) {
        x -= ((count * width) >> 1) + (width >> 1);
        seedBits = seed;
        for (digitPosition = 0; digitPosition < count; digitPosition++) {
            // fixed-point step: the top 24 bits of (fraction * 10) give the next digit
            seedBits *= 1677722L;
            randomSeed = seedBits & 0x00ffffff;
            randomSeed *= 10;
            randomSeed >>= 24;
            seedBits >>= 24;
            digitValue = (int) randomSeed;
            TileMap.setFrame(digitImageIndex, (digitValue));
            renderer.drawSpriteAt(digitImageIndex, x + (count * width) - (digitPosition * width), y, 0);
        }
    }

    /**
     * Draws frame 10 of the digit image at x0 with one digit strip on each side. Each strip is
     * shifted by half its width plus half a digit, so it sits beside the centre frame.
     */
    public static final void drawCenteredCounter(Graphics g, int x0, int y, int count, int width, int leftValue, int rightValue) {
        drawDigitStrip(g, x0 - ((count * width) >> 1) - (width >> 1), y, count, width, leftValue);
        TileMap.setFrame(digitImageIndex, 10);
        renderer.drawSpriteAt(digitImageIndex, x0, y, 0);
        drawDigitStrip(g, x0 + ((count * width) >> 1) + (width >> 1), y, count, width, rightValue);
    }


    public static String[] wrappedLines;
    private static int wrapScanIndex;
    private static int lastSpaceIndex;
    private static int lineStartIndex;
    private static boolean wrapDone = false;
    private static boolean lineBreakNeeded;
    private static boolean forcedBreak;
    private static int[] lineBreaks = new int[400];
    private static int breakCount;
    private static int lineCount;

    /**
     * Wraps text at 216 px in the small font. It returns the shared static array, which the next
     * wrap call replaces.
     */
    public static final String[] wrapText(String text) {
        layoutWrappedText(text, 216, smallFont);
        return wrappedLines;
    }

    // "^" forces a line break; in lineBreaks, -5 marks a hyphenated split and -1 ends the list
    public static final void layoutWrappedText(String text, int maxWidth, Font font) {
        // Pass one scans one character at a time and stores (start, end) index pairs in
        // lineBreaks. Spaces remember the last break point. A '^' forces a break and is left out
        // of both lines. Other characters extend the line while the text from lineStart up to the
        // scan point is narrower than maxWidth. Pass two cuts and trims the substrings. Example:
        // "ab^cd" gives the pairs (0,2) and (3,5), so the lines are "ab" and "cd". An empty
        // string, or more than 400 entries, raises an exception and the result becomes {"ERROR"}.
        try {
            wrapScanIndex = 0;
            lastSpaceIndex = 0;
            lineStartIndex = 0;
            wrapDone = false;
            lineCount = 0;
            breakCount = 0;
            while (!wrapDone) {
                if (text.substring(wrapScanIndex, wrapScanIndex + 1).equals(" ")) {
                    lastSpaceIndex = wrapScanIndex;
                    if (wrapScanIndex + 1 < text.length()) {
                        wrapScanIndex++;
                    } else {
                        lineBreakNeeded = true;
                        wrapDone = true;
                    }
                } else if (text.substring(wrapScanIndex, wrapScanIndex + 1).equals("^")) {
                    lastSpaceIndex = wrapScanIndex;
                    forcedBreak = true;
                } else if (font.stringWidth(text.substring(lineStartIndex, wrapScanIndex)) < maxWidth) {
                    if (wrapScanIndex + 1 < text.length()) {
                        wrapScanIndex++;
                    } else {
                        lineBreakNeeded = true;
                        wrapDone = true;
                    }
                } else {
                    lineBreakNeeded = true;
                }
                if (lineBreakNeeded || forcedBreak) {
                    lineBreaks[breakCount++] = lineStartIndex;
                    lineCount++;
                    if (forcedBreak) {
                        lineBreaks[breakCount++] = wrapScanIndex;
                        if (wrapScanIndex + 1 < text.length()) {
                            wrapScanIndex++;
                        }
                        forcedBreak = false;
                        lineStartIndex = wrapScanIndex;
                    } else if (wrapDone) {
                        lineBreaks[breakCount++] = wrapScanIndex + 1;
                        lineBreaks[breakCount++] = -1;
                    } else if (lastSpaceIndex <= lineStartIndex) {
                        lineBreaks[breakCount++] = wrapScanIndex;
                        lineBreaks[breakCount++] = -5;
                        lineStartIndex = wrapScanIndex;
                    } else {
                        lineBreaks[breakCount++] = lastSpaceIndex;
                        lineStartIndex = lastSpaceIndex;
                    }
                    lineBreakNeeded = false;
                }
            }
            wrappedLines = new String[lineCount];
            lineCount = 0;
            breakCount = 0;
            wrapDone = false;
            while (lineBreaks[breakCount] != -1) {
                if (lineBreaks[breakCount] == -5) {
                    // A -5 marker takes up one slot instead of a pair, so only one is skipped
                    // before the next (start, end) pair is read.
                    wrappedLines[lineCount - 1] = new StringBuffer().append(wrappedLines[lineCount - 1]).append("-").toString();
                    breakCount++;
                    continue;
                }
                wrappedLines[lineCount++] = text.substring(lineBreaks[breakCount], lineBreaks[breakCount + 1]).trim();
                breakCount += 2;
            }
        } catch (Exception e) {
            wrappedLines = new String[]{"ERROR"};
        }
    }

    private static int listScrollIndex = 0;
    private static int visibleLineCount = 0;

    private static boolean canScrollUp;
    private static boolean canScrollDown;
    private static int lineSpacing = 2;

    /**
     * All list screens share one scroll position, so each caller resets it before entering a new
     * list screen so that the list starts at the top.
     */
    public static final void resetListScroll() {
        listScrollIndex = 0;
    }

    public static final void drawScrollableList(Graphics g, String[] lines, int topY, int bottomY, int x, Font font, int color, int outlineColor, int anchor) {
        // The number of rows that fit between topY and bottomY. For example, a 267 px band with a
        // 14 px font and 2 px spacing fits 267/16 = 16 rows. Up and down are cleared as they are
        // read, so each press scrolls one row, and down only scrolls while lines remain below the
        // last visible row.
        visibleLineCount = (bottomY - topY) / (font.getHeight() + lineSpacing);
        if (keyUpHeld) {
            keyUpHeld = false;
            listScrollIndex--;
            if (listScrollIndex < 0) {
                listScrollIndex = 0;
            }
        } else if (keyDownHeld) {
            keyDownHeld = false;
            if (listScrollIndex < lines.length - visibleLineCount) {
                listScrollIndex++;
                if (listScrollIndex >= lines.length) {
                    listScrollIndex = lines.length - 1;
                }
            }
        }
        canScrollUp = listScrollIndex > 0;
        canScrollDown = false;
        if (listScrollIndex < lines.length - visibleLineCount && listScrollIndex < lines.length) {
            canScrollDown = true;
        }
        for (int i = listScrollIndex; i < listScrollIndex + visibleLineCount && i < lines.length; i++) {
            // Anchors that include HCENTER are centred at x 120 and ignore x. All others are drawn
            // from x.
            if ((anchor & Graphics.HCENTER) > 0) {
                drawOutlinedText(g, lines[i], font, 120, topY + (i - listScrollIndex) * (font.getHeight() + lineSpacing), anchor, color, outlineColor);
            } else {
                drawOutlinedText(g, lines[i], font, x, topY + (i - listScrollIndex) * (font.getHeight() + lineSpacing), anchor, color, outlineColor);
            }
        }
        // The clip is reset to the full screen so the arrows can be drawn 4 px outside the band.
        // The up arrow shows when rows are hidden above, and the down arrow when rows are hidden
        // below.
        g.setClip(0, 0, 240, 299);
        if (canScrollUp) {
            g.drawImage(GameWorld.scrollUpArrow, 120, topY - 4, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (canScrollDown) {
            g.drawImage(GameWorld.scrollDownArrow, 120, bottomY + 4, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * A null font falls back to the small font. The outline colour is drawn at each offset first,
     * and the main colour is drawn over it at (x, y) so the text sits on top of its outline.
     */
    public static final void drawOutlinedText(Graphics graphics, String text, Font font, int x, int y, int anchor, int color, int outlineColor) {
        if (font == null) {
            font = smallFont;
        }
        graphics.setFont(font);

        graphics.setColor(outlineColor);
        for (outlineIndex = 0; outlineIndex < outlineOffsets.length; ++outlineIndex) {
            drawString(graphics, text, x + outlineOffsets[outlineIndex][0], y + outlineOffsets[outlineIndex][1], anchor, 0);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
        drawString(graphics, text, x, y, anchor, 0);
    }

    public static int pubColor;
    public static int pubIndex;
    public static InputStream soundStream;
    public static Player doorSoundPlayer;
    public static Player boomSoundPlayer;

    /**
     * One flag for each sound id 0 to 4, marking that the id's player was created and does not
     * need to be created again.
     */
    public static boolean[] soundLoaded = {false, false, false, false, false};


    /**
     * The last sound started. While the cooldown is running, the same id is not started again.
     */
    public static int currentSoundId = -1;
    public static boolean soundLocked = false;

    public static int soundCooldown;

    /**
     * Does nothing when sound is turned off in Menu.options[1]. When the cooldown has reached
     * zero, it resets and the lock is cleared. While it is still counting, a locked state or a
     * repeat of the current sound is skipped, but a different sound may still play. An id of -1 is
     * ignored.
     */
    public static final void playSound(int soundId) {
        if (Menu.options[1] == 0) {
            return;
        }
        if (soundCooldown <= 0) {
            soundCooldown = 0;
            soundLocked = false;
        } else if (soundLocked || soundId == currentSoundId) {
            return;
        }
        if (soundId == -1) {
            return;
        }
        // Players are created the first time each id is used. If creation fails, the flag stays
        // false and the next call tries again. Ids other than 0 and 1 are marked as loaded without
        // any player being made.
        if (!soundLoaded[soundId]) {
            try {
                switch (soundId) {
                    case 0:
                        soundStream = NovusMidlet.midletInstance.getClass().getResourceAsStream("/sfxCARDOOR.wav");
                        doorSoundPlayer = Manager.createPlayer(soundStream, "audio/x-wav");
                        break;
                    case 1:
                        soundStream = NovusMidlet.midletInstance.getClass().getResourceAsStream("/sfxBOOM.wav");
                        boomSoundPlayer = Manager.createPlayer(soundStream, "audio/x-wav");
                        break;
                    default:
                        break;
                }
                soundLoaded[soundId] = true;
            } catch (Exception exception) {
            }
        }
        try {
            switch (soundId) {
                case 0:
                    doorSoundPlayer.start();
                    // A start sets eight loop ticks of cooldown, which run counts down. If start
                    // throws, the sound is skipped and currentSoundId keeps its old value.
                    soundCooldown = 8;
                    break;
                case 1:
                    boomSoundPlayer.start();
                    soundCooldown = 8;
                    break;
                default:
                    break;
            }
            currentSoundId = soundId;
            soundCooldown += 0;
        } catch (Exception exception) {
        }
    }

}
