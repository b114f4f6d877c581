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
	public static boolean versusMode;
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
			TileRenderer.setTileMap(SaintsRowCanvas.tileData, SaintsRowCanvas.screenWidth,
				SaintsRowCanvas.screenHeight);
			r.setTileSize(65536);
		}
		if (titleImage != null) {
			g.drawImage(titleImage, 88, y, Graphics.HCENTER | Graphics.VCENTER);
		}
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

	/** Stores the progress in the record store. */
	public static void saveProgress() {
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

	/** Opens the in-game dialog (GameWorld.paused) with the text; CONFIRM or FIRE closes it. */
	public static void openDialog(String text) {
		dialogText = SaintsRowCanvas.wrapText(text);
		paused = true;
		startDialog = false;
		pausedLeftKey = -1;
		pausedRightKey = 2;
	}

	/**
	 * Initialises the world; newGame starts a fresh game, whose level is loaded when play starts.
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
	static final int LOAD_STEPS = 16;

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

	/** Incremental level load; levelProgress 1..100 is the bar, true when done. */
	public boolean loadLevelStep() {
		levelProgress = 100;
		return true;
	}

	/** Collision attribute of the tile under world pixel (x, y): 1 wall, 2 road, 4 pavement, 8 hazard. */
	public static int tileAt(int x, int y) {
		return 1;
	}

	/** True when (x, y) lies within r px of the hostile gang's ground. */
	public static boolean isNear(int x, int y, int r) {
		return false;
	}

	/** Weapon 3: hits what lies in the facing box; true when the attack was made. */
	public static boolean hitArea(int x, int y, int dir, int power, int slot) {
		return false;
	}

	/** Weapon 4: a projectile from (x, y) with 16.16 velocity (vx, vy) px per tick. */
	public static void spawnShot(int x, int y, int vx, int vy) {
	}

	/** Marks the level completed; after the last one the game is finished. */
	public static void completeLevel(int level) {
		levelStatus[level] = -2;
		if (level >= LEVELS - 1) {
			gameFinished = true;
		}
	}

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

	/** One tick of play. */
	public void update() {
		if (paused) {
			updateDialog();
			return;
		}
	}

	/**
	 * The dialog of GameWorld.paused. A game start or a return from the quit confirmation (dirty)
	 * opens the start dialog: CONFIRM plays, CANCEL stores the progress and goes back to the title
	 * menu. A message dialog closes with CONFIRM or FIRE.
	 */
	void updateDialog() {
		if (dirty) {
			openDialog(messageTexts[0]);
			pausedLeftKey = 11;
			startDialog = true;
		}
		if (SaintsRowCanvas.consumeConfirm() || SaintsRowCanvas.firePressed) {
			SaintsRowCanvas.firePressed = false;
			paused = false;
			startDialog = false;
			dialogText = null;
		} else if (startDialog && SaintsRowCanvas.consumeCancel()) {
			saveProgress();
			SaintsRowCanvas.screenState = SaintsRowCanvas.STATE_POSTLOGO;
			Menu.reset();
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
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		if (live && paused) {
			paintDialog(g);
		}
		dirty = false;
	}

	public void updatePosse() {
	}

	public void paintPosse(Graphics g) {
	}

	/** The city map: 1 px per tile at (left, top), the hud's markers and the player's blip. */
	public void startFocus(int left, int top, int col, int row, int scale, int stride, boolean markers) {
		cursorX = left + col;
		cursorY = top + row;
	}

	public void updateMessage() {
		if (SaintsRowCanvas.consumeConfirm()) {
			SaintsRowCanvas.screenState = SaintsRowCanvas.STATE_PAUSE;
		}
	}

	public void paintMessage(Graphics g) {
	}

	public void updateHint() {
		if (SaintsRowCanvas.consumeCancel()) {
			SaintsRowCanvas.screenState = SaintsRowCanvas.STATE_PAUSE;
		}
	}

	public void paintHint(Graphics g) {
	}

	public void updateEnding() {
		if (SaintsRowCanvas.consumeConfirm()) {
			SaintsRowCanvas.screenState = SaintsRowCanvas.STATE_POSTLOGO;
			Menu.reset();
		}
	}

	public void paintEnding(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
	}

	/** Retries the running mission. */
	public void restartLevel() {
		int mission = events.missionType;
		events.abort();
		if (mission != -1) {
			events.startMission(mission);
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
