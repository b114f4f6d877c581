package com.torvato.saintsrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The level game's hud: mission timers and markers as MissionScript and SpriteManager use them. */
public class LevelHudTest {

    @Before
    public void setUp() throws Exception {
        Emulator.setUp(176, 220, new GameMidlet());
        SaintsRowCanvas.hud = new Hud();
        SaintsRowCanvas.mapColumns = 128;
        SaintsRowCanvas.mapRows = 128;
        GameWorld.peds.reset();
        GameWorld.vehicles.reset();
        GameWorld.events.reset();
        GameWorld.playerSlot = GameWorld.peds.spawn(0, 2000, 2000, 0, 1000, 0);
        GameWorld.camera.focusOn(2000, 2000);
    }

    @Test
    public void missionTimeLimitRunningOutAbortsTheMission() {
        Menu.options[4] = 1;
        GameWorld.events.startMission(4);
        // launch turns mission 4 into mission 14 at random: wait for the limit of the one running
        int ticks = LevelData.missionTimeLimits[GameWorld.events.missionType][1] * Hud.TICKS_PER_SECOND;
        for (int i = 0; i < ticks - 1; i++) {
            SaintsRowCanvas.hud.update();
        }
        GameWorld.events.update();
        assertTrue(GameWorld.events.isActive());
        SaintsRowCanvas.hud.update();
        GameWorld.events.update();
        assertFalse(GameWorld.events.isActive());
    }

    @Test
    public void markerOfADespawnedPedLeavesTheMap() {
        int ped = GameWorld.peds.spawn(1, 640, 960, 0, 100, 2);
        GameWorld.peds.playSoundAt(ped, 2);
        int handle = SpriteManager.entities[ped][14];
        assertNotEquals(0xff000000, mapPixel(20, 30));
        GameWorld.peds.despawn(ped);
        // MissionScript keeps following the ped with its copy of the handle
        SaintsRowCanvas.hud.moveMarker(handle, 20, 30, 1);
        assertEquals(0xff000000, mapPixel(20, 30));
    }

    /** The colour of tile (tx, ty) on the city map's markers drawn over black. */
    static int mapPixel(int tx, int ty) {
        Image map = Image.createImage(176, 220);
        Graphics g = map.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        SaintsRowCanvas.hud.paintMarkers(g, 24, 46);
        int[] rgb = new int[1];
        map.getRGB(rgb, 0, 1, 24 + tx, 46 + ty, 1, 1);
        return rgb[0] | 0xff000000;
    }
}
