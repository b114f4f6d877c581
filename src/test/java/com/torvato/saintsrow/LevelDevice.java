package com.torvato.saintsrow;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Test helper: starts the level game (GameMidlet) on an emulated 176 x 220 device. Behind another
 * screen, the test draws each frame itself: frame() runs one paint of the canvas's state machine
 * into an off-screen image, press() one key press and release. Shown, the device draws the frames
 * and key() goes through the device.
 */
final class LevelDevice {

	static final int CONFIRM = -7;
	static final int CANCEL = -6;
	static final int UP = 50;
	static final int DOWN = 56;
	static final int FIRE = 53;
	static final int LEFT = 52;
	static final int RIGHT = 54;
	static final int KEY_1 = 49;
	static final int KEY_7 = 55;

	static GameMidlet midlet;
	static SaintsRowCanvas canvas;
	static Image screen;

	private LevelDevice() {
	}

	/** Starts the game; the language screen is up once the assets are loaded. */
	static void start(boolean shown) throws Exception {
		midlet = new GameMidlet();
		Emulator.setUp(176, 220, midlet);
		midlet.startApp();
		canvas = GameMidlet.canvas;
		screen = Image.createImage(176, 220);
		if (!shown) {
			// With another screen in front the loop's repaints draw nothing.
			Display.getDisplay(midlet).setCurrent(new Form(""));
		}
		for (int i = 0; i < 500 && SaintsRowCanvas.world.loadStepCount == 0; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(300);
	}

	/** Starts the game behind another screen, picks the language and runs on to the main menu. */
	static void startInLanguage(int language) throws Exception {
		start(false);
		for (int i = 0; i < language; i++) {
			press(DOWN);
		}
		press(CONFIRM);
		runUntilState(SaintsRowCanvas.STATE_POSTLOGO, 10000);
	}

	/** Starts the game in English and plays: Play, the level loaded, the start dialog closed. */
	static void startPlaying() throws Exception {
		startInLanguage(0);
		press(CONFIRM);
		runUntilState(SaintsRowCanvas.STATE_PAUSE, 5000);
		frame();
		press(CONFIRM);
	}

	/** Puts the player (on foot) at (x, y). */
	static void movePlayer(int x, int y) {
		GameWorld.peds.setPosition(GameWorld.playerSlot, x, y);
	}

	/** Walks into the job's marker, takes job `mission` on offer and accepts it. */
	static void takeJob(int mission) throws Exception {
		for (int i = 0; i < 200 && GameWorld.jobMarker == -1; i++) {
			frame();
		}
		GameWorld.job = mission;
		// from somewhere else: a marker offers its mission when the player arrives
		movePlayer(GameWorld.jobX + 64, GameWorld.jobY);
		frame();
		movePlayer(GameWorld.jobX, GameWorld.jobY);
		frame();
		press(CONFIRM);
	}

	/** Goes to each of the running mission's points until it ends (at most n frames). */
	static void runMission(int n) {
		for (int i = 0; i < n && GameWorld.events.isActive(); i++) {
			if (GameWorld.events.markerX != -1) {
				movePlayer(GameWorld.events.markerX, GameWorld.events.markerY);
			}
			frame();
		}
	}

	/** Holds a key down for n frames. */
	static void hold(int code, int n) {
		canvas.keyPressed(code);
		frames(n);
		canvas.keyReleased(code);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	static void frame() {
		canvas.paint(screen.getGraphics());
	}

	static void press(int code) {
		canvas.keyPressed(code);
		frame();
		canvas.keyReleased(code);
		frame();
	}

	/** A key press and release through the device, with time for the shown canvas to see it. */
	static void key(int code) throws Exception {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
		Thread.sleep(200);
		// a key that ended the run has no device left to release it on
		if (NovusMidlet.midletInstance != null) {
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
		}
		Thread.sleep(100);
	}

	/** Draws frames until the canvas is in the state; false if it is not there within ms. */
	static boolean runUntilState(int state, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (SaintsRowCanvas.screenState != state) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			frame();
			Thread.sleep(5);
		}
		return true;
	}

	/** Waits while the shown canvas runs until it is in the state. */
	static boolean waitForState(int state, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (SaintsRowCanvas.screenState != state && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return SaintsRowCanvas.screenState == state;
	}

	static int[] pixels() {
		int[] rgb = new int[176 * 220];
		screen.getRGB(rgb, 0, 176, 0, 0, 176, 220);
		return rgb;
	}

	/** Waits for the game's thread to end (the run is over). */
	static boolean ended() throws Exception {
		SaintsRowCanvas.thread.join(5000);
		return !SaintsRowCanvas.thread.isAlive();
	}
}
