/*
 * Runs a MIDP game. A thread started by startGame loops calling repaint. paint, called back on the
 * UI thread, polls input flags and advances a screen state machine held in the static screenState.
 * Key callbacks only set static boolean flags, and consumeConfirm, consumeCancel and
 * drawScrollList read and clear them, so each press acts once. Loading is spread over frames
 * through the world's step methods until the title menu appears, and every screen changes by
 * assigning screenState. Static helpers draw outlined text, soft key labels, scrolling lists,
 * digit sprites and word-wrapped text, and playSound limits effects with a cooldown that the loop
 * counts down.
 */
package com.torvato.saintsrow;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import com.torvato.NovusX.TileRenderer;

/**
 * Main game canvas: runs the game loop, the screen state machine, key input,
 * text drawing helpers and sound effects.
 */
public final class SaintsRowCanvas extends GameCanvas implements Runnable {

	/**
	 * Defines the game's high level state
	 */
	public static int screenState = 0;
	/**
	 * Selected row of the pause menu, kept across visits. It starts at 0 and is clamped to the
	 * list being shown when up or down is pressed.
	 */
	private int menuIndex = 0;

	public static final int STATE_SPLASH = 0;
	public static final int STATE_LOGO = 1;
	public static final int STATE_CUTSCENE = 3;
	public static final int STATE_DEFAULT_INIT = 4;
	public static final int STATE_DEFAULT = 5;
	public static final int STATE_POSTLOGO = 6;
	public static final int STATE_PAUSE_OPTIONS = 7;
	public static final int STATE_PAUSE = 8;
	public static final int STATE_END = 9;
	public static final int STATE_FOCUS = 10;
	public static final int STATE_MESSAGE = 11;
	public static final int STATE_HINT = 12;
	public static final int STATE_PAUSE_MENU = 50;

	public static final int STATE_OPT_ABOUT = 60;
	public static final int STATE_OPT_ABOUT_GUVS = 61;
	public static final int STATE_OPT_ABOUT_SAINTS = 62;
	public static final int STATE_OPT_GUVNORS = 63;
	public static final int STATE_OPT_SETTINGS = 65;
	public static final int STATE_OPT_CONTROLS = 66;
	public static final int STATE_OPT_WIN = 64;

	public static final int STATE_GET_MAGIC = 67;
	/**
	 * State that STATE_GET_MAGIC goes back to on cancel; it also decides where confirm leads from
	 * there.
	 */
	public static int returnState;

	/**
	 * rngState, rngTemp, frameIndex and charIndex are scratch values for drawSpriteRow. rngState
	 * holds the part of the value not yet split into digits.
	 */
	static long rngState;
	/**
	 * Loop index of drawOutlinedText over outlineOffsets.
	 */
	public static int outlineIndex;
	static int frameIndex;
	static long rngTemp;
	static int charIndex;

	public static TileRenderer renderer = new TileRenderer();

	/**
	 * When true the soft keys swap roles: consumeConfirm reads softRightPressed instead of
	 * softLeftPressed, and drawSoftKeys mirrors the labels.
	 */
	public static boolean leftHanded = false;

	/**
	 * Map size in tiles. The focus cursor starts from mapColumns >> 1 and mapRows >> 1.
	 */
	public static int mapColumns;
	public static int mapRows;
	public static byte[][] tileData;

	public static int tileWidth = 32;
	public static int tileHeight = 32;

	/**
	 * Thread driving the main game loop.
	 */
	public static Thread thread;

	/**
	 * True while the game loop thread is active.
	 */
	public static boolean running;

	int cameraX = 32768;
	/**
	 * Vertical offset passed to drawBackground. The cutscene moves it from 110 up to cameraYLimit.
	 */
	int cameraY;

	int cameraYLimit;

	public static GameWorld world = new GameWorld();

	public static boolean loading = false;

	public static Hud hud;
	public static int missionCooldown;
	public static boolean missionPassed;

	public static int message;
	public static int selectedIndex;
	public static int lastFrame;
	public static int frameCount;
	public static int score;
	public static int lives;
	public static int level;
	public static int difficulty;
	public static int timeLeft;
	public static int messageIndex;
	public static int alertIndex;

	/**
	 * Frames left to show the hint soft key labels during play. It counts down on each unpaused
	 * frame and is not reset in this class, so from 50 the hint shows for 49 frames.
	 */
	public static int hintTimer = 50;

	Image splashImage;
	/**
	 * -1 means the logo timer has not started; the first STATE_LOGO frame stores the clock.
	 */
	long startTime = -1L;

	/**
	 * Paused flag as it stood before this frame's world update, so input is judged against the
	 * start of the frame.
	 */
	boolean wasPaused;

	/**
	 * Set by hideNotify so the focus screen repaints the world and restarts the cursor once the
	 * canvas is shown again.
	 */
	private boolean needsRedraw = false;

	public SaintsRowCanvas() {

		// false keeps key events flowing to keyPressed and keyReleased rather than suppressing
		// game-action keys.
		super(false);
	}

	/**
	 * Starts the main game loop thread.
	 */
	public final void startGame() {
		// running must be true before start, or the new thread's loop could end at once.
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Main loop: runs until {@link #running} is cleared.
	 */
	public final void run() {

		Runtime.getRuntime();

		world.setup(false);

		// The 176 by 220 clip matches the fixed screen size that every drawing call in this class
		// assumes.
		renderer.setClip(176, 220);

		renderer.initTints();

		GameWorld.loadAssets();
		// One load step runs here before any frame; the rest are spread over the logo and loading
		// frames.
		world.loadStep();
		
		try {
			// If the image fails to load, splashImage stays null and the logo state shows only
			// white.
			splashImage = Image.createImage("/splashTHQ.png");
		} catch (Exception e) {
		}

		while (running) {

			// While the midlet is paused, no frame is requested and the sound cooldown holds
			// still.
			if (!NovusMidlet.paused) {
				
				try {

					// repaint only queues a paint request. paint then runs on the UI thread and
					// shares all the static state with this loop.
					repaint();

					// frame delay for main game states
					if (screenState > 5) {
						Thread.sleep(65L);
					}

				} catch (Exception e) {
				}
			
				// soundCooldown is counted in loop passes, so the 8 set by playSound lasts 8
				// passes of this loop.
				if (soundCooldown > 0) {
					soundCooldown--;
				}
			}
		}

		// Reached once running goes false, as title command 199 does.
		GameWorld.unloadAssets();
		NovusMidlet.midletInstance.exitApp();
	}

	// paint() drives the state machine: input is polled and the current state drawn
	public final void paint(Graphics g) {

		// renderer must draw with this call's Graphics, so it is set before any state draws.
		renderer.setGraphics(g);
		
		switch (screenState) {

		case STATE_SPLASH:

			// wait for the start command
			if (Menu.pollCommand() == 108) {
				// Command 108 leaves the splash. The return skips drawing for this frame.
				screenState = STATE_LOGO;
				Menu.setClipRect(16, 100, 160, 204);
				Menu.reset();
				return;
			}

			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 220);
			Menu.paintMenu(g);
			break;

		case STATE_LOGO:

			// clear screen to white and draw the logo if present
			if (startTime == -1) {
				// Set only once, so the five seconds are measured from the first logo frame.
				startTime = System.currentTimeMillis();
			}
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 176, 220);
			if (splashImage != null) {
				g.drawImage(splashImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
			}

			// show the logo for five seconds, loading after the first one
			if (System.currentTimeMillis() - startTime > 5000) {
				// Release splash image reference to free memory.
				splashImage = null;
				// Asks for a collection right after the image reference is dropped, before the
				// remaining loading.
				System.gc();
				screenState = STATE_DEFAULT_INIT;
				return;
			} else if (System.currentTimeMillis() - startTime > 1000) {
				world.loadStep();
			}

			break;

		case STATE_CUTSCENE:

			// Pans up 3 pixels a frame from 110. On the 27th frame the value 29 passes the limit
			// 30, is clamped to 30, and the title menu takes over.
			cameraY -= 3;
			if (cameraY < cameraYLimit) {
				cameraY = cameraYLimit;
				screenState = STATE_POSTLOGO;
			}
			GameWorld.drawBackground(g, cameraX, cameraY);
			break;

		case STATE_DEFAULT_INIT:
		case STATE_DEFAULT:

			// Both states share the bar below. STATE_DEFAULT_INIT finishes startup loading and
			// leads to the cutscene; STATE_DEFAULT loads a level and leads to play.
			if (screenState == STATE_DEFAULT) {

				// loading a level
				if (world.loadLevelStep()) {
					screenState = STATE_PAUSE;
				}
				// While a level loads, levelProgress drives the bar. During startup, progressBar
				// is left to the world's own steps.
				world.progressBar = world.levelProgress;

				GameWorld.drawBackground(g, cameraX, cameraY);

			} else {

				if (world.loadStep()) {
					screenState = STATE_CUTSCENE;
					// The cutscene starts at y 110, the same y used while loading, so the pan
					// begins without a jump.
					cameraY = 110;
					cameraYLimit = 30;
				}

				GameWorld.drawBackground(g, cameraX, 110);
			}

			// just write loading progress as bar
			int loadbarmax = 100;
			// progressBar is a width in pixels on a 100 pixel track at x 38, centred on x 88. For
			// example, 50 fills x 38 to 87.
			int loadbarstartx = 38;
			int loadbarstarty = 200;

			g.setColor(0, 0, 75);
			g.fillRect(loadbarstartx, loadbarstarty, loadbarmax, 10);
			g.setColor(50, 50, 200);
			g.fillRect(loadbarstartx, loadbarstarty, world.progressBar, 10);
			// A lighter 3 pixel band at the top and a darker one at the bottom shade the bar.
			g.setColor(50, 50, 250);
			g.fillRect(loadbarstartx, loadbarstarty, world.progressBar, 3);
			g.setColor(50, 50, 150);
			g.fillRect(loadbarstartx, loadbarstarty + 7, world.progressBar, 3);

			break;

		case STATE_POSTLOGO:

			// title menu
			switch (Menu.pollCommand()) {

			case 101:
				// levelStatus[4] equal to -2 sends this choice to the ending screen instead of
				// play.
				if (GameWorld.levelStatus[4] == -2) {
					screenState = STATE_END;
				} else {
					screenState = STATE_PAUSE;
				}
				// Each way into play from here starts paused with no selection, turn count 0 and
				// world.dirty set. Only 103 turns versusMode on.
				GameWorld.paused = true;
				world.dirty = true;
				GameWorld.versusMode = false;
				world.selection = -1;
				GameWorld.turnCount = 0;
			break;

			case 102:
				screenState = STATE_PAUSE_OPTIONS;
				resetScroll();
				GameWorld.paused = true;
				world.dirty = true;
				GameWorld.versusMode = false;
				world.selection = -1;
				GameWorld.turnCount = 0;
			break;

			case 103:
				resetScroll();
				screenState = STATE_OPT_GUVNORS;
				world.dirty = true;
				GameWorld.versusMode = true;
				GameWorld.paused = true;
				// Command 103 opens versus mode with player 0 to move.
				GameWorld.currentPlayer = 0;
				world.selection = -1;
				GameWorld.turnCount = 0;
			break;

			case 105:
				resetScroll();
				screenState = STATE_OPT_SETTINGS;
			break;

			case 106:
				resetScroll();
				screenState = STATE_OPT_CONTROLS;
			break;

			case 107:
				screenState = STATE_OPT_ABOUT;
				// Credits start at y 220, just below the bottom edge, and scroll up.
				textY = 220;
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

			GameWorld.drawBackground(g, cameraX, cameraY);
			Menu.paintMenu(g);
			break;

		case STATE_PAUSE_OPTIONS:

			GameWorld.drawBackground(g, cameraX, cameraY);
			drawScrollList(g, GameWorld.optionsText, Menu.clipY,
				Menu.clipBottom, 8, smallFont,
				0xffff00, 0x000044, Graphics.TOP | Graphics.LEFT);
			drawSoftKeys(g, 4, 3);
			if (consumeConfirm()) {
				// Confirm rebuilds the world with setup(true), applies settings and refreshes
				// hints. It then enters play or the ending, using the same levelStatus[4] test as
				// the title menu.
				world.setup(true);

				GameWorld.applySettings();

				// also recalculate the hints
				GameWorld.updateHints();

				// leave options menu
				if (GameWorld.levelStatus[4] == -2) {
					screenState = STATE_END;
				} else {
					screenState = STATE_PAUSE;
				}

				break;
			} else if (consumeCancel()) {
				// leave without applying the settings
				screenState = STATE_POSTLOGO;
			}

			break;

		// This is where we actually get to play the game
		case STATE_PAUSE:

			// level not loaded yet
			if (world.levelProgress == 0) {
				// levelProgress 0 means the level is not loaded, so this frame hands over to
				// STATE_DEFAULT to load it.
				screenState = STATE_DEFAULT;
				break;
			}

			// Captured before update because update may change the paused flag. The cancel and
			// confirm checks below use the value from the start of the frame.
			wasPaused = GameWorld.paused;

			// An exception in update or paint is printed and the frame carries on, so one failing
			// frame does not stop the game.
			try {

				// posseMode uses its own update and paint. The soft key, hint, message, focus and
				// pause-menu handling below is then skipped.
				if (GameWorld.posseMode) {
					world.updatePosse();
				} else {
					world.update();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				if (GameWorld.posseMode) {
					world.paintPosse(g);
				} else {
					world.paint(g, true);
					if (!GameWorld.paused) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!GameWorld.posseMode) {

				if (GameWorld.paused) {

					// Draw the current menu options
					drawSoftKeys(g, GameWorld.pausedLeftKey, GameWorld.pausedRightKey);

				} else {

					// draw hint, once for a while only
					hintTimer--;
					// Shown while the timer is 49 down to 1 after its decrement.
					if (hintTimer > 0) {
						drawSoftKeys(g, 13, 14);
					}

					// The box at 88,158 holds two lines. The first is anchored at its bottom on y
					// 157 and the second at its top on y 159, with a 2 pixel gap between them.
					if (messageTimer > 0) {
						messageTimer--;

						g.drawImage(hintImage, 88, 158, Graphics.HCENTER
							| Graphics.VCENTER);
						// Versus mode shows the current player's name over the turn text.
						// Otherwise the title shows over the alert or info text, chosen by
						// highlighted.
						if (GameWorld.versusMode) {
							drawOutlinedText(g, GameWorld.playerNames[GameWorld.currentPlayer],
								smallFont, 88,
								157, (Graphics.BOTTOM | Graphics.HCENTER),
								0xffff00, 0x19699e);

							drawOutlinedText(g, GameWorld.turnText,
								smallFont, 88,
								159, (Graphics.TOP | Graphics.HCENTER),
								0x00ff00, 0x19699e);
						} else {

							drawOutlinedText(g, GameWorld.messageTitle, smallFont,
								88, 157,
								(Graphics.BOTTOM | Graphics.HCENTER), 0xffff00,
								0x19699e);

							if (highlighted) {
								drawOutlinedText(g, GameWorld.messageAlert, smallFont,
									88, 159,
									(Graphics.TOP | Graphics.HCENTER),
									0xccff00, 0x19699e);
							} else {
								drawOutlinedText(g, GameWorld.messageInfo, smallFont,
									88, 159,
									(Graphics.TOP | Graphics.HCENTER),
									0xffcc00, 0x19699e);
							}
						}
					}

					// CANCEL while game running opens the focus cursor
					if (!wasPaused && consumeCancel()) {

						// Only when play was running at frame start. Focus starts from mapColumns
						// >> 1 and mapRows >> 1; a 20 by 14 map gives 10 and 7.
						world.paint(g, false);
						world.startFocus(24, 46,
							mapColumns >> 1,
							mapRows >> 1,
							1, mapColumns, true);
						screenState = STATE_FOCUS;
					}
				}

				// Confirm is consumed on every frame here. It opens the pause menu only if play
				// was running at frame start and cancel has not already switched to focus.
				if (consumeConfirm()) {
					if (!wasPaused && screenState == STATE_PAUSE) {
						screenState = STATE_PAUSE_MENU;
						break;
					}
				}
			}

			break;

		case STATE_END:

			world.updateEnding();
			world.paintEnding(g);
			break;

		case STATE_FOCUS:

			if (needsRedraw) {
				// After the canvas was hidden, the world and focus are set up again before the
				// cursor is drawn.
				needsRedraw = false;
				world.paint(g, false);
				world.startFocus(24, 46, mapColumns >> 1,
					mapRows >> 1, 1, mapColumns, true);
			}

			// brackets blink
			world.blinkTimer--;
			// The timer steps 9 down to 0, then wraps to 10, an 11 frame cycle. It is white for 5
			// frames (10 to 6) and grey for 6.
			if (world.blinkTimer < 0) {
				world.blinkTimer = 10;
			}
			if (world.blinkTimer > 5) {
				g.setColor(0xffffff);
			} else {
				g.setColor(0x777777);
			}
			// A 12 by 12 square centred on the cursor point.
			g.drawRect(world.cursorX - 6, world.cursorY - 6, 12,
				12);
			drawSoftKeys(g, 1, -1);
			if (consumeCancel()) {
				screenState = STATE_PAUSE;
				break;
			}

			break;

		case STATE_MESSAGE:

			world.updateMessage();
			world.paintMessage(g);
			drawSoftKeys(g,
				GameWorld.messageLeftKey, GameWorld.messageRightKey);

			break;

		case STATE_HINT:

			world.updateHint();
			world.paintHint(g);
			drawSoftKeys(g, GameWorld.hintLeftKey,
				GameWorld.hintRightKey);

			break;

		case STATE_PAUSE_MENU:

			GameWorld.drawBackground(g, cameraX, cameraY);

			// a running mission adds an extra entry
			if (GameWorld.events.isActive()
				&& GameWorld.events.missionType != -1) {

				if (upPressed) {
					upPressed = false;
					// Up and down move one row per press and stop at the ends rather than
					// wrapping.
					menuIndex--;
					if (menuIndex < 0) {
						menuIndex = 0;
					}
				} else if (downPressed) {
					downPressed = false;
					menuIndex++;
					if (menuIndex >= altMenuItems.length) {
						menuIndex = altMenuItems.length - 1;
					}
				}
			
				// Rows are 20 pixels apart from y 64; the selected row is yellow and the rest
				// grey.
				for (int i = 0; i < altMenuItems.length;
					i++) {
					if (menuIndex == i) {
						drawOutlinedText(g,
							altMenuItems[i],
							smallFont,
							88,
							64 + i * 20,
							(Graphics.TOP | Graphics.HCENTER),
							0xffff00,
							0x000044);
					} else {
						drawOutlinedText(g,
							altMenuItems[i],
							smallFont,
							88,
							64 + i * 20,
							(Graphics.TOP | Graphics.HCENTER),
							0x808080,
							0x000044);
					}
				}
			
				drawSoftKeys(g, 1, 0);

				if (consumeCancel()) {
					screenState = STATE_PAUSE;
					break;
				}
				if (consumeConfirm()) {
			
					// Every confirm ends this frame's handling with break, whatever the row.
					switch (menuIndex) {

						// retry the running mission
						case 0:
							world.restartLevel();
							screenState = STATE_PAUSE;
						break;

						case 1:
							Menu.trialMode = true;
							Menu.setMenu(0x01);
							screenState = STATE_POSTLOGO;
						break;

						case 2:
							resetScroll();
							screenState = STATE_GET_MAGIC;
							returnState = STATE_PAUSE_MENU;
							Menu.trialMode = false;
						break;

						default:
						break;
					}
					
					break;
				}
			} else {
				
				// This list may be shorter than altMenuItems, so an index left over from that list
				// is pulled back first.
				if (menuIndex >= menuItems.length) {
					menuIndex = menuItems.length - 1;
				}

				if (upPressed) {
					upPressed = false;
					menuIndex--;
					if (menuIndex < 0) {
						menuIndex = 0;
					}
				} else if (downPressed) {
					downPressed = false;
					menuIndex++;
					if (menuIndex >= menuItems.length) {
						menuIndex = menuItems.length - 1;
					}
				}

				for (int i = 0; i < menuItems.length;
					i++) {
					if (menuIndex == i) {
						drawOutlinedText(g,
							menuItems[i],
							smallFont,
							88,
							64 + i * 20,
							(Graphics.TOP | Graphics.HCENTER),
							0xffff00,
							0x000044);
					} else {
						drawOutlinedText(g,
							menuItems[i],
							smallFont,
							88,
							64 + i * 20,
							(Graphics.TOP | Graphics.HCENTER),
							0x808080,
							0x000044);
					}
				}

				drawSoftKeys(g, 1, 0);

				if (consumeCancel()) {
					screenState = STATE_PAUSE;
					break;
				}

				if (consumeConfirm()) {

					switch (menuIndex) {

						case 0:
							Menu.trialMode = true;
							Menu.setMenu(0x01);
							screenState = STATE_POSTLOGO;
						break;

						case 1:
							resetScroll();
							screenState = STATE_GET_MAGIC;
							returnState = STATE_PAUSE_MENU;
							Menu.trialMode = false;
						break;

						default:
						break;
					}

					break;
				}
			}
			
			break;

		case STATE_OPT_ABOUT:

			// scroll the credits, faster while down is held,
			// stopped while up is held
			
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
			
			// drawTextLines returns true once the last line is above -16, and the text then
			// restarts from the bottom.
			if (drawTextLines(g, GameWorld.aboutText, smallFont,
				88, textY, (Graphics.TOP
						| Graphics.HCENTER),
				0xffff00, 0x000044)) {
				// restart from the bottom
				textY = 220;
			}

			// Down doubles the speed to 4 pixels a frame, up holds the text still, and otherwise
			// it moves 2.
			if (downPressed) {
				textY -= 4;
			} else if (upPressed) {
			} else {
				textY -= 2;
			}

			drawSoftKeys(g, 1, 6);
			
			if (consumeCancel()) {
				screenState = STATE_POSTLOGO;
				break;
			} else if (consumeConfirm()) {
				// Confirm steps through three pages in order, each starting at y 220. The last
				// page offers only cancel.
				screenState = STATE_OPT_ABOUT_GUVS;
				textY = 220;
				break;
			}

			break;

		case STATE_OPT_ABOUT_GUVS:

			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
			
			if (drawTextLines(g, GameWorld.aboutGuvsText, smallFont,
				88, textY, (Graphics.TOP
						| Graphics.HCENTER),
				0xffff00, 0x000044)) {
				textY = 220;
			}
			if (downPressed) {
				textY -= 4;
			} else if (upPressed) {
			} else {
				textY -= 2;
			}

			drawSoftKeys(g, 1, 6);
			
			if (consumeCancel()) {
				screenState = STATE_POSTLOGO;
				break;
			} else if (consumeConfirm()) {
				screenState = STATE_OPT_ABOUT_SAINTS;
				textY = 220;
				break;
			}

			break;

		case STATE_OPT_ABOUT_SAINTS:

			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
			
			if (drawTextLines(g, GameWorld.aboutSaintsText, smallFont,
				88, textY, (Graphics.TOP
						| Graphics.HCENTER),
				0xffff00, 0x000044)) {
				textY = 220;
			}
			if (downPressed) {
				textY -= 4;
			} else if (upPressed) {
			} else {
				textY -= 2;
			}

			drawSoftKeys(g, 1, -1);
			
			if (consumeCancel()) {
				screenState = STATE_POSTLOGO;
				break;
			}

			break;

		case STATE_OPT_GUVNORS:

			g.setColor(0);
			g.fillRect(0, 0, 176, 220);

			drawScrollList(g, GameWorld.guvnorsText, Menu.clipY,
				Menu.clipBottom, 8, smallFont,
				0xffff00, 0x000044, Graphics.TOP | Graphics.LEFT);

			drawSoftKeys(g, 1, 2);

			if (consumeCancel()) {
				screenState = STATE_POSTLOGO;
				break;
			} else if (consumeConfirm()) {
				screenState = STATE_PAUSE;
				break;
			}

			break;

		case STATE_OPT_WIN:

			g.setColor(0);
			g.fillRect(0, 0, 176, 220);

			// The higher of scores[0] and scores[1] names the winner above y 110, with winText
			// below. Equal scores show only drawText.
			if (GameWorld.scores[0] > GameWorld.scores[1]) {
				drawOutlinedText(g, GameWorld.playerNames[0],
					smallFont, 88,
					110,
					(Graphics.BOTTOM | Graphics.HCENTER),
					0xffff00, 0x19699e);

				drawOutlinedText(g, GameWorld.winText,
					smallFont, 88,
					110,
					(Graphics.TOP | Graphics.HCENTER),
					0x00ff00, 0x19699e);
			} else if (GameWorld.scores[0] < GameWorld.scores[1]) {
				drawOutlinedText(g, GameWorld.playerNames[1],
					smallFont, 88,
					110,
					(Graphics.BOTTOM | Graphics.HCENTER),
					0xffff00, 0x19699e);

				drawOutlinedText(g, GameWorld.winText,
					smallFont, 88,
					110,
					(Graphics.TOP | Graphics.HCENTER),
					0x00ff00, 0x19699e);
			} else {
				drawOutlinedText(g, GameWorld.drawText,
					smallFont, 88,
					110,
					(Graphics.TOP | Graphics.HCENTER),
					0x00ff00, 0x19699e);
			}

			drawSoftKeys(g, -1, 2);

			if (consumeConfirm()) {
				screenState = STATE_POSTLOGO;
				break;
			}

			break;

		case STATE_OPT_SETTINGS:

			g.setColor(0);
			g.fillRect(0, 0, 176, 220);

			// These lists start at y 16 instead of Menu.clipY.
			drawScrollList(g, GameWorld.settingsText, 16,
				Menu.clipBottom, 8, smallFont,
				0xffff00, 0x000044, Graphics.TOP | Graphics.LEFT);

			drawSoftKeys(g, 1, -1);

			if (consumeCancel()) {
				screenState = STATE_POSTLOGO;
				break;
			}

			break;

		case STATE_OPT_CONTROLS:

			g.setColor(0);
			g.fillRect(0, 0, 176, 220);

			drawScrollList(g, GameWorld.controlsText, 16,
				Menu.clipBottom, 8, smallFont,
				0xffff00, 0x000044, Graphics.TOP | Graphics.LEFT);

			drawSoftKeys(g, 1, -1);

			if (consumeCancel()) {
				screenState = STATE_POSTLOGO;
				break;
			}

			break;

		case STATE_GET_MAGIC:

			GameWorld.drawBackground(g, cameraX, cameraY);

			drawScrollList(g, GameWorld.getMagicText, 16,
				Menu.clipBottom, 8, smallFont,
				0xffff00, 0x000044, Graphics.TOP | Graphics.HCENTER);

			drawSoftKeys(g, 4, 3);

			if (consumeCancel()) {
				// Cancel goes back to the screen that opened this one.
				screenState = returnState;
				world.dirty = true;
				break;
			} else if (consumeConfirm()) {

				// From play, confirm goes to the title. From the pause menu it goes to the title
				// in versus mode; otherwise it resumes paused play with posseMode off.
				switch (returnState) {
					case STATE_PAUSE:
						screenState = STATE_POSTLOGO;
					break;

					case STATE_PAUSE_MENU:
						if (GameWorld.versusMode) {
							screenState = STATE_POSTLOGO;
							return;
						}
						// continue game
						world.dirty = true;
						GameWorld.paused = true;
						GameWorld.posseMode = false;
						screenState = STATE_PAUSE;
						return;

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
	 * Called when the canvas leaves the screen. Running play drops into the pause menu, the world
	 * is marked dirty, the focus screen is told to rebuild, and posse mode is marked inactive.
	 */
	public final void hideNotify() {

		if (screenState == STATE_PAUSE && !GameWorld.paused) {
			screenState = STATE_PAUSE_MENU;
		}

		world.dirty = true;

		needsRedraw = true;

		if (GameWorld.posseMode) {
			GameWorld.posseActive = false;
		}
	}

	/**
	 * Clears held keys when the canvas is shown again.
	 */
	public final void showNotify() {

		// Only number-key and direction flags are reset. The soft key, star and pound flags keep
		// their values.
		key1Pressed = false;
		key7Pressed = false;
		key9Pressed = false;
		upPressed = false;
		downPressed = false;
		leftPressed = false;
		rightPressed = false;
		firePressed = false;
	}

	public static final void drawString(Graphics g, String s, int x, int y,
		int anchor, int len) {

		g.drawString(s, x, y, anchor);
	}

	/**
	 * Returns a random number from 0 to max - 1, or 0 when max is 0.
	 */
	public static final int randomInt(int max) {

		if (max == 0) {
			return 0;
		}

		int rand = random.nextInt() % max;

		// nextInt may be negative, and Java's % keeps the sign of the dividend, so a negative
		// remainder is shifted into range. For example, -7 % 5 is -2, and adding 5 gives 3.
		if (rand < 0) {
			rand += max;
		}

		return rand;
	}

	/**
	 * Records presses as flags for paint to read. Codes -6 and -7 each set one soft key flag and
	 * clear the other. Codes 48 to 57 are the MIDP number keys: 2, 8, 4, 6 and 5 act as up, down,
	 * left, right and fire, and 0 and 3 are ignored.
	 */
	protected final void keyPressed(int kc) {

		keyCode = kc;

		switch (keyCode) {

			case -6:
			softRightPressed = true;
			softLeftPressed = false;
			return;

			case -7:
			softRightPressed = false;
			softLeftPressed = true;
			return;
		}

		gameAction = getGameAction(keyCode);

		switch (keyCode) {

			case 48:
			return;

			case 49:
			key1Pressed = true;
			return;

			case 51:
			return;

			case 57:
			key9Pressed = true;
			return;

			case 55:
			key7Pressed = true;
			return;

			case 50:
			upPressed = true;
			return;

			case 56:
			downPressed = true;
			return;

			case 52:
			leftPressed = true;
			return;

			case 54:
			rightPressed = true;
			return;

			case 53:
			firePressed = true;
			return;

			case Canvas.KEY_STAR:
			starPressed = true;
			return;

			case Canvas.KEY_POUND:
			hashPressed = true;
			return;
		}

		// Only keys that none of the cases above return on are mapped through their game action.
		switch (gameAction) {

			case Canvas.DOWN:
			downPressed = true;
			break;

			case Canvas.UP:
			upPressed = true;
			break;

			case Canvas.LEFT:
			leftPressed = true;
			break;

			case Canvas.RIGHT:
			rightPressed = true;
			break;

			case Canvas.FIRE:
			firePressed = true;
			break;
		}
	}

	/**
	 * Mirrors keyPressed by clearing the same flag. Releasing either soft key clears both soft key
	 * flags.
	 */
	protected final void keyReleased(int kc) {

		keyCode = kc;

		switch (keyCode) {

			case -6:
			softRightPressed = false;
			softLeftPressed = false;
			return;

			case -7:
			softRightPressed = false;
			softLeftPressed = false;
			return;
		}

		gameAction = getGameAction(keyCode);

		switch (keyCode) {

			case 48:
			return;

			case 49:
			key1Pressed = false;
			return;

			case 51:
			return;

			case 57:
			key9Pressed = false;
			return;

			case 55:
			key7Pressed = false;
			return;

			case 50:
			upPressed = false;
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

			case 53:
			firePressed = false;
			return;

			case Canvas.KEY_STAR:
			starPressed = false;
			return;

			case Canvas.KEY_POUND:
			hashPressed = false;
			return;
		}

		switch (gameAction) {

			case Canvas.DOWN:
			downPressed = false;
			break;

			case Canvas.UP:
			upPressed = false;
			break;

			case Canvas.LEFT:
			leftPressed = false;
			break;

			case Canvas.RIGHT:
			rightPressed = false;
			break;

			case Canvas.FIRE:
			firePressed = false;
			break;
		}
	}

	/**
	 * Draws the soft key labels at the bottom corners; the sides are swapped
	 * when leftHanded is set. A key of -1 draws nothing.
	 */
	public static final void drawSoftKeys(Graphics g, int leftkey, int rightkey) {

		// Labels sit on y 218, at x 2 left-anchored and at x 174 right-anchored. leftHanded puts
		// rightkey on the left and leftkey on the right, matching the swap in consumeConfirm and
		// consumeCancel.
		if (leftHanded) {
			if (rightkey != -1) {
				drawOutlinedText(g, softKeyLabels[rightkey],
					hudFont, 2, 218,
					(Graphics.BOTTOM | Graphics.LEFT),
					0x9999ff, 0x000044);
			}
			if (leftkey != -1) {
				drawOutlinedText(g, softKeyLabels[leftkey],
					hudFont, 174,
					218,
					(Graphics.BOTTOM | Graphics.RIGHT),
					0x9999ff, 0x000044);
				return;
			}

		} else {
			if (rightkey != -1) {
				drawOutlinedText(g, softKeyLabels[rightkey],
					hudFont, 174,
					218,
					(Graphics.BOTTOM | Graphics.RIGHT),
					0x9999ff, 0x000044);
			}

			if (leftkey != -1) {
				drawOutlinedText(g, softKeyLabels[leftkey],
					hudFont, 2, 218,
					(Graphics.BOTTOM | Graphics.LEFT),
					0x9999ff, 0x000044);
			}
		}
	}

	/** 
	 * Draws lines of outlined text downward from y. Returns true once the
	 * last line has scrolled above the screen.
	 */
	public static final boolean drawTextLines(Graphics g, String[] panel, Font font, int x, int y,
		int anchor, int fill, int outline) {
		
		for (int i = 0; i < panel.length; i++) {
			// Each line sits the font height plus 2 below the previous one. With a 14 pixel font
			// and y 220, the first line at 220 is drawn and the second at 236 returns false.
			lineY = y + i * (font.getHeight() + 2);

			// don't draw text below visible canvas
			if (lineY > 220) {
				return false;
			}

			// don't draw text until visible
			if (lineY < -16) {
				continue;
			}

			drawOutlinedText(g, panel[i], font, x,
				lineY, anchor, fill, outline);
		}

		// lineY is left at the last line's y, so true means every line has moved above -16.
		if (lineY < -16) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Written by drawTextLines and read by its end check after the loop.
	 */
	private static int lineY;

	/**
	 * Draws text with a one pixel outline in the outline color.
	 */
	public static final void drawOutlinedText(Graphics g, String text, Font font,
		int x, int y, int anchor, int fill, int outline) {
		
		// A null font falls back to smallFont.
		if (font == null) {
			font = smallFont;
		}
		
		g.setFont(font);

		// draw the outline all around, then the fill on top
		g.setColor(outline);
		outlineIndex = 0;

		while (outlineIndex < outlineOffsets.length) {
			drawString(g, text, x + outlineOffsets[outlineIndex][0], y
				+ outlineOffsets[outlineIndex][1], anchor, 0);
			outlineIndex++;
		}

		g.setColor(fill);
		g.drawString(text, x, y, anchor);

		drawString(g, text, x, y, anchor, 0);
	}

	/**
	 * Returns true once per press and clears the flag, so a second call in the same frame returns
	 * false. softLeftPressed is confirm normally and softRightPressed when leftHanded.
	 */
	public static final boolean consumeConfirm() {

		if (leftHanded) {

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
	 * Polls and clears the cancel soft key.
	 */
	public static final boolean consumeCancel() {

		// Reads the flag opposite to consumeConfirm in each mode.
		if (leftHanded) {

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
	 * Draws the decimal digits of value as sprite frames, right to left.
	 */
	public static final void drawSpriteRow(Graphics g, int x, int y, int count,
		int size, int value) {

		// x0 centres the row on x. With count 3 and size 8, x0 is x - 16 and the digits land at x
		// + 8, x and x - 8.
		int x0 = x - (((count * size) >> 1) + (size >> 1));

		rngState = value;
		charIndex = 0;

		while (charIndex < count) {

			// fixed-point divide by ten: the fraction gives the next digit
			rngState *= 1677722L;
			rngTemp = rngState & 0xffffffL;
			rngTemp *= 10L;
			rngTemp >>= 24;
			rngState >>= 24;
			frameIndex = (int) rngTemp;

			// currentSprite must already be set. Positions past the value's digits come out as 0,
			// so count 4 with 123 draws 0123.
			TileRenderer.setFrameIndex(currentSprite, frameIndex);
			renderer.drawFrameAt(currentSprite, x0
				+ size * count
				- charIndex * size, y, 0);

			charIndex++;
		}
	}

	/**
	 * Draws two digit rows with the separator frame (10) between them.
	 */
	public static final void drawSpriteBar(Graphics g, int x, int y, int count,
		int size, int rand, int rand2) {

		// Each row is centred half a row plus half a digit from x. With count 3 and size 8, the
		// left digits fall at x - 24 to x - 8 and the right ones at x + 8 to x + 24, around the
		// separator at x.
		drawSpriteRow(g, x - ((count * size) >> 1) - (size >> 1), y, count, size, rand);

		TileRenderer.setFrameIndex(currentSprite, 10);
		renderer.drawFrameAt(currentSprite, x, y, 0);

		drawSpriteRow(g, x + ((count * size) >> 1) + (size >> 1), y, count, size, rand2);
	}

	/**
	 * Layout built by wrapLines: a start and end index per line, -5 after a pair to add a hyphen,
	 * and -1 at the end. There are 400 slots.
	 */
	private static int[] breakPoints = new int[400];
	private static int lineStart, scanIndex;
	private static int lastSpace;
	private static boolean wrapDone = false;
	private static boolean lineFull;
	private static boolean forceBreak;
	private static int breakCount;
	public static String[] wrappedLines;
	private static int lineCount;

	/**
	 * Wraps text to the standard width with the small font.
	 */
	public static final String[] wrapText(String text) {

		// 152 pixels is the 176 pixel screen less 24.
		wrapLines(text, 152, smallFont);

		return wrappedLines;
	}

	/**
	 * Splits text into lines narrower than width, breaking at spaces and at
	 * '^'; words too long for a line are cut and hyphenated. The result is
	 * stored in wrappedLines.
	 */
	public static final void wrapLines(String text, int width, Font font) {

		try {
			scanIndex = 0;
			lastSpace = 0;
			lineStart = 0;

			wrapDone = false;
			lineCount = 0;
			breakCount = 0;

			// first pass: record the break points
			while (!wrapDone) {

				if ((text.substring(scanIndex,
					scanIndex + 1).equals(" "))) {
					// save this space position
					lastSpace = scanIndex;
					// A space as the last character finishes the text.
					if (scanIndex + 1 < text.length()) {
						scanIndex++;
					} else {
						lineFull = true;
						wrapDone = true;
					}
				} else if (text.substring(scanIndex,
						scanIndex + 1).equals("^")) {
					// '^' ends a line at its own index, and the '^' belongs to neither line.
					lastSpace = scanIndex;
					forceBreak = true;
				}

				// grow buffer and continue?
				else if ((font.stringWidth(text.substring(lineStart,
					scanIndex))) < width) {

					if (scanIndex + 1 < text.length()) {
						scanIndex++;
					} else {
						lineFull = true;
						wrapDone = true;

					}
				}

				// complete this line & move on
				else {
					lineFull = true;
				}

				if (lineFull || forceBreak) {
					breakPoints[breakCount++] = lineStart;
					lineCount++;

					if (forceBreak) {
						breakPoints[breakCount++] = scanIndex;
						if (scanIndex + 1 < text.length()) {
							scanIndex++;
						}
						forceBreak = false;
						lineStart = scanIndex;
					} else if (wrapDone) {
						// The final line ends after the last character, and -1 closes the list.
						breakPoints[breakCount++]
							= scanIndex + 1;
						breakPoints[breakCount++] = -1;
					} else {

						// Breaks at the last space if one lies inside this line. The second pass
						// trims that space from the start of the next line.
						if (lastSpace <= lineStart) {

							// word longer than the line: cut it and mark a hyphen
							breakPoints[breakCount++]
								= scanIndex;
							breakPoints[breakCount++] = -5;
							lineStart = scanIndex;
						} else {

							// proper break
							breakPoints[breakCount++]
								= lastSpace;
							lineStart = lastSpace;
						}
					}

					lineFull = false;
				}
			}

			// lineCount counts lines only, so -5 markers take no array slot.
			wrappedLines = new String[lineCount];

			lineCount = 0;
			breakCount = 0;
			wrapDone = false;

			// second pass: cut the lines
			while (breakPoints[breakCount] != -1) {

				// force word wrap with a hyphen
				if (breakPoints[breakCount] == -5) {
					// A -5 appends '-' to the line just added.
					wrappedLines[lineCount - 1]
						= new StringBuffer().append(wrappedLines[lineCount - 1]).append("-").toString();
					breakCount++;
				} else {
					wrappedLines[lineCount++] = text.substring(
							breakPoints[breakCount],
							breakPoints[breakCount + 1]).trim();
					breakCount += 2;
				}
			}
			
		} catch (Exception e) {
			// Any exception, such as from the first substring of an empty text or from more than
			// 400 break entries, gives the single line "ERROR".
			wrappedLines = new String[]{"ERROR"};
		}
	}

	private static int scrollOffset = 0;
	private static int visibleLines = 0;
	private static boolean canScrollUp;
	private static boolean canScrollDown;

	public static final void resetScroll() {

		scrollOffset = 0;
	}

	/**
	 * Draws the lines of a list that fit between y and y2; up and down scroll
	 * it by one line and arrows show where more lines are.
	 */
	public static final void drawScrollList(Graphics g, String[] items, int y,
		int y2, int x, Font font, int fill, int outline, int anchor) {

		// For example, a 100 pixel span with a 14 pixel font gives 100 / 16 = 6 rows.
		visibleLines = (y2 - y) / (font.getHeight() + lineSpacing);

		if (upPressed) {

			upPressed = false;

			// scrolling top entry into view
			scrollOffset--;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}

		} else if (downPressed) {

			downPressed = false;

			// scrolling bottom entry into view
			if (scrollOffset < items.length - visibleLines) {
				scrollOffset++;
				if (scrollOffset >= items.length) {
					scrollOffset = items.length - 1;
				}
			}
		}

		// arrow calculations
		canScrollUp = (scrollOffset > 0);
		canScrollDown = false;
		if (scrollOffset < items.length - visibleLines
			&& scrollOffset < items.length) {
			canScrollDown = true;
		}

		for (int i = scrollOffset; i < scrollOffset + visibleLines
			&& i < items.length; i++) {

			// center horizontally if flagged
			if ((1 & anchor) > 0) {
				drawOutlinedText(g, items[i], font, 88,
					y + ((i - scrollOffset) * (font.getHeight() + lineSpacing)),
					anchor, fill, outline);
			} else {
				drawOutlinedText(g, items[i], font, x,
					y + ((i - scrollOffset) * (font.getHeight() + lineSpacing)),
					anchor, fill, outline);
			}

		}

		// clip to fullscreen
		g.setClip(0, 0, 176, 220);

		if (canScrollUp) {
			g.drawImage(GameWorld.scrollUpArrow, 88, y - 4, (Graphics.BOTTOM
				| Graphics.HCENTER));
		}
		if (canScrollDown) {
			g.drawImage(GameWorld.scrollDownArrow, 88, y2 + 4, (Graphics.TOP
				| Graphics.HCENTER));
		}
	}

	/**
	 * Each pair is an x, y shift for one outline copy: right, down-right, down and down-left of
	 * the text.
	 */
	private static int[][] outlineOffsets = {
		{ 1, 0 },
		{ 1, 1 },
		{ 0, 1 },
		{ -1, 1 },
		};

	/**
	 * Set by keyPressed, and cleared by keyReleased, showNotify or the readers that consume them.
	 */
	static boolean leftPressed,
	rightPressed,
	upPressed,
	downPressed,
	firePressed;

	static boolean key1Pressed,
	key7Pressed,
	key9Pressed;

	/**
	 * keyPressed sets at most one of these at a time; consumeConfirm and consumeCancel clear them.
	 */
	static boolean softRightPressed,
	softLeftPressed;

	static boolean starPressed, hashPressed;
	static int gameAction, keyCode;

	public static Font hudFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Indexed by the numbers passed to drawSoftKeys, where -1 means no label.
	 */
	public static String[] softKeyLabels;

	/**
	 * Seeded from the clock; randomInt draws from it.
	 */
	static Random random = new Random(System.currentTimeMillis()
			| 0xFACE0FFL);

	private static int lineSpacing = 2;
	/**
	 * Y of the first credits line, reset to 220 on each page.
	 */
	private static int textY;
	/**
	 * Sprite drawn by drawSpriteRow and drawSpriteBar: frames 0 to 9 are digits and frame 10 is
	 * the separator.
	 */
	public static int currentSprite;

	public static String [] altMenuItems;
	public static String []	menuItems;

	public static Image hintImage;
	public static boolean highlighted = false;
	/**
	 * Frames left to show the message box during play, counted down in STATE_PAUSE.
	 */
	public static int messageTimer = 0;

	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
		Font.SIZE_SMALL);

	public static InputStream soundStream;
	public static Player clickPlayer;
	public static Player boomPlayer;

	/**
	 * Sound flag;
	 */
	public static boolean[] soundLoaded
		= new boolean[] {
			false,
			false,
			false,
			false,
			false
		};

	/**
	 * Sound enums;
	 */
	public static final int SOUND_CLICK = 0;
	public static final int SOUND_BOOM = 1;

	/**
	 * Lock sounds from being triggered twice in succession;
	 */
	public static int lastSound = -1;

	/**
	 * While true and the cooldown runs, every sound is skipped. playSound clears it once the
	 * cooldown reaches 0.
	 */
	public static boolean soundLocked = false;

	/**
	 * Counted down by the game loop; set to 8 after a sound starts.
	 */
	public static int soundCooldown;

	/**
	 * Plays a sound effect, loading its player on first use. Skipped while
	 * sound is off, or while the cooldown runs and the sound is locked or
	 * the same as the last one.
	 */
	public static final void playSound(int id) {

		// break if allowed to play sounds is turned off
		if (Menu.options[1] == 0) {
			return;
		}

		// For example, after a click sets the cooldown to 8, another click within the next 8 loop
		// passes is skipped because it matches lastSound. A boom still plays unless soundLocked is
		// set.
		if (soundCooldown <= 0) {
			soundCooldown = 0;
			soundLocked = false;
		} else {
			if (soundLocked || id == lastSound) {
				return;
			}
		}

		if (id == -1) {
			return;
		}

		// The player is created on first use. An exception leaves the flag false, so the next call
		// tries again.
		if (!soundLoaded[id]) {
			try {
				switch (id) {

				case SOUND_CLICK:
					soundStream = NovusMidlet.midletInstance.getClass()
															.getResourceAsStream("/sfxCARDOOR.wav");
					clickPlayer = Manager.createPlayer(soundStream,
																							"audio/x-wav");
					break;
				case SOUND_BOOM:
					soundStream = NovusMidlet.midletInstance.getClass()
															.getResourceAsStream("/sfxBOOM.wav");
					boomPlayer = Manager.createPlayer(soundStream,
																						"audio/x-wav");
					break;
				default:
					break;
				}

				soundLoaded[id] = true;
			} catch (Exception e) {
			}
		}

		try {

			// Any exception from start is dropped, and lastSound and the cooldown then keep their
			// old values.
			switch (id) {
			case SOUND_CLICK:
				clickPlayer.start();
				soundCooldown = 8;
			break;
			case SOUND_BOOM:
				boomPlayer.start();
				soundCooldown = 8;
			break;
			default:
			break;
			}

			lastSound = id;

			soundCooldown += 0;
		} catch (Exception skip) {

		}
	}
}
