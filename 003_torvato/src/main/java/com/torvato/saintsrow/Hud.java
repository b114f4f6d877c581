package com.torvato.saintsrow;

import javax.microedition.lcdui.Graphics;

/**
 * The level game's head-up display (SaintsRowCanvas.hud): cash and respect, the markers shown on
 * the city map (tile coordinates, world >> 5), the mission counters and count-down timers, and the
 * messages MissionScript shows by id. A modal message opens GameWorld's dialog, the others the
 * canvas banner. GameWorld calls update() once per play tick and paint() after the play view.
 */
public class Hud {

	public static final int MAX_MARKERS = 16;
	public static final int MAX_COUNTERS = 8;
	public static final int MAX_TIMERS = 8;
	/** Play ticks per second: the canvas sleeps 65 ms per frame in play. */
	public static final int TICKS_PER_SECOND = 15;
	/** Frames a short message stays in the banner. */
	public static final int BANNER_TIME = 45;

	public int cash;
	public int respect;

	/** [h][0] tile x, [1] tile y, [2] type (icon); type -1 = free slot. */
	public int[][] markers = new int[MAX_MARKERS][3];
	/** [h][0] value, [1] max (-1 = value only), [2] style (icon); style -1 = free slot. */
	public int[][] counters = new int[MAX_COUNTERS][3];
	/** [h][0] ticks left, [1] the caller's second argument, [2] style (icon); style -1 = free slot. */
	public int[][] timers = new int[MAX_TIMERS][3];

	public Hud() {
		reset();
	}

	/** Clears markers, counters and timers (a level or game starts); cash and respect stay. */
	public void reset() {
		for (int i = 0; i < MAX_MARKERS; i++) {
			markers[i][2] = -1;
		}
		for (int i = 0; i < MAX_COUNTERS; i++) {
			counters[i][2] = -1;
		}
		for (int i = 0; i < MAX_TIMERS; i++) {
			timers[i][2] = -1;
		}
	}

	public void addCash(int v) {
		cash += v;
	}

	public void addRespect(int v) {
		respect += v;
	}

	/** Returns the marker's handle, or -1 when all slots are taken. */
	public int addMarker(int tx, int ty, int type) {
		for (int i = 0; i < MAX_MARKERS; i++) {
			if (markers[i][2] == -1) {
				markers[i][0] = tx;
				markers[i][1] = ty;
				markers[i][2] = type;
				return i;
			}
		}
		return -1;
	}

	public void moveMarker(int h, int tx, int ty, int type) {
		if (h < 0 || h >= MAX_MARKERS) {
			return;
		}
		markers[h][0] = tx;
		markers[h][1] = ty;
		markers[h][2] = type;
	}

	public void removeMarker(int h) {
		if (h < 0 || h >= MAX_MARKERS) {
			return;
		}
		markers[h][2] = -1;
	}

	/** Shows GameWorld.messageTexts[id]: modal in GameWorld's dialog, else in the banner. */
	public void showMessage(int id, boolean modal) {
		if (GameWorld.messageTexts == null || id < 0 || id >= GameWorld.messageTexts.length) {
			return;
		}
		if (modal) {
			GameWorld.openDialog(GameWorld.messageTexts[id]);
		} else {
			GameWorld.messageTitle = GameWorld.messageTexts[id];
			GameWorld.messageAlert = "";
			GameWorld.messageInfo = "";
			SaintsRowCanvas.messageTimer = BANNER_TIME;
		}
	}

	public int addCounter(int value, int max, int style) {
		for (int i = 0; i < MAX_COUNTERS; i++) {
			if (counters[i][2] == -1) {
				counters[i][0] = value;
				counters[i][1] = max;
				counters[i][2] = style;
				return i;
			}
		}
		return -1;
	}

	public void setCounter(int h, int v) {
		if (h >= 0 && h < MAX_COUNTERS) {
			counters[h][0] = v;
		}
	}

	public int getCounter(int h) {
		if (h >= 0 && h < MAX_COUNTERS) {
			return counters[h][0];
		}
		return 0;
	}

	public void removeCounter(int h) {
		if (h >= 0 && h < MAX_COUNTERS) {
			counters[h][2] = -1;
		}
	}

	/** time is in seconds. Returns the timer's handle, or -1 when all slots are taken. */
	public int addTimer(int time, int arg2, int style) {
		for (int i = 0; i < MAX_TIMERS; i++) {
			if (timers[i][2] == -1) {
				timers[i][0] = time * TICKS_PER_SECOND;
				timers[i][1] = arg2;
				timers[i][2] = style;
				return i;
			}
		}
		return -1;
	}

	public boolean isTimerDone(int h) {
		if (h >= 0 && h < MAX_TIMERS) {
			return timers[h][2] == -1 || timers[h][0] <= 0;
		}
		return true;
	}

	public void removeTimer(int h) {
		if (h >= 0 && h < MAX_TIMERS) {
			timers[h][2] = -1;
		}
	}

	/** One play tick: the timers count down. */
	public void update() {
		for (int i = 0; i < MAX_TIMERS; i++) {
			if (timers[i][2] != -1 && timers[i][0] > 0) {
				timers[i][0]--;
			}
		}
	}

	/** Draws the HUD over the play view. */
	public void paint(Graphics g) {
		SaintsRowCanvas.drawOutlinedText(g, "$" + cash, SaintsRowCanvas.smallFont, 2, 2,
			Graphics.TOP | Graphics.LEFT, 0x00ff00, 0x000044);
		SaintsRowCanvas.drawOutlinedText(g, "" + respect, SaintsRowCanvas.smallFont, 174, 2,
			Graphics.TOP | Graphics.RIGHT, 0xffff00, 0x000044);
	}

	/** Draws the markers on the city map, whose tile (0, 0) is at screen (left, top), 1 px per tile. */
	public void paintMarkers(Graphics g, int left, int top) {
		for (int i = 0; i < MAX_MARKERS; i++) {
			if (markers[i][2] != -1) {
				g.setColor(0xffff00);
				g.fillRect(left + markers[i][0] - 1, top + markers[i][1] - 1, 3, 3);
			}
		}
	}
}
