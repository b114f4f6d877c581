/*
 * Drives the game's single canvas: a background thread asks for a repaint about every 32 ms, and
 * paint runs a state machine keyed on screenState. The states cover staged asset loading, menus,
 * scrolling text screens, district selection, the in-game view with a spring-following camera, and
 * a minimap. Key handlers only set static flags, which paint reads and clears; soft-key commands
 * set lSoftKey or rSoftKey for consumeLSK and consumeRSK. Progress is packed into a fixed byte
 * buffer as little-endian ints and kept in a record store, as are the menu settings. Text comes
 * from a language stream opened during loading and read in a fixed order, first by loadAssets and
 * later by loadText.
 */
package com.torvato.saintsrow;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import com.torvato.NovusX.TileMapRenderer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements CommandListener,Runnable {

    /**
     * Values are the screenState codes that paint switches on; 5 has no name here, but
     * commandAction also treats it as a state in which soft-key presses are dropped.
     */
    static public final int STATE_LOAD1=0,STATE_LOAD2=1,STATE_LOADING=4,STATE_MSCREEN_SELECT=6,STATE_INTRO=7,STATE_GAME=8,STATE_DISTRICT_SELECT=9,STATE_MAP_VIEW=10,
                            STATE_INFO_DRAW=13,STATE_LOAD_TEXT=14,STATE_ABOUT=60,STATE_HELP=63,STATE_INFO=64;

public static Thread gameThread;
    
public static boolean running;
    public static boolean gameSaved=false;
    public static TileMapRenderer renderer=new TileMapRenderer();
    public static TankManager vehicles=new TankManager();
    public static ActorPool player=new ActorPool();
    public static Mission gameData=new Mission();
    public static int viewWidth=24,viewHeight=24;
    public static boolean skipFrame=false,softKeysNormal=true;
    public int menuIndex=0;
    private long startTime=-1;
    /**
     * Selects the paint branch; starts at the first loading screen and is reassigned by paint,
     * hideNotify and doMapView.
     */
    public static int screenState=STATE_LOAD1; 
    public static long lastTickTime = 0; 
    public static long currentTime = 0;   
    final static String langCodes[] = { "en","fr","it","de","es" };
    static String districtNames[];
    private static byte tmp8Bit;
    private static int byte0,byte1,byte2,byte3;
    /**
     * Holds the packed save: 128 bytes, room for 32 four-byte values across Mission.health,
     * unlocked and variant together; packGameData stops at the first value that would not fit,
     * because that write throws and is caught.
     */
    private static byte []saveData=new byte[128];
    private static int saveDataPtr;
    private static RecordStore rs;
    /**
     * World-pixel point the in-game view is centred on; drawMinimap scales it down for the player
     * marker.
     */
    static int mapX=770,mapY=1280,frameCount=0;  
    /**
     * Tile grid handed to the renderer in the first loading step; each byte carries a type in its
     * upper four bits and a height in its lower four, as drawMinimap decodes it.
     */
    static byte [][]map=new byte[128][128];
    public static byte district=0;
    static int carModelRed,carModelOrange,carModelYellow,pedModelAllie,pedModelPlayer,pedModelPed,pedModelBiker;
    /**
     * Raised by addHeat and capped at 640, lowered by 8 in each once-per-second tickStats call, so
     * a full 640 drains in 80 seconds.
     */
    public static int heatLevel=0;
    public static int playerSpriteID,markerSpriteID,shadowSpriteID;
    /**
     * Row of offsetsArray the camera is steering toward: 0 to 7 for a heading, 8 for no movement.
     */
    static int snappedDirection;
    static final int CAM_RANGE=23,CAM_DIA=32;
    /**
     * Camera lead offset and its velocity; the velocity is in quarter pixels, since only camVel>>2
     * is added to the position on each drawn frame.
     */
    static int camX = 0, camY = 0, camVelX = 0, camVelY = 0;
    // camera lead offset per facing direction; the last entry is for standing still
    static final int offsetsArray[][] =  {  {0,   CAM_DIA},  
                                            {-CAM_RANGE,  CAM_RANGE },  
                                            {-CAM_DIA, 0 },  
                                            {-CAM_RANGE,  -CAM_RANGE  },  
                                            {0,  -CAM_DIA },  
                                            {CAM_RANGE,  -CAM_RANGE  },  
                                            {CAM_DIA ,   0   },  
                                            {CAM_RANGE,  CAM_RANGE  },   
                                            {0 ,    0    }   };                                          
    private boolean mapRedraw = false;
    private int colour = 0;
    private int mapStartX;
    private int mapStartY;
    private int mapType = 0;
    private int mapHeight = 0;
    private int blipTimer = 0;
    static int healthX = 0;
    static int healthY = 0;
    public static int lastHealth = 0;
    /**
     * Fixed-point reciprocal: x*1365>>16 is close to x/48, e.g. 3072 gives 63, which keeps the
     * minimap markers inside its 64-pixel square.
     */
    private static final int FAST_DIV_1365=1365;
    static int healthDecayTimer = 0;
    private boolean ignoreRepaint = false;
    /**
     * Used by drawScrollList as extra spacing, in pixels, added to the font height for each row.
     */
    private static int fontHeight = 2;
    public static Font midFont = Font.getFont(0, 0, 0);
    static Random rnd = new Random(System.currentTimeMillis()|0x0face0ff);
    static boolean keyLeft,keyRight,keyUp,keyDown,keySelect,k0,k1,k3,k7,k9,lSoftKey,rSoftKey,ksx,ksh;

    /**
     * Counted down at the end of paint; while it is above zero, commandAction drops soft-key
     * presses, so setting it to 2 keeps the press that changed state from also acting on the next
     * screen.
     */
    static int mscreenTransitionTimer = 0;

    static {
        Font.getFont(64, 0, 8);
    }

    public static String buttonText[] = { "SELECT","BACK","OK","YES","NO","CHANGE","MORE","ACCEPT","PLAY","BEGIN","CONTINUE","OPTIONS","MAP","QUIT","EXIT","PAUSE" };
    
    public static Command cmdLeft = new Command("Exit", Command.SCREEN, 2);
    public static Command cmdRight = new Command("Select", Command.SCREEN, 1);

    public static int lastCmdIndexL = 0, lastCmdIndexR = 0;
    /**
     * Set when the soft-key labels change; the run loop then rebuilds the Commands through
     * updateButtons, outside paint.
     */
    public static boolean softKeysDirty = false;
    public static String lastL="Exit",lastR="Select";
    public static int shadowIndex;
    private static int shadowOffsets[][]={{1,0},{1,1},{0,1},{-1,1}};
    public static String wrappedString[];
    private static int strpos,wrapStart,spacePos;
    private static boolean stop,glyph;
    /**
     * Holds the line boundaries that wrapText computes: a start and an end index per line, -5
     * after a line that needs a trailing hyphen, and -1 at the end. Its 400 entries bound how many
     * lines one text can have before the wrap fails over to the error line.
     */
    private static int[] strDats=new int[400];
    private static int strCount,lineCount;
    private static boolean gotStop,screenDone=false;
    /**
     * Scroll position and page size shared by every drawScrollList screen; resetScroll rewinds the
     * position when a new text screen opens.
     */
    private static int viewPos=0,ITEMS_ON_PAGE=0;
    private static boolean canUp,canDown;

    private int startLoad = 0;
    public int langLoadStep = 0;
    public static InputStream resourceStream;
    public static DataInputStream resStream;

    /**
     * Sets running before the thread starts, because run loops only while it is true.
     */
    public void startGameThread() {
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Loads stored settings and registers this canvas as its own command listener before the loop,
     * so saved options apply from the first screen.
     */
    public void run() {
                Runtime.getRuntime();
                loadSettings();
                this.setCommandListener(this);
                softKeysDirty =true;
                // Each pass rebuilds the soft-key commands if needed and asks for a repaint, then
                // sleeps 32 ms. repaint only queues the paint, so drawing and state changes happen
                // in paint. Exceptions in a pass, including an interrupted sleep, are dropped and
                // the loop goes on.
                while (running) {
                    if (!NovusMidlet.paused) {
                        try {
                            if (softKeysDirty) {updateButtons();}
                            this.repaint();
                            Thread.sleep(32);
                        } catch (Exception e) {
                        }
                    } 
                }
                // Reached once running is cleared, which the quit action in the menu state does
                // after saving settings.
                NovusMidlet.midletInstance.exitApp();
            }


    // writes value as a little-endian int into saveData at pos
    private static void getWord4(int value, int pos) {
        // pos+3 must be below 128; past that the array write throws, and packGameData catches it.
        tmp8Bit = (byte) (value & 0xFF);
        saveData[pos] = tmp8Bit;
        tmp8Bit = (byte) ((value >> 8) & 0xFF);
        saveData[pos + 1] = tmp8Bit;
        tmp8Bit = (byte) ((value >> 16) & 0xFF);
        saveData[pos + 2] = tmp8Bit;
        tmp8Bit = (byte) ((value >> 24) & 0xFF);
        saveData[pos + 3] = tmp8Bit;
    }

    // reads a little-endian int from saveData at pos
    private static int setWord4(int pos) {
        try { 
            byte0 = saveData[pos];
            byte1 = saveData[pos + 1];
            byte2 = saveData[pos + 2];
            byte3 = saveData[pos + 3];
            // Java bytes are signed, so negative values are moved back into 0..255 before
            // combining; a stored 0xFF reads as -1 and becomes 255. Without this, the sign would
            // spread into the higher bytes.
            if (byte0<0) byte0+=256;
            if (byte1<0) byte1+=256;
            if (byte2<0) byte2+=256;
            if (byte3<0) byte3+=256;
            // An index past the buffer lands in the catch and yields 0 instead of failing the
            // whole load.
            return (byte3 << 24) + (byte2 << 16) + (byte1 << 8) + byte0;
        }
        catch (Exception e) {return 0;}
    }

    public static final void saveSettings() {
        try {
            // The settings live in record 1: the first save adds it, and later saves overwrite it
            // in place.
            rs = RecordStore.openRecordStore("SaintsRowRMS_Settings", true);
            if (rs.getNumRecords()==0) rs.addRecord(MenuScreen.settings,0,MenuScreen.settings.length);
            else rs.setRecord(1,MenuScreen.settings,0,MenuScreen.settings.length);
        }
        catch (Exception e) {}
        finally {
            try { if (rs!=null) rs.closeRecordStore(); } catch (Exception e) {}
        }
    }
    
    public static final void loadSettings() {
        try {
            // Opening with create set to false throws when no store exists yet, and the catch then
            // leaves MenuScreen.settings as it is.
            rs = RecordStore.openRecordStore("SaintsRowRMS_Settings", false);
            if (rs.getNumRecords()==0) {rs.closeRecordStore();}
            else {
                // Copies the stored record into the existing settings array from offset 0, so the
                // array must be at least as long as the record.
                rs.getRecord(1,MenuScreen.settings,0);
                rs.closeRecordStore();
            }
        }
        catch (Exception e) {}
    }

    public static final void packGameData() {
        try {
            // The order here, health then unlocked then variant, must match the order loadGame
            // reads them back.
            saveDataPtr=0;

            for (int i=0; i<Mission.health.length; i++) {
                getWord4(Mission.health[i],saveDataPtr);saveDataPtr+=4;
            }

            for (int i=0; i<Mission.unlocked.length; i++) {
                getWord4(Mission.unlocked[i],saveDataPtr);saveDataPtr+=4;
            }

            for (int i=0; i<Mission.variant.length; i++) {
                getWord4(Mission.variant[i],saveDataPtr);saveDataPtr+=4;
            }
        }
        catch (Exception e) {}
    }

    public static final void saveGame() {
        try {
            // Record 1 holds the whole saveData buffer; the caller must run packGameData first, as
            // the menu's save action does, or the old buffer contents are written.
            rs = RecordStore.openRecordStore("SaintsRowRMS_GameSave", true);
            if (rs.getNumRecords()==0) rs.addRecord(saveData,0,saveData.length);
            else rs.setRecord(1,saveData,0,saveData.length);
            // Set only when the add or set did not throw.
            gameSaved=true;
        }
        catch (Exception e) {}
        finally {
            try { if (rs!=null) rs.closeRecordStore(); } catch (Exception e) {}
        }
    }
    
    public static final boolean loadGame() {
        try {
            rs = RecordStore.openRecordStore("SaintsRowRMS_GameSave", false);
            // An empty store means nothing was saved; returning false makes initGameData start
            // fresh.
            if (rs.getNumRecords()==0) {rs.closeRecordStore();return false;}
            else {
                rs.getRecord(1,saveData,0);
                rs.closeRecordStore();
                // Reads the fields back in packGameData's order, four bytes each.
                saveDataPtr=0;

                for (int i=0; i<Mission.health.length; i++) {
                    Mission.health[i] = setWord4(saveDataPtr);saveDataPtr+=4;
                } 

                for (int i=0; i<Mission.unlocked.length; i++) {
                    Mission.unlocked[i] = setWord4(saveDataPtr);saveDataPtr+=4;
                }

                for (int i=0; i<Mission.variant.length; i++) {
                    Mission.variant[i] = setWord4(saveDataPtr);saveDataPtr+=4;
                }
                gameSaved=true;
                return true;
            }
        }
        catch (Exception e) {return false;}
    }

    public void initGameData(boolean newGame) {
        // Called with false to continue from the save when one loads, and with true to start over;
        // a fresh start is not written to the store until the player saves.
        gameSaved=false;
        // The reset loop indexes unlocked and variant by health's length, so those arrays must be
        // at least that long. Afterwards only the first entry is unlocked and has variant 0; every
        // other entry gets variant 2.
        if (newGame || !loadGame()) {
            for (int i=0; i<Mission.health.length; i++) {
                Mission.health[i] = 0;
                Mission.unlocked[i] = 0;
                Mission.variant[i] = 2;
            }
            Mission.unlocked[0] = 1;
            Mission.variant[0] = 0;
        }
    }

    public static final void tickStats() {
        // Runs about once a second from the in-game branch of paint.
        if (Mission.cooldown>0) Mission.cooldown--;
        heatLevel-=8;
        if (heatLevel<0) heatLevel=0;
        // While howController is not -1, actors[0][10] rises by 10 per call up to 1600, that is
        // 100 with four fractional bits; from zero it takes 160 calls to fill.
        if (TankManager.howController!=-1) if (ActorPool.actors[0][10]<(100<<4)) {
            ActorPool.actors[0][10]+=10;
            if (ActorPool.actors[0][10]>(100<<4)) ActorPool.actors[0][10]=(100<<4);
        }
    }


    /**
     * Runs the current screen for one frame; most branches both read input flags and draw, so
     * input is handled at the repaint rate.
     */
    public final void paint(Graphics g) {
        switch (screenState) {
            case STATE_LOAD1:
                // Menu action 108 leaves the first screen; the menu area is set and reset for the
                // menus that follow loading, and the early return skips drawing this frame.
                if (MenuScreen.handleInput()==108) {setSoftKeys(-1,-1);screenState=STATE_LOAD2;
                                    MenuScreen.setArea(8,20,120,112);MenuScreen.resetMenu();return;}
                MenuScreen.paint(g);
            break;
            
            case STATE_LOAD2:
                // The first pass records the start time; loading steps run from one second onward
                // and the state moves on after four, while loadAssets keeps its step count across
                // the switch.
                if (startTime==-1) startTime=System.currentTimeMillis();
                if (System.currentTimeMillis()-startTime>4000) screenState=STATE_LOADING;
                else if (System.currentTimeMillis()-startTime>1000) loadAssets();
                g.setColor(0);g.fillRect(0,0,128,128);g.setColor(0xFFFFFF);
                g.drawString("ACME MOBILE",64,64,Graphics.HCENTER|Graphics.BOTTOM);
            break;

            case STATE_LOADING:
                g.setColor(0);g.fillRect(0,0,128,128);
                g.setColor(0xFFFF88);
                g.drawString("SAINT'S ROW",64,2,Graphics.HCENTER|Graphics.TOP);
                // loadAssets does one step per frame; the bar below grows one pixel per step up to
                // 50 pixels, and the menu opens on the frame the steps are complete.
                if (loadAssets()) {MenuScreen.needsRedraw=true;screenState=STATE_MSCREEN_SELECT;break;}
                g.setColor(0x000066);g.fillRect(39,108,50,5);
                g.setColor(0x0000CC);g.fillRect(39,108,startLoad,5);
            break;
            
            case STATE_MSCREEN_SELECT:
                // The codes are actions from MenuScreen.handleInput: 101 continues from the save,
                // 102 opens the intro that leads to a new game, 105 to 107 open text screens, 171
                // saves and then picks a district, 172 resumes play, 173 shows mission text, and
                // 199 saves settings and ends the run loop.
                switch (MenuScreen.handleInput()) {
                    case 101: menuIndex=0;screenState=STATE_DISTRICT_SELECT;initGameData(false);resetScroll(); break;
                    
                    case 102: screenState=STATE_INTRO;resetScroll();screenDone=false; break;
                    
                    case 105: resetScroll();screenState=STATE_HELP;break;
                    
                    case 106: resetScroll();screenState=STATE_INFO;break;
                    
                    case 107: resetScroll();screenState=STATE_ABOUT;break;
                    
                    case 171: packGameData();saveGame();MenuScreen.resetMenu();screenState=STATE_DISTRICT_SELECT;break;
                    
                    // The transition timer stops the soft key that chose resume from also firing
                    // inside the game.
                    case 172: mscreenTransitionTimer=2;screenState=STATE_GAME;break;

                    case 173: resetScroll();screenState=STATE_INFO_DRAW;break;
                    
                    case 199: saveSettings();running=false;break;
                }
                MenuScreen.paint(g);
            break;
            
            case STATE_GAME:
                // The left soft key opens the map and returns, so nothing else runs this frame;
                // the right soft key opens the in-game menu on the active mission, while the rest
                // of this frame still runs.
                if (consumeLSK()) {doMapView();return;}
                else if (consumeRSK()) {MenuScreen.setArea(8,20,120,112);MenuScreen.openMenu(Mission.active);MenuScreen.needsRedraw=true;screenState=STATE_MSCREEN_SELECT;}
                currentTime = System.currentTimeMillis();
                // Stats tick on wall-clock time, independent of the frame rate.
                if ((currentTime - lastTickTime) > 1000) {tickStats();lastTickTime = currentTime;}
                // Simulation advances every frame, even though drawing happens only on alternate
                // ones.
                frameCount++;vehicles.updateAll();player.updateAll();gameData.update();renderer.updateParticles();
                // the scene is redrawn only on every second frame
                if (!skipFrame) { 
                    renderer.setGraphics(g);
                    // In a vehicle, tankTable[..][6] selects the heading: zero gives row 8, a
                    // negative value uses the opposite heading (direction 1 becomes (1+4)&7 = 5),
                    // and a positive value uses the heading as is.
                    if (TankManager.howController!=-1) {if (TankManager.tankTable[TankManager.howController][6]!=0)
                                                                if (TankManager.tankTable[TankManager.howController][6]<0)
                                                                    snappedDirection = ((vehicles.getControlledDir()+4)&7);
                                                                else  
                                                                    snappedDirection = vehicles.getControlledDir();
                                                            else 
                                                                snappedDirection=8;
                    } 
                    else {
                            // On foot, the player's facing is doubled into the eight-way index
                            // when actors[0][6] exceeds 2; otherwise row 8 holds the camera still.
                            if (ActorPool.actors[0][6]>2)snappedDirection = (player.getSelectedFacing()<<1);else snappedDirection=8;
                        
                    }
                    // Spring step toward the chosen offset: velocity moves by 4 per drawn frame,
                    // is clamped to ±24 and is zeroed within 4 pixels of the target, and the
                    // position moves by velocity/4, so at most 6 pixels a frame. Starting at rest
                    // with a target 32 away, the camera moves 1, 2, 3 pixels on successive frames.
                    if (camX<offsetsArray[snappedDirection][0])camVelX+=4;if (camX>offsetsArray[snappedDirection][0])camVelX-=4;
                    if (camY<offsetsArray[snappedDirection][1])camVelY+=4;if (camY>offsetsArray[snappedDirection][1])camVelY-=4;
                    if (camVelX<-24) camVelX=-24;if (camVelX>24) camVelX=24;
                    if (camVelY<-24) camVelY=-24;if (camVelY>24) camVelY=24;
                    if (Math.abs(offsetsArray[snappedDirection][0]-camX)<=4) camVelX=0;
                    if (Math.abs(offsetsArray[snappedDirection][1]-camY)<=4) camVelY=0;
                    camX+=camVelX>>2;camY+=camVelY>>2;
                    // The view centre is the followed position minus the camera offset, and the
                    // viewport spans 64 pixels each way from it.
                    if (TankManager.howController!=-1)  {mapX = vehicles.getControlledX()-camX;mapY = vehicles.getControlledY()-camY;} 
                    else {mapX = player.getSelectedX()-camX;mapY = player.getSelectedY()-camY;}
                    renderer.setViewport(mapX-64,mapY-64,mapX+64,mapY+64);
                    // The draw order sets the layering: map, particles, mission marker, vehicles,
                    // actors, then both HUD layers on top.
                    renderer.paintView();renderer.drawParticles();gameData.drawMarker();vehicles.drawAll();player.drawAll();drawHud(g);gameData.drawHud();
                    drawSoftKeys(g,15,12);
                    System.gc(); 
                }
                // Toggled after every in-game frame, so the scene is drawn on every other paint.
                skipFrame=!skipFrame;
            break;
            
            case STATE_INTRO:
                // Static text screens are drawn once and left on screen. A held up or down key
                // clears screenDone so the next frame redraws at the new scroll position, and
                // ignoreRepaint, set by showNotify, forces a redraw after the canvas returns.
                if (screenDone&&!ignoreRepaint) {if (keyUp||keyDown) screenDone=false;}
                else {
                    screenDone=true;
                    ignoreRepaint=false;
                    g.setClip(0,0,128,128);
                    g.setColor(0);g.fillRect(0, 0, 128, 128);
                    drawScrollList(g,MenuScreen.labelSetD,10,108,8,midFont,0xFFFF00,68);
                    drawSoftKeys(g,4,3);
                }
                // The left soft key starts a fresh game: initGameData(true) clears progress before
                // the district list shows.
                if (consumeLSK()) {menuIndex=0;MenuScreen.resetMenu();screenState=STATE_DISTRICT_SELECT;initGameData(true);resetScroll();screenDone=false;}
                if (consumeRSK()) {MenuScreen.goBack();screenDone=false;MenuScreen.needsRedraw=true;screenState=STATE_MSCREEN_SELECT; }
            break;
            
            case STATE_ABOUT:
            case STATE_HELP:
            case STATE_INFO:
            if (screenDone&&!ignoreRepaint) {
                    if (keyUp||keyDown) screenDone=false;}
                else {          
                    MenuScreen.needsRedraw=true;screenDone=true;
                    ignoreRepaint=false;
                    g.setClip(0,0,128,128);
                    g.setColor(0);g.fillRect(0, 0, 128, 128);
                    // The three screens share this branch and differ only in which wrapped label
                    // set they show.
                    if (screenState==STATE_ABOUT) drawScrollList(g,MenuScreen.labelSetA,10,108,8,midFont,0xFFFF00,68);
                    else if (screenState==STATE_HELP) drawScrollList(g,MenuScreen.labelSetB,10,108,8,midFont,0xFFFF00,68);
                    else if (screenState==STATE_INFO) drawScrollList(g,MenuScreen.labelSetC,10,108,8,midFont,0xFFFF00,68);
                    drawSoftKeys(g,-1,2);
                 }
                if (consumeLSK()) {screenState=STATE_MSCREEN_SELECT;screenDone=false;}
            break;
            
            case STATE_DISTRICT_SELECT:
                // The left soft key loads the text and then the highlighted district; the right
                // soft key goes back to the menu.
                if (consumeLSK()) {screenState=STATE_LOAD_TEXT;break;}
                else if (consumeRSK()) {menuIndex=0;MenuScreen.needsRedraw=true;screenState=STATE_MSCREEN_SELECT;break;}
                if (keyUp&&menuIndex>0) {menuIndex--;keyUp=false;}
                // Down moves only onto a district whose unlocked entry is positive; each key flag
                // is cleared after use, so one press moves one row.
                if (keyDown&&menuIndex<3) {if (Mission.unlocked[menuIndex+1]>0) menuIndex++;keyDown=false;}
                g.setFont(midFont);
                g.setColor(0);g.fillRect(0, 0, 128, 128);
                g.setColor(0x8080FF);
                g.drawString("SAINT'S ROW",64,2,Graphics.HCENTER|Graphics.TOP);
                for (int i=0; i < 4; i++) {
                    // Highlighted row in yellow, unlocked rows in grey, locked rows in dark grey.
                    if (i==menuIndex) g.setColor(0xFFFF00);else if (Mission.unlocked[i]>0) g.setColor(0x808080);else g.setColor(0x404040);
                    g.drawString(districtNames[i],64,20+(midFont.getHeight()+4)*i,Graphics.HCENTER|Graphics.TOP);
                }
                drawSoftKeys(g,1,0);
            break;
            
            case STATE_MAP_VIEW:
                // The full map is drawn once; later frames only redraw the blinking markers over
                // it.
                if (mapRedraw&&!ignoreRepaint) drawMinimap(g, true);
                else {
                    mapRedraw = true;
                    ignoreRepaint = false;
                    drawMinimap(g, false);
                }
                if (consumeRSK()) {mscreenTransitionTimer=2;screenState=STATE_GAME; }
                drawSoftKeys(g,1,-1);
            break;
            
            case STATE_INFO_DRAW:
                if (screenDone&&!ignoreRepaint) {if (keyUp||keyDown) screenDone=false;}
                else {
                    screenDone=true;
                    ignoreRepaint=false;
                    g.setClip(0,0,128,128);
                    g.setColor(0);g.fillRect(0, 0, 128, 128);
                    // Shows the briefing for the current mission type from the tables that
                    // loadText fills.
                    drawScrollList(g,Mission.textTables[Mission.type],10,108,8,midFont,0xFFFF00,68);
                    drawSoftKeys(g,-1,2);
                }
                if (consumeLSK()) {mscreenTransitionTimer=2;screenState=STATE_GAME;screenDone=false;}
            break;
            
            case STATE_LOAD_TEXT:
                // loadText reads one text per frame. When it is done, the district loads and the
                // state becomes STATE_GAME, and the soft-key flags are cleared so a press made
                // during loading is not acted on.
                if (loadText()) {
                    drawSoftKeys(g,-1,-1);loadDistrict(menuIndex);
                    lSoftKey=false;rSoftKey=false;
                }
                else { 
                    g.setFont(midFont);
                    g.setColor(0);g.fillRect(0, 0, 128, 128);
                    g.setColor(0x8080FF);
                    g.drawString("SAINT'S ROW",64,2,Graphics.HCENTER|Graphics.TOP);
                    g.setColor(0xFFFF00);
                    g.drawString(districtNames[menuIndex],64,20+(midFont.getHeight()+4)*menuIndex,Graphics.HCENTER|Graphics.TOP);
                    g.setColor(0x000066);g.fillRect(39,108,50,5);
                    g.setColor(0x0000CC);g.fillRect(39,108,langLoadStep,5);
                    drawSoftKeys(g,-1,-1);
                }
            break;
        }
        // Runs at the end of paint, including paints that changed state, but not after the
        // branches that return early.
        if (mscreenTransitionTimer>0) mscreenTransitionTimer--;
    }
           

    private void doMapView() {
        // With mapRedraw false, the first map frame draws the whole minimap before switching to
        // markers only.
        mapRedraw=false;
        screenDone=false;
        screenState=STATE_MAP_VIEW;
    }


    private void drawMinimap(Graphics g, boolean justblip) {
        mapStartX =32;
        mapStartY =32;
        // The clip covers the 64-pixel map square plus a one-pixel border.
        g.setClip(mapStartX-1,mapStartY-1,67,67);
        if (justblip) {
            // The timer reloads to 8 only after it has gone below zero, so the markers are redrawn
            // on every tenth call, each time with a random brightness from 128 to 255.
            if (blipTimer-- < 0) {
                blipTimer = 8;
                if (Mission.targetIndex != -1) {
                    g.setColor(0, rnd(128) + 128, 0 );
                    // Positions are world pixels scaled by about 1/48; the -3 offset and size 6
                    // centre a small square on the point.
                    g.drawRect (mapStartX + (Mission.targetX*FAST_DIV_1365>>16) - 3, mapStartY + (Mission.targetY*FAST_DIV_1365>>16) - 3, 6, 6);
                }
                g.setColor (rnd(128) + 128, 0, 0 );
                g.drawRect (mapStartX + (mapX*FAST_DIV_1365>>16) - 3, mapStartY + (mapY*FAST_DIV_1365>>16) - 3, 6, 6);
            }
        }
        else {
            g.setColor(0x333333);
            g.fillRect(mapStartX-1,mapStartY-1,66,66);
            g.setColor(0);g.drawRect (mapStartX-1,mapStartY-1,65,65);
            // Samples every second cell of the 128 by 128 grid, giving a 64 by 64 image. Cells
            // with a type below 4 are drawn, white if their height is below 10 and olive
            // otherwise; the rest keep the dark background.
            for (int y=0; y<128; y+=2) {
                for (int x=0; x<128; x+=2) {
                    mapType=((map[x][y]>>4)&15);mapHeight=(map[x][y]&15);
                    if (mapType<4) {if (mapHeight<10) colour=0xffffff;else colour=0x999900;g.setColor(colour);g.fillRect(mapStartX+(x>>1),mapStartY+(y>>1),1,1);} else colour=0x333333;
                }
                g.setColor(0xff0000);g.drawRect(mapStartX+(mapX*FAST_DIV_1365>>16)-3, mapStartY+(mapY*FAST_DIV_1365>>16)-3,6,6);
            }
            // Below the map, the district health bar is drawn at a row that depends on the font
            // height, with a blue width of (health minus lastHealth)>>4.
            healthY=116-midFont.getHeight();
            healthDecayTimer--;
            g.setClip(0,healthY,128,12);
            healthX=mapStartX;
            g.setColor(0);g.drawRect(healthX-1,healthY+1, 66, 7);g.setColor(0x999999);g.fillRect(healthX, healthY+2, 64, 6);g.setColor(0x0000FF);g.fillRect(healthX, healthY+2, (Mission.health[Mission.area]-lastHealth)>>4, 6);
        } 
    }
    
    public static final void drawHud(Graphics g) {
        // actors[0][10] holds health with four fractional bits, and >>5 halves its integer part:
        // full health 1600 gives 50 pixels, the width of the bar, and larger values are capped
        // there.
        healthX=ActorPool.actors[0][10]>>5;
        healthY=118;
        g.setClip(0,0,128,128);
        g.setColor(0);g.drawRect(36,healthY+1,51,6);if (healthX>50) healthX=50;
        g.setColor(0x999999);g.fillRect(37+healthX,healthY+2,50-healthX,5);
        g.setColor(0xFF0000);g.fillRect(37,healthY+2,healthX,5);
        // A nonzero lastHealth moves 4 toward zero on each draw and holds the timer at 25, so the
        // district bar stays up while it animates and for about 25 draws after it reaches zero.
        if (lastHealth!=0) {if (lastHealth<0) lastHealth+=4;else lastHealth-=4;healthDecayTimer=25;}
        if (healthDecayTimer>0) { 
            healthY=107;
            healthDecayTimer--;
            g.setFont(midFont);g.setColor(0xFFFFFF);g.drawString(Mission.messageParts[5],64,106,Graphics.HCENTER|Graphics.BOTTOM); 
            healthX=32;
            // The bar shows health[area] minus the still-animating lastHealth, at 16 units per
            // pixel; for example, 1024 gives 64 pixels.
            g.setColor(0);g.drawRect(healthX-1,healthY+1, 66, 7);g.setColor(0x999999);g.fillRect(healthX, healthY+2, 64, 6);g.setColor(0x0000FF);g.fillRect(healthX, healthY+2, (Mission.health[Mission.area]-lastHealth)>>4, 6);
        }
    }
    
    public static final void addHeat(int amount) {
        // Negative amounts lower the heat; the result is kept within 0..640.
        heatLevel+=amount;
        if (heatLevel<0) heatLevel=0;
        if (heatLevel>640) heatLevel=640;
    }

    public final void hideNotify() {
        // Losing visibility during play opens the in-game menu, so the simulation stops until the
        // player resumes.
        if (screenState==STATE_GAME)  {MenuScreen.setArea(8,20,120,112);MenuScreen.openMenu(Mission.active);MenuScreen.needsRedraw=true;screenState=STATE_MSCREEN_SELECT;}
    }

    public final void showNotify() {
        // ignoreRepaint makes the draw-once screens and the map redraw fully on the next paint.
        // The direction, select and several numeric flags are cleared so that a key released while
        // the canvas was hidden does not stay held.
        ignoreRepaint=true;
        MenuScreen.needsRedraw=true;
        k1=false;k3=false;k7=false;k9=false;k0=false; keyUp=false;keyDown=false;keyLeft=false;keyRight=false;keySelect=false;
    }

    public static final void drawText(Graphics g,String str,int x,int y,int flags,int charSpc) {
        g.drawString(str,x,y,flags);
    }
    
    public static final int rnd(int max) {
        int r;
        // Maps nextInt into 0..max-1. Java's remainder keeps the sign, so a negative result is
        // shifted up: -7 % 5 = -2 becomes 3. A max of 0 returns 0 instead of dividing by zero.
        if (max==0) return 0;
        r=rnd.nextInt()%max;
        if (r<0) r+=max;
        return r;
    }
    
    protected final void keyPressed(int code) {
        this.getGameAction(code);
        // Keypad digits are matched first and return early, with 2, 4, 6, 8 and 5 setting the same
        // flags as the directions and fire. Other codes fall through to their game action, so
        // arrow keys work too. The flags stay set until keyReleased or a consumer clears them.
        switch (code) {
            case KEY_POUND: ksh=true; return;
            case KEY_STAR:  ksx=true; return;
            case KEY_NUM0:  k0=true; return;
            case KEY_NUM1:  k1=true; return;
            case KEY_NUM2:  keyUp=true; return;
            case KEY_NUM3:  k3=true; return;
            case KEY_NUM4:  keyLeft=true; return;
            case KEY_NUM5:  keySelect=true; return;
            case KEY_NUM6:  keyRight=true; return;
            case KEY_NUM7:  k7=true; return;
            case KEY_NUM8:  keyDown=true; return;
            case KEY_NUM9:  k9=true; return;
        }
        switch (this.getGameAction(code)) {
            case UP:    keyUp=true;
            break;
            case LEFT:  keyLeft=true;
            break;
            case RIGHT: keyRight=true;
            break;
            case DOWN:  keyDown=true;
            break;
            case FIRE:  keySelect=true;
            break;
        }
    }

    protected final void keyReleased(int code) {
        this.getGameAction(code);
        // Mirrors keyPressed, so each flag set by a press is cleared on release.
        switch (code) {
            case KEY_POUND: ksh=false; return;
            case KEY_STAR:  ksx=false; return;
            case KEY_NUM0:  k0=false; return;
            case KEY_NUM1:  k1=false; return;
            case KEY_NUM2:  keyUp=false; return;
            case KEY_NUM3:  k3=false; return;
            case KEY_NUM4:  keyLeft=false; return;
            case KEY_NUM5:  keySelect=false; return;
            case KEY_NUM6:  keyRight=false; return;
            case KEY_NUM7:  k7=false; return;
            case KEY_NUM8:  keyDown=false; return;
            case KEY_NUM9:  k9=false; return;
        }
        switch (this.getGameAction(code)) {
            case UP:    keyUp=false;
                        break;
            case LEFT:  keyLeft=false;
                        break;
            case RIGHT: keyRight=false;
                        break;
            case DOWN:  keyDown=false;
                        break;
            case FIRE:  keySelect=false;
                        break;
        }
    }

    public static final void setSoftLabels(String left, String right) {
        // Labels are compared by reference, so only a different String object counts as a change;
        // when nothing changed, the dirty flag is left alone.
        if (lastL == left && lastR == right) { return; }
        softKeysDirty = false;
        lastL = left ;
        lastR = right;
        softKeysDirty = true;
    }

    public static final void setSoftKeys(int commandIndexL, int commandIndexR) {
        // Repeated calls with the same indices, as happen on every drawn frame, return here
        // without touching the labels.
        if (commandIndexL == lastCmdIndexL && commandIndexR == lastCmdIndexR ) { return; }
        // An index of -1 blanks that side with a single space.
        String cmdL = " ";
        String cmdR = " ";
        if (commandIndexL != -1) cmdL  = buttonText[commandIndexL];
        if (commandIndexR != -1) cmdR  = buttonText[commandIndexR];
        setSoftLabels(cmdL, cmdR);
        lastCmdIndexL = commandIndexL;
        lastCmdIndexR = commandIndexR;
    }

    public static final void drawSoftKeys(Graphics g, int commandIndexL, int commandIndexR) {
            // Nothing is drawn here; the labels reach the screen as Commands when run next calls
            // updateButtons.
            setSoftKeys(commandIndexL, commandIndexR);
    }

    public static final void drawOutlinedText(Graphics g,String str,Font f,int x,int y,int flags,int col1,int col2) {
        if (f==null) f=midFont;
        g.setFont(f);g.setColor(col2);
        // The outline colour is drawn at four one-pixel offsets (right, down-right, down,
        // down-left), then the text colour on top.
        for (shadowIndex=0; shadowIndex<shadowOffsets.length; shadowIndex++) drawText(g,str,x+shadowOffsets[shadowIndex][0],y+shadowOffsets[shadowIndex][1],flags,0);
        g.setColor(col1);g.drawString(str,x,y,flags);  drawText(g,str,x,y,flags,0);
    }

    public static final boolean consumeLSK() {
        // When softKeysNormal is false the sides are swapped, so the left action reads the right
        // flag. Reading clears the flag, so each press is acted on once.
        if (softKeysNormal) {
            if (lSoftKey) 
            {
                lSoftKey = false;
                return true;
            }
        } 
        else 
        if (rSoftKey) 
        {
            rSoftKey = false;
            return true;
        }
        return false;
    }

    public static final boolean consumeRSK() {
        // Mirror of consumeLSK with the sides exchanged.
        if (softKeysNormal) {
            if (rSoftKey) 
            {
                rSoftKey = false;
                return true;
            }
        } 
        else 
        if (lSoftKey) 
        {
            lSoftKey = false;
            return true;
        }
        return false;
    }

    /**
     * Wraps to 104 pixels in midFont and returns the new array, which stays valid after later
     * calls because each wrap allocates a new one.
     */
    public static final String[] wrapText(String source) {wrapText(source,104,midFont);return wrappedString;}

    // splits source into lines no wider than screenwidth; '^' forces a line break, over-long words are hyphenated
    public static final void wrapText(String source, int screenwidth, Font font) {
        try {
            // The first pass walks the string and records boundaries in strDats. Width is measured
            // from wrapStart to the current index; once it reaches screenwidth, the line breaks at
            // the last space if one lies past wrapStart, and otherwise at the current index with a
            // hyphen marker.
            strpos=0;spacePos=0;wrapStart=0;stop=false;lineCount=0;glyph=false;gotStop=false;strCount=0;
            while (!stop) {
                if (source.substring(strpos,strpos+1).equals(" ")) {spacePos=strpos;if (strpos+1<source.length()) strpos++;else {glyph=true;stop=true;}}
                else if (source.substring(strpos,strpos+1).equals("^")) {spacePos=strpos;gotStop=true;}
                else if (font.stringWidth(source.substring(wrapStart,strpos))<screenwidth) {
                    if (strpos+1<source.length()) strpos++;else {glyph=true;stop=true;}
                } 
                else glyph=true;
                if (glyph||gotStop) {
                    strDats[strCount++]=wrapStart;lineCount++;
                    // Example with a wide enough screen, for "HI^YO": the '^' at index 2 stores
                    // 0,2 and resumes at 3; the final 'O' stops and stores 3,5 and then -1, giving
                    // the lines "HI" and "YO".
                    if (gotStop) {strDats[strCount++]=strpos;if (strpos+1<source.length()) strpos++;gotStop=false;wrapStart=strpos;}else if (stop) {strDats[strCount++]=strpos+1;strDats[strCount++]=-1;}else {if (spacePos<=wrapStart) {strDats[strCount++]=strpos;strDats[strCount++]=-5;wrapStart=strpos;}else {strDats[strCount++]=spacePos;wrapStart=spacePos;}}
                    glyph=false;
                }
            }
            // The second pass turns the pairs into trimmed substrings; a -5 appends a hyphen to
            // the line just built.
            wrappedString=new String[lineCount]; 
            lineCount=0;strCount=0;stop=false;
            while (strDats[strCount]!=-1) {
                if (strDats[strCount]==-5) {wrappedString[lineCount-1]=wrappedString[lineCount-1]+"-";strCount++;}
                else {wrappedString[lineCount++]=(source.substring(strDats[strCount],strDats[strCount+1])).trim();strCount++;strCount++;}
            }
        }
        catch (Exception wrapX) {wrappedString=new String[1];wrappedString[0]="ERROR";}
    }

    public static final void resetScroll() {viewPos=0;screenDone=false;}

    public static final void drawScrollList(Graphics g,String[]items,int top,int bottom,int x,Font font,int txtColor,int outlineColor) {
            // Rows per page come from the available height; for a 12-pixel font, (108-10)/14 = 7.
            ITEMS_ON_PAGE=(bottom-top)/(font.getHeight()+fontHeight);
            // Moves one row per paint while a key flag is set, and clears the flag so the step is
            // not repeated; down stops once the last page is showing.
            if (keyUp) {keyUp=false;viewPos--;if (viewPos<0) viewPos=0;}
            else if (keyDown) {keyDown=false;if (viewPos<(items.length-ITEMS_ON_PAGE)) {viewPos++;if (viewPos>=items.length) viewPos=items.length-1;}}
            canUp=false;canDown=false;
            if (viewPos>0) canUp=true;if (viewPos<(items.length-ITEMS_ON_PAGE)) {if (viewPos<items.length) canDown=true;}
            for (int i=viewPos; i<(viewPos+ITEMS_ON_PAGE); i++) {
                if (i<items.length) {drawOutlinedText(g,items[i],font,x,(top+((i-viewPos)*(font.getHeight()+fontHeight))),Graphics.TOP|Graphics.LEFT,txtColor,outlineColor);}
            } 
            // The arrows sit at fixed points near the top and bottom of a 128-pixel screen; they
            // are not placed from the top and bottom arguments.
            if (canUp) {g.setColor(0xFFFFFF);g.drawLine(4, 10, 4, 17);g.drawLine(4, 10, 2, 12);g.drawLine(4, 10, 6,12);g.drawLine(2, 12, 6, 12);}
            if (canDown) {g.setColor(0xFFFFFF);g.drawLine(4, 101, 4, 108);g.drawLine(4, 108, 2, 106);g.drawLine(4, 108, 6, 106);g.drawLine(2, 106, 6, 106);}
    }
    
    public final void updateButtons() {
            // Command labels cannot be changed, so both commands are rebuilt with the current
            // labels. Priorities and add order are exchanged when softKeysNormal is false, which
            // changes how the platform places them.
            removeCommand(cmdLeft);
            removeCommand(cmdRight); 
            if (softKeysNormal) 
            {
                cmdRight = new Command(lastR, Command.SCREEN, 1);
                cmdLeft = new Command(lastL, Command.SCREEN, 2);
                setCommandListener(this);
                addCommand(cmdLeft);
                addCommand(cmdRight);
            } 
            else 
            {
                cmdRight = new Command(lastR, Command.SCREEN, 2);
                cmdLeft = new Command(lastL, Command.SCREEN, 1);
                setCommandListener(this);
                addCommand(cmdRight);
                addCommand(cmdLeft);
            }
            softKeysDirty = false;
    }

    public final void commandAction(Command command, Displayable dispaable) {
        try {
            // While loading, in state 5, or inside the transition guard, presses are discarded and
            // both flags cleared, so nothing queued survives.
            if (screenState == STATE_LOADING || screenState == 5 || mscreenTransitionTimer > 0) {
                lSoftKey = false;
                rSoftKey = false;
                return;
            }
            // A press sets one flag and clears the other, so only the latest press is pending;
            // which flag each command sets depends on softKeysNormal.
            if (command == cmdLeft) {
                if (softKeysNormal) {
                    lSoftKey = false;
                    rSoftKey = true;
                } else {
                    lSoftKey = true;
                    rSoftKey = false;
                } 
            }
            else if (command == cmdRight) {
                if (softKeysNormal) {
                    rSoftKey = false;
                    lSoftKey = true;
                } else {
                    rSoftKey = true;
                    lSoftKey = false;
                }
            }
        }
        catch (Exception e) {}
    }

    private void loadDistrict(int districtNo) {
        // Map files are named by district number; for example, district 2 loads /district2.map.
        renderer.loadMap("/district"+(districtNo)+".map");
        Mission.area=districtNo;
        district=(byte)districtNo;
        // Actors are cleared before the mission reset and the player spawn, so the player starts
        // in an empty pool; the transition timer keeps the selecting press from reaching the game.
        player.resetAll();
        vehicles.clearAll();
        mscreenTransitionTimer=2;
        screenState=STATE_GAME;
        gameData.reset();
        player.spawnPlayerActor();
        heatLevel=0;
    }

    // performs one loading step per call; returns true once all steps are done
    private boolean loadAssets() {
        try {
            // Each call runs one case, spreading the work over frames so the progress bar moves;
            // steps 31 to 50 only advance the counter.
            switch (startLoad) { 
            case 0:
                // Registers the shared 128 by 128 grid with the renderer.
                TileMapRenderer.setTileMap(map, 128, 128);
                break;
                
            case 1:
                renderer.setFrameData(3, 14, 13, 0x008000, 0, 0);
                renderer.setFrameData(3, 15, 13, 0x008000, 0, 0);
            break;
            
            case 2:
                renderer.setFrameData(3, 10, 13, 0x008000, 0, 0);
                renderer.setFrameData(3, 11, 13, 0x004000, 0, 0);
                renderer.setFrameData(3,6,13, 0x008000, 0, 0);
                renderer.setFrameData(3,7,13, 0x008000, 0, 0);
                renderer.setFrameData(3, 0, 13, 0x808080, 0, 0);
                renderer.setFrameData(3,5,13, 0x0000C0, 0, 0xFF);
            break;
            
            case 3:
                renderer.setFrameData(3,4,13, 0xC0C000, 0, 0);
                renderer.setFrameData(1, 12, 13, 0x808000, 0, 0);
                renderer.setFrameData(1, 0, 13, 0x0080C0, 0, 0);
                renderer.setFrameData(1, 1, 13, 0x0080C0, 0, 0);
                renderer.setFrameData(1, 4, 13, 0x0080C0, 0, 0);
                renderer.setFrameData(1, 5, 13, 0x0080C0, 0, 0);
            break;
            
            case 4:
                renderer.setFrameData(1, 2, 13, 0x80C000, 0, 0);
                renderer.setFrameData(1,3,13, 0x80C000, 0, 0);
                renderer.setFrameData(1, 6, 13, 0x80C000, 0, 0);
                renderer.setFrameData(1, 7, 13, 0x80C000, 0, 0);
            break;
            
            case 5:
                renderer.setFrameData(3, 1, 17, 0x008000, 0x800040, 0xFF);
                renderer.setFrameData(3, 3, 18, 0x008000, 0x800040, 0xFF);
                renderer.setFrameData(1, 8, 19, 0x008000, 0x800040, 0xFF);
            break;
            
            case 6:
                renderer.setFrameData(3, 8, 12, 0x808080, 0, 0);
                renderer.setFrameData(3, 9, 12, 0x404040, 0, 0);
                renderer.setFrameData(3,12,12, 0x808080, 0, 0);
                renderer.setFrameData(3,13,12, 0x808080, 0, 0);
            break;
            
            case 7:
                renderer.setFrameData(2, 0, 12, 0x808080, 0, 0);
                renderer.setFrameData(2, 1, 12, 0x808080, 0, 0);
                renderer.setFrameData(2, 8, 12, 0x808080, 0, 0);
                renderer.setFrameData(2,9,12, 0x808080, 0, 0);
                renderer.setFrameData(2, 14, 12, 0x808080, 0, 0);
                renderer.setFrameData(2, 15, 12, 0x808080, 0, 0);
            break;
            
            case 8:
                renderer.setFrameData(3, 2, 13, 0x606060, 0, 0xFF);
                renderer.setFrameData(0, 0, 4, 0x404040, 0xFFFFFF, 0);
                renderer.setFrameData(0, 1, 5, 0x404040, 0xFFFFFF, 0);
                renderer.setFrameData(0, 8, 4, 0x404040, 0xFFFFFF, 0);
                renderer.setFrameData(0, 9, 5, 0x404040, 0xFFFFFF, 0);
                renderer.setFrameData(0,5,8, 0x404040, 0xFFFFFF, 0);
                renderer.setFrameData(0,4,9, 0x404040, 0xFFFFFF, 0);
            break;
                
            case 9:
                renderer.setFrameData(0,6,6, 0x404040, 0xFFFFFF, 0);
                renderer.setFrameData(0,7,7, 0x404040, 0xFFFFFF, 0);
                renderer.setFrameData(0,2,10, 0x404040, 0xFFFFFF, 0);
                renderer.setFrameData(0,3,11, 0x404040, 0xFFFFFF, 0);
                renderer.setFrameData(0,11,2, 0x606060, 0x00D0D0, 0xFF);
                renderer.setFrameData(0,15,1, 0x606060, 0x00D0D0, 0xFF);
                renderer.setFrameData(0,14,21, 0x808080, 0xD06000, 0xFF);
                renderer.setFrameData(0, 13, 13, 0x808080, 0x000000, 0xFF);
                renderer.setFrameData(0, 12, 20, 0x808080, 0xD06000, 0xFF);
            break;
            
            case 10:
                renderer.setFrameData(1, 12, 15, 0x404040, 0xA040A0, 0xFF);
                renderer.setFrameData(1, 13, 14, 0x404040, 0xA040A0, 0xFF);
                renderer.setFrameData(1,10,15, 0x404040, 0xFF00FF, 0xFF);
                renderer.setFrameData(1,11,14, 0x404040, 0xFF00FF, 0xFF);
                renderer.setFrameData(1, 14, 15, 0x404040, 0xA040A0, 0xFF);
                renderer.setFrameData(1, 15, 14, 0x404040, 0xA040A0, 0xFF);
            break;
            
            case 11:
                renderer.setFrameData(2,2,15,  0x404040, 0xA0A040, 0xFF);
                renderer.setFrameData(2,3,15,  0x404040, 0xA0A040, 0xFF);
                renderer.setFrameData(2, 4, 15, 0x404040, 0x40A0A0, 0xFF);
                renderer.setFrameData(2, 5, 14, 0x404040, 0x40A0A0, 0xFF);
                renderer.setFrameData(2, 6, 15, 0x404040, 0x40A0A0, 0xFF);
                renderer.setFrameData(2, 7, 14, 0x404040, 0x40A0A0, 0xFF);
                renderer.setFrameData(2, 6, 15, 0x404040, 0x40A0A0, 0xFF);
                renderer.setFrameData(2, 9, 24, 0x404040, 0xFF00FF, 0xFF);
            break;
            
            case 12:
                // Steps 12 to 18 each load one sprite sheet and keep its handle for the actor and
                // vehicle code.
                carModelRed=renderer.addSprite(0,"carSports.png",30,30,8,2);
            break;
            case 13:
                carModelOrange=renderer.addSprite(0,"carSubamoo.png",30,30,8,2);
            break;
            case 14:
                carModelYellow=renderer.addSprite(0,"carOink.png",30,30,8,2);
            break;

            case 15:
                pedModelAllie=renderer.addSprite(0,"ambient_test_ped1.png",12,12,28,7);
            break;
            case 16:
                pedModelPlayer=renderer.addSprite(0,"saints_test_ped1.png",12,12,28,7);
            break;
            case 17:
                pedModelPed=renderer.addSprite(0,"enemy_gang_test_ped1.png",12,12,28,7);
            break;
            case 18:
                pedModelBiker=renderer.addSprite(0,"pig_test_ped1.png",12,12,28,7);
                break;
                          
          case 19:
            renderer.clearParticles();
            playerSpriteID=renderer.addParticleType(0,0,12,24,0xFF,0xFF,0,128,0,0,8);
            shadowSpriteID=renderer.addParticleType(3,0,8,16,0,0,0,128,128,128,8);
            markerSpriteID=renderer.addParticleType(3,4,12,12,0xFF,0xFF,0xFF,255,255,0,8);
          break;
          
          case 20:
            renderer.lookAt(128,128);
          break;
          
          case 21:
            try{
                // The chosen language indexes langCodes. A missing resource gives a null stream,
                // and wrapping it in an InputStreamReader throws, so either that or a bad index
                // falls back to /en.lng.
                resourceStream=NovusMidlet.midletInstance.getClass().getResourceAsStream("/"+langCodes[MenuScreen.pendingAction]+".lng");
                new InputStreamReader(resourceStream);
                resStream=new DataInputStream(resourceStream);
            }
            catch (Exception e1) {
                resourceStream=NovusMidlet.midletInstance.getClass().getResourceAsStream("/en.lng");
                new InputStreamReader(resourceStream);
                resStream=new DataInputStream(resourceStream);
            }
          System.gc();break;
          
          case 22:
                // Steps 22 to 29 read strings in the file's order, so this order must match the
                // file: 25 language names after six empty slots, 16 button labels, 4 district
                // names, 6 message parts, then four long texts wrapped for the scroll screens.
                MenuScreen.languageNames=new String[]{"","","","","","",
                        resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),
                        resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),
                        resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),
                        resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),
                        resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF()};
          break;
          
          case 23:
                buttonText=new String[]{resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),
                        resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),
                        resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),
                        resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF()};
          break;
          
          case 24:
            districtNames=new String[]{resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF()};
          break;
          
          case 25:
            Mission.messageParts=new String[]{resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF(),resStream.readUTF()};
          break;
          
          case 26:
            MenuScreen.labelSetC=wrapText(resStream.readUTF());
          break;
          
          case 27:
            MenuScreen.labelSetB=wrapText(resStream.readUTF());
          break;
          
          case 28:
            // The version string is appended before wrapping, so it appears at the end of the
            // about text.
            MenuScreen.labelSetA=wrapText(resStream.readUTF()+NovusMidlet.appVersion);
          break;
          
          case 29:
            MenuScreen.labelSetD=wrapText(resStream.readUTF());
          initGameData(false);
          break;
          
          case 30:
            initGameData(false);
          break;
        }
       }
       catch (Exception err) {
       }
       // An exception in a step is swallowed and the counter still advances, so a failed step is
       // skipped, not retried; the call that moves past 50 returns true, and later calls keep
       // returning true.
       startLoad++;if (startLoad>50) {startLoad=51; return true;} else return false;
    }

    // reads the district briefing texts one per call; returns true once done
    private boolean loadText() {
        try {
        switch (langLoadStep) {
            // The stream continues from where loadAssets left it, so these nine texts must follow
            // the wrapped screen texts in the file.
            case 1: Mission.textTables=new String[9][];break;
            case 2: Mission.textTables[0]=wrapText(resStream.readUTF());break;
            case 3: Mission.textTables[1]=wrapText(resStream.readUTF());break;
            case 4: Mission.textTables[2]=wrapText(resStream.readUTF());break;
            case 5: Mission.textTables[3]=wrapText(resStream.readUTF());break;
            case 6: Mission.textTables[4]=wrapText(resStream.readUTF());break;
            case 7: Mission.textTables[5]=wrapText(resStream.readUTF());break;
            case 8: Mission.textTables[6]=wrapText(resStream.readUTF());break;
            case 9: Mission.textTables[7]=wrapText(resStream.readUTF());break;
            case 10: Mission.textTables[8]=wrapText(resStream.readUTF());break;
        }
       }
       catch (Exception err) {}
       // Step 0 and steps past 10 only advance. Once langLoadStep reaches 51 the call returns true
       // without reading, so later district loads skip the text unless the counter is set back.
       langLoadStep++;
            if (langLoadStep>50) {langLoadStep=51; return true;} else return false;
    }
}
