package com.torvato.saintsrow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.torvato.NovusX.TileRenderer;

/**
 * The level game's world hub (SaintsRowCanvas.world): start-up loading, texts, options and saved
 * progress, the level map, and one tick and one frame of play driving the managers (SpriteManager
 * peds, EntityManager vehicles, ParticleSystem particles, MissionScript events), the hud and the
 * camera. Created inside SaintsRowCanvas's static initialiser: nothing here may touch the canvas's
 * fonts, random generator or hud before run() starts.
 */
public class GameWorld {

	/** Levels of the story (levelStatus[4] is the last one). */
	public static final int LEVELS = 5;
	/** Text resources, one per language of the language menu (Menu.language). */
	public static final String[] languageFiles = { "/level_en.lng", "/level_fr.lng", "/level_it.lng",
		"/level_de.lng", "/level_es.lng" };
	public static final String OPTIONS_STORE = "LevelGameOptions";
	public static final String SAVE_STORE = "LevelGameSave";

	// The managers: one instance each, under the names their callers use.
	public static SpriteManager peds = new SpriteManager();
	public static EntityManager vehicles = new EntityManager();
	public static ParticleSystem particles = new ParticleSystem();
	public static MissionScript events = new MissionScript();
	public static Camera camera = new Camera();

	// The player and the level.
	/** Ped slot of the player. */
	public static int playerSlot = -1;
	/** Vehicle slot the player drives, -1 on foot. */
	public static int playerVehicle = -1;
	/** [3] armour, [4] outfit tint, [10] notoriety, [19 + w] ammo of weapon w, [24 + w - 1] weapon w owned. */
	public static int[] stats = new int[28];
	public static int level;
	/** Per level: [2] delivery cars delivered, [5] story position, [6] ped type of the hostile gang. */
	public static int[][] progress = new int[LEVELS][7];
	/** Per level, the story scenes (MissionScript.playScene events) in the order they are offered. */
	public static int[][] storyMissions = { { 0, 7, 4 }, { 2 }, { 3 }, { 1 }, { 5 } };
	public static boolean storyActive;
	public static boolean gameFinished;
	/** Per level: -2 once completed. */
	public static int[] levelStatus = new int[LEVELS];
	public static int levelThreshold = 20;
	public static int maxHealth = 1000;
	public static int healthValue = 1000;
	public static int DEF_GUN = 500;
	public static int kills;
	public static boolean frozen;
	public static boolean playerFrozen;
	public static boolean hostileDisabled;
	public static boolean allowAttack;
	public static boolean playerMoving;

	// Graphics ids.
	public static int sparkType, debrisType, dustType, flashType, impactType, bloodType;
	public static int fireParticle, smokeParticle, sparkFrames, blastFrames;
	public static int arrowImage;
	public static Image scrollUpArrow, scrollDownArrow;
	static Image titleImage;
	static byte[][] titleMap;
	/**
	 * True once drawBackground has painted the backdrop; the other level canvas (007 GameScreen)
	 * clears it when its screen changes. drawBackground paints the whole screen on every call.
	 */
	public static boolean backgroundValid;

	// Dialog (GameWorld.paused), banner, pages 11 and 12, soft keys.
	public static boolean paused;
	public static String[] dialogText;
	/** The dialog open is the one of a game start: CANCEL leaves to the title menu. */
	static boolean startDialog;
	public static int pausedLeftKey = -1, pausedRightKey = 2;
	public static int messageLeftKey = -1, messageRightKey = 2;
	public static int hintLeftKey = 1, hintRightKey = -1;
	public static String messageTitle = "", messageAlert = "", messageInfo = "";

	// Versus and posse modes.
	/**
	 * Two players take turns, each at one job from the level's base; a turn ends with its job, and
	 * scores the cash it made. turnCount counts the turns played, two make a game.
	 */
	public static boolean versusMode;
	/** The world in memory holds versus play, not the stored progress. */
	static boolean versusWorld;
	public static int currentPlayer;
	public static int turnCount;
	public static int[] scores = new int[2];
	public static boolean posseMode, posseActive;

	// Texts, read per language by loadStep.
	public static String[] playerNames = { "", "" };
	public static String turnText = "", winText = "", drawText = "";
	/** Banner second line of a mission passed / failed. */
	public static String passedText = "", failedText = "";
	/** Indexed by message id (Hud.showMessage). */
	public static String[] messageTexts;
	/** Names of the missions 0..14 and of the story scenes 0..8. */
	public static String[] missionNames, sceneNames;
	public static String[] optionsText, aboutText, aboutGuvsText, aboutSaintsText, guvnorsText,
		settingsText, controlsText, getMagicText, endingText;
	/** The status page (state 12): its title, then area, cash, respect, notoriety, cars delivered, ammo. */
	public static String[] statusLabels;

	// Instance state.
	public int progressBar;
	public int levelProgress;
	public boolean dirty;
	public int selection;
	public int cursorX, cursorY, blinkTimer;
	int loadStepCount;
	static DataInputStream textData;
	static byte[] savedOptions;

	public GameWorld() {
	}

	/**
	 * One-off loading of everything that does not depend on the language: frame sets, tiles,
	 * images, particle types and the vehicle presets.
	 */
	public static void loadAssets() {
		TileRenderer r = SaintsRowCanvas.renderer;
		r.loadImage(0, "citytiles.png");
		for (int t = 0; t < 8; t++) {
			SpriteManager.walkImageIds[t] = r.addRotatedFrames(2, "ped_walk" + t, 0, 0, 8);
			SpriteManager.attackImageIds[t] = r.addRotatedFrames(2, "ped_attack" + t, 0, 0,
				t == 0 ? 8 : (t == 4 ? 2 : 4));
			SpriteManager.dyingImageIds[t] = r.addRotatedFrames(2, "ped_dying" + t, 0, 0, 4);
		}
		SpriteManager.effectImageId = r.addRotatedFrames(2, "weapon_fx", 0, 0, 1);
		SpriteManager.hitEffectId = r.addFrames(2, "hit_fx", 0, 0, 1);
		for (int v = 0; v < 9; v++) {
			EntityManager.spriteIds[v] = r.addRotatedFrames(2, "car" + v, 48, 48, 4);
		}
		arrowImage = r.addFrames(2, "siren", 0, 0, 8);
		SaintsRowCanvas.currentSprite = r.addFrames(2, "digits", 0, 0, 11);
		int[] particleImages = new int[4];
		for (int i = 0; i < 4; i++) {
			particleImages[i] = r.addFrames(2, "particle" + i, 0, 0, 8);
		}
		smokeParticle = particles.addType(3, particleImages[0], 0, 0);
		sparkType = smokeParticle;
		sparkFrames = smokeParticle;
		fireParticle = particles.addType(3, particleImages[1], 0, 0);
		debrisType = fireParticle;
		blastFrames = fireParticle;
		dustType = particles.addType(3, particleImages[2], 0, 0);
		impactType = dustType;
		bloodType = particles.addType(3, particleImages[3], 0, 0);
		flashType = particles.addSprite(3, 2, 0, 0, 255, 255, 128, 255, 0, 0, 4);
		vehicles.initPresets();
		scrollUpArrow = loadImage("/arrowUp.png");
		scrollDownArrow = loadImage("/arrowDown.png");
		SaintsRowCanvas.hintImage = loadImage("/banner.png");
		titleImage = loadImage("/title.png");
		// The title backdrop: a small map of the tile sheet's frames, drawn zoomed.
		titleMap = new byte[16][16];
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				titleMap[x][y] = (byte) ((x + y) & 15);
			}
		}
	}

	static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (Exception e) {
			// A blank image keeps the screens that draw it working.
			return Image.createImage(1, 1);
		}
	}

	/** Releases what loadAssets holds and stores the options, before the MIDlet exits. */
	public static void unloadAssets() {
		saveOptions();
		scrollUpArrow = null;
		scrollDownArrow = null;
		titleImage = null;
		titleMap = null;
		SaintsRowCanvas.hintImage = null;
		SaintsRowCanvas.tileData = null;
	}

	/**
	 * Backdrop of the title, menu, loading and text screens: the city tiles at the 16.16 zoom a, and
	 * the title artwork centred at height y. Paints the whole screen.
	 */
	public static void drawBackground(Graphics g, int a, int y) {
		g.setClip(0, 0, 176, 220);
		g.setColor(0x000022);
		g.fillRect(0, 0, 176, 220);
		if (titleMap != null) {
			TileRenderer r = SaintsRowCanvas.renderer;
			r.setTileSize(a);
			TileRenderer.setTileMap(titleMap, 16, 16);
			r.drawTiles(0, 0);
			TileRenderer.setTileMap(SaintsRowCanvas.tileData, SaintsRowCanvas.mapColumns,
				SaintsRowCanvas.mapRows);
			r.setTileSize(65536);
		}
		if (titleImage != null) {
			g.drawImage(titleImage, 88, y, Graphics.HCENTER | Graphics.VCENTER);
		}
		backgroundValid = true;
		// The title screens have no other hook: options changed in the menu are stored here.
		if (savedOptions != null && !sameOptions()) {
			saveOptions();
		}
	}

	/** New game: the progress goes back to its start. */
	public static void applySettings() {
		level = 0;
		gameFinished = false;
		storyActive = false;
		levelStatus = new int[LEVELS];
		progress = new int[LEVELS][7];
		for (int i = 0; i < LEVELS; i++) {
			progress[i][6] = 1 + i % 3;
		}
		stats = new int[28];
		stats[4] = -1;
		stats[20] = 50;
		stats[24] = 1;
		SaintsRowCanvas.hud.cash = 0;
		SaintsRowCanvas.hud.respect = 0;
	}

	/** Stores the progress; from then on a save exists (the title menu offers Continue). */
	public static void updateHints() {
		saveProgress();
	}

	/** Back to the stored progress (the defaults when none is stored), as versus play found it. */
	static void restoreProgress() {
		if (!loadProgress()) {
			applySettings();
		}
	}

	/** Stores the progress in the record store; versus play leaves it alone. */
	public static void saveProgress() {
		if (versusMode) {
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(level);
			out.writeInt(SaintsRowCanvas.hud.cash);
			out.writeInt(SaintsRowCanvas.hud.respect);
			writeInts(out, levelStatus);
			writeInts(out, stats);
			out.writeInt(progress.length);
			for (int i = 0; i < progress.length; i++) {
				writeInts(out, progress[i]);
			}
			writeRecord(SAVE_STORE, bytes.toByteArray());
			SaintsRowCanvas.loading = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reads the stored progress; false when there is none. */
	public static boolean loadProgress() {
		byte[] data = readRecord(SAVE_STORE);
		if (data == null) {
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			level = in.readInt();
			SaintsRowCanvas.hud.cash = in.readInt();
			SaintsRowCanvas.hud.respect = in.readInt();
			readInts(in, levelStatus);
			readInts(in, stats);
			int rows = in.readInt();
			for (int i = 0; i < rows; i++) {
				readInts(in, progress[i]);
			}
			gameFinished = levelStatus[LEVELS - 1] == -2;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	static void writeInts(DataOutputStream out, int[] values) throws Exception {
		out.writeInt(values.length);
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	static void readInts(DataInputStream in, int[] values) throws Exception {
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			values[i] = in.readInt();
		}
	}

	/** Stores Menu.options (sound, difficulty). */
	public static void saveOptions() {
		writeRecord(OPTIONS_STORE, Menu.options);
		savedOptions = new byte[Menu.options.length];
		System.arraycopy(Menu.options, 0, savedOptions, 0, savedOptions.length);
	}

	/** Reads the stored options into Menu.options, if there are any. */
	public static void loadOptions() {
		byte[] data = readRecord(OPTIONS_STORE);
		if (data != null) {
			System.arraycopy(data, 0, Menu.options, 0, Math.min(data.length, Menu.options.length));
		}
		savedOptions = new byte[Menu.options.length];
		System.arraycopy(Menu.options, 0, savedOptions, 0, savedOptions.length);
	}

	static boolean sameOptions() {
		for (int i = 0; i < savedOptions.length; i++) {
			if (savedOptions[i] != Menu.options[i]) {
				return false;
			}
		}
		return true;
	}

	static void writeRecord(String store, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static byte[] readRecord(String store) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			byte[] data = null;
			if (rs.getNumRecords() > 0) {
				data = rs.getRecord(1);
			}
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			// no store yet
			return null;
		}
	}

	/**
	 * A message the player must read (a modal hud message): during play the message page (state
	 * 11), CONFIRM returns to play; otherwise the in-game dialog.
	 */
	public static void openDialog(String text) {
		if (SaintsRowCanvas.screenState == SaintsRowCanvas.STATE_PAUSE && !paused) {
			pageText = SaintsRowCanvas.wrapText(text);
			SaintsRowCanvas.resetScroll();
			SaintsRowCanvas.screenState = SaintsRowCanvas.STATE_MESSAGE;
		} else {
			askDialog(text);
		}
	}

	/** Opens the in-game dialog (GameWorld.paused) with the text; CONFIRM or FIRE closes it. */
	static void askDialog(String text) {
		dialogText = SaintsRowCanvas.wrapText(text);
		paused = true;
		startDialog = false;
		pausedLeftKey = -1;
		pausedRightKey = 2;
	}

	/** The text of the message page (state 11). */
	static String[] pageText;

	/**
	 * Initialises the world. At start-up (newGame false) the progress also gets its defaults, which
	 * the stored progress, loaded next, replaces; a new game's caller resets it with applySettings.
	 * The level is loaded when play starts.
	 */
	public void setup(boolean newGame) {
		if (SaintsRowCanvas.hud == null) {
			SaintsRowCanvas.hud = new Hud();
		}
		if (!newGame) {
			applySettings();
		}
		SaintsRowCanvas.hud.reset();
		levelProgress = 0;
		progressBar = 0;
		playerSlot = -1;
		playerVehicle = -1;
		paused = true;
		posseMode = false;
		dirty = true;
	}

	/** Steps of loadStep; the first one runs before the language is chosen. */
	static final int LOAD_STEPS = 13;

	/**
	 * Start-up loading, one step per call: options and saved progress, then the texts of the chosen
	 * language. Returns true when done, and from then on.
	 */
	public boolean loadStep() {
		try {
			switch (loadStepCount) {
			case 0:
				loadOptions();
				SaintsRowCanvas.loading = loadProgress();
				break;
			case 1:
				InputStream in = GameWorld.class.getResourceAsStream(languageFiles[Menu.language]);
				if (in == null) {
					in = GameWorld.class.getResourceAsStream(languageFiles[0]);
				}
				textData = new DataInputStream(in);
				// Menu texts 1..19 and 26..32; 20..25 (the language menu) are built in.
				for (int i = 1; i < Menu.texts.length; i++) {
					if (i < 20 || i > 25) {
						Menu.texts[i] = textData.readUTF();
					}
				}
				break;
			case 2:
				SaintsRowCanvas.softKeyLabels = readStrings(15);
				SaintsRowCanvas.menuItems = readStrings(2);
				SaintsRowCanvas.altMenuItems = readStrings(3);
				break;
			case 3:
				messageTexts = readStrings(28);
				playerNames = readStrings(2);
				turnText = textData.readUTF();
				winText = textData.readUTF();
				drawText = textData.readUTF();
				passedText = textData.readUTF();
				failedText = textData.readUTF();
				missionNames = readStrings(15);
				sceneNames = readStrings(9);
				break;
			case 4:
				optionsText = SaintsRowCanvas.wrapText(textData.readUTF());
				break;
			case 5:
				aboutText = SaintsRowCanvas.wrapText(textData.readUTF() + NovusMidlet.appVersion);
				break;
			case 6:
				aboutGuvsText = SaintsRowCanvas.wrapText(textData.readUTF());
				break;
			case 7:
				aboutSaintsText = SaintsRowCanvas.wrapText(textData.readUTF());
				break;
			case 8:
				guvnorsText = SaintsRowCanvas.wrapText(textData.readUTF());
				break;
			case 9:
				settingsText = SaintsRowCanvas.wrapText(textData.readUTF());
				break;
			case 10:
				controlsText = SaintsRowCanvas.wrapText(textData.readUTF());
				break;
			case 11:
				getMagicText = SaintsRowCanvas.wrapText(textData.readUTF());
				break;
			case 12:
				endingText = SaintsRowCanvas.wrapText(textData.readUTF());
				statusLabels = readStrings(7);
				textData.close();
				textData = null;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (loadStepCount < LOAD_STEPS) {
			loadStepCount++;
		}
		progressBar = loadStepCount * 100 / LOAD_STEPS;
		return loadStepCount >= LOAD_STEPS;
	}

	static String[] readStrings(int n) throws Exception {
		String[] s = new String[n];
		for (int i = 0; i < n; i++) {
			s[i] = textData.readUTF();
		}
		return s;
	}

	// ---------------------------------------------------------------------------------------
	// Play

	/** Collision attributes of the level map, [column][row]. */
	static byte[][] attributes;
	/** The city map at 1 px per tile (startFocus), built when a level is loaded. */
	static int[] mapPixels;
	static final int MAP_WALL = 0x303030, MAP_ROAD = 0x808080, MAP_PAVEMENT = 0xc8c8a0, MAP_HAZARD = 0xff4000,
		MAP_GROUND = 0x205020;
	int levelLoadStep;
	static final int LEVEL_LOAD_STEPS = 5;

	/** Incremental level load; levelProgress 1..100 is the bar, true when done. */
	public boolean loadLevelStep() {
		try {
			switch (levelLoadStep) {
			case 0:
				SaintsRowCanvas.hud.reset();
				events.reset();
				peds.reset();
				vehicles.reset();
				for (int i = 0; i < particles.alive.length; i++) {
					particles.alive[i] = false;
				}
				for (int i = 0; i < MAX_SHOTS; i++) {
					shots[i][4] = 0;
				}
				playerSlot = -1;
				playerVehicle = -1;
				break;
			case 1:
				loadMap(level);
				break;
			case 2:
				buildMapPixels();
				break;
			case 3:
				startLevel();
				break;
			case 4:
				saveProgress();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		levelLoadStep++;
		levelProgress = levelLoadStep * 100 / LEVEL_LOAD_STEPS;
		if (levelLoadStep >= LEVEL_LOAD_STEPS) {
			levelLoadStep = 0;
			levelProgress = 100;
			return true;
		}
		return false;
	}

	/**
	 * Reads /level<n>.map: int width, int height (tiles), then width * height graphic bytes and as
	 * many collision bytes, both column by column.
	 */
	static void loadMap(int n) throws Exception {
		DataInputStream in = new DataInputStream(GameWorld.class.getResourceAsStream("/level" + n + ".map"));
		byte[][] tiles;
		int w, h;
		try {
			w = in.readInt();
			h = in.readInt();
			tiles = new byte[w][h];
			attributes = new byte[w][h];
			for (int x = 0; x < w; x++) {
				in.readFully(tiles[x]);
			}
			for (int x = 0; x < w; x++) {
				in.readFully(attributes[x]);
			}
		} finally {
			in.close();
		}
		SaintsRowCanvas.mapColumns = w;
		SaintsRowCanvas.mapRows = h;
		SaintsRowCanvas.tileData = tiles;
		TileRenderer.setTileMap(tiles, w, h);
	}

	static void buildMapPixels() {
		int w = SaintsRowCanvas.mapColumns;
		int h = SaintsRowCanvas.mapRows;
		mapPixels = new int[w * h];
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				int a = attributes[x][y];
				int colour = MAP_GROUND;
				if ((a & 1) != 0) {
					colour = MAP_WALL;
				} else if ((a & 8) != 0) {
					colour = MAP_HAZARD;
				} else if ((a & 2) != 0) {
					colour = MAP_ROAD;
				} else if ((a & 4) != 0) {
					colour = MAP_PAVEMENT;
				}
				mapPixels[y * w + x] = 0xff000000 | colour;
			}
		}
	}

	/** Puts the player at the level's base with full health and ammo; the camera on him. */
	void startLevel() {
		int x = LevelData.homeBase[level][4];
		int y = LevelData.homeBase[level][5];
		playerSlot = peds.spawn(0, x, y, 2, maxHealth, 0);
		healthValue = maxHealth;
		for (int w = 1; w <= 4; w++) {
			stats[23 + w] = 1;
			if (stats[19 + w] < START_AMMO[w]) {
				stats[19 + w] = START_AMMO[w];
			}
		}
		camera.focusOn(x, y);
		// a start dialog due (paused) opens now the level is there
		dirty = true;
		if (versusMode) {
			// a turn starts from nothing, with its player's name in the dialog and the banner
			paused = true;
			SaintsRowCanvas.hud.cash = 0;
			SaintsRowCanvas.messageTimer = Hud.BANNER_TIME;
		}
		SaintsRowCanvas.missionCooldown = 0;
		currentMission = -1;
		offer = -1;
		offerNear = true;
		storyMarker = -1;
		jobMarker = -1;
		deliveryDelay = DELIVERY_DELAY;
		levelCompleted = false;
	}

	/** Ammo of weapons 1..4 at the start of each level. */
	static final int[] START_AMMO = { 0, 60, 40, 10, 30 };

	/**
	 * Collision attribute of the tile under world pixel (x, y): 1 wall, 2 road, 4 pavement, 8 hazard. The
	 * maps mark crossings road and pavement (6): cars follow lanes and walkers cross there, but traffic
	 * spawns only on exactly 2.
	 */
	public static int tileAt(int x, int y) {
		if (attributes == null || x < 0 || y < 0) {
			return 1;
		}
		x >>= 5;
		y >>= 5;
		if (x >= attributes.length || y >= attributes[0].length) {
			return 1;
		}
		return attributes[x][y] & 0xff;
	}

	/** True when (x, y) lies within r px of one of the hostile gang's points (LevelData.gangSpawns). */
	public static boolean isNear(int x, int y, int r) {
		int[] points = LevelData.gangSpawns[level];
		for (int i = 0; i + 1 < points.length; i += 2) {
			if (Math.abs(points[i] - x) < r && Math.abs(points[i + 1] - y) < r) {
				return true;
			}
		}
		return false;
	}

	/** Attack box of hitArea per facing direction: left, top, right, bottom from the attacker. */
	static final int[][] hitBoxes = { { -20, -48, 20, 0 }, { 0, -20, 48, 20 }, { -20, 0, 20, 48 }, { -48, -20, 0, 20 } };
	/** Ticks between two hitArea attacks and between two shots. */
	static final int HIT_COOLDOWN = 10, SHOT_COOLDOWN = 3;

	/**
	 * Weapon 3: a heavy blow at what lies in the facing box (peds, the first vehicle, a mission's
	 * target box). It keeps its own cooldown in the ped's field 20; true when the attack was made.
	 */
	public static boolean hitArea(int x, int y, int dir, int power, int slot) {
		int[] e = SpriteManager.entities[slot];
		if (e[20] > 0) {
			e[20]--;
			return false;
		}
		e[20] = HIT_COOLDOWN;
		int x1 = x + hitBoxes[dir][0], y1 = y + hitBoxes[dir][1];
		int x2 = x + hitBoxes[dir][2], y2 = y + hitBoxes[dir][3];
		for (int i = 0; i < SpriteManager.entities.length; i++) {
			int[] o = SpriteManager.entities[i];
			if (i != slot && o[0] != -1 && o[12] > 0 && o[1] != 1 && o[2] > x1 && o[2] < x2 && o[3] > y1 && o[3] < y2) {
				peds.damage(i, power);
				o[18] = 2;
			}
		}
		vehicles.hitEntity(x1, y1, x2, y2, power);
		events.onPointerPress((x1 + x2) >> 1, (y1 + y2) >> 1);
		particles.spawnTimed(impactType, (x1 + x2) >> 1, (y1 + y2) >> 1, 0, 0, 9, 1);
		return true;
	}

	static final int MAX_SHOTS = 16;
	/** Projectiles: x, y, vx, vy (16.16 px), ticks left. */
	static int[][] shots = new int[MAX_SHOTS][5];
	static final int SHOT_LIFE = 20, SHOT_DAMAGE = 30;

	/** Weapon 4: a projectile from (x, y) with 16.16 velocity (vx, vy) px per tick. */
	public static void spawnShot(int x, int y, int vx, int vy) {
		for (int i = 0; i < MAX_SHOTS; i++) {
			if (shots[i][4] <= 0) {
				shots[i][0] = x << 16;
				shots[i][1] = y << 16;
				shots[i][2] = vx;
				shots[i][3] = vy;
				shots[i][4] = SHOT_LIFE;
				break;
			}
		}
		// the shooter waits before the next shot
		if (playerSlot != -1) {
			SpriteManager.entities[playerSlot][20] = SHOT_COOLDOWN;
		}
	}

	/** Moves the projectiles; one stops at a wall or at the first ped or vehicle it hits. */
	static void updateShots() {
		for (int i = 0; i < MAX_SHOTS; i++) {
			int[] s = shots[i];
			if (s[4] <= 0) {
				continue;
			}
			s[4]--;
			s[0] += s[2];
			s[1] += s[3];
			int x = s[0] >> 16, y = s[1] >> 16;
			boolean hit = false;
			if ((tileAt(x, y) & 1) != 0) {
				s[4] = 0;
				particles.spawnTimed(impactType, x, y, 0, 0, 4, 1);
				continue;
			}
			for (int p = 0; p < SpriteManager.entities.length; p++) {
				int[] o = SpriteManager.entities[p];
				if (p != playerSlot && o[0] != -1 && o[12] > 0 && o[1] != 1 && Math.abs(o[2] - x) < 8
					&& Math.abs(o[3] - y) < 8) {
					peds.damage(p, SHOT_DAMAGE);
					o[18] = 2;
					s[4] = 0;
					hit = true;
					break;
				}
			}
			if (s[4] > 0 && vehicles.hitEntity(x - 16, y - 16, x + 16, y + 16, SHOT_DAMAGE)) {
				s[4] = 0;
				hit = true;
			}
			if (hit) {
				events.onPointerPress(x, y);
				particles.spawnTimed(bloodType, x, y, 0, 0, 4, 1);
			}
		}
	}

	static void paintShots(Graphics g) {
		g.setColor(0xffff80);
		for (int i = 0; i < MAX_SHOTS; i++) {
			int[] s = shots[i];
			if (s[4] > 0) {
				int x = (s[0] >> 16) - SaintsRowCanvas.frameCount, y = (s[1] >> 16) - SaintsRowCanvas.score;
				g.drawLine(x, y, x - (s[2] >> 16), y - (s[3] >> 16));
			}
		}
	}

	/**
	 * A story mission was won: the level is completed once it was the last of the level's row
	 * (progress[level][5] still points at it); after the last level the game is finished.
	 */
	public static void completeLevel(int level) {
		if (progress[level][5] < storyMissions[level].length - 1) {
			return;
		}
		levelStatus[level] = -2;
		if (level >= LEVELS - 1) {
			gameFinished = true;
		}
		levelCompleted = true;
	}

	/** Set by completeLevel: update moves on to the next level or to the ending. */
	static boolean levelCompleted;

	public static int addCounter(int value, int max, int style) {
		return SaintsRowCanvas.hud.addCounter(value, max, style);
	}

	public static void setCounter(int h, int v) {
		SaintsRowCanvas.hud.setCounter(h, v);
	}

	public static int getCounter(int h) {
		return SaintsRowCanvas.hud.getCounter(h);
	}

	public static void removeCounter(int h) {
		SaintsRowCanvas.hud.removeCounter(h);
	}

	public static int addTimer(int time, int arg2, int style) {
		return SaintsRowCanvas.hud.addTimer(time, arg2, style);
	}

	public static boolean isTimerDone(int h) {
		return SaintsRowCanvas.hud.isTimerDone(h);
	}

	public static void removeTimer(int h) {
		SaintsRowCanvas.hud.removeTimer(h);
	}

	// Missions on offer and running.
	/** The mission running (0..14, or 100 + story scene), -1 when none. */
	static int currentMission = -1;
	/** The mission offered in the dialog, -1 when none. */
	static int offer = -1;
	/** True while the player stands at an offer's point (it is offered again only after leaving). */
	static boolean offerNear;
	static int storyMarker = -1, jobMarker = -1;
	static int job, jobX, jobY;
	static int deliveryDelay;
	static final int DELIVERY_DELAY = 150, OFFER_RANGE = 24, CAR_RANGE = 32;
	static final int MARKER_STORY = 6, MARKER_JOB = 5, MARKER_TARGET = 1;

	/** One tick of play. */
	public void update() {
		// The title menu resets selection at each start: a versus game starts, or play follows one,
		// on the level loaded afresh from the stored progress.
		if (selection == -1) {
			selection = 0;
			if (versusMode || versusWorld) {
				versusWorld = versusMode;
				scores[0] = 0;
				scores[1] = 0;
				restoreProgress();
				levelProgress = 0;
				return;
			}
		}
		if (paused) {
			updateDialog();
			return;
		}
		SaintsRowCanvas.hud.update();
		if (SaintsRowCanvas.missionCooldown > 0) {
			SaintsRowCanvas.missionCooldown--;
		}
		updatePlayer();
		int cooldown = playerSlot != -1 ? SpriteManager.entities[playerSlot][20] : 0;
		peds.updateAll();
		if (playerSlot != -1) {
			meleeStruck(cooldown);
		}
		vehicles.updateAll(false);
		vehicles.updateAll(true);
		events.update();
		updateTargetMarkers();
		particles.update();
		updateShots();
		camera.update();
		playerMoving = false;
		updateMissions();
	}

	/** Reach of a blow, per facing direction, to the point it strikes. */
	static final int[][] strikePoints = { { 0, -24 }, { 24, 0 }, { 0, 24 }, { -24, 0 } };

	/**
	 * A blow of weapons 0..2 struck this tick (SpriteManager set the attack cooldown): the point it
	 * strikes is handed to the mission, whose target boxes take hits.
	 */
	static void meleeStruck(int cooldownBefore) {
		int[] e = SpriteManager.entities[playerSlot];
		if (e[1] == 4 && e[19] < 3 && cooldownBefore <= 0 && e[20] > 0) {
			events.onPointerPress(e[2] + strikePoints[e[6]][0], e[3] + strikePoints[e[6]][1]);
		}
	}

	/**
	 * Mission-target peds (flag 2) carry a hud marker (SpriteManager.playSoundAt keeps its handle in
	 * field 14, despawn removes it) that follows them; it goes when the flag is cleared.
	 */
	static void updateTargetMarkers() {
		for (int i = 0; i < SpriteManager.entities.length; i++) {
			int[] e = SpriteManager.entities[i];
			if (e[0] == -1 || e[12] <= 0) {
				continue;
			}
			if ((e[13] & 2) != 0) {
				if (e[14] == -1) {
					peds.playSoundAt(i, MARKER_TARGET);
				} else {
					SaintsRowCanvas.hud.moveMarker(e[14], e[2] >> 5, e[3] >> 5, MARKER_TARGET);
				}
			} else if (e[14] != -1) {
				SaintsRowCanvas.hud.removeMarker(e[14]);
				e[14] = -1;
			}
		}
	}

	static int playerX() {
		return playerVehicle != -1 ? vehicles.getX(playerVehicle) : peds.getX(playerSlot);
	}

	static int playerY() {
		return playerVehicle != -1 ? vehicles.getY(playerVehicle) : peds.getY(playerSlot);
	}

	/** The keys drive the player: on foot walk, attack, change weapon; in a car steer, speed, shoot. */
	static void updatePlayer() {
		if (SaintsRowCanvas.key9Pressed) {
			SaintsRowCanvas.key9Pressed = false;
			SaintsRowCanvas.screenState = SaintsRowCanvas.STATE_HINT;
			return;
		}
		if (playerSlot == -1 || peds.getHealth(playerSlot) <= 0) {
			return;
		}
		if (SaintsRowCanvas.key1Pressed) {
			SaintsRowCanvas.key1Pressed = false;
			if (playerVehicle == -1) {
				enterCar();
			} else {
				vehicles.release(playerVehicle, false);
			}
			return;
		}
		if (playerVehicle != -1) {
			if (SaintsRowCanvas.leftPressed) {
				vehicles.applyEvent(1, playerVehicle);
			} else if (SaintsRowCanvas.rightPressed) {
				vehicles.applyEvent(2, playerVehicle);
			}
			if (SaintsRowCanvas.upPressed) {
				vehicles.applyEvent(3, playerVehicle);
			} else if (SaintsRowCanvas.downPressed) {
				vehicles.applyEvent(4, playerVehicle);
			}
			// a drive-by shot; it shakes a passenger as a crash does (MissionScript key 2)
			if (SaintsRowCanvas.starPressed) {
				SaintsRowCanvas.starPressed = false;
				vehicles.applyEvent(5, playerVehicle);
				events.onKey(2);
			}
			if (SaintsRowCanvas.hashPressed) {
				SaintsRowCanvas.hashPressed = false;
				vehicles.applyEvent(6, playerVehicle);
				events.onKey(2);
			}
			if (SaintsRowCanvas.key7Pressed) {
				SaintsRowCanvas.key7Pressed = false;
				vehicles.applyEvent(7, playerVehicle);
			}
			return;
		}
		boolean walking = true;
		if (SaintsRowCanvas.upPressed) {
			peds.applyCommand(1, playerSlot);
		} else if (SaintsRowCanvas.rightPressed) {
			peds.applyCommand(2, playerSlot);
		} else if (SaintsRowCanvas.downPressed) {
			peds.applyCommand(3, playerSlot);
		} else if (SaintsRowCanvas.leftPressed) {
			peds.applyCommand(4, playerSlot);
		} else {
			walking = false;
		}
		if (SaintsRowCanvas.firePressed) {
			peds.applyCommand(5, playerSlot);
		} else {
			// SpriteManager never ends the player's attack itself
			peds.clearStateBits(playerSlot, 4);
			// commands count the attack cooldown down; standing still it runs out by itself
			if (!walking && SpriteManager.entities[playerSlot][20] > 0) {
				SpriteManager.entities[playerSlot][20]--;
			}
		}
		if (SaintsRowCanvas.key7Pressed) {
			SaintsRowCanvas.key7Pressed = false;
			peds.applyCommand(7, playerSlot);
		}
	}

	/** Gets into the car at hand (its driver is thrown out); the ped rides in it (state 1). */
	static void enterCar() {
		int car = vehicles.findAt(peds.getX(playerSlot), peds.getY(playerSlot), CAR_RANGE);
		if (car != -1 && vehicles.claim(car)) {
			peds.setState(playerSlot, 1);
		} else {
			SaintsRowCanvas.hud.showMessage(11, false);
		}
	}

	/**
	 * Missions: the end of the running one (banner, progress stored), the level completed (next
	 * level or the ending), the offers of the level's next story mission at the base and of a job
	 * at one of its points, and the delivery cars.
	 */
	void updateMissions() {
		if (currentMission != -1 && !events.isActive()) {
			missionEnded();
			if (versusMode) {
				endTurn();
				return;
			}
		}
		if (levelCompleted) {
			levelCompleted = false;
			storyActive = false;
			if (gameFinished) {
				saveProgress();
				SaintsRowCanvas.screenState = SaintsRowCanvas.STATE_END;
				endingY = 220;
			} else {
				level++;
				saveProgress();
				levelProgress = 0;
			}
			return;
		}
		if (events.isActive() || SaintsRowCanvas.missionCooldown > 0 || playerSlot == -1) {
			return;
		}
		int[] story = storyMissions[level];
		if (storyMarker == -1 && !versusMode && levelStatus[level] != -2 && progress[level][5] < story.length) {
			storyMarker = SaintsRowCanvas.hud.addMarker(LevelData.homeBase[level][4] >> 5,
				LevelData.homeBase[level][5] >> 5, MARKER_STORY);
		}
		if (jobMarker == -1) {
			job = SaintsRowCanvas.randomInt(missionNames.length);
			int[] points = LevelData.destinations[level];
			int p = SaintsRowCanvas.randomInt(points.length >> 1) << 1;
			jobX = points[p];
			jobY = points[p + 1];
			jobMarker = SaintsRowCanvas.hud.addMarker(jobX >> 5, jobY >> 5, MARKER_JOB);
		}
		int x = playerX(), y = playerY();
		boolean nearStory = storyMarker != -1 && Math.abs(x - LevelData.homeBase[level][4]) < OFFER_RANGE
			&& Math.abs(y - LevelData.homeBase[level][5]) < OFFER_RANGE;
		boolean nearJob = Math.abs(x - jobX) < OFFER_RANGE && Math.abs(y - jobY) < OFFER_RANGE;
		if (!nearStory && !nearJob) {
			offerNear = false;
		} else if (!offerNear) {
			offerNear = true;
			if (nearStory) {
				offerMission(100 + story[progress[level][5]]);
			} else {
				offerMission(job);
			}
			return;
		}
		if (!versusMode && !events.hasTarget && progress[level][2] < (LevelData.deliveryCars[level].length >> 2)) {
			if (--deliveryDelay <= 0) {
				deliveryDelay = DELIVERY_DELAY;
				events.launch(63, null, 0);
			}
		}
	}

	/**
	 * A versus turn is over: it scores the cash made; the other player's turn starts on the level
	 * loaded afresh, or after two turns the result screen shows the winner.
	 */
	void endTurn() {
		scores[currentPlayer] = SaintsRowCanvas.hud.cash;
		turnCount++;
		currentPlayer = turnCount & 1;
		restoreProgress();
		levelProgress = 0;
		if (turnCount == 2) {
			versusWorld = false;
			SaintsRowCanvas.screenState = SaintsRowCanvas.STATE_OPT_WIN;
		}
	}

	static String missionName(int mission) {
		return mission >= 100 ? sceneNames[mission - 100] : missionNames[mission];
	}

	/** Opens the dialog offering a mission: Accept starts it, Refuse leaves it on offer. */
	static void offerMission(int mission) {
		askDialog(missionName(mission) + "^^" + messageTexts[1]);
		offer = mission;
		pausedLeftKey = 8;
		pausedRightKey = 7;
	}

	/** Starts a job (0..14) or a story scene (100 + event). */
	static void startMission(int mission) {
		if (mission >= 100) {
			SaintsRowCanvas.hud.removeMarker(storyMarker);
			storyMarker = -1;
			storyActive = true;
			events.playScene(mission - 100);
		} else {
			SaintsRowCanvas.hud.removeMarker(jobMarker);
			jobMarker = -1;
			events.startMission(mission);
			messageTitle = missionName(mission);
			messageAlert = "";
			messageInfo = "";
			SaintsRowCanvas.messageTimer = Hud.BANNER_TIME;
		}
		currentMission = mission;
	}

	/** The running mission has ended: the banner says how, and a success is stored. */
	static void missionEnded() {
		if (!levelCompleted) {
			messageTitle = missionName(currentMission);
			messageAlert = passedText;
			messageInfo = failedText;
			SaintsRowCanvas.highlighted = SaintsRowCanvas.missionPassed;
			SaintsRowCanvas.messageTimer = Hud.BANNER_TIME;
		}
		if (SaintsRowCanvas.missionPassed) {
			saveProgress();
		}
		currentMission = -1;
	}

	/**
	 * The dialog of GameWorld.paused. A game start or a return from the quit confirmation (dirty)
	 * opens the start dialog: CONFIRM plays, CANCEL stores the progress and goes back to the title
	 * menu. A mission offer starts the mission on CONFIRM and is refused on CANCEL. A message dialog
	 * closes with CONFIRM or FIRE.
	 */
	void updateDialog() {
		if (dirty) {
			askDialog(versusMode ? playerNames[currentPlayer] + "^" + turnText : messageTexts[0]);
			pausedLeftKey = 11;
			startDialog = true;
		}
		if (SaintsRowCanvas.consumeConfirm() || (offer == -1 && SaintsRowCanvas.firePressed)) {
			SaintsRowCanvas.firePressed = false;
			paused = false;
			startDialog = false;
			dialogText = null;
			if (offer != -1) {
				int mission = offer;
				offer = -1;
				startMission(mission);
			}
		} else if ((startDialog || offer != -1) && SaintsRowCanvas.consumeCancel()) {
			if (offer != -1) {
				offer = -1;
				paused = false;
				dialogText = null;
			} else {
				saveProgress();
				SaintsRowCanvas.screenState = SaintsRowCanvas.STATE_POSTLOGO;
				Menu.reset();
			}
		}
	}

	/** Draws the dialog's text in a box over the play view. */
	void paintDialog(Graphics g) {
		if (dialogText == null) {
			return;
		}
		int lineHeight = SaintsRowCanvas.smallFont.getHeight() + 2;
		int height = dialogText.length * lineHeight + 8;
		int top = 100 - (height >> 1);
		g.setClip(0, 0, 176, 220);
		g.setColor(0x000044);
		g.fillRect(8, top, 160, height);
		g.setColor(0x9999ff);
		g.drawRect(8, top, 159, height - 1);
		SaintsRowCanvas.drawTextLines(g, dialogText, SaintsRowCanvas.smallFont, 88, top + 4,
			Graphics.TOP | Graphics.HCENTER, 0xffffff, 0x000044);
	}

	/** One frame of play; live false redraws the scene as the map's backdrop. */
	public void paint(Graphics g, boolean live) {
		g.setClip(0, 0, 176, 220);
		if (SaintsRowCanvas.tileData == null || playerSlot == -1) {
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
		} else {
			TileRenderer r = SaintsRowCanvas.renderer;
			r.setTileSize(65536);
			r.drawTiles(SaintsRowCanvas.frameCount, SaintsRowCanvas.score);
			peds.draw(g, false);
			if (events.hasTarget) {
				vehicles.highlightedSlot = MissionScript.targetId;
			}
			vehicles.render(g);
			peds.draw(g, true);
			particles.render(g, 0);
			paintShots(g);
			particles.render(g, 1);
			events.render(g, !live);
			g.setClip(0, 0, 176, 220);
			SaintsRowCanvas.hud.paint(g);
		}
		if (live && paused) {
			paintDialog(g);
		}
		dirty = false;
	}

	public void updatePosse() {
	}

	public void paintPosse(Graphics g) {
	}

	/**
	 * The city map: the level at scale px per tile with tile (col, row) at the centre of the 128 x 128
	 * area at (left, top), stride tiles a row; the hud's markers and the player's blip (cursorX/Y).
	 */
	public void startFocus(int left, int top, int col, int row, int scale, int stride, boolean markers) {
		int ox = left + 64 - col * scale;
		int oy = top + 64 - row * scale;
		Graphics g = TileRenderer.graphics;
		g.setClip(0, 0, 176, 220);
		g.setColor(0x9999ff);
		g.drawRect(left - 1, top - 1, 129, 129);
		if (mapPixels != null) {
			g.drawRGB(mapPixels, 0, stride, ox, oy, SaintsRowCanvas.mapColumns, SaintsRowCanvas.mapRows, false);
		}
		if (markers) {
			SaintsRowCanvas.hud.paintMarkers(g, ox, oy);
		}
		cursorX = ox + ((playerX() >> 5) * scale);
		cursorY = oy + ((playerY() >> 5) * scale);
		blinkTimer = 10;
	}

	/** The message page: CONFIRM returns to play. */
	public void updateMessage() {
		if (SaintsRowCanvas.consumeConfirm()) {
			SaintsRowCanvas.screenState = SaintsRowCanvas.STATE_PAUSE;
		}
	}

	public void paintMessage(Graphics g) {
		g.setClip(0, 0, 176, 220);
		g.setColor(0x000022);
		g.fillRect(0, 0, 176, 220);
		if (pageText != null) {
			SaintsRowCanvas.drawScrollList(g, pageText, 24, 200, 8, SaintsRowCanvas.smallFont, 0xffffff,
				0x000044, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** The status page: CANCEL returns to play. */
	public void updateHint() {
		if (SaintsRowCanvas.consumeCancel()) {
			SaintsRowCanvas.screenState = SaintsRowCanvas.STATE_PAUSE;
		}
	}

	/** The status page: the area, cash, respect, notoriety, the cars delivered and the ammo. */
	public void paintHint(Graphics g) {
		g.setClip(0, 0, 176, 220);
		g.setColor(0x000022);
		g.fillRect(0, 0, 176, 220);
		String[] l = statusLabels;
		String[] v = { (level + 1) + "/" + LEVELS, "$" + SaintsRowCanvas.hud.cash, "" + SaintsRowCanvas.hud.respect,
			"" + stats[10], progress[level][2] + "/" + (LevelData.deliveryCars[level].length >> 2),
			stats[20] + " " + stats[21] + " " + stats[22] + " " + stats[23] };
		SaintsRowCanvas.drawOutlinedText(g, l[0], SaintsRowCanvas.smallFont, 88, 20, Graphics.TOP | Graphics.HCENTER,
			0xffff00, 0x000044);
		for (int i = 0; i < v.length; i++) {
			int y = 50 + i * 22;
			SaintsRowCanvas.drawOutlinedText(g, l[i + 1], SaintsRowCanvas.smallFont, 12, y,
				Graphics.TOP | Graphics.LEFT, 0x9999ff, 0x000044);
			SaintsRowCanvas.drawOutlinedText(g, v[i], SaintsRowCanvas.smallFont, 164, y,
				Graphics.TOP | Graphics.RIGHT, 0xffffff, 0x000044);
		}
	}

	/** Top of the ending text; it rises from the bottom of the screen. */
	static int endingY = 220;

	/** The ending: its text rises; CONFIRM, or the text gone, leads back to the title menu. */
	public void updateEnding() {
		endingY -= 1;
		if (SaintsRowCanvas.consumeConfirm()) {
			endingY = -10000;
		}
	}

	public void paintEnding(Graphics g) {
		g.setClip(0, 0, 176, 220);
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		if (SaintsRowCanvas.drawTextLines(g, endingText, SaintsRowCanvas.smallFont, 88, endingY,
			Graphics.TOP | Graphics.HCENTER, 0xffff00, 0x000044)) {
			endingY = 220;
			SaintsRowCanvas.screenState = SaintsRowCanvas.STATE_POSTLOGO;
			Menu.reset();
			return;
		}
		SaintsRowCanvas.drawSoftKeys(g, -1, 2);
	}

	/** Retries the running mission: it is aborted and started again. */
	public void restartLevel() {
		int mission = currentMission;
		events.abort();
		currentMission = -1;
		if (mission != -1) {
			if (mission >= 100) {
				storyActive = true;
				events.playScene(mission - 100);
			} else {
				events.startMission(mission);
			}
			currentMission = mission;
		}
	}

	/** A mission-target ped's marker (tile coordinates); returns the hud handle. */
	public int startEffect(int tx, int ty, int type) {
		return SaintsRowCanvas.hud.addMarker(tx, ty, type);
	}

	public void stopEffect(int h) {
		SaintsRowCanvas.hud.removeMarker(h);
	}

	/** Respect for a ped killed (negative for the player's own side). */
	public void playEffect(int v) {
		SaintsRowCanvas.hud.addRespect(v);
	}

	public void setFlag(int id, boolean modal) {
		SaintsRowCanvas.hud.showMessage(id, modal);
	}
}
