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
	public static final int BANNER_TIME = 60;
	/** Width of one digit cell of SaintsRowCanvas.currentSprite. */
	public static final int DIGIT_SIZE = 8;
	/** Colours of the marker types and of the counter and timer styles (icons). */
	public static final int[] ICON_COLOURS = { 0xffffff, 0xffff00, 0x00ff00, 0xff0000, 0xff8800,
		0x00ffff, 0xff88cc, 0x8888ff, 0xff00ff, 0x88ff88, 0xffcc00, 0x00aaff, 0xcccccc, 0xff6600 };
	/** The area edge arrows stay in: below the status rows, above the soft keys. */
	static final int EDGE_LEFT = 6, EDGE_RIGHT = 170, EDGE_TOP = 34, EDGE_BOTTOM = 198;

	public int cash;
	public int respect;

	/** [h][0] tile x, [1] tile y, [2] type (icon); type -1 = free slot. */
	public int[][] markers = new int[MAX_MARKERS][3];
	/** [h][0] value, [1] max (-1 = value only), [2] style (icon); style -1 = free slot. */
	public int[][] counters = new int[MAX_COUNTERS][3];
	/** [h][0] ticks left, [1] the caller's second argument, [2] style (icon); style -1 = free slot. */
	public int[][] timers = new int[MAX_TIMERS][3];
	/** Play ticks, for the pointers' bobbing. */
	int ticks;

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

	/** Moves a shown marker; a handle of -1 or of a removed marker is ignored. */
	public void moveMarker(int h, int tx, int ty, int type) {
		if (h < 0 || h >= MAX_MARKERS || markers[h][2] == -1) {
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

	/**
	 * Shows GameWorld.messageTexts[id]: modal in GameWorld's dialog, else in the banner, its first
	 * line as the title and the second below it.
	 */
	public void showMessage(int id, boolean modal) {
		if (GameWorld.messageTexts == null || id < 0 || id >= GameWorld.messageTexts.length) {
			return;
		}
		if (modal) {
			GameWorld.openDialog(GameWorld.messageTexts[id]);
		} else {
			String[] lines = SaintsRowCanvas.wrapText(GameWorld.messageTexts[id]);
			GameWorld.messageTitle = lines.length > 0 ? lines[0] : "";
			GameWorld.messageAlert = lines.length > 1 ? lines[1] : "";
			GameWorld.messageInfo = GameWorld.messageAlert;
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
		ticks++;
		for (int i = 0; i < MAX_TIMERS; i++) {
			if (timers[i][2] != -1 && timers[i][0] > 0) {
				timers[i][0]--;
			}
		}
	}

	static int colour(int type) {
		return ICON_COLOURS[(type < 0 ? -type : type) % ICON_COLOURS.length];
	}

	static int digits(int v) {
		int n = 1;
		while (v >= 10) {
			v /= 10;
			n++;
		}
		return n;
	}

	/**
	 * Draws the HUD over the play view: health and armour bars, weapon and ammo, notoriety at the
	 * top left; cash and respect at the top right; counters and timers down the top middle; and a
	 * pointer at each marker, or an arrow at the screen edge towards it.
	 */
	public void paint(Graphics g) {
		g.setClip(0, 0, 176, 220);
		paintPointers(g);
		SaintsRowCanvas.renderer.setBlendMode(0);
		SaintsRowCanvas.renderer.setRenderMode(0);
		int slot = GameWorld.playerSlot;
		if (slot != -1) {
			// health (ped field 12) over armour (stats[3]), both out of maxHealth
			bar(g, 2, 2, 5, SpriteManager.entities[slot][12], 0xff2222);
			bar(g, 2, 8, 3, GameWorld.stats[3], 0x3399ff);
			// weapon (ped field 19) and the ammo of weapons 1..4
			int weapon = SpriteManager.entities[slot][19];
			g.setColor(0);
			g.fillRect(2, 13, 8, 8);
			g.setColor(colour(weapon + 1));
			g.fillRect(3, 14, 6, 6);
			if (weapon > 0) {
				SaintsRowCanvas.drawSpriteRow(g, 14 + ((3 * DIGIT_SIZE) >> 1), 17, 3, DIGIT_SIZE,
					Math.max(0, Math.min(999, GameWorld.stats[19 + weapon])));
			}
		}
		// notoriety (stats[10]): one pip from 5, one more every 10, at most 5
		int pips = Math.min(5, (GameWorld.stats[10] + 5) / 10);
		for (int i = 0; i < pips; i++) {
			g.setColor(0);
			g.fillRect(2 + i * 7, 23, 6, 6);
			g.setColor((ticks & 4) == 0 || i < pips - 1 ? 0xff0000 : 0x0000ff);
			g.fillRect(3 + i * 7, 24, 4, 4);
		}
		int h = SaintsRowCanvas.smallFont.getHeight();
		SaintsRowCanvas.drawOutlinedText(g, "$" + cash, SaintsRowCanvas.smallFont, 174, 1,
			Graphics.TOP | Graphics.RIGHT, 0x00ff00, 0x000044);
		SaintsRowCanvas.drawOutlinedText(g, "" + respect, SaintsRowCanvas.smallFont, 174, 1 + h,
			Graphics.TOP | Graphics.RIGHT, 0xffff00, 0x000044);
		int y = 6;
		for (int i = 0; i < MAX_COUNTERS; i++) {
			if (counters[i][2] != -1) {
				int value = Math.max(0, counters[i][0]);
				if (counters[i][1] == -1) {
					row(g, y, counters[i][2], digits(value), value, -1);
				} else {
					row(g, y, counters[i][2], digits(Math.max(value, counters[i][1])), value,
						Math.max(0, counters[i][1]));
				}
				y += 12;
			}
		}
		for (int i = 0; i < MAX_TIMERS; i++) {
			if (timers[i][2] != -1) {
				// whole seconds left, rounded up
				int seconds = (timers[i][0] + TICKS_PER_SECOND - 1) / TICKS_PER_SECOND;
				row(g, y, timers[i][2], seconds < 100 ? 2 : digits(seconds), seconds, -1);
				y += 12;
			}
		}
	}

	/** A bar 40 px wide for value out of GameWorld.maxHealth, on a black frame. */
	void bar(Graphics g, int x, int y, int height, int value, int rgb) {
		g.setColor(0);
		g.fillRect(x, y, 42, height);
		int width = GameWorld.maxHealth > 0 ? value * 40 / GameWorld.maxHealth : 0;
		g.setColor(rgb);
		g.fillRect(x + 1, y + 1, Math.max(0, Math.min(40, width)), height - 2);
	}

	/** One counter or timer row centred on x 88: the style's icon, then value or value/max. */
	void row(Graphics g, int y, int style, int count, int value, int max) {
		int width = max == -1 ? count * DIGIT_SIZE : (2 * count + 1) * DIGIT_SIZE;
		g.setColor(0);
		g.fillRect(88 - (width >> 1) - 10, y - 4, 8, 8);
		g.setColor(colour(style));
		g.fillRect(88 - (width >> 1) - 9, y - 3, 6, 6);
		if (max == -1) {
			SaintsRowCanvas.drawSpriteRow(g, 88, y, count, DIGIT_SIZE, value);
		} else {
			SaintsRowCanvas.drawSpriteBar(g, 88, y, count, DIGIT_SIZE, value, max);
		}
	}

	/**
	 * A small pointer above each marker inside the view, and for each marker outside it an arrow
	 * at the screen edge, on the line from the screen centre towards it.
	 */
	void paintPointers(Graphics g) {
		int bob = (ticks >> 1) & 3;
		for (int i = 0; i < MAX_MARKERS; i++) {
			if (markers[i][2] == -1) {
				continue;
			}
			// the tile's centre on the screen
			int x = (markers[i][0] << 5) + 16 - SaintsRowCanvas.frameCount;
			int y = (markers[i][1] << 5) + 16 - SaintsRowCanvas.score;
			g.setColor(colour(markers[i][2]));
			if (x >= EDGE_LEFT && x <= EDGE_RIGHT && y >= EDGE_TOP && y <= EDGE_BOTTOM) {
				g.fillTriangle(x, y - 4 - bob, x - 5, y - 12 - bob, x + 5, y - 12 - bob);
				continue;
			}
			int dx = x - 88;
			int dy = y - 110;
			int adx = Math.abs(dx);
			int ady = Math.abs(dy);
			int hx = dx < 0 ? 88 - EDGE_LEFT : EDGE_RIGHT - 88;
			int hy = dy < 0 ? 110 - EDGE_TOP : EDGE_BOTTOM - 110;
			// the tip: where the line leaves the edge box
			int ex, ey;
			if (adx * hy > ady * hx) {
				ex = 88 + (dx < 0 ? -hx : hx);
				ey = 110 + dy * hx / adx;
			} else {
				ex = 88 + dx * hy / ady;
				ey = 110 + (dy < 0 ? -hy : hy);
			}
			// length of (dx, dy), near enough: max + 3/8 min
			int length = Math.max(adx, ady) + 3 * Math.min(adx, ady) / 8;
			int bx = ex - dx * 12 / length;
			int by = ey - dy * 12 / length;
			int px = -dy * 5 / length;
			int py = dx * 5 / length;
			g.fillTriangle(ex, ey, bx + px, by + py, bx - px, by - py);
		}
	}

	/** Draws the markers on the city map, whose tile (0, 0) is at screen (left, top), 1 px per tile. */
	public void paintMarkers(Graphics g, int left, int top) {
		for (int i = 0; i < MAX_MARKERS; i++) {
			if (markers[i][2] != -1) {
				g.setColor(0);
				g.fillRect(left + markers[i][0] - 2, top + markers[i][1] - 2, 5, 5);
				g.setColor(colour(markers[i][2]));
				g.fillRect(left + markers[i][0] - 1, top + markers[i][1] - 1, 3, 3);
			}
		}
	}
}
