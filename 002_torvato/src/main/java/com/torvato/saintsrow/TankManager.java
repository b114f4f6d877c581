/*
 * Runs a fixed table of eight road vehicles each frame: placing them on road tiles, spawning them
 * just off-screen, moving them by state, resolving hits between them and drawing them. updateAll
 * is the per-frame entry. It marks the vehicle under the player's selection, calls updateTank for
 * each live slot, then asks spawnEnemy, which places vehicles through addTank, to top up two
 * per-owner counters. updateTank dispatches on column 3 and relies on checkTankCollision, which
 * also damages and pushes the vehicle it hits, and on isBlockedByTank. All state is static, and
 * scratch fields are shared between methods, so a call can overwrite a caller's working values.
 */
package com.torvato.saintsrow;

import com.torvato.NovusX.TileMapRenderer;

// Vehicle table. Columns per slot: 0 type, 1 x, 2 y, 3 state, 4 active flag, 5 direction (0-7),
// 6 speed, 7 off-screen timer, 8 unused, 9 last road tile kind, 10/11 push vector, 12 armor,
// 13 wreck timer, 14 slowdown timer.
public final class TankManager {
	/**
	 * Number of frames, after an accepted driving key, before keys are read again; see the
	 * countdown in the driving branch of updateTank.
	 */
	static int input_DelayLimit = 5;
	/**
	 * Driving-input countdown: keys are read only while it is negative, and it is decremented at
	 * the end of each driving frame while it is non-negative.
	 */
	static int input_DelayCount;
	/**
	 * Slot the player is driving, or -1; removeTank, the wreck path and the exit key reset it to
	 * -1 and put the player back near the vehicle.
	 */
	static int howController = -1;
	/**
	 * Slot found under the player's selection point this frame, or -1 while driving; drawTank
	 * rings that slot.
	 */
	static int howIsOver = -1;
	/**
	 * Rows are slots and columns follow the table comment above; a slot is live while column 4 is
	 * nonzero, and the other columns of a freed slot stay stale until addTank rewrites them.
	 */
	public static int[][] tankTable = new int[8][15];
	/**
	 * Must equal the first dimension of tankTable, since every scan indexes rows 0 to maxTanks-1.
	 */
	static int maxTanks = 8;
	/**
	 * Direction used for the push in checkTankCollision after the away-from-rammer flip.
	 */
	static int tempDir = 0;
	/**
	 * Shared slot index: it is the loop counter of updateAll and drawAll and is also written by
	 * addTank and findTankAt, so neither of those may run inside those loops.
	 */
	static int slot_step;
	/**
	 * Nudge distance in pixels for the last-resort escape in the driving branch, 2 to 14 in steps
	 * of 2.
	 */
	static int nudgeDist;
	/**
	 * x part of the current nudge offset, chosen from the heading.
	 */
	static int input_checkTimes;
	/**
	 * y part of the current nudge offset.
	 */
	static int DX_To_BX;
	/**
	 * Count of vehicles spawned with owner 1; addTank raises it, removeTank lowers it for states
	 * 1, 3 and 5 with a floor of zero, and updateAll spawns another owner-1 vehicle while it is
	 * below 2.
	 */
	static int hiWorldBlipCache;
	/**
	 * Count of vehicles spawned with owner 4, kept the same way and compared against
	 * extraVehicleLimit.
	 */
	static int hiWorldBillboardVisited;
	/**
	 * How many owner-4 vehicles updateAll keeps alive; while it is above zero spawnEnemy draws the
	 * vehicle kind from rnd(2) instead of rnd(3).
	 */
	static int extraVehicleLimit;
	/**
	 * Column index for the scans along the rows above and below the view in spawnEnemy.
	 */
	static int gkIndex;
	/**
	 * Row index for the scans along the columns left and right of the view in spawnEnemy.
	 */
	static int hiWorldBlipIndex;
	/**
	 * Tile frame under a probe point; addTank and spawnEnemy accept only frames 4 and 5 as places
	 * to put a vehicle.
	 */
	static int tankCurrentTile;
	/**
	 * Tile rotation; doubled, it gives an even heading 0, 2, 4 or 6.
	 */
	static int temp_ptr;
	/**
	 * Vehicle kind picked in spawnEnemy; drawTank has sprites for kinds 0, 1 and 2.
	 */
	static int bammy;
	// unit direction vectors for the eight directions, 16.16 fixed point
	static final int[][] tankCriticalDir;
	// four collision corners per direction, relative to a 30x30 sprite (centre at 15,15)
	static final int[][][] tankTurnCenter;
	/**
	 * Raw tile value one step ahead of a road-following vehicle, split into the three fields
	 * below.
	 */
	static int RY_To_AX;
	/**
	 * Bits 4-5 of the raw tile; selects the turn table at junction kinds 8 and 9.
	 */
	static int howIsNameKey;
	/**
	 * Bits 4-7 of the raw tile; its top two bits pick the first index into
	 * TileMapRenderer.frameTable.
	 */
	static int howIsAction;
	/**
	 * Low four bits of the raw tile, the second index into frameTable.
	 */
	static int tankFrontHit;
	/**
	 * Tile frame kind; road following continues only while it is 4 to 11.
	 */
	static int aheadTileKind;
	/**
	 * Holds the candidate x position; tankNewCol holds the candidate y.
	 */
	static int tankNewRow;
	static int tankNewCol;
	/**
	 * Heading the driver asks for this frame; it is written to column 5 only when a move using it
	 * succeeds.
	 */
	static int newDir;
	/**
	 * Driven vehicle's x in 16.16 fixed point, so diagonal moves keep their fraction between
	 * frames; setControlled seeds both accumulators from the pixel position.
	 */
	static int tankAccumX;
	/**
	 * Driven vehicle's y in 16.16 fixed point.
	 */
	static int tankAccumY;
	/**
	 * Candidate accumulator values for this frame's move; they are copied into tankAccumX/Y only
	 * on success.
	 */
	static int tankAccumTmp1;
	static int tankAccumTmp2;
	/**
	 * Index 0-3 into the four collision corners of a heading.
	 */
	static int cornerIndex;
	/**
	 * True when any tested corner lies on a tile with a nonzero attribute, meaning the tested spot
	 * is blocked; the drifting branch also forces it true after a vehicle hit.
	 */
	static boolean tankPassable;
	/**
	 * Index of the other vehicle in the isAreaClear, isBlockedByTank and checkTankCollision scans.
	 */
	static int otherSlot;
	/**
	 * Result of checkTankCollision's box tests, reset on each call with a valid slot.
	 */
	static boolean collided;
	/**
	 * Scratch for squared or absolute x distances in isAreaClear and isBlockedByTank.
	 */
	static int input_FrameCount;
	/**
	 * Scratch for the matching y distances.
	 */
	static int input_FrameLimit;
	/**
	 * Hit box of the other vehicle in checkTankCollision; a point collides only when strictly
	 * inside it.
	 */
	static int boxLeft;
	static int boxRight;
	static int boxTop;
	static int boxBottom;
	/**
	 * World point being tested against the hit box.
	 */
	static int pointX;
	static int pointY;
	/**
	 * Half the box length along the other vehicle's heading: 14 for kind 1, 20 otherwise, while
	 * the width is always 7 either side.
	 */
	static int halfLength;
	/**
	 * Centre offsets used for the radius test against a vehicle on a diagonal heading.
	 */
	static int deltaX;
	static int deltaY;

	static {
		int[][] stepOffsets = {{0, -4}, {4, -4}, {4, 0}, {4, 4}, {0, 4}, {-4, 4}, {-4, 0}, {-4, -4}};
		// Both spawn counters start at zero; clearAll resets them again.
		hiWorldBlipCache = 0;
		hiWorldBillboardVisited = 0;
		// Heading 0 points up (negative y), 2 right, 4 down and 6 left, with odd headings as
		// diagonals, so heading+1 turns clockwise; a move is the vector times speed, shifted right
		// by 16.
		tankCriticalDir = new int[][]{{0, -65536}, {46341, -46341}, {65536, 0}, {46341, 46341}, {0, 65536}, {-46341, 46341}, {-65536, 0}, {-46341, -46341}};
		// Subtracting 15 from a corner gives its offset from the vehicle centre; headings n and
		// n+4 share the same corners, so a reversed vehicle keeps its footprint.
		tankTurnCenter = new int[][][]{{{10, 1}, {10, 27}, {20, 27}, {20, 1}}, {{20, 1}, {1, 20}, {10, 27}, {27, 10}},
				{{27, 10}, {1, 10}, {1, 20}, {27, 20}}, {{10, 1}, {27, 20}, {20, 27}, {1, 10}},
				{{10, 1}, {10, 27}, {20, 27}, {20, 1}}, {{20, 1}, {1, 20}, {10, 27}, {27, 10}},
				{{27, 10}, {1, 10}, {1, 20}, {27, 20}}, {{10, 1}, {27, 20}, {20, 27}, {1, 10}}};
	}

 /**
  * Claims the first free slot and returns it, or -1 when all eight are live or, for owners 1 and
  * 4, when the snapped tile is not road frame 4 or 5. On those -1 paths the slot stays free,
  * because only columns 0-2 have been written and the active flag is set last. Owners 1 and 4 also
  * ignore curDir and take their heading from the tile.
  */
 public final int addTank(int kind, int x, int y, int owner, int curDir, int curVel)
 {
   slot_step=0;
   while (slot_step<maxTanks) {
     if (tankTable[slot_step][4]==0) {
       break;
      }
     slot_step=(slot_step+1);
    }
   if (slot_step==maxTanks) {
     return -1;
    }
   tankTable[slot_step][0]=kind;
   tankTable[slot_step][1]=x;
   tankTable[slot_step][2]=y;

   // Owners 1 and 4 are snapped onto the road grid: for x = 100, 100*2731>>16 = 4, so the centre
   // becomes 4*24+12 = 108.
   if (owner == 1 || owner == 4) {
     // snap to the centre of the 24-pixel tile ((v * 2731) >> 16 is v / 24)
     tankTable[slot_step][1]=(x * 2731>>16) * 24 + 12;
     tankTable[slot_step][2]=(y * 2731>>16) * 24 + 12;
     tankCurrentTile = GameCanvas.renderer.getTileFrame(tankTable[slot_step][1], tankTable[slot_step][2]);
     if (tankCurrentTile<4 || tankCurrentTile>5) {
       return -1;
      }
     temp_ptr = GameCanvas.renderer.getTileRotation(tankTable[slot_step][1], tankTable[slot_step][2]);
     // If the neighbouring tile a quarter-turn clockwise of the tile's heading is also road, the
     // heading is reversed; heading 0 with road one tile to the right becomes 4.
     tankTable[slot_step][5]=temp_ptr<<1;
     switch (tankTable[slot_step][5]) {
       case 0:
         tankCurrentTile = GameCanvas.renderer.getTileFrame(tankTable[slot_step][1] + 24, tankTable[slot_step][2]);
         if (tankCurrentTile>=4 && tankCurrentTile<=5) {
           tankTable[slot_step][5]=4;
          }
        break;
       case 2:
         tankCurrentTile = GameCanvas.renderer.getTileFrame(tankTable[slot_step][1], tankTable[slot_step][2] + 24);
         if (tankCurrentTile>=4 && tankCurrentTile<=5) {
           tankTable[slot_step][5]=6;
          }
        break;
       case 4:
         tankCurrentTile = GameCanvas.renderer.getTileFrame(tankTable[slot_step][1] - 24, tankTable[slot_step][2]);
         if (tankCurrentTile>=4 && tankCurrentTile<=5) {
           tankTable[slot_step][5]=0;
          }
        break;
       case 6:
         tankCurrentTile = GameCanvas.renderer.getTileFrame(tankTable[slot_step][1], tankTable[slot_step][2] - 24);
         if (tankCurrentTile>=4 && tankCurrentTile<=5) {
           tankTable[slot_step][5]=2;
          }
        break;
       default:
        break;
      }
    }
   else {
     // Other owners keep the given position and heading without snapping.
     tankTable[slot_step][1]=x;
     tankTable[slot_step][2]=y;
     tankTable[slot_step][5]=curDir;
    }
   // Column 3 is both owner and movement state: owner 1 starts as road-following, while updateTank
   // has no case for 4, so an owner-4 vehicle does not move until its state is changed, for
   // example by a hit.
   tankTable[slot_step][3]=owner;
   if (tankTable[slot_step][3] == 1) {
     hiWorldBlipCache++;
    }

   if (tankTable[slot_step][3] == 4) {
     hiWorldBillboardVisited++;
    }

   // Nonzero marks the slot live; it is set only after every placement check has passed.
   tankTable[slot_step][4]=255;
   tankTable[slot_step][6]=curVel;
   // Off-screen grace period: road-following and drifting vehicles are removed after 21
   // consecutive frames out of view.
   tankTable[slot_step][7]=20;
   tankTable[slot_step][8]=0;
   // -1 matches no tile kind, so the first junction tile the vehicle reaches is acted on.
   tankTable[slot_step][9]=-1;
   // Armor starts at 255; hits subtract 2 or 4, and below 0 the vehicle becomes a wreck.
   tankTable[slot_step][12]=255;
   // -1 tells the wrecked branch to start its countdown on the first wrecked frame.
   tankTable[slot_step][13]=-1;
   tankTable[slot_step][14]=0;
   return slot_step;
  }

 // tries to place a new vehicle on a free road tile just outside the visible area
 public final void spawnEnemy(int owner)
 {
   // Above 2 the owner-1 count is clamped back to 2 and nothing spawns; this test also runs for
   // owner-4 requests.
   if (hiWorldBlipCache>2) {
     hiWorldBlipCache=2;
     return;
    }
   if (extraVehicleLimit>0) {
     bammy=GameCanvas.rnd(2);
    }
   else {
     bammy=GameCanvas.rnd(3);
    }

   // A random draw picks one of two scan orders. Each candidate lies one tile outside a view edge,
   // must be road frame 4 or 5 and must pass isAreaClear, and the first match goes to addTank at
   // speed 2, which can still refuse it.
   if (GameCanvas.rnd(100)>49) {
     // Forward order: columns 0-6 along the rows above and below the view, then rows 0-6 along the
     // columns left and right of it.
     gkIndex=0;
     while (gkIndex<7) {
       tankCurrentTile = GameCanvas.renderer.getTileFrame(gkIndex * 24 + TileMapRenderer.viewLeft + 12, TileMapRenderer.viewTop-24+12);
       if (tankCurrentTile>=4 && tankCurrentTile<=5 && isAreaClear(gkIndex * 24 + TileMapRenderer.viewLeft + 12, TileMapRenderer.viewTop-24+12)) {
         temp_ptr = GameCanvas.renderer.getTileRotation(gkIndex * 24 + TileMapRenderer.viewLeft + 12, TileMapRenderer.viewTop-24+12);
         // For owners 1 and 4 addTank re-snaps this point and recomputes the heading from the
         // tile, so the heading passed here is used only for other owners; the returned slot is
         // ignored.
         addTank(bammy, gkIndex * 24 + TileMapRenderer.viewLeft + 12, TileMapRenderer.viewTop-24+12, owner, (temp_ptr << 1 ), 2);
         return;
        }
       tankCurrentTile = GameCanvas.renderer.getTileFrame(gkIndex * 24 + TileMapRenderer.viewLeft, TileMapRenderer.viewBottom+24);
       if (tankCurrentTile>=4 && tankCurrentTile<=5 && isAreaClear(gkIndex * 24 + TileMapRenderer.viewLeft, TileMapRenderer.viewBottom+24)) {
         temp_ptr = GameCanvas.renderer.getTileRotation(gkIndex * 24 + TileMapRenderer.viewLeft, TileMapRenderer.viewBottom+24);
         addTank(bammy, gkIndex * 24 + TileMapRenderer.viewLeft + 12, TileMapRenderer.viewBottom+24+12, owner, (temp_ptr << 1 ), 2);
         return;
        }
       gkIndex=(gkIndex+1);
      }
     hiWorldBlipIndex=0;
     while (hiWorldBlipIndex<7) {
       tankCurrentTile = GameCanvas.renderer.getTileFrame(TileMapRenderer.viewLeft-24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12);
       if (tankCurrentTile>=4 && tankCurrentTile<=5 && isAreaClear(TileMapRenderer.viewLeft-24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12)) {
         temp_ptr = GameCanvas.renderer.getTileRotation(TileMapRenderer.viewLeft-24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12);
         addTank(bammy, TileMapRenderer.viewLeft-24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12, owner, (temp_ptr << 1 ), 2);
         return;
        }
       tankCurrentTile = GameCanvas.renderer.getTileFrame(TileMapRenderer.viewRight+24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12);
       if (tankCurrentTile>=4 && tankCurrentTile<=5 && isAreaClear(TileMapRenderer.viewRight+24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12)) {
         temp_ptr = GameCanvas.renderer.getTileRotation(TileMapRenderer.viewRight+24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12);
         addTank(bammy, TileMapRenderer.viewRight+24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12, owner, (temp_ptr << 1 ), 2);
         return;
        }
       hiWorldBlipIndex=(hiWorldBlipIndex+1);
      }
    }
   else {
     // Reverse order: rows 7 down to 0 on the right then the left column, then columns 7 down to 0
     // below then above the view.
     hiWorldBlipIndex=7;
     while (hiWorldBlipIndex>=0) {
       tankCurrentTile = GameCanvas.renderer.getTileFrame(TileMapRenderer.viewRight+24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12);
       if (tankCurrentTile>=4 && tankCurrentTile<=5 && isAreaClear(TileMapRenderer.viewRight+24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12)) {
         temp_ptr = GameCanvas.renderer.getTileRotation(TileMapRenderer.viewRight+24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12);
         addTank(bammy, TileMapRenderer.viewRight+24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12, owner, (temp_ptr << 1 ), 2);
         return;
        }
       tankCurrentTile = GameCanvas.renderer.getTileFrame(TileMapRenderer.viewLeft-24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12);
       if (tankCurrentTile>=4 && tankCurrentTile<=5 && isAreaClear(TileMapRenderer.viewLeft-24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12)) {
         temp_ptr = GameCanvas.renderer.getTileRotation(TileMapRenderer.viewLeft-24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12);
         addTank(bammy, TileMapRenderer.viewLeft-24+12, TileMapRenderer.viewTop + hiWorldBlipIndex * 24+12, owner, (temp_ptr << 1 ), 2);
         return;
        }
       hiWorldBlipIndex=(hiWorldBlipIndex-1);
      }
     gkIndex=7;
     while (gkIndex>=0) {
       tankCurrentTile = GameCanvas.renderer.getTileFrame(gkIndex * 24 + TileMapRenderer.viewLeft + 12, TileMapRenderer.viewBottom+24+12);
       if (tankCurrentTile>=4 && tankCurrentTile<=5 && isAreaClear(gkIndex * 24 + TileMapRenderer.viewLeft + 12, TileMapRenderer.viewBottom+24+12)) {
         temp_ptr = GameCanvas.renderer.getTileRotation(gkIndex * 24 + TileMapRenderer.viewLeft + 12, TileMapRenderer.viewBottom+24+12);
         addTank(bammy, gkIndex * 24 + TileMapRenderer.viewLeft + 12, TileMapRenderer.viewBottom+24+12, owner, (temp_ptr << 1 ), 2);
         return;
        }
       tankCurrentTile = GameCanvas.renderer.getTileFrame(gkIndex * 24 + TileMapRenderer.viewLeft, TileMapRenderer.viewTop-24);
       if (tankCurrentTile>=4 && tankCurrentTile<=5 && isAreaClear(gkIndex * 24 + TileMapRenderer.viewLeft, TileMapRenderer.viewTop-24)) {
         temp_ptr = GameCanvas.renderer.getTileRotation(gkIndex * 24 + TileMapRenderer.viewLeft, TileMapRenderer.viewTop-24);
         addTank(bammy, gkIndex * 24 + TileMapRenderer.viewLeft + 12, TileMapRenderer.viewTop-24+12, owner, (temp_ptr << 1 ), 2);
         return;
        }
       gkIndex=(gkIndex-1);
      }
    }
  }

 public final void removeTank(int slot)
 {
   // States 1, 3 and 5 lower the owner-1 count, so a road vehicle still counts after it starts
   // drifting or is wrecked; a driven vehicle is in state 0 and changes neither counter. Each
   // counter is floored at zero.
   if (tankTable[slot][3] == 1 || tankTable[slot][3] == 3 || tankTable[slot][3] == 5) {
     hiWorldBlipCache--;
     if (hiWorldBlipCache<0) {
       hiWorldBlipCache=0;
      }
    }

   if (tankTable[slot][3] == 4) {
     hiWorldBillboardVisited--;
     if (hiWorldBillboardVisited<0) {
       hiWorldBillboardVisited=0;
      }
    }

   // Clearing column 4 frees the slot; if it was the driven one, the player is set down near its
   // last position.
   tankTable[slot][4]=0;
   if (slot == howController) {
     ActorPool.placePlayerNear(tankTable[slot][1], tankTable[slot][2]);
     howController=-1;
    }
  }

 public final void clearAll()
 {
   // Frees every slot and zeroes both counters and the driver; the other columns stay stale until
   // addTank reuses a slot.
   hiWorldBillboardVisited=0;
   hiWorldBlipCache=0;
   howController=-1;
   for (int slot = 0; slot < maxTanks; slot++) {
     tankTable[slot][4]=0;
    }
  }

 public final void updateAll()
 {
   // The selection search only runs on foot; a vehicle is selected when both its x and y are
   // within 9 pixels of the selected point, since findTankAt compares strictly against 10.
   if (howController == -1) {
     howIsOver=findTankAt(GameCanvas.player.getSelectedX(), GameCanvas.player.getSelectedY(), 10);
    }
   else {
     howIsOver=-1;
    }

   // Live slots are updated in index order; a slot freed during the loop is skipped, and vehicles
   // spawned afterwards are first updated next frame.
   slot_step=0;
   while (slot_step<maxTanks) {
     if (tankTable[slot_step][4]!=0) {
       updateTank(slot_step);
      }
     slot_step=(slot_step+1);
    }

   // At most one owner-1 and one owner-4 vehicle is added per frame.
   if (hiWorldBlipCache<2) {
     spawnEnemy(1);
    }

   if (hiWorldBillboardVisited<extraVehicleLimit) {
     spawnEnemy(4);
    }
  }

 public final void drawAll()
 {
   slot_step=0;
   while (slot_step<maxTanks) {
     if (tankTable[slot_step][4]!=0) {
       drawTank(slot_step);
      }
     slot_step=(slot_step+1);
    }
  }

 public final void setControlled(int slot)
 {
   // The accumulators must be seeded here because the driving branch moves from tankAccumX/Y;
   // stale values would make the vehicle jump. State 0 selects the driving branch, and the
   // off-screen and slowdown timers are reset.
   howController=slot;
   tankAccumX=(tankTable[slot][1]<<16);
   tankAccumY=(tankTable[slot][2]<<16);
   tankTable[slot][3]=0;
   tankTable[slot][7]=20;
   tankTable[slot][14]=4;
  }

 public final void setState(int slot, int newState){tankTable[slot][3]=newState;}
 /**
  * These read the driven slot and need howController to be a slot; with -1 the array access throws
  * ArrayIndexOutOfBoundsException.
  */
 public final int getControlledX(){return tankTable[howController][1];}
 public final int getControlledY(){return tankTable[howController][2];}
 public final int getControlledDir(){return tankTable[howController][5];}

 public final int findTankAt(int px, int py, int range)
 {
   // Returns the lowest live slot whose centre lies strictly within range on both axes, which is a
   // square test, or -1.
   slot_step=0;
   while (slot_step<maxTanks) {
     if (tankTable[slot_step][4]!=0 && Math.abs(tankTable[slot_step][1] - px)<range && Math.abs(tankTable[slot_step][2] - py)<range) {
       return slot_step;
      }
     slot_step=(slot_step+1);
    }
   return -1;
  }

 // states: 0 driven by the player, 1 following the road, 2 idle, 3 drifting, 5 wrecked
 public final void updateTank(int slot)
 {
   // Armor below 32 emits a particle on frames where rnd(100) exceeds 49; its velocity per axis is
   // (rnd(16)-8)<<14, so a draw of 0 gives -131072, which is -2.0 pixels in 16.16.
   if (tankTable[slot][12]<32) {
     if (GameCanvas.rnd(100)>49) {
       GameCanvas.renderer.spawnParticle(GameCanvas.shadowSpriteID, tankTable[slot][1], tankTable[slot][2], GameCanvas.rnd(16) - 8<<14, GameCanvas.rnd(16) - 8<<14, 8, 0);
      }
    }

   // The driven slot always goes through the driving branch, whatever a hit or setState has
   // written to column 3.
   if (slot == howController && tankTable[slot][3] != 0) {
     tankTable[slot][3]=0;
    }

   switch (tankTable[slot][3]) {
       case 0:
       // A state-0 vehicle that nobody drives is turned into a drifter and does nothing more this
       // frame.
       if (slot != howController) {
         tankTable[slot][3]=3;
         return;
        }

       // Armor below zero while driven wrecks the vehicle: gameData.onButton receives the slot,
       // 200 is taken from column 10 of actor 0, the player is set down beside it and the input
       // delay is reloaded.
       if (tankTable[slot][12]<0) {
         GameCanvas.gameData.onButton(slot);
         ActorPool.actors[0][10]-=200;
         tankTable[slot][3]=5;
         if (howController!=-1) {
           input_DelayCount=input_DelayLimit;
           ActorPool.placePlayerNear(getControlledX(), getControlledY());
           tankTable[slot][7]=20;
           howController=-1;
           return;
          }
        }

       // Each corner, moved to world space by subtracting 15, is passed to player.alertNearby
       // together with 64 and the current speed.
       for (int corner = 0; corner < 4; corner++) {
         GameCanvas.player.alertNearby(tankTable[slot][1] + tankTurnCenter[tankTable[slot][5]][corner][0] - 15, tankTable[slot][2] + tankTurnCenter[tankTable[slot][5]][corner][1] - 15, 64, 0, tankTable[slot][6]);
        }

       newDir=tankTable[slot][5];
       // Keys are read only while the countdown is negative, and an accepted key reloads it to 5.
       // The frame that sets 5 counts it down to 4, so after six frames it reaches -1 and the
       // seventh frame reads keys again. Up, down, left and right are checked in that order, so
       // only one of them acts per accepted frame.
       if (input_DelayCount<0) {
         if (GameCanvas.keyUp) {
           input_DelayCount=input_DelayLimit;
           // Speed is a signed step count from -7, reversing, to 7.
           tankTable[slot][6]=(tankTable[slot][6]+1);
           if (tankTable[slot][6]>7) {
             tankTable[slot][6]=7;
            }
          }
         else if (GameCanvas.keyDown) {
           input_DelayCount=input_DelayLimit;
           tankTable[slot][6]=(tankTable[slot][6]-1);
           if (tankTable[slot][6]<-7) {
             tankTable[slot][6]=-7;
            }
          }
         else if (GameCanvas.keyLeft) {
           input_DelayCount=input_DelayLimit;
           // Steering works only while moving: left turns the heading counter-clockwise (-1) when
           // going forward and clockwise (+1) when reversing, right does the opposite, and at
           // speed 0 neither turns.
           if (tankTable[slot][6]!=0) {
             if (tankTable[slot][6]<0) {
               newDir=tankTable[slot][5]+1;
               if (newDir>7) {
                 newDir=0;
                }
              }
             else {
               newDir=tankTable[slot][5]-1;
               if (newDir<0) {
                 newDir=7;
                }
              }
            }
          }
         else if (GameCanvas.keyRight) {
           input_DelayCount=input_DelayLimit;
           if (tankTable[slot][6]!=0) {
             if (tankTable[slot][6]<0) {
               newDir=tankTable[slot][5]-1;
               if (newDir<0) {
                 newDir=7;
                }
              }
             else {
               newDir=tankTable[slot][5]+1;
               if (newDir>7) {
                 newDir=0;
                }
              }
            }
          }
         else if (!GameCanvas.keySelect) {
           // With select released, k7 and k9 call applyAreaDamageAt toward the rear (heading plus
           // or minus 4, kept in 0-7) and the front; these branches do not reload the input delay,
           // so they can act every frame.
           if (GameCanvas.k7) {
             if (tankTable[slot][5]<4) {
               GameCanvas.player.applyAreaDamageAt(0, tankTable[slot][1], tankTable[slot][2], tankTable[slot][5]+4);
              }
             else {
               GameCanvas.player.applyAreaDamageAt(0, tankTable[slot][1], tankTable[slot][2], tankTable[slot][5]-4);
              }
            }
           else if (GameCanvas.k9) {
             GameCanvas.player.applyAreaDamageAt(0, tankTable[slot][1], tankTable[slot][2], tankTable[slot][5]);
            }
           else if (GameCanvas.k1 && howController != -1) {
             // k1 leaves the vehicle: the player is placed beside it, it becomes a drifter whose
             // speed steps toward 0 every 4 frames, and k1 is cleared so it does not fire again
             // next frame.
             input_DelayCount=input_DelayLimit;
             ActorPool.placePlayerNear(getControlledX(), getControlledY());
             setState(howController, 3);
             tankTable[slot][7]=20;
             tankTable[slot][14]=4;
             howController=-1;
             GameCanvas.k1=false;
             return;
            }
          }
        }

       // Candidate accumulators: heading 1 at speed 3 adds 46341*3 = 139023, about 2.12 pixels, to
       // each axis in 16.16.
       tankAccumTmp1=tankAccumX + tankCriticalDir[newDir][0] * tankTable[slot][6];
       tankAccumTmp2=tankAccumY + tankCriticalDir[newDir][1] * tankTable[slot][6];
       tankNewRow=tankAccumTmp1>>16;
       tankNewCol=tankAccumTmp2>>16;
       // A corner on a nonzero tile attribute marks the move blocked by the map and spawns a
       // marker particle there.
       tankPassable=false;
       cornerIndex=0;
       while (cornerIndex<4) {
         if (GameCanvas.renderer.getTileAttribute(tankNewRow + (tankTurnCenter[newDir][cornerIndex][0] - 15), tankNewCol + (tankTurnCenter[newDir][cornerIndex][1] - 15)) != 0) {
           tankPassable=true;
           GameCanvas.renderer.spawnParticle(GameCanvas.markerSpriteID, tankNewRow + (tankTurnCenter[newDir][cornerIndex][0] - 15), tankNewCol + (tankTurnCenter[newDir][cornerIndex][1] - 15), GameCanvas.rnd(16) - 8<<15, GameCanvas.rnd(16) - 8<<15, 8, 0);
          }
         cornerIndex=(cornerIndex+1);
        }

       // A vehicle hit costs 2 armor and the move is retried on one axis: x alone at the old y,
       // else y alone at the old x; if both still collide the vehicle stays put. Each
       // checkTankCollision call damages and pushes whatever it hits, so one frame can hurt the
       // other vehicle several times.
       if (checkTankCollision(tankNewRow, tankNewCol, newDir, howController)) {
         tankTable[slot][12]-=2;
         if (!checkTankCollision(tankNewRow, tankTable[slot][2], newDir, howController)) {
           tankAccumX=tankAccumTmp1;
           tankTable[slot][1]=(tankAccumX>>16);
           tankTable[slot][5]=newDir;
          }
         else if (!checkTankCollision(tankTable[slot][1], tankNewCol, newDir, howController)) {
           tankAccumY=tankAccumTmp2;
           tankTable[slot][2]=(tankAccumY>>16);
           tankTable[slot][5]=newDir;
          }
        }
       else if (!tankPassable) {
         tankAccumX=tankAccumTmp1;
         tankAccumY=tankAccumTmp2;
         tankTable[slot][1]=(tankAccumX>>16);
         tankTable[slot][2]=(tankAccumY>>16);
         tankTable[slot][5]=newDir;
        }
       else {
         // Map blocked: this costs 2 armor, then moving x alone is tested, and if that is free
         // (the last else below) only x moves.
         tankTable[slot][12]-=2;
         tankPassable=false;
         cornerIndex=0;
         while (cornerIndex<4) {
           if (GameCanvas.renderer.getTileAttribute(tankNewRow + (tankTurnCenter[newDir][cornerIndex][0] - 15), tankTable[slot][2] + (tankTurnCenter[newDir][cornerIndex][1] - 15)) != 0) {
             tankPassable=true;
            }
           cornerIndex=(cornerIndex+1);
          }

         // x alone is blocked, so y alone is tried at the old x.
         if (tankPassable) {
           tankPassable=false;
           cornerIndex=0;
           while (cornerIndex<4) {
             if (GameCanvas.renderer.getTileAttribute(tankTable[slot][1] + (tankTurnCenter[newDir][cornerIndex][0] - 15), tankNewCol + (tankTurnCenter[newDir][cornerIndex][1] - 15)) != 0) {
               tankPassable=true;
              }
             cornerIndex=(cornerIndex+1);
            }

           if (tankPassable) {
             // Both single-axis moves are blocked: another 2 armor, then the candidate is pushed
             // further along newDir.
             tankTable[slot][12]-=2;
             // push further along the heading until a free spot is found
             nudgeDist=2;
             // Offsets grow 2, 4, up to 14 pixels along the heading, seven tries in all; heading 3
             // tries (2,2), then (4,4), and so on.
             while (nudgeDist<16) {
               switch (newDir) {
                   case 0:
                   input_checkTimes=0;
                   DX_To_BX=(-nudgeDist);
                   break;
                   case 1:
                   input_checkTimes=nudgeDist;
                   DX_To_BX=(-nudgeDist);
                   break;
                   case 2:
                   input_checkTimes=nudgeDist;
                   DX_To_BX=0;
                   break;
                   case 3:
                   input_checkTimes=nudgeDist;
                   DX_To_BX=nudgeDist;
                   break;
                   case 4:
                   input_checkTimes=0;
                   DX_To_BX=nudgeDist;
                   break;
                   case 5:
                   input_checkTimes=(-nudgeDist);
                   DX_To_BX=nudgeDist;
                   break;
                   case 6:
                   input_checkTimes=(-nudgeDist);
                   DX_To_BX=0;
                   break;
                   case 7:
                   input_checkTimes=(-nudgeDist);
                   DX_To_BX=(-nudgeDist);
                   break;
                   default:
                   break;
                }

               tankPassable=false;
               cornerIndex=0;
               while (cornerIndex<4) {
                 if (GameCanvas.renderer.getTileAttribute(tankNewRow + (tankTurnCenter[newDir][cornerIndex][0] - 15) + input_checkTimes, tankNewCol + (tankTurnCenter[newDir][cornerIndex][1] - 15) + DX_To_BX) != 0) {
                   tankPassable=true;
                  }
                 cornerIndex=(cornerIndex+1);
                }

               // All corners are clear: commit the nudged position and heading; returning here
               // skips this frame's input countdown at the end of the branch.
               if (!tankPassable) {
                 tankAccumX=(tankAccumTmp1 + (input_checkTimes<<16));
                 tankAccumY=(tankAccumTmp2 + (DX_To_BX<<16));
                 tankTable[slot][1]=(tankAccumX>>16);
                 tankTable[slot][2]=(tankAccumY>>16);
                 tankTable[slot][5]=newDir;
                 return;
                }

               nudgeDist=(nudgeDist+2);
              }

             // No nudge helped: x alone and then y alone are retried with the old heading's
             // corners, leaving the heading unchanged; if both fail a third 2 armor is lost, 6 in
             // all this frame.
             tankPassable=false;
             cornerIndex=0;
             while (cornerIndex<4) {
               if (GameCanvas.renderer.getTileAttribute(tankNewRow + (tankTurnCenter[tankTable[slot][5]][cornerIndex][0] - 15), tankTable[slot][2] + (tankTurnCenter[tankTable[slot][5]][cornerIndex][1] - 15)) != 0) {
                 tankPassable=true;
                }
               cornerIndex=(cornerIndex+1);
              }

             if (tankPassable) {
               tankPassable=false;
               cornerIndex=0;
               while (cornerIndex<4) {
                 if (GameCanvas.renderer.getTileAttribute(tankTable[slot][1] + (tankTurnCenter[tankTable[slot][5]][cornerIndex][0] - 15), tankNewCol + (tankTurnCenter[tankTable[slot][5]][cornerIndex][1] - 15)) != 0) {
                   tankPassable=true;
                  }
                 cornerIndex=(cornerIndex+1);
                }

               if (tankPassable) {
                 tankTable[slot][12]-=2;
                }
               else {
                 tankAccumY=tankAccumTmp2;
                 tankTable[slot][2]=(tankAccumY>>16);
                }
              }
             else {
               tankAccumX=tankAccumTmp1;
               tankTable[slot][1]=(tankAccumX>>16);
              }
            }
           else {
             tankAccumY=tankAccumTmp2;
             tankTable[slot][2]=(tankAccumY>>16);
             tankTable[slot][5]=newDir;
            }
          }
         else {
           tankAccumX=tankAccumTmp1;
           tankTable[slot][1]=(tankAccumX>>16);
           tankTable[slot][5]=newDir;
          }
        }

       // While the countdown is non-negative it ticks down once per driving frame.
       if (input_DelayCount>=0) {
         input_DelayCount--;
         return;
        }
       break;
       case 1:
       // Road following. Armor below 0 switches the vehicle to wrecked, but it still finishes this
       // frame's road step.
       if (tankTable[slot][12]<0) {
         tankTable[slot][3]=5;
        }

       // The timer is refilled to 20 while the vehicle is within 24 pixels of the view; out of
       // view it counts down, and the vehicle is removed once it drops below 0, on the 21st frame
       // away.
       if (GameCanvas.renderer.isInView(tankTable[slot][1], tankTable[slot][2], 24)) {
         tankTable[slot][7]=20;
        }
       else {
         tankTable[slot][7]=(tankTable[slot][7]-1);
        }

       if (tankTable[slot][7]<0) {
         removeTank(slot);
         return;
        }

       // Only tile frames 4-11 are drivable; on anything else control falls past this block to the
       // code that removes the vehicle.
       aheadTileKind = GameCanvas.renderer.getTileFrame(tankTable[slot][1], tankTable[slot][2]);
       if (aheadTileKind>=4 && aheadTileKind<=11) {
         // One step ahead is vector*speed>>16; heading 2 at speed 2 gives 65536*2>>16 = 2 pixels
         // right, since * binds before >>.
         tankNewRow=tankTable[slot][1] + (tankCriticalDir[tankTable[slot][5]][0] * tankTable[slot][6]>>16);
         tankNewCol=tankTable[slot][2] + (tankCriticalDir[tankTable[slot][5]][1] * tankTable[slot][6]>>16);
         // Decoding the tile: a raw value of 90 has low bits 10, howIsNameKey (90>>4)&3 = 1 and
         // howIsAction 5, so its kind is frameTable[1][10][0].
         RY_To_AX=GameCanvas.renderer.getTile(tankNewRow, tankNewCol);
         howIsNameKey=RY_To_AX>>4&3;
         howIsAction=RY_To_AX>>4&15;
         tankFrontHit=RY_To_AX&15;
         aheadTileKind=TileMapRenderer.frameTable[howIsAction>>2][tankFrontHit][0];
         // The step lands off road: the vehicle steps back one move from its current spot, turns a
         // quarter counter-clockwise (0 becomes -2, wrapped to 6) and looks ahead again, using the
         // new kind without a further check.
         if (aheadTileKind<4 || aheadTileKind>11) {
           // step back and try turning left
           tankNewRow=tankTable[slot][1] - (tankCriticalDir[tankTable[slot][5]][0] * tankTable[slot][6]>>16);
           tankNewCol=tankTable[slot][2] - (tankCriticalDir[tankTable[slot][5]][1] * tankTable[slot][6]>>16);
           tankTable[slot][1]=tankNewRow;
           tankTable[slot][2]=tankNewCol;
           tankTable[slot][5]=(tankTable[slot][5]-2);
           if (tankTable[slot][5]<0) {
             tankTable[slot][5]=(tankTable[slot][5]+8);
            }

           tankNewRow=tankTable[slot][1] + (tankCriticalDir[tankTable[slot][5]][0] * tankTable[slot][6]>>16);
           tankNewCol=tankTable[slot][2] + (tankCriticalDir[tankTable[slot][5]][1] * tankTable[slot][6]>>16);
           RY_To_AX=GameCanvas.renderer.getTile(tankNewRow, tankNewCol);
           howIsNameKey=RY_To_AX>>4&3;
           howIsAction=RY_To_AX>>4&15;
           tankFrontHit=RY_To_AX&15;
           aheadTileKind=TileMapRenderer.frameTable[howIsAction>>2][tankFrontHit][0];
          }

         // Kinds 6 and 7 set speed to 0; kinds 8 and 9 are junctions.
         switch (aheadTileKind) {
             case 6:
             tankTable[slot][6]=0;
             break;
             case 7:
             tankTable[slot][6]=0;
             break;
             case 8:
             // A junction turn is applied only on the first frame on that kind, because column 9
             // holds the last kind seen. Key 0 or 2 swaps 0 with 2 and 4 with 6; key 1 sends 0 and
             // 4 to 6, and 2 and 6 to 4; key 3 sends 0 and 6 to 0, and 2 and 4 to 2. Diagonal
             // headings are left alone.
             if (tankTable[slot][9]!=aheadTileKind) {
               switch (howIsNameKey) {
                   case 0:
                   case 2:
                   switch (tankTable[slot][5]) {
                       case 0:
                       tankTable[slot][5]=2;
                       break;
                       case 2:
                       tankTable[slot][5]=0;
                       break;
                       case 4:
                       tankTable[slot][5]=6;
                       break;
                       case 6:
                       tankTable[slot][5]=4;
                       break;
                       default:
                       break;
                    }
                   break;
                   case 1:
                   switch (tankTable[slot][5]) {
                       case 0:
                       tankTable[slot][5]=6;
                       break;
                       case 2:
                       tankTable[slot][5]=4;
                       break;
                       case 4:
                       tankTable[slot][5]=6;
                       break;
                       case 6:
                       tankTable[slot][5]=4;
                       break;
                       default:
                       break;
                    }
                   break;
                   case 3:
                   switch (tankTable[slot][5]) {
                       case 0:
                       tankTable[slot][5]=0;
                       break;
                       case 2:
                       tankTable[slot][5]=2;
                       break;
                       case 4:
                       tankTable[slot][5]=2;
                       break;
                       case 6:
                       tankTable[slot][5]=0;
                       break;
                       default:
                       break;
                    }
                   break;
                   default:
                   break;
                }
              }
             break;
             case 9:
             // Kind 9 uses the same turn tables as kind 8.
             if (tankTable[slot][9]!=aheadTileKind) {
               switch (howIsNameKey) {
                   case 0:
                   case 2:
                   switch (tankTable[slot][5]) {
                       case 0:
                       tankTable[slot][5]=2;
                       break;
                       case 2:
                       tankTable[slot][5]=0;
                       break;
                       case 4:
                       tankTable[slot][5]=6;
                       break;
                       case 6:
                       tankTable[slot][5]=4;
                       break;
                       default:
                       break;
                    }
                   break;
                   case 1:
                   switch (tankTable[slot][5]) {
                       case 0:
                       tankTable[slot][5]=6;
                       break;
                       case 2:
                       tankTable[slot][5]=4;
                       break;
                       case 4:
                       tankTable[slot][5]=6;
                       break;
                       case 6:
                       tankTable[slot][5]=4;
                       break;
                       default:
                       break;
                    }
                   break;
                   case 3:
                   switch (tankTable[slot][5]) {
                       case 0:
                       tankTable[slot][5]=0;
                       break;
                       case 2:
                       tankTable[slot][5]=2;
                       break;
                       case 4:
                       tankTable[slot][5]=2;
                       break;
                       case 6:
                       tankTable[slot][5]=0;
                       break;
                       default:
                       break;
                    }
                   break;
                   default:
                   break;
                }
              }
             break;
             default:
             break;
          }

         // Remembered so that a junction turns the vehicle once, not on every frame it overlaps.
         tankTable[slot][9]=aheadTileKind;

         // keep the vehicle centred in its lane
         switch (tankTable[slot][5]) {
             case 0:
             case 4:
             // Vertical headings snap x to the tile centre and horizontal ones snap y: x = 50
             // gives 50*2731>>16 = 2, so 2*24+12 = 60.
             tankNewRow=(tankNewRow * 2731>>16) * 24 + 12;
             break;
             case 2:
             case 6:
             tankNewCol=(tankNewCol * 2731>>16) * 24 + 12;
             break;
             default:
             break;
          }

         tankTable[slot][1]=tankNewRow;
         tankTable[slot][2]=tankNewCol;

         // The new position is already stored; if another vehicle is inside the lane box, speed
         // drops to 0.
         if (isBlockedByTank(slot)) {
           tankTable[slot][6]=0;
           return;
          }
         break;
        }

       // Reached when the tile under the vehicle is not drivable: the heading is bumped to the
       // next diagonal and the slot is freed at once.
       switch (tankTable[slot][5]) {
           case 0:
           tankTable[slot][5]=1;
           break;
           case 2:
           tankTable[slot][5]=3;
           break;
           case 4:
           tankTable[slot][5]=5;
           break;
           case 6:
           tankTable[slot][5]=7;
           break;
           default:
           break;
        }

       removeTank(slot);
       return;
       case 2:
       // Idle vehicles skip everything, including the off-screen countdown, so updateTank never
       // removes them.
       return;
       case 3:
       // Drifting. Armor below 0 makes the vehicle a wreck from the next frame.
       if (tankTable[slot][12]<0) {
         tankTable[slot][3]=5;
        }

       tankNewRow=tankTable[slot][1] + (tankCriticalDir[tankTable[slot][5]][0] * tankTable[slot][6]>>16);
       tankNewCol=tankTable[slot][2] + (tankCriticalDir[tankTable[slot][5]][1] * tankTable[slot][6]>>16);
       // Every fourth frame the speed moves one step toward 0, so from 5 it reaches 0 after 20
       // frames; after that the timer simply keeps falling.
       tankTable[slot][14]=(tankTable[slot][14]-1);
       if (tankTable[slot][14]<=0) {
         if (tankTable[slot][6]>0) {
           tankTable[slot][6]=(tankTable[slot][6]-1);
           tankTable[slot][14]=4;
          }
         else if (tankTable[slot][6]<0) {
           tankTable[slot][6]=(tankTable[slot][6]+1);
           tankTable[slot][14]=4;
          }
        }

       // The push from a hit is added and then halved each frame. Because >> rounds down, a
       // negative push would stick at -1, so any component smaller than 2 in size is zeroed: a
       // push of 7 is applied as 7 then 3, and one of -7 as -7, -4, -2.
       tankNewRow=(tankNewRow + tankTable[slot][10]);
       tankNewCol=(tankNewCol + tankTable[slot][11]);
       tankTable[slot][10]=tankTable[slot][10]>>1;
       tankTable[slot][11]=tankTable[slot][11]>>1;
       if (tankTable[slot][10] * tankTable[slot][10] < 4) {
         tankTable[slot][10]=0;
        }

       if (tankTable[slot][11] * tankTable[slot][11] < 4) {
         tankTable[slot][11]=0;
        }

       // Same off-screen countdown as road following, tested at the old position.
       if (GameCanvas.renderer.isInView(tankTable[slot][1], tankTable[slot][2], 24)) {
         tankTable[slot][7]=20;
        }
       else {
         tankTable[slot][7]=(tankTable[slot][7]-1);
        }

       if (tankTable[slot][7]<0) {
         removeTank(slot);
         return;
        }

       tankPassable=false;
       cornerIndex=0;
       while (cornerIndex<4) {
         if (GameCanvas.renderer.getTileAttribute(tankNewRow + (tankTurnCenter[tankTable[slot][5]][cornerIndex][0] - 15), tankNewCol + (tankTurnCenter[tankTable[slot][5]][cornerIndex][1] - 15)) != 0) {
           tankPassable=true;
          }
         cornerIndex=(cornerIndex+1);
        }

       // Vehicle hits are checked only while moving: 2 armor, the full move is cancelled by
       // forcing tankPassable, then x alone and y alone are tried against the old value of the
       // other axis.
       if (tankTable[slot][6]!=0 && checkTankCollision(tankNewRow, tankNewCol, tankTable[slot][5], slot)) {
         tankTable[slot][12]-=2;
         tankPassable=true;
         if (!checkTankCollision(tankNewRow, tankTable[slot][2], tankTable[slot][5], slot)) {
           tankTable[slot][1]=tankNewRow;
          }
         else if (!checkTankCollision(tankTable[slot][1], tankNewCol, tankTable[slot][5], slot)) {
           tankTable[slot][2]=tankNewCol;
          }
        }

       // The full move is committed only when neither the map nor a vehicle blocked it.
       if (!tankPassable) {
         tankTable[slot][1]=tankNewRow;
         tankTable[slot][2]=tankNewCol;
         return;
        }
       break;
       case 5:
       // Wrecked. The first frame (timer -1 from addTank) starts a 10-frame countdown with two
       // particles; later frames count down with one particle each and free the slot when the
       // timer falls below 2, ten frames in all. The wreck keeps coasting with the same slowdown
       // and map check but ignores other vehicles.
       if (tankTable[slot][13]<0) {
         tankTable[slot][3]=5;
         GameCanvas.renderer.spawnParticle(GameCanvas.playerSpriteID, tankTable[slot][1] + (GameCanvas.rnd(32) - 16), tankTable[slot][2] + (GameCanvas.rnd(32) - 16), 0, 0, 8, 0);
         GameCanvas.renderer.spawnParticle(GameCanvas.playerSpriteID, tankTable[slot][1] + (GameCanvas.rnd(32) - 16), tankTable[slot][2] + (GameCanvas.rnd(32) - 16), 0, 0, 8, 0);
         tankTable[slot][13]=10;
        }
       else {
         tankTable[slot][13]=(tankTable[slot][13]-1);
         GameCanvas.renderer.spawnParticle(GameCanvas.playerSpriteID, tankTable[slot][1] + (GameCanvas.rnd(32) - 16), tankTable[slot][2] + (GameCanvas.rnd(32) - 16), 0, 0, 8, 0);
         if (tankTable[slot][13]<2) {
           removeTank(slot);
          }
        }

       tankNewRow=tankTable[slot][1] + (tankCriticalDir[tankTable[slot][5]][0] * tankTable[slot][6]>>16);
       tankNewCol=tankTable[slot][2] + (tankCriticalDir[tankTable[slot][5]][1] * tankTable[slot][6]>>16);
       tankTable[slot][14]=(tankTable[slot][14]-1);
       if (tankTable[slot][14]<=0) {
         if (tankTable[slot][6]>0) {
           tankTable[slot][6]=(tankTable[slot][6]-1);
           tankTable[slot][14]=4;
          }
         else if (tankTable[slot][6]<0) {
           tankTable[slot][6]=(tankTable[slot][6]+1);
           tankTable[slot][14]=4;
          }
        }

       tankPassable=false;
       cornerIndex=0;
       while (cornerIndex<4) {
         if (GameCanvas.renderer.getTileAttribute(tankNewRow + (tankTurnCenter[tankTable[slot][5]][cornerIndex][0] - 15), tankNewCol + (tankTurnCenter[tankTable[slot][5]][cornerIndex][1] - 15)) != 0) {
           tankPassable=true;
          }
         cornerIndex=(cornerIndex+1);
        }

       if (!tankPassable) {
         tankTable[slot][1]=tankNewRow;
         tankTable[slot][2]=tankNewCol;
        }
       break;
       default:
       break;
      }
  }

 public final void drawTank(int slot)
 {
   // Kinds 0, 1 and 2 each have a car sprite whose frame is set to the heading 0-7 before it is
   // drawn at the centre; other kinds are not drawn. The selected slot also gets a circle of
   // radius 20.
   switch (tankTable[slot][0]) {
       case 0:
       TileMapRenderer.setFrame2(GameCanvas.carModelRed, tankTable[slot][5]);
       GameCanvas.renderer.drawSpriteAt(GameCanvas.carModelRed, tankTable[slot][1], tankTable[slot][2], 0);
       break;
       case 1:
       TileMapRenderer.setFrame2(GameCanvas.carModelOrange, tankTable[slot][5]);
       GameCanvas.renderer.drawSpriteAt(GameCanvas.carModelOrange, tankTable[slot][1], tankTable[slot][2], 0);
       break;
       case 2:
       TileMapRenderer.setFrame2(GameCanvas.carModelYellow, tankTable[slot][5]);
       GameCanvas.renderer.drawSpriteAt(GameCanvas.carModelYellow, tankTable[slot][1], tankTable[slot][2], 0);
       break;
       default:
       break;
      }
   if (howIsOver == slot) {
     GameCanvas.renderer.drawCircleOnMap(tankTable[slot][1], tankTable[slot][2], 20, 65280);
    }
  }

 // true when no active vehicle is within 36 pixels of the point
 public final boolean isAreaClear(int rx, int ry)
 {
   // Squared distances avoid a square root: 36*36 = 1296, so a vehicle 30 pixels away on one axis
   // (900) blocks, while one at (30, 30) (1800) does not.
   otherSlot=0;
   while (otherSlot<maxTanks) {
     if (tankTable[otherSlot][4]!=0) {
       input_FrameCount=tankTable[otherSlot][1] - rx;
       input_FrameCount=input_FrameCount * input_FrameCount;
       input_FrameLimit=tankTable[otherSlot][2] - ry;
       input_FrameLimit=input_FrameLimit * input_FrameLimit;
       input_FrameCount=(input_FrameCount + input_FrameLimit);
       if (input_FrameCount < 1296) {
         return false;
        }
      }
     otherSlot=(otherSlot+1);
    }
   return true;
  }

 public final boolean isBlockedByTank(int slot)
 {
   // For a vertical heading another live vehicle blocks when it is under 24 pixels away sideways
   // and under 36 along the road, and the reverse holds for horizontal headings. The box is
   // centred on the vehicle, so one just behind blocks as much as one ahead, and diagonal headings
   // never block.
   otherSlot=0;
   while (otherSlot<maxTanks) {
     if (otherSlot!=slot && tankTable[otherSlot][4]!=0) {
       switch (tankTable[slot][5]) {
           case 0:
           case 4:
           input_FrameCount=Math.abs(tankTable[otherSlot][1] - tankTable[slot][1]);
           if (input_FrameCount < 24) {
             input_FrameLimit=Math.abs(tankTable[otherSlot][2] - tankTable[slot][2]);
             if (input_FrameLimit < 36) {
               return true;
              }
            }
           break;
           case 2:
           case 6:
           input_FrameLimit=Math.abs(tankTable[otherSlot][2] - tankTable[slot][2]);
           if (input_FrameLimit < 24) {
             input_FrameCount=Math.abs(tankTable[otherSlot][1] - tankTable[slot][1]);
             if (input_FrameCount < 36) {
               return true;
              }
            }
           break;
           default:
           break;
        }
      }
     otherSlot=(otherSlot+1);
    }
   return false;
  }

 // tests the vehicle in excludeSlot at (testX, testY) facing testDir against all others; hit vehicles get damage and a push
 public final boolean checkTankCollision(int testX, int testY, int testDir, int excludeSlot)
 {
   // A slot outside 0-7, such as howController when it is -1, never collides.
   if (excludeSlot>=0 && excludeSlot<maxTanks) {
     collided=false;
     otherSlot=0;
     while (otherSlot<maxTanks) {
       if (otherSlot!=excludeSlot && tankTable[otherSlot][4]!=0) {
         // The other vehicle's hit box is 14 pixels wide across its heading and 2*halfLength along
         // it: 28 for kind 1, 40 for the others.
         halfLength=20;
         if (tankTable[otherSlot][0]==1) {
           halfLength=14;
          }

         switch (tankTable[otherSlot][5]) {
             case 0:
             case 4:
             boxLeft=(tankTable[otherSlot][1] - 7);
             boxRight=(tankTable[otherSlot][1] + 7);
             boxTop=(tankTable[otherSlot][2] - halfLength);
             boxBottom=(tankTable[otherSlot][2] + halfLength);
             break;
             case 1:
             case 3:
             case 5:
             case 7:
             // A diagonal vehicle has no box: it is hit when the two current centres, not the test
             // position, are closer than 12 pixels (144 = 12*12). That hit ends the scan at once,
             // so later slots are neither tested nor damaged.
             deltaX=(tankTable[otherSlot][1] - tankTable[excludeSlot][1]);
             deltaY=(tankTable[otherSlot][2] - tankTable[excludeSlot][2]);
             if (deltaX * deltaX + deltaY * deltaY < 144) {
               if (otherSlot!=howController) {
                 tankTable[otherSlot][3]=3;
                }
               tankTable[otherSlot][12]-=4;
               tankTable[otherSlot][10]=(tankCriticalDir[tankTable[excludeSlot][5]][0] * tankTable[excludeSlot][6]>>16);
               tankTable[otherSlot][11]=(tankCriticalDir[tankTable[excludeSlot][5]][1] * tankTable[excludeSlot][6]>>16);
               return true;
              }
             otherSlot=(otherSlot+1);
             continue;
             case 2:
             case 6:
             boxLeft=(tankTable[otherSlot][1] - halfLength);
             boxRight=(tankTable[otherSlot][1] + halfLength);
             boxTop=(tankTable[otherSlot][2] - 7);
             boxBottom=(tankTable[otherSlot][2] + 7);
             break;
             default:
             break;
          }

         // Each of the tester's four corners at the test position that lies strictly inside the
         // box counts separately, so one call can cost 4 armor per corner plus 4 for the centre
         // test below, up to 20.
         cornerIndex=0;
         while (cornerIndex<4) {
           pointX=(testX + (tankTurnCenter[testDir][cornerIndex][0] - 15));
           pointY=(testY + (tankTurnCenter[testDir][cornerIndex][1] - 15));
           if (pointX>boxLeft && pointX<boxRight && pointY>boxTop && pointY<boxBottom) {
             collided=true;
             GameCanvas.renderer.spawnParticle(GameCanvas.markerSpriteID, pointX, pointY, GameCanvas.rnd(16) - 8<<15, GameCanvas.rnd(16) - 8<<15, 8, 0);
             // A kind-2 road follower fires through ActorPool.fireShot instead of being knocked
             // into drifting; either way it loses armor and is pushed.
             if (tankTable[otherSlot][0]==2 && tankTable[otherSlot][3]==1) {
               ActorPool.fireShot(otherSlot);
              }
             else if (otherSlot!=howController) {
               tankTable[otherSlot][3]=3;
              }

             tankTable[otherSlot][12]-=4;

             // push away from the rammer: reverse the heading when the other vehicle is behind
             tempDir=tankTable[excludeSlot][5];
             // For straight headings the push is flipped so it points away from the rammer:
             // heading 0 at speed 4 with the rammer at y 100 and the other at y 110 turns into
             // heading 4 and pushes (0, 4), down and away. Diagonal headings are not flipped.
             switch (tempDir) {
                 case 0:
                 if ((tankTable[excludeSlot][2] <= tankTable[otherSlot][2] && tankTable[excludeSlot][6]>=0) || (tankTable[excludeSlot][2] > tankTable[otherSlot][2] && tankTable[excludeSlot][6] < 0)) {
                   tempDir=(tempDir+4);
                  }
                 break;
                 case 2:
                 if ((tankTable[excludeSlot][1] >= tankTable[otherSlot][1] && tankTable[excludeSlot][6]>=0) || (tankTable[excludeSlot][1] < tankTable[otherSlot][1] && tankTable[excludeSlot][6] < 0)) {
                   tempDir=(tempDir+4);
                  }
                 break;
                 case 4:
                 if ((tankTable[excludeSlot][2] >= tankTable[otherSlot][2] && tankTable[excludeSlot][6]>=0) || (tankTable[excludeSlot][2] < tankTable[otherSlot][2] && tankTable[excludeSlot][6] < 0)) {
                   tempDir=(tempDir+4);
                  }
                 break;
                 case 6:
                 if ((tankTable[excludeSlot][1] <= tankTable[otherSlot][1] && tankTable[excludeSlot][6]>=0) || (tankTable[excludeSlot][1] > tankTable[otherSlot][1] && tankTable[excludeSlot][6] < 0)) {
                   tempDir=(tempDir+4);
                  }
                 break;
                 default:
                 break;
              }

             // Adding 4 to heading 4 or 6 gives 8 or 10, wrapped back to 0 or 2.
             if (tempDir > 7) {
               tempDir-=8;
              }

             // The push is the rammer's step, heading vector times speed shifted right by 16; only
             // the drifting branch of updateTank reads columns 10 and 11.
             tankTable[otherSlot][10]=(tankCriticalDir[tempDir][0] * tankTable[excludeSlot][6]>>16);
             tankTable[otherSlot][11]=(tankCriticalDir[tempDir][1] * tankTable[excludeSlot][6]>>16);
            }
           cornerIndex=(cornerIndex+1);
          }

         // The test centre is checked as well, and it pushes along the rammer's heading without
         // the flip.
         pointX=testX;
         pointY=testY;
         if (pointX>boxLeft && pointX<boxRight && pointY>boxTop && pointY<boxBottom) {
           collided=true;
           GameCanvas.renderer.spawnParticle(GameCanvas.markerSpriteID, pointX, pointY, GameCanvas.rnd(16) - 8<<15, GameCanvas.rnd(16) - 8<<15, 8, 0);
           if (otherSlot!=howController) {
             tankTable[otherSlot][3]=3;
            }
           tankTable[otherSlot][12]-=4;
           tankTable[otherSlot][10]=(tankCriticalDir[tankTable[excludeSlot][5]][0] * tankTable[excludeSlot][6]>>16);
           tankTable[otherSlot][11]=(tankCriticalDir[tankTable[excludeSlot][5]][1] * tankTable[excludeSlot][6]>>16);
          }
        }
       otherSlot=(otherSlot+1);
      }
     // True when any corner or centre fell inside some box; each box hit along the way has already
     // applied its damage and push.
     return collided;
    }
   return false;
  }
}
