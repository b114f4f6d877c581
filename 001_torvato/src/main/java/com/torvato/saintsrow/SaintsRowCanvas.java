/*
 * Drives the game from one canvas: a background thread repaints about every 10 ms, and each paint
 * runs one step of a state machine keyed by the static state field, which both updates and draws
 * the current screen. Key events only set static flags. Screens read the arrow flags and consume
 * the soft-key flags through isConfirmPressed and isCancelPressed, so one press acts only once.
 * Loading, play, pause, help and info screens call into GameWorld, MenuPanel and the shared
 * TileMap renderer, and pass control by assigning state. Helpers at the end draw soft-key
 * captions, scrolling text and sprite digits, and split strings into lines that fit the screen
 * width.
 */
package com.torvato.saintsrow;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.torvato.NovusX.TileMap;

public final class SaintsRowCanvas extends GameCanvas implements Runnable {
	/**
	 * When true, isConfirmPressed reads the left soft key and isCancelPressed the right one, and
	 * drawSoftKeyLabels puts the rightKey caption at the left edge and the leftKey caption at the
	 * right edge; false reverses all of these.
	 */
	public static boolean softKeysSwapped = true;

	public static Thread gameThread;

	/**
	 * Loop flag for run; once it is cleared (menu action 199), the thread leaves its loop, shuts
	 * the world down and quits the MIDlet.
	 */
	public static boolean running;

	public static boolean debugFlag = false;

	/**
	 * Flipped on every renderFrame; the play screen redraws the board only on frames where it is
	 * true.
	 */
	private static boolean frameToggle = false;

	public static byte[][] tileMap;

	public static int viewWidth;

	public static int viewHeight;

	public static int cellWidth = 32;

	public static int cellHeight = 32;

	public static TileMap renderer = new TileMap();

	public static GameWorld world = new GameWorld();

	Image splashImage;

	public static int mapOffsetX;

	public static int mapOffsetY;

	public static int cursorCol;

	public static int cursorRow;

	public static int scoreA;

	public static int scoreB;

	public static int messageId;

	public static int lossText;

	public static int winTextAlt;

	public static int winText;

	public static int pendingValue;

	// current screen of the canvas state machine
	public static int state = 0;

	public static int frameLimit = 50;

	/**
	 * Passed unchanged, together with panelY, to every GameWorld.drawBackground call.
	 */
	int panelTop = 32768;

	/**
	 * Vertical position of the background panel: state 4 draws it at 208, and state 3 slides it up
	 * toward panelTarget.
	 */
	int panelY;

	int panelTarget;

	/**
	 * -1 means the splash timer has not started; state 1 stamps the time on its first frame.
	 */
	long splashStartTime = -1;

	/**
	 * Overlay flag taken before the play update in state 8, so that frame's soft-key handling
	 * follows the overlay as it was when the frame began.
	 */
	boolean wasBusy;

	/**
	 * Y of the first help line; help screens lower it each frame and reset it to 416, the screen
	 * bottom, once the text has passed the top.
	 */
	private static int scrollY;

	/**
	 * State that the pause-info screen (67) goes back to on cancel and uses to pick its confirm
	 * target.
	 */
	public static int returnState;

	public static String[] menuItems;

	public static String[] mainMenuItems;

	/**
	 * Highlighted pause-menu row; both pause lists share it, so it is clamped when the shorter
	 * list is shown.
	 */
	private int menuIndex = 0;

	/**
	 * Frames left to show the in-game message in state 8; decremented once per frame while
	 * positive.
	 */
	public static int messageTimer = 0;

	public static boolean useAltMessage = false;

	/**
	 * Set by hideNotify so that cursor mode redraws the board and recentres the cursor once the
	 * canvas is visible again.
	 */
	private boolean repaintPending = false;

	/** Vertical spacing between lines in scrollable text boxes */
	private static int lineSpacing = 2;

	/**
	 * Seeded from the clock combined by bitwise OR with a fixed mask; randomInt draws from it.
	 */
	static Random random = new Random((System.currentTimeMillis())
			| (long) 0xface0ffL);

	static boolean keyLeftHeld; // key 4 or LEFT

	static boolean keyRightHeld;

	static boolean keyUpHeld;

	static boolean keyDownHeld;

	static boolean keyOkHeld;

	static boolean key1Held;

	static boolean key7Held;

	static boolean keyNineHeld;

	static boolean softLeftPressed;

	static boolean softRightPressed;

	static boolean keyStarHeld;

	static boolean keyHashHeld;

	/**
	 * Game action and absolute key code of the latest key event, as set by keyPressed and
	 * keyReleased.
	 */
	static int gameAction;

	static int lastKeyCode;

	public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);


	/**
	 * Caption strings indexed by drawSoftKeyLabels.
	 */
	public static String[] softKeyLabels;

	/**
	 * Y of the last line placed by drawTextLines; read after its loop to tell whether the whole
	 * block has scrolled past the top.
	 */
	private static int textBottomY;

	static long digitSeed; // state for extracting decimal digits

	static long digitFraction;

	static int digit;

	public static int spriteId;

	static int digitIndex;

	/**
	 * Result of the latest wrapTextInto call; wrapText returns this same shared array.
	 */
	public static String[] wrappedLines;

	/**
	 * Scan position in wrapTextInto; wrapLastSpace and wrapLineStart hold the latest space or
	 * caret and the start of the line being measured.
	 */
	private static int wrapStart;

	private static int wrapLastSpace;

	private static int wrapLineStart;

	private static boolean wrapDone = false;

	private static boolean wrapBreak;

	private static boolean wrapHardBreak;

	/**
	 * Break list built by wrapTextInto: a start/end index pair per line, -5 after a pair that
	 * needs a hyphen, and -1 after the last pair. Overflowing its 400 entries lands in the catch
	 * that yields {"ERROR"}.
	 */
	private static int[] wrapBreaks = new int[400];

	private static int wrapBreakIndex;

	private static int wrapLineCount;

	/**
	 * First visible row in drawScrollableList; resetScroll sets it to 0 before a screen with a
	 * list is entered.
	 */
	private static int scrollIndex = 0;

	/**
	 * Rows that fit between top and bottom, recomputed on each drawScrollableList call.
	 */
	private static int visibleRows = 0;

	private static boolean canScrollUp;

	private static boolean canScrollDown;

	static {
		int[][] directions = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}};
	}

	public SaintsRowCanvas() {
		// false keeps key events flowing to keyPressed and keyReleased, which all input handling
		// here depends on.
		super(false);
	}

	/**
	 * running is set before the thread starts, because run loops only while it is true.
	 */
	public final void startThread() {
		running = true;

		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Does one-time setup on the game thread, then repaints and services repaints in a loop.
	 * serviceRepaints blocks until paint returns, so each renderFrame runs to completion before
	 * the next one starts.
	 */
	public final void run() {
		Runtime.getRuntime();

		// Prepares the world and a 352x416 view before the splash. loadStep runs once here and is
		// called again by states 1 and 4.
		world.setup(false);
		renderer.setViewSize(352, 416);
		renderer.reset();
		GameWorld.startup();
		world.loadStep();

		try {
			// If loading fails, the exception is swallowed and splashImage stays null, so state 1
			// shows a plain white screen.
			splashImage = Image.createImage("/splashTHQ.png"); // splash
																		// image
		} catch (Exception e) {
		}

		while (running) {
			// While NovusMidlet.paused is set, no repaint happens and the state machine stays
			// frozen on its current screen.
			if (!NovusMidlet.paused) {
				try {
					this.repaint();
					this.serviceRepaints();
					Thread.sleep(10);
				} catch (Exception exception) {
				}
			}
		}
		// Reached only after running is cleared.
		GameWorld.shutdown();
		NovusMidlet.instance.quit();
	}

	public final void paint(Graphics renderer) {
		renderFrame(renderer);
	}

	/**
	 * Runs exactly one frame of the screen chosen by state: each case updates, draws and may
	 * assign a new state, which takes effect on the next repaint. Soft-key checks consume the
	 * press, so a case that tests cancel before confirm acts on at most one of them.
	 */
	public final void renderFrame(Graphics renderer) {
		// The shared TileMap draws through this frame's Graphics, so it must be set before any
		// case uses it.
		SaintsRowCanvas.renderer.setGraphics(renderer);

		frameToggle = !frameToggle; // game view is drawn every other frame
		switch (state) {

			case 0:
				// Waits for action 108 from MenuPanel; then it sets the panel region used by later
				// menus and starts the splash.
				if (MenuPanel.pollAction() == 108) {
					state = 1;
					MenuPanel.setRegion(32, 100, 320, 384);
					MenuPanel.reset();
				} else {
					renderer.setColor(0);
					renderer.fillRect(0, 0, 352, 416);
					MenuPanel.render(renderer);
				}
				break;

			case 1:
				if (splashStartTime == -1)
					splashStartTime = System.currentTimeMillis();
				renderer.setColor(0xFFFFFF);
				renderer.fillRect(0, 0, 352, 416);
				if (splashImage != null)
					renderer.drawImage(splashImage, 176, 208, 3);
				// Example: at 3000 ms a loading step runs every frame; after 5000 ms the image is
				// released and loading continues in state 4.
				if (System.currentTimeMillis() - splashStartTime > 5000) {
					splashImage = null;
					System.gc();
					state = 4;
				} else if (System.currentTimeMillis() - splashStartTime > 1000) {
					world.loadStep();
				}
				break;

			case 3:
				// Moves 3 px per frame from 208 to 50, about 53 frames, then clamps and opens the
				// main menu.
				panelY -= 3; // slide panel up
				if (panelY < panelTarget) {
					panelY = panelTarget;
					state = 6;
				}
				GameWorld.drawBackground(renderer, panelTop, panelY);
				break;
			case 4: // loading
			case 5: // counting
				// States 4 and 5 share the progress bar below; 4 keeps the panel at 208, while 5
				// draws it wherever panelY left it.
				if (state == 5) {
					if (world.countStep()) {
						state = 8;
					}

					world.barProgress = world.progress;
					GameWorld.drawBackground(renderer, panelTop, panelY);
				} else {
					// When loading finishes, the slide of state 3 starts from 208 toward 50.
					if (world.loadStep()) {
						state = 3;
						panelY = 208;
						panelTarget = 50;

					}
					GameWorld.drawBackground(renderer, panelTop, 208);
				}

				// progress bar
				renderer.setColor(0, 0, 75);
				// The track is 200 px wide and the fill is barProgress*2, so values 0 to 100 span
				// it; for example, 35 fills 70 px. The two thinner rects shade the fill's top and
				// bottom.
				renderer.fillRect(76, 376, 200, 20);
				renderer.setColor(50, 50, 200);
				renderer.fillRect(76, 376,
						world.barProgress * 2, 20);
				renderer.setColor(50, 50, 250);
				renderer.fillRect(76, 376,
						world.barProgress * 2, 6);
				renderer.setColor(50, 50, 150);
				renderer.fillRect(76, 390,
						world.barProgress * 2, 6);
				break;
			case 6: // main menu

				// Each action prepares the next screen: 101 goes to state 8 (or 9), 102 to the
				// settings text, 103 to the versus intro with versusMode on, 107 to the first help
				// page, 105 and 106 to the info lists, 171 resets the panel and 199 stops the
				// loop.
				switch (MenuPanel.pollAction()) {
					case 101:
						// options[4] of -2 sends control to state 9 instead of state 8.
						if (GameWorld.options[4] == -2) {
							state = 9;
						} else {
							state = 8;
						}
						GameWorld.overlayActive = true;
						world.redrawAll = true;
						GameWorld.versusMode = false;
						world.selectedIndex = -1;
						GameWorld.moveCount = 0;
						break;

					case 102:
						state = 7;
						resetScroll();
						GameWorld.overlayActive = true;
						world.redrawAll = true;
						GameWorld.versusMode = false;
						world.selectedIndex = -1;
						GameWorld.moveCount = 0;
						break;
					case 103:
						resetScroll();
						state = 63;
						world.redrawAll = true;
						GameWorld.versusMode = true;
						GameWorld.overlayActive = true;
						GameWorld.currentPlayer = 0;
						world.selectedIndex = -1;
						GameWorld.moveCount = 0;
						break;
					case 107:
						state = 60;
						scrollY = 416;
						break;
					case 105:
						resetScroll();
						state = 65;
						break;
					case 106:
						resetScroll();
						state = 66;
						break;
					case 171:
						MenuPanel.reset();
						break;
					case 199: // exit
						running = false;
						break;
				}

				GameWorld.drawBackground(renderer, panelTop, panelY);
				MenuPanel.render(renderer);
				break;

			case 7:
				GameWorld.drawBackground(renderer, panelTop, panelY);
				drawScrollableList(renderer, GameWorld.settingsText, MenuPanel.regionY, MenuPanel.regionBottom,8, FontHolder.font, 16776960,
						68, 20);
				drawSoftKeyLabels(renderer, 4,3);
				// Confirm rebuilds the world with setup(true), applies the options and resets the
				// board before entering state 8, or state 9 when options[4] is -2.
				if (isConfirmPressed()) {
					world.setup(true);
	
					GameWorld.applySettings();
					GameWorld.resetBoard();
					if (GameWorld.options[4] == -2) {
						state = 9;
					} else {
						state = 8;
					}
				} else if (isCancelPressed()) {
					state = 6;
				}

				break;

			case 8:
				// A progress of 0 hands control to the counting state 5, which comes back here
				// once countStep reports done.
				if (world.progress != 0) {
					wasBusy = GameWorld.overlayActive;
					try {
						// Exceptions from update and draw are printed and swallowed, so one bad
						// frame doesn't stop the loop.
						if (GameWorld.subGameActive) {
							world.updateSubGame();
						} else {
							world.update();
						}
					} catch (Exception exc) {
						exc.printStackTrace();
					}
					try {
						if (GameWorld.subGameActive) {

							world.drawSubGame(renderer);
						} else {
							// The main board is redrawn only every other frame.
							if (frameToggle) {
								world.draw(renderer, true);
								if (!GameWorld.overlayActive) {
	
								}
							}
						}
					} catch (Exception exc) {
						exc.printStackTrace();
					}
					if (!GameWorld.subGameActive) {
						if (GameWorld.overlayActive) {
							drawSoftKeyLabels(renderer, GameWorld.overlayLeftLabel, GameWorld.overlayRightLabel);
						} else {
							// frameLimit starts at 50, so the captions show for the first 49
							// non-overlay frames and then vanish; the counter keeps falling
							// afterwards.
							if (--frameLimit > 0) {
								drawSoftKeyLabels(renderer, 13,14);
							}
							if (messageTimer > 0) {
								messageTimer--;
								// Title lines use anchor 33 (bottom, centred) at y 255 and message
								// lines anchor 17 (top, centred) at 257, so the two stack around
								// the same line.
								if (GameWorld.versusMode) {
									drawFontText(renderer, GameWorld.playerNames[GameWorld.currentPlayer],
											FontHolder.font, 176, 255, 33, 16776960, 1665438);
									drawFontText(renderer, GameWorld.versusMessageText, FontHolder.font,
											176, 257, 17, 65280, 1665438);
								} else {
									drawFontText(renderer, GameWorld.messageTitle, FontHolder.font,
											176, 255, 33, 16776960, 1665438);
									if (useAltMessage) {
	
										drawFontText(renderer, GameWorld.altMessageText, FontHolder.font,
												176, 257, 17, 13434624, 1665438);
	
									} else {
										drawFontText(renderer, GameWorld.messageText, FontHolder.font,
												176, 257, 17, 16763904, 1665438);
	
									}
								}
							}
							// Cancel draws the board, places the cursor at the view centre
							// (viewWidth>>1, viewHeight>>1) and enters cursor mode.
							if (!wasBusy) {
								if(isCancelPressed()) {
									world.draw(renderer,false);
									world.initCursor(48, 80, viewWidth>>1,viewHeight>>1,1,viewWidth,true);
									state = 10; // cursor mode
								}
							}
						}
						// The state == 8 check blocks a pause in the same frame that cancel just
						// switched to cursor mode.
						if (isConfirmPressed() && !wasBusy
								&& state == 8) {
							state = 50; // paused
						}
					}
				} else {
					state = 5;
				}
				break;
			case 9:
				world.drawEndScreen();
				break;

			case 10:
				// Set by hideNotify: the board and cursor are rebuilt once before the cursor is
				// drawn over them.
				if (repaintPending) {
					repaintPending = false;
					world.draw(renderer,false);
					world.initCursor(48, 80, viewWidth>>1,viewHeight>>1,1,viewWidth,true);
				}
			
				// cursorBlink counts 10 down to 0 and wraps, so values 6 to 10 (5 frames) draw
				// white and 0 to 5 (6 frames) draw grey.
				if (--world.cursorBlink < 0) {
					world.cursorBlink = 10;
				}
				if (world.cursorBlink > 5) {
					renderer.setColor(0xFFFFFF);

				} else {
					renderer.setColor(0x777777);
				}
				// A 12 px square centred on the cursor.
				renderer.drawRect(world.cursorX - 6, world.cursorY - 6, 12, 12);

				drawSoftKeyLabels(renderer, 1,-1);
				
				if (isCancelPressed()) {
					state = 8;
				}

				break;

			case 11:
				world.updateSwap();
				world.drawSwap(renderer);
				drawSoftKeyLabels(renderer, GameWorld.swapLeftLabel, GameWorld.swapRightLabel);

				break;
			case 12:
				world.updateMove();
				world.drawMove(renderer);
				drawSoftKeyLabels(renderer, GameWorld.moveLeftLabel, GameWorld.moveRightLabel);
				break;
			case 50:
				GameWorld.drawBackground(renderer, panelTop, panelY);
				// With a saved game in a slot, menuItems is shown and its row 0 calls
				// world.resume. Otherwise mainMenuItems is shown with the actions shifted up one
				// row: settings at 0, info at 1.
				if ((GameWorld.store.hasSavedGame() && (GameWorld.savedSlot != -1))) {
					// Up and down flags are cleared when read, so a held key moves one row per
					// press; the index is clamped to the list.
					if (keyUpHeld) {
						keyUpHeld = false;
						if (--menuIndex < 0) {
							menuIndex = 0;
						}
					} else if (keyDownHeld) {
						keyDownHeld = false;
						if (++menuIndex >= menuItems.length) {
							menuIndex = menuItems.length - 1;
						}
					}

					// Rows sit 25 px apart from y 100; the selected row uses a colour other than
					// the grey of the rest.
					for (int itemIndex = 0; itemIndex < menuItems.length; itemIndex++) {
						if (menuIndex == itemIndex) {
							drawFontText(renderer, menuItems[itemIndex],
									FontHolder.font, 176, 100 + itemIndex
											* 25, 17, 16776960, 68);
						} else {
							drawFontText(renderer, menuItems[itemIndex],
									FontHolder.font, 176, 100 + itemIndex
											* 25, 17, 0x808080, 68);
						}
					}

					drawSoftKeyLabels(renderer, 1,0);

					if (isCancelPressed()) {
						state = 8;
						// This break leaves the outer switch and skips the mainMenuItems branch.
						break;
					}

					if (isConfirmPressed()) {
						switch (menuIndex) {
							case 0: // continue
								world.resume();
								state = 8;
								break;

							case 1: // settings
								// Settings reopens the main menu on MenuPanel page 1 with
								// confirmReturn set.
								MenuPanel.confirmReturn = true;
								MenuPanel.setPage(1);
								state = 6;
								break;

							case 2:
								resetScroll();
								state = 67;
								returnState = 50;
								MenuPanel.confirmReturn = false;
								break;
						}
					}
					break;
				}

				// menuIndex may still point past the end after the longer list was shown.
				if (menuIndex >= mainMenuItems.length) {
					menuIndex = mainMenuItems.length - 1;
				}

				if (keyUpHeld) {
					keyUpHeld = false;
					if (--menuIndex < 0) {
						menuIndex = 0;
					}
				} else if (keyDownHeld) {
					keyDownHeld = false;
					if (++menuIndex >= mainMenuItems.length) {
						menuIndex = mainMenuItems.length - 1;
					}
				}

				for (int itemIndex = 0; itemIndex < mainMenuItems.length; itemIndex++) {
					if (menuIndex == itemIndex) {
						drawFontText(renderer, mainMenuItems[itemIndex],
								FontHolder.font, 176, 100 + itemIndex * 25, 17,
								16776960, 68);
					} else {
						drawFontText(renderer, mainMenuItems[itemIndex],
								FontHolder.font, 176, 100 + itemIndex * 25, 17,
								0x808080, 68);

					}
				}

				// Footer
				drawSoftKeyLabels(renderer, 1,0);
				if (isCancelPressed()) {
					state = 8;
					break;
				}

				if (isConfirmPressed()) {
					switch (menuIndex) {
						case 0: // settings
							MenuPanel.confirmReturn = true;
							MenuPanel.setPage(1);
							state = 6;
							break;

						case 1:
							resetScroll();
							state = 67;
							returnState = 50;
							MenuPanel.confirmReturn = false;
							break;
					}
				}
				break;

			case 60:
				renderer.setColor(0);
				renderer.fillRect(0, 0, 352, 416);
				// drawTextLines returns true once every line is above y -16; the page then
				// restarts from the bottom at 416.
				if (drawTextLines(renderer, GameWorld.helpPage1, FontHolder.font, 176, scrollY, 17, 16776960,
						68)) {
					scrollY = 416;
				}
				// Scrolls 2 px per frame, 4 while down is held, and stops while up is held.
				if (keyDownHeld) {
					scrollY -= 4; // scroll faster while held
				} else {
					if (!keyUpHeld) {
						scrollY -= 2; // auto scroll unless up is held
					}
				}
				drawSoftKeyLabels(renderer, 1,6);
				if (isCancelPressed())
					state = 6;
				else
					if (isConfirmPressed()) {
						state = 61;
						scrollY = 416;
					}
				break;

			case 61:
				renderer.setColor(0);
				renderer.fillRect(0, 0, 352, 416);
				if (drawTextLines(renderer, GameWorld.helpPage2, FontHolder.font, 176, scrollY, 17, 16776960,
						68)) {
					scrollY = 416;
				}
				if (keyDownHeld) {
					scrollY -= 4; // scroll faster while held
				} else {
					if (!keyUpHeld) {
						scrollY -= 2; // auto scroll unless up is held
					}
				}
				drawSoftKeyLabels(renderer, 1,6);
				if (isCancelPressed())
					state = 6;
				else
					if (isConfirmPressed()) {
						state = 62;
						scrollY = 416;
					}

				break;

			case 62:
				renderer.setColor(0);
				renderer.fillRect(0, 0, 352, 416);
				if (drawTextLines(renderer, GameWorld.helpPage3, FontHolder.font, 176, scrollY, 17, 16776960,
						68)) {
					scrollY = 416;
				}
				if (keyDownHeld) {
					scrollY -= 4; // scroll faster while held
				} else {
					if (!keyUpHeld) {
						scrollY -= 2; // auto scroll unless up is held
					}
				}

				drawSoftKeyLabels(renderer, 1,-1);

				if (isCancelPressed())
					state = 6;
				break;
			case 63:
				renderer.setColor(0);
				renderer.fillRect(0, 0, 352, 416);
				drawScrollableList(renderer, GameWorld.versusIntroText, MenuPanel.regionY, MenuPanel.regionBottom,
						8, FontHolder.font, 16776960, 68, 20);
				drawSoftKeyLabels(renderer, 1,2);
				if (isCancelPressed()) {
					state = 6;
				} else
				if (isConfirmPressed()) {
					state = 8;
				}
				break;
			case 64: // match result
				renderer.setColor(0);
				renderer.fillRect(0, 0, 352, 416);
				// The winner's name is drawn bottom-anchored and the winner text top-anchored at
				// the same y 208; equal scores show only the tie text.
				if (GameWorld.playerScores[0] > GameWorld.playerScores[1]) {
					drawFontText(renderer, GameWorld.playerNames[(int) 0], FontHolder.font, 176,
							208, 33, 16776960, 1665438);
					drawFontText(renderer, GameWorld.winnerText, FontHolder.font, 176, 208,
							17, 65280, 1665438);
				} else if (GameWorld.playerScores[0] < GameWorld.playerScores[1]) {
					drawFontText(renderer, GameWorld.playerNames[(int) 1], FontHolder.font, 176,
							208, 33, 16776960, 1665438);
					drawFontText(renderer, GameWorld.winnerText, FontHolder.font, 176, 208,
							17, 65280, 1665438);
				} else {
					drawFontText(renderer, GameWorld.tieText, FontHolder.font, 176, 208,
							17, 65280, 1665438);
				}
				drawSoftKeyLabels(renderer, -1,2);

				if (isConfirmPressed()) {
					state = 6;
				}
				break;
			case 65:
				renderer.setColor(0);
				renderer.fillRect(0, 0, 352, 416);
				drawScrollableList(renderer, GameWorld.infoText, 32,MenuPanel.regionBottom, 8, FontHolder.font,
						16776960, 68, 20);
				drawSoftKeyLabels(renderer, 1,-1);
				if (isCancelPressed())
					state = 6;
				break;
			case 66:
				renderer.setColor(0);
				renderer.fillRect(0, 0, 352, 416);
				drawScrollableList(renderer, GameWorld.moreInfoText, 32, MenuPanel.regionBottom,
						8, FontHolder.font, 16776960, 68, 20);
				drawSoftKeyLabels(renderer, 1,-1);
				if (isCancelPressed())
					state = 6;
				break;

			case 67:
				GameWorld.drawBackground(renderer, panelTop, panelY);
				drawScrollableList(renderer, GameWorld.pauseInfoText, 100, MenuPanel.regionBottom,
						8, FontHolder.font, 16776960, 68, 17);
				drawSoftKeyLabels(renderer, 4,3);
				if (isCancelPressed()) {
					state = returnState;
					world.redrawAll = true;
				} else if (isConfirmPressed()) {
					// Coming from play (8), confirm opens the main menu. Coming from the pause
					// menu (50), it opens the main menu in versus mode, and otherwise goes back to
					// play with the overlay on and the sub-game flag cleared.
					switch (returnState) {
						case 8:
							state = 6;
							break;
						case 50: // opened from the pause menu
							if (GameWorld.versusMode) {
								state = 6;
							} else {
								world.redrawAll = true;
								GameWorld.overlayActive = true;
								GameWorld.subGameActive = false;
								state = 8;
							}
							break;
					}
				}
				break;
		}
	}

	/**
	 * Called when the canvas is hidden: active play without an overlay drops into the pause menu,
	 * everything is flagged for redraw, and a running sub-game is stopped.
	 */
	public final void hideNotify() {

		if (state == 8) {
			if (!GameWorld.overlayActive) {
				state = 50;
			}
		}
		world.redrawAll = true;
		repaintPending = true;
		if (GameWorld.subGameActive) {
			GameWorld.subGameRunning = false;
		}
	}

	/**
	 * Clears direction, OK and number-key flags so a key held while the canvas was hidden doesn't
	 * stay stuck; soft-key, star and hash flags are kept.
	 */
	public final void showNotify() {
		// clear held keys on resume
		key1Held = false;
		key7Held = false;
		keyNineHeld = false;
		keyUpHeld = false;
		keyDownHeld = false;
		keyLeftHeld = false;
		keyRightHeld = false;
		keyOkHeld = false;
	}

	public static final void drawText(Graphics renderer, String text, int x,
			int y, int pos, int color) {
		renderer.drawString(text, x, y, pos);
	}

	/**
	 * Returns a value in 0..x-1 for positive x. nextInt() % x keeps the sign of nextInt, so a
	 * negative remainder is shifted up by x; for example, -7 % 5 = -2 becomes 3. An x of 0 returns
	 * 0 instead of dividing by zero.
	 */
	public static final int randomInt(int x) {

		if (x == 0) {
			return 0;
		}

		int result = random.nextInt() % x;

		if (result < 0) {
			result += x;
		}

		return result;
	}

	/**
	 * The game action is looked up from the raw code before the absolute value is taken; the
	 * absolute value lets codes -6 and -7 match cases 6 and 7. Codes 48 to 57, 35 and 42 are the
	 * MIDP number, hash and star keys, and 2, 4, 6, 8 and 5 double as up, left, right, down and
	 * OK.
	 */
	protected final void keyPressed(int keyCode) {
		lastKeyCode = keyCode;
		gameAction = this.getGameAction(lastKeyCode);
		lastKeyCode = Math.abs(lastKeyCode);
		switch (lastKeyCode) {
			case 49:
				key1Held = true;
				return;

			case 50:
				keyUpHeld = true;
				return;

			case 52:
				keyLeftHeld = true;
				return;

			case 53:
				keyOkHeld = true;
				return;

			case 54:
				keyRightHeld = true;
				return;

			case 55:
				key7Held = true;
				return;

			case 56:
				keyDownHeld = true;
				return;

			case 57:
				keyNineHeld = true;
				return;

			case 48:
				return;

			case 35:
				keyHashHeld = true;
				return;

			case 42:
				keyStarHeld = true;
				return;

			case 51:
				return;

			case 6: // soft key
				// Pressing one soft key clears the other, so only the latest one counts.
				softLeftPressed = true;
				softRightPressed = false;
				return;

			case 7: // soft key
				softRightPressed = true;
				softLeftPressed = false;
				return;

			default:
				if (lastKeyCode == 6 || lastKeyCode == 7) {
					return;
				}
				// Any other key falls back to its game action, which covers arrow and fire keys.
				switch (gameAction) {
					case UP:
						keyUpHeld = true;
						break;

					case DOWN:
						keyDownHeld = true;
						break;

					case LEFT:
						keyLeftHeld = true;
						break;

					case RIGHT:
						keyRightHeld = true;
						break;

					case FIRE:
						keyOkHeld = true;
						break;
				}
				break;
		}
	}

	/**
	 * Mirrors keyPressed. Releasing either soft key clears both soft-key flags, so a press not
	 * consumed by a screen before the key is released is dropped.
	 */
	protected final void keyReleased(int keyCode) {
		lastKeyCode = keyCode;
		gameAction = this.getGameAction(lastKeyCode);
		lastKeyCode = Math.abs(lastKeyCode);
		switch (lastKeyCode) {
			case 49:
				key1Held = false;
				return;

			case 50:
				keyUpHeld = false;
				return;

			case 51:
				return;

			case 52:
				keyLeftHeld = false;
				return;

			case 53:

				keyOkHeld = false;
				return;

			case 54:
				keyRightHeld = false;
				return;

			case 55:
				key7Held = false;
				return;

			case 56:
				keyDownHeld = false;
				return;

			case 57:
				keyNineHeld = false;
				return;

			case 48:
				return;

			case 42:
				keyStarHeld = false;
				return;

			case 35:
				keyHashHeld = false;
				return;

			case 6: // soft keys
			case 7:
				softLeftPressed = false;
				softRightPressed = false;
				return;

			default:
				if (lastKeyCode == 6 || lastKeyCode == 7) {
					return;
				}
				switch (gameAction) {
					case UP:
						keyUpHeld = false;
						break;

					case DOWN:
						keyDownHeld = false;
						break;

					case LEFT:
						keyLeftHeld = false;
						break;

					case RIGHT:
						keyRightHeld = false;
						break;

					case FIRE:
						keyOkHeld = false;
						break;
				}
				break;
		}
	}

	/**
	 * Draws softKeyLabels entries in the bottom corners at y 414: anchor 36 (left, bottom) at x 2
	 * and anchor 40 (right, bottom) at x 350. An index of -1 leaves that corner empty.
	 */
	public static final void drawSoftKeyLabels(Graphics renderer, int leftKey, int rightKey) {
		if (softKeysSwapped) {
			if (rightKey != -1) {
				drawFontText(renderer, softKeyLabels[rightKey], smallFont,
						2, 414, 36, 16776960,
						68);
			}
			if (leftKey != -1) {
				drawFontText(renderer, softKeyLabels[leftKey], smallFont,
						350, 414, 40, 16776960,
						68);
			}

		} else {
			if (rightKey != -1) {
				drawFontText(renderer, softKeyLabels[rightKey], smallFont,
						350, 414, 40, 16776960,
						68);
			}
			if (leftKey != -1) {
				drawFontText(renderer, softKeyLabels[leftKey], smallFont,
						2, 414, 36, 16776960,
						68);
			}

		}

	}

	public static final boolean drawTextLines(Graphics renderer, String[] lines, Font font,
			int x, int startY, int anchor, int color, int shadow) {
		// Loop through array of lines
		for (int i = 0; i < lines.length; i++) {
			// Calculate Y position for current line
			textBottomY = startY + (i * (font.getHeight() + 2));

			// Check if we've scrolled off bottom of screen (stop drawing)
			if (textBottomY > 366) {
				return false;
			}

			// Only draw if line is at least partially visible
			if (textBottomY >= -16) {
				drawFontText(renderer, lines[i], font, x, textBottomY, anchor,
						color, shadow);
			}
		}

		// tell caller the text has scrolled off the top
		if (textBottomY < -16) {
			return true;
		}
		return false;

	}

	public static final void drawFontText(Graphics renderer, String text, Font font, int x,
			int y, int anchor, int color, int shadow) {
		// A null font falls back to FontHolder.font; the font and colour set here stay on the
		// Graphics after the call.
		if (font == null)
			font = FontHolder.font;
		renderer.setFont(font);
		renderer.setColor(color);
		renderer.drawString(text, x, y, anchor);

		drawText(renderer, text, x, y, anchor, 0);
	}

	// Confirm: left soft key when swapped, right soft key otherwise
	public static final boolean isConfirmPressed() {
		// The flag is cleared when read, so each press is reported once and a later check in the
		// same frame sees false.
		if (softKeysSwapped) {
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

	// Cancel: right soft key when swapped, left soft key otherwise
	public static final boolean isCancelPressed() {
		// Clears the flag like isConfirmPressed, so each press is reported once.
		if (softKeysSwapped) {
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
	 * Draws the lowest digitCount decimal digits of value with sprite spriteId, units rightmost
	 * and leading zeros included, through the static renderer that renderFrame points at the
	 * frame's Graphics. Digit i goes at startX + (digitCount - i) * digitWidth; for x 100, 3
	 * digits and width 10, startX is 80, so hundreds are at 90, tens at 100 and units at 110,
	 * centred on x.
	 */
	public static final void drawDigits(Graphics graphics, int x, int y, int digitCount,
		int digitWidth, int value) {
		int startX = x - ((digitCount * digitWidth >> 1) + (digitWidth >> 1));
		digitSeed = (long) value;

		for (digitIndex = 0; digitIndex < digitCount; ++digitIndex) {
			// fixed-point multiply extracts the next decimal digit
			digitSeed *= 1677722L;
			// 1677722 is 2^24/10 rounded up, so the bits above 24 become value/10 and the low 24
			// bits hold the fraction, which times 10 and shifted down 24 gives the removed digit.
			// For 47: 47*1677722 = 78852934, the high part is 4, the fraction is 11744070, and
			// times 10 shifted gives 7.
			digitFraction = digitSeed & 16777215L;
			digitFraction *= 10L;
			digitFraction >>= 24;
			digitSeed >>= 24;
			digit = (int) digitFraction;
			TileMap.setFrame(spriteId, digit);
			renderer.drawSpriteAt(
				spriteId, startX + digitCount * digitWidth -
					digitIndex * digitWidth, y, 0);
		}
	}

	/**
	 * Draws two numbers on either side of x with sprite frame 10 at x between them. For 3 digits
	 * of width 10, the left digits land at x-30 to x-10 and the right ones at x+10 to x+30.
	 */
	public static final void drawSpacedNumber(
		Graphics graphics, int x, int y, int digitCount,
		int digitWidth, int leftValue, int rightValue) {
		int leftX = x - (digitCount * digitWidth >> 1) - (digitWidth >> 1);
		int rightX = x + (digitCount * digitWidth >> 1) + (digitWidth >> 1);
		drawDigits(graphics, leftX, y, digitCount, digitWidth, leftValue);
		TileMap.setFrame(spriteId, 10);
		renderer.drawSpriteAt(spriteId, x, y, 0);
		drawDigits(graphics, rightX, y, digitCount, digitWidth, rightValue);
	}

	/**
	 * Wraps at 328 px with the shared font; the returned array is replaced by the next wrap call.
	 */
	public static final String[] wrapText(String text) {
		wrapTextInto(text, 328, FontHolder.font);
		return wrappedLines;
	}

	/**
	 * Splits text into lines no wider than maxWidthPixels in two passes: a scan records break
	 * points in wrapBreaks, then a loop cuts and trims substrings into wrappedLines. Lines break
	 * at the last space before the limit, at each caret ^, or mid-word with a hyphen when one word
	 * alone is too wide. Any exception, such as empty text or too many breaks, leaves {"ERROR"}.
	 */
	public static final void wrapTextInto(String text, int maxWidthPixels, Font font) {
		try {
			wrapStart = 0;
			wrapLastSpace = 0;
			wrapLineStart = 0;
			wrapDone = false;
			wrapLineCount = 0;
			wrapBreakIndex = 0;

			while (!wrapDone) {
				// Get current character in the text
				String currentChar = text.substring(wrapStart, wrapStart + 1);
				if (currentChar.equals(" ")) {
					// Space found - this is a potential wrap point
					wrapLastSpace = wrapStart;
					if (wrapStart + 1 < text.length()) {
						++wrapStart;
					} else {
						// reached end of text
						wrapBreak = true;
						wrapDone = true;
					}
				} else if (currentChar.equals("^")) {
					// "^" forces a line break
					wrapLastSpace = wrapStart;
					wrapHardBreak = true;
				} else {
					// Check if current text width exceeds max width
					if (font.stringWidth(text.substring(wrapLineStart, wrapStart)) < maxWidthPixels) {
						// Advance to next character if not at end
						if (wrapStart + 1 < text.length()) {
							++wrapStart;
						} else {
							// reached end of text
							wrapBreak = true;
							wrapDone = true;
						}
					} else {
						// Current line exceeds max width, so this is a wrap point
						wrapBreak = true;
					}
				}

				// If we've found a wrap point (text too wide, end of text) or ^
				if (wrapBreak || wrapHardBreak) {
					// Store the start position of this line
					wrapBreaks[wrapBreakIndex++] = wrapLineStart;
					wrapLineCount++; // count each line item
					// A caret ends the line just before it and the next line starts after it, so
					// the caret is never copied.
					if (wrapHardBreak) {
						wrapBreaks[wrapBreakIndex++] = wrapStart;
						if (wrapStart + 1 < text.length()) {
							++wrapStart;
						}
						wrapHardBreak = false;
						wrapLineStart = wrapStart;
					} else {
						// At the end, the final pair ends one past the last character and is
						// followed by the -1 terminator that the second pass stops on.
						if (wrapDone) {
							// end last line
							wrapBreaks[wrapBreakIndex++] = wrapStart + 1;
							// Mark end of wrap array set with -1
							wrapBreaks[wrapBreakIndex++] = -1;
						} else {
							if (wrapLastSpace <= wrapLineStart) {
								// hyphenate because we have a word wider than line
								wrapBreaks[wrapBreakIndex++] = wrapStart;
								wrapBreaks[wrapBreakIndex++] = -5; // hyphen marker
								wrapLineStart = wrapStart;
							} else {
								// The line ends at the last space and the next one starts on it;
								// trim removes that space later. For example, with "ab cd" and
								// only "ab " fitting, the pairs are (0,2) and (2,5), giving "ab"
								// and "cd".
								wrapBreaks[wrapBreakIndex++] = wrapLastSpace;
								wrapLineStart = wrapLastSpace;
							}
						}
					}

					wrapBreak = false;
				}
			}

			// Create the string array of appropriate size
			wrappedLines = new String[wrapLineCount];

			wrapLineCount = 0;
			wrapBreakIndex = 0;
			wrapDone = false;

			// cycle through the break points until the end marker is met
			while (wrapBreaks[wrapBreakIndex] != -1) {

				// A -5 takes one slot and appends '-' to the line just cut; normal entries take
				// two slots, a start and an end.
				if (((int) wrapBreaks[wrapBreakIndex]) == -5) {
					// append hyphen to the previous line
					wrappedLines[wrapLineCount - 1] = new StringBuffer().append(wrappedLines[wrapLineCount - 1]).append("-").toString();
					wrapBreakIndex += 1;
				} else {

					// Each line is a start/end pair, trimmed of
					// leading and trailing spaces
					wrappedLines[wrapLineCount++] =
						text.substring(wrapBreaks[wrapBreakIndex],
							wrapBreaks[wrapBreakIndex + 1]).trim();
					wrapBreakIndex += 2;

				}
			}
		} catch (
			Exception e) {
			wrappedLines = new String[]{"ERROR"};
		}
	}

	public static final void resetScroll() {
		scrollIndex = 0;
	}

	/**
	 * Shows up to visibleRows lines from scrollIndex between top and bottom, moving one row per up
	 * or down press since the flags are cleared when read, and draws arrow images when more lines
	 * lie above or below. With top 100, bottom 384 and font height 20: 284 / 22 = 12 rows, so 20
	 * lines allow scrollIndex 0 to 8.
	 */
	public static final void drawScrollableList(Graphics graphics, String[] lines, int top,
		int bottom, int x, Font font, int color, int shadow, int anchor) {

		visibleRows = (bottom - top) /
			(font.getHeight() + lineSpacing);

		if (keyUpHeld) {
			keyUpHeld = false;
			if (--scrollIndex < 0) {
				scrollIndex = 0;
			}
		} else if (keyDownHeld) {
			keyDownHeld = false;
			if (scrollIndex < lines.length - visibleRows &&
				++scrollIndex >= lines.length) {
				scrollIndex = lines.length - 1;
			}
		}

		canScrollUp = scrollIndex > 0;
		canScrollDown = false;
		if (scrollIndex < lines.length - visibleRows &&
			scrollIndex < lines.length) {
			canScrollDown = true;
		}

		for (int row = scrollIndex;
			 row < scrollIndex + visibleRows &&
			 row < lines.length; ++row) {
			// Anchor bit 1 is Graphics.HCENTER, so centred text is placed at the screen middle x
			// 176 instead of at x.
			if ((1 & anchor) > 0) {
				drawFontText(graphics, lines[row], font, 176, top +
					(row - scrollIndex) *
						(font.getHeight() + lineSpacing), anchor, color, shadow);
			} else {
				drawFontText(graphics, lines[row], font, x, top +
					(row - scrollIndex) *
						(font.getHeight() + lineSpacing), anchor, color, shadow);
			}
		}
		// Resets the clip to the full 352x416 screen before drawing the arrows, which sit just
		// above top and at bottom, outside the text rows.
		graphics.setClip(0, 0, 352, 416);
		if (canScrollUp) {
			graphics.drawImage(GameWorld.arrowUpImage, 176, top - 8, 33);
		}

		if (canScrollDown) {
			graphics.drawImage(GameWorld.arrowDownImage, 176, bottom, 17);
		}

	}
}
