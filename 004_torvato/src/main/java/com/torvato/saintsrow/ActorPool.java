/*
 * Manages a fixed pool of eight on-foot actors held as int rows in actors: slot 0 is the player on
 * foot, and slots 1 to 7 are pedestrians and hostiles. Each frame, updateAll moves the player from
 * input and runs chase or wander movement and melee for the others. It then tops up hostile chase
 * actors just outside the view and recounts them, and drawAll renders the same rows. Melee and
 * area hits go through damageInArea, which damages other actors first and EntityPool entities only
 * when no actor was hit. Nearly all state is static and the methods share static scratch fields,
 * so calls must not be interleaved.
 */
package com.torvato.saintsrow;

import com.torvato.NovusX.TileMapRenderer;

public final class ActorPool {
	/**
	 * Number of updates the player waits between reads of direction input; see the running case in
	 * updateActor.
	 */
	static int cooldownReset = 5;
	/**
	 * Used only by the player's running state; input is read only while it is below zero.
	 */
	static int cooldownTimer;
	/**
	 * Slot reported by getSelectedX, getSelectedY and getSelectedFacing; updateActor chases it
	 * while the player is on foot.
	 */
	static int selectedIndex = 0;
	/**
	 * One row per slot. Column 0 is type, 1 and 2 are world x and y, and 3 is behaviour state.
	 * Column 4 is nonzero while the slot is in use, 5 is facing 0 to 3 (up, right, down, left) and
	 * 6 is speed. Column 7 is the off-view or dying countdown, 9 the animation frame and 10
	 * health. Column 11 is the typeParams row, 12 the animFrames row, 13 the attack cooldown, 14
	 * the re-aim counter and 15 the off-road flag.
	 */
	public static int[][] actors = new int[8][16];
	/**
	 * Slot count; slot scans stop here, and spawnActor returns -1 when its scan reaches it.
	 */
	static int maxActors = 8;
	/**
	 * When zero or more, trySpawnNearPlayer spawns this type instead of choosing one; resetAll
	 * sets it back to -1.
	 */
	public static int forcedSpawnType = -1;
	/**
	 * Scratch values shared by the update, spawn and damage methods; each holds a value only for
	 * the call that set it.
	 */
	static int targetX;
	static int targetY;
	static int distX;
	static int distY;
	static int slotIndex;
	static int activeShooterCount;
	static int scratchValue;
	static int spawnSearchX;
	static int spawnSearchY;
	static int spawnType;
	static int probeTile;
	static int nextX;
	static int nextY;
	static int probeIndex;
	static boolean blocked;
	static int scanIndex;
	static int dxSquared;
	static int dySquared;

	static {
		int[][] halfScreenOffsets = {{0, -ScreenSize.height >> 1}, {ScreenSize.width >> 1, 0},
				{0, ScreenSize.height >> 1}, {-ScreenSize.width >> 1, 0}};
	}

	/**
	 * Rows are indexed by column 12 of an actor, and values are sprite frames 0 to 6 within one
	 * facing. Column 9 must stay below the row length, because drawActor indexes with it.
	 */
	public static int[][] animFrames = {
			{1},                              //idle
			{1, 1, 2, 2, 1, 1, 0, 0},         //walking
			{3, 3, 3, 4, 4, 4, 5, 5, 5},      //dying
			{6, 6, 6, 6}                      //attacking
	};

	// stat rows: {targets per attack, damage, attack cooldown, ...}
	public static int[][] typeParams = {
			{1, 20, 10, 5},
			{1, 50, 6, 5},
			{4, 40, 8, 20},
			{1, 20, 10, 5},
			{1, 30, 10, 5},
			{1, 50, 10, 5},
			{4, 40, 4, 5},
	};

	/**
	 * Values stored in column 0; a row whose type is 0 is skipped by drawActor and damageInArea.
	 */
	private static final int TYPE_PLAYER = 1;
	private static final int TYPE_SAINTS_PED = 2;
	private static final int TYPE_GANG_PED = 4;
	private static final int TYPE_PIG_PED = 8;

	/**
	 * Behaviour states kept in column 3. States 3 and 4 are also used without names, 4 being given
	 * to the already dead peds spawned by fireShot.
	 */
	private static final int STATE_RUNNING = 0;
	private static final int STATE_CHASE = 1;
	private static final int STATE_WANDER = 2;
	private static final int STATE_DEAD = 6;
	/**
	 * Animation rows kept in column 12, in the order of animFrames; row 2 (STATE_FLINCH) is the
	 * dying animation.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_WALK = 1;
	private static final int STATE_FLINCH = 2;
	private static final int STATE_HIT = 3;

	/**
	 * Per-call scratch for the damage methods.
	 */
	private int range;
	private int remainingHits;
	private int facing;
	private int minX, minY;
	private int maxX, maxY;
	private int candX, candY;

	/**
	 * {minX, minY, maxX, maxY} offsets from the actor for each facing, so a melee box reaches 64
	 * px ahead and 25 px to each side.
	 */
	private int[][] facingBounds = {
			{-25, -64, 25,  0},   // UP
			{  0, -25, 64, 25},   // RIGHT
			{-25,   0, 25, 64},   // DOWN
			{-64, -25,  0, 25}    // LEFT
	};

	/**
	 * Pixel offsets of the one-pixel hit flash drawn by drawActor. Rows 0 to 3 are by facing for
	 * the player and gang peds, and rows 4 to 7 for pig peds.
	 */
	public static int[][] hitOffsets = {
			{3, -7},   // UP
			{5,  3},   // RIGHT
			{-4,  6},   // DOWN
			{-7, -4},   // LEFT
			{ 0,-8},   // type 8 UP
			{ 6, 0},   // type 8 RIGHT
			{-1, 7},   // type 8 DOWN
			{-8,-1}    // type 8 LEFT
	};

	/**
	 * Cap that updateAll checks before each spawn attempt.
	 */
	static final int MAX_ACTIVE_SHOOTERS = 4;
	/**
	 * Unit steps in 16.16 fixed point: multiplying by a speed and shifting right 16 gives whole
	 * pixels. For example, LEFT at speed 3 gives -196608 >> 16 = -3.
	 */
	static final int[][] dirVelocity = {
			{ 0, -65536 },  //UP    no change on x, go on -y
			{ 65536,  0 },   //RIGHT go on +x, no change on y
			{ 0, 65536 },  //DOWN  no change on x, go on +y
			{-65536, 0},   //LEFT  go on -x, no change on y
	};

	        /**
	         * Sixteen headings clockwise from right, each about 36 px long. fireShot halves an
	         * entry for an 18 px offset, and applyAreaDamageAt uses one as the centre of a 64 px
	         * box.
	         */
	        public static int[][] dirTable16 = {
	            {36, 0},      //RIGHT          = 0
	            {30, 12},     //RIGHT DOWN1    = 1
	            {21, 21},     //DOWN RIGHT     = 2
	            {12, 30},     //DOWN RIGHT2    = 3
	            {0, 36},      //DOWN           = 4
	            {-12, 30},     //DOWN LEFT2     = 5
	            {-21, 21},     //DOWN LEFT      = 6
	            {-30, 12},    //LEFT DOWN1     = 7
	            {-36, 0},     //LEFT           = 8
	            {-30, -12},      //LEFT UP1       = 9
	            {-21, -21},   //LEFT UP        = 10
	            {-12, -30},     //UP LEFT2       = 11
	            {0, -36},     //UP             = 12
	            {12, -30},     //UP RIGHT2      = 13
	            {21, -21},    //UP RIGHT       = 14
	            {30, -12},      //RIGHT UP1      = 15
	        };

	/**
	 * Recounts active chase-state actors in slots 1 to 7 and replaces the running total that
	 * spawnActor and releaseSlot adjust, so the total matches the slots at the end of each
	 * updateAll.
	 */
	public static final void updateActiveCount() {
		scratchValue = activeShooterCount;
		activeShooterCount = 0;
		for (int i = 1; i < actors.length; i++) {
			if (actors[i][4] > 0 && actors[i][3] == STATE_CHASE) {
				activeShooterCount++;
			}
		}

	} //updateActiveCount()

	/**
	 * Writes a new actor into a slot and returns its index, or -1 when no free slot exists or a
	 * chase spawn lands on an unsuitable tile frame. The running state always takes slot 0 without
	 * checking it, so that path never fails; other states take the first free slot from 1. On a
	 * rejected tile, columns 0 to 2 have been written but column 4 is still 0, so the slot stays
	 * free.
	 */
	public final int spawnActor(int type, int dataA, int dataB, int state, int facing, int param3, int health) {

		//find inactive actor slot
		slotIndex = 0;
		if (state != STATE_RUNNING) {
			for (slotIndex = 1; (slotIndex < maxActors) && (actors[slotIndex][4] != 0); slotIndex++) continue;
		}
		if (slotIndex == maxActors) {
			return -1;
		}
		actors[slotIndex][0] = type;

		//sort out dataA, dataB for chase state
		if (state == STATE_CHASE) {
			// 2731 / 65536 is close to 1/24, so this divides by the 24 px tile size, then
			// multiplies back and adds 12 for the tile centre: 100 * 2731 >> 16 = 4, and 4 * 24 +
			// 12 = 108.
			actors[slotIndex][1] = ((dataA * 2731) >> 16) * 24 + 12;
			actors[slotIndex][2] = ((dataB * 2731) >> 16) * 24 + 12;
			//snap to the centre of the 24px tile and reject unsuitable tile frames
			scratchValue = GameView.tileMap.getTileFrame(actors[slotIndex][1], actors[slotIndex][2]);
			// Pig peds accept frames 4 to 12; every other type accepts only frame 12.
			if (actors[slotIndex][0] == TYPE_PIG_PED) {
				if (scratchValue < 4 || scratchValue > 12) return -1;
			} else {
				if (scratchValue != 12) return -1;
			}
		} else {
			actors[slotIndex][1] = dataA;
			actors[slotIndex][2] = dataB;
		}

		//game params
		actors[slotIndex][3] = state;
		// 255 marks the slot as used; every slot scan tests this column against 0.
		actors[slotIndex][4] = 255;
		actors[slotIndex][5] = facing;
		actors[slotIndex][6] = param3;
		actors[slotIndex][9] = 0;
		// The player gets stat row 1, and others get the menu setting plus 3. Column 7 starts at
		// 20 for the off-view and dying countdowns.
		if (slotIndex == 0) {
			actors[slotIndex][7] = 20;
			actors[slotIndex][11] = 1;
			actors[slotIndex][10] = health;
		} else {
			actors[slotIndex][7] = 20;
			actors[slotIndex][11] = MenuScreen.settings[4] + 3;
			actors[slotIndex][10] = health;
		}
		actors[slotIndex][13] = 0;  //attack cooldown
		actors[slotIndex][12] = STATE_WALK;

		//tactical data
		if (state == STATE_CHASE) activeShooterCount++;
		actors[slotIndex][14] = 0;  //flip facing counter
		actors[slotIndex][15] = 0;  //unstuck mode

		return slotIndex;
	} //spawnActor()


	/**
	 * Chooses a type and tries one chase spawn on a frame-12 tile in the ring just outside the
	 * view, stopping at the first match. A failed spawnActor call is ignored, and updateAll calls
	 * again next frame while the cap is not reached.
	 */
	public final void trySpawnNearPlayer() {
		if (forcedSpawnType >= 0) {
			spawnType = forcedSpawnType;
		} else if (GameView.suspicion > 220) {
			// Above 220 suspicion only pig peds are chosen; when neither roll passes, spawnType
			// keeps the value left by the previous call.
			if (GameView.suspicion > 480 && GameView.randomInt(100) > 40  || GameView.randomInt(100) > 80) {
				spawnType = TYPE_PIG_PED;
			}
		} else {
			// Within 480 px of the current area's exit point on both axes, a gang ped needs a roll
			// above 50; elsewhere it needs a roll above 95.
			if (Math.abs(GameView.playerScreenX - Mission.exitPoints[Mission.area][0]) < 480 &&
					Math.abs(GameView.playerScreenY - Mission.exitPoints[Mission.area][1]) < 480 &&
					GameView.randomInt(100) > 50  ) {
				spawnType = TYPE_GANG_PED;
			} else if (GameView.randomInt(100) > 95) {
				spawnType = TYPE_GANG_PED;
			} else {
				spawnType = TYPE_SAINTS_PED;
			}
		}

		// look for a road tile just outside the view, scanning from one of two ends at random
		if (GameView.randomInt(100) > 49) {
			// This branch scans columns left to right against the rows above and below the view,
			// then rows top to bottom against the columns left and right of it. The other branch
			// scans in reverse order, starting from the right and bottom sides.
			for (spawnSearchX = 0; spawnSearchX < 7; spawnSearchX++) {
				if (GameView.tileMap.getTileFrame(
						spawnSearchX*24 + TileMapRenderer.viewLeft,
						TileMapRenderer.viewTop - 24 ) == 12) {
					// spawnActor snaps chase spawns to a tile centre; speed is 1 or 2 and health
					// is 100.
					spawnActor(spawnType, spawnSearchX*24 + TileMapRenderer.viewLeft + 12,
							TileMapRenderer.viewTop - 24, STATE_CHASE, GameView.randomInt(4), GameView.randomInt(2) + 1, 100);
					return;
				} else if ( GameView.tileMap.getTileFrame(spawnSearchX*24 + TileMapRenderer.viewLeft,
						TileMapRenderer.viewBottom + 24) == 12) {
					spawnActor(spawnType, spawnSearchX*24 + TileMapRenderer.viewLeft,
							TileMapRenderer.viewBottom + 24, STATE_CHASE, GameView.randomInt(4), GameView.randomInt(2) + 1, 100);
					return;
				}
			}
			for (spawnSearchY = 0; spawnSearchY < 7; spawnSearchY++) {
				if ( GameView.tileMap.getTileFrame(
						TileMapRenderer.viewLeft - 24,  spawnSearchY*24 + TileMapRenderer.viewTop) == 12) {
					spawnActor(spawnType, TileMapRenderer.viewLeft - 24 + 12, spawnSearchY*24 + TileMapRenderer.viewTop, STATE_CHASE, GameView.randomInt(4), GameView.randomInt(2) + 1, 100);
					return;
				} else if ( GameView.tileMap.getTileFrame(
						TileMapRenderer.viewRight + 24,  spawnSearchY*24 + TileMapRenderer.viewTop) == 12) {
					spawnActor(spawnType, TileMapRenderer.viewRight + 24 + 12, spawnSearchY*24 + TileMapRenderer.viewTop, STATE_CHASE, GameView.randomInt(4), GameView.randomInt(2) + 1, 100);
					return;
				}
			}
		} else {
			for (spawnSearchY = 7; spawnSearchY >= 0; spawnSearchY--) {
				if ( GameView.tileMap.getTileFrame(
						TileMapRenderer.viewRight + 24,  spawnSearchY*24 + TileMapRenderer.viewTop) == 12) {
					spawnActor(spawnType, TileMapRenderer.viewRight + 24 + 12, spawnSearchY*24 + TileMapRenderer.viewTop, STATE_CHASE, GameView.randomInt(4), GameView.randomInt(2) + 1, 100);
					return;
				} else if ( GameView.tileMap.getTileFrame(
						TileMapRenderer.viewLeft - 24,  spawnSearchY*24 + TileMapRenderer.viewTop) == 12) {
					spawnActor(spawnType, TileMapRenderer.viewLeft - 24, spawnSearchY*24 + TileMapRenderer.viewTop, STATE_CHASE, GameView.randomInt(4), GameView.randomInt(2) + 1, 100);
					return;
				}
			}
			for (spawnSearchX = 7; spawnSearchX >= 0; spawnSearchX--) {
				if ( GameView.tileMap.getTileFrame(
						spawnSearchX*24 + TileMapRenderer.viewLeft, TileMapRenderer.viewBottom + 24) == 12) {
					spawnActor(spawnType, spawnSearchX*24 + TileMapRenderer.viewLeft,
							TileMapRenderer.viewBottom + 24, STATE_CHASE, GameView.randomInt(4), GameView.randomInt(2) + 1, 100);
					return;
				} else if ( GameView.tileMap.getTileFrame(
						spawnSearchX*24 + TileMapRenderer.viewLeft, TileMapRenderer.viewTop - 24) == 12) {
					spawnActor(spawnType, spawnSearchX*24 + TileMapRenderer.viewLeft, TileMapRenderer.viewTop - 24, STATE_CHASE, GameView.randomInt(4), GameView.randomInt(2) + 1, 100);
					return;
				}
			}
		}

	} //trySpawnNearPlayer()


	/**
	 * Frees a slot by clearing column 4. The chase count is lowered first and never goes below 0,
	 * and the row's other columns keep their values.
	 */
	public final void releaseSlot(int slot) {
		if (actors[slot][3] == STATE_CHASE) {
			activeShooterCount--;
			if (activeShooterCount < 0) {
				activeShooterCount = 0;
			}
		}
		actors[slot][4] = 0;
	} //releaseSlot()

	/**
	 * Frees every slot, including the player's slot 0, and zeroes the chase count.
	 */
	public final void releaseAll() {
		for (int i = 0; i < maxActors; i++) {
			releaseSlot(i);
			activeShooterCount = 0;
		}
	} //releaseAll()

	/**
	 * Clears every slot without the per-slot count logic and drops any forced spawn type.
	 */
	public final void resetAll() {
		activeShooterCount = 0;
		for (int i = 0; i < maxActors; i++) {
			actors[i][4] = 0; //release all actor slots
		}
		forcedSpawnType = -1;
	} //resetAll()

	/**
	 * Order matters: actors move first, then spawning fills up to MAX_ACTIVE_SHOOTERS, then the
	 * chase count is rebuilt from the slots.
	 */
	public final void updateAll() {
		//update player avatar actor (players on foot are actors)
		if (EntityPool.selectedIndex == -1) {
			// Slot 0 runs only while the player is on foot, that is, while no entity is selected.
			updateActor(0);
		}
		//update non-player-avatar actor actors
		for (slotIndex = 1; slotIndex < maxActors; slotIndex++) {
			if (actors[slotIndex][4] != 0) {
				updateActor(slotIndex);
			}
		}

		//keep spawning hostiles near the player while below the cap
		if (activeShooterCount < MAX_ACTIVE_SHOOTERS) { //max active shooters
			trySpawnNearPlayer();
		}

		updateActiveCount();
	} //updateAll()

	/**
	 * Points the getters at a slot and gives it stat row 1.
	 */
	public final void selectActor(int id) {
		selectedIndex = id;
		actors[id][11] = 1; //stat row
	} //selectActor()

	public final int getSelectedX() {
		return actors[selectedIndex][1];
	} //getSelectedX()
	public final int getSelectedY() {
		return actors[selectedIndex][2];
	} //getSelectedY()
	public final int getSelectedFacing() {
		return actors[selectedIndex][5];
	} //getSelectedFacing()

	/**
	 * Takes an entity index from findAt, where -1 means nothing was found. On success the player
	 * enters the entity and slot 0 gets type 0, so drawActor and damageInArea skip it. The return
	 * value tells updateActor to stop.
	 */
	public final boolean claimTarget(int index) {
		if (index != -1) {
			// Entity type 2 in state 1 or 4 adds 20 suspicion; fireShot then acts only on state 1.
			if (EntityPool.entities[index][0] == 2 &&
					(EntityPool.entities[index][3] == 1 || EntityPool.entities[index][3] == 4)){
				GameView.addSuspicion(20);
				fireShot(index);
			} else {
				fireShot(index);
			}
			GameView.playerState.select(index);
			actors[0][0] = 0;
			return true;
		}
		return false;
	} //claimTarget()

	/**
	 * Tries the point, then the four diagonals 8 px away, then 20 px below and above, and keeps
	 * the first spot isBlocked accepts. If all are blocked, the original point is used anyway.
	 */
	public static final void placePlayerNear(int wx, int wy) {
		if (!isBlocked(wx, wy)) {
			actors[0][1]  = wx;
			actors[0][2]  = wy;
		} else if (!isBlocked(wx - 8, wy - 8)) {
			actors[0][1]  = wx - 8;
			actors[0][2]  = wy - 8;
		} else if (!isBlocked(wx + 8, wy - 8)) {
			actors[0][1]  = wx + 8;
			actors[0][2]  = wy - 8;
		} else if (!isBlocked(wx - 8, wy + 8)) {
			actors[0][1]  = wx - 8;
			actors[0][2]  = wy + 8;
		} else if (!isBlocked(wx + 8, wy + 8)) {
			actors[0][1]  = wx + 8;
			actors[0][2]  = wy + 8;
		} else if (!isBlocked(wx, wy + 20)) {
			actors[0][1]  = wx;
			actors[0][2]  = wy + 20;
		} else if (!isBlocked(wx, wy - 20)) {
			actors[0][1]  = wx;
			actors[0][2]  = wy - 20;
		} else {
			actors[0][1]  = wx;
			actors[0][2]  = wy;
		}
		actors[0][0] = TYPE_PLAYER;
		actors[0][3] = STATE_RUNNING;

	} //placePlayerNear()

	/**
	 * Releases a ped on the side facing away from the entity's 16-way heading, but only for an
	 * entity in state 1. The entity moves to state 3 only when the spawn succeeds.
	 */
	public static final void fireShot(int index) {
		if (EntityPool.entities[index][3] != 1) return;
		// spawn on the side opposite the entity's heading
		if (EntityPool.entities[index][5] < 8) {
			// Adding or removing 8 turns the heading halfway round: 3 becomes 11 and 12 becomes 4.
			scratchValue = EntityPool.entities[index][5] + 8;
		} else {
			scratchValue = EntityPool.entities[index][5] - 8;
		}

		//entity type 2 releases a chasing pig ped
		if (EntityPool.entities[index][0] == 2) {
			if (GameView.worldState.spawnActor(TYPE_PIG_PED, EntityPool.entities[index][1] + (dirTable16[scratchValue][0] >> 1),
					EntityPool.entities[index][2] + (dirTable16[scratchValue][1] >> 1), STATE_CHASE, GameView.randomInt(4), GameView.randomInt(2) + 1, 100) != -1) {
				EntityPool.entities[index][3] = 3;
				GameView.addSuspicion(60);
			}
			return;
		}

		//others release an already dead ped
		if (GameView.worldState.spawnActor(TYPE_SAINTS_PED, EntityPool.entities[index][1] + (dirTable16[scratchValue][0] >> 1),
				EntityPool.entities[index][2] + (dirTable16[scratchValue][1] >> 1), 4, GameView.randomInt(4), 0, -10) != -1) {
			// The ped came with state 4 and health -10, so its point is not snapped. The dead path
			// of updateActor plays its dying animation and frees the slot on the 21st update.
			EntityPool.entities[index][3] = 3;
			GameView.addSuspicion(5);
		}

	} //fireShot()

	/**
	 * The running state always lands in slot 0, so selectActor never receives -1 here; the player
	 * starts at the current district's anchor with health 1600.
	 */
	public final void spawnPlayerActor() {
		GameView.worldState.selectActor(
				GameView.worldState.spawnActor(TYPE_PLAYER, Mission.anchorPoints[GameView.currentDistrict][0], Mission.anchorPoints[GameView.currentDistrict][1], STATE_RUNNING, 0, 0, 1600) );
	} //spawnPlayerActor()

	/**
	 * Points outside 0 to 3072 on either axis are blocked. Otherwise the point and four points 6
	 * px away are checked for attribute 255, so actors keep about 6 px from such tiles.
	 */
	public static final boolean isBlocked(int wx, int wy) {
		if (wx < 0 || wy < 0 || wx > 3072||
				wy > 3072) {
			return true;
		}

		if (GameView.tileMap.getTileAttribute(wx, wy) == 255) return true;
		if (GameView.tileMap.getTileAttribute(wx + 6, wy) == 255) return true;
		if (GameView.tileMap.getTileAttribute(wx - 6, wy) == 255) return true;
		if (GameView.tileMap.getTileAttribute(wx, wy + 6) == 255) return true;
		if (GameView.tileMap.getTileAttribute(wx, wy - 6) == 255) return true;

		return false;
	} //isBlocked()

	/**
	 * Advances one actor by one frame. Dead actors only animate and count down, and hostile actors
	 * near the target may re-aim and attack. Column 3 then selects player input, chase or wander
	 * movement, or a timed release.
	 */
	public final void updateActor(int index) {
		// target is the player's vehicle or the player on foot
		if (EntityPool.selectedIndex != -1) {
			targetX = GameView.playerState.getSelectedX();
			targetY = GameView.playerState.getSelectedY();
		} else {
			targetX = getSelectedX();
			targetY = getSelectedY();
		}


		// The cooldown falls by one per update; attacks fire only at 0.
		if (actors[index][13] > 0) {
			actors[index][13]--;
		}
		// dead: play the dying animation, then release the slot
		if (actors[index][10] <= 0) {
			// Column 7 runs the dying countdown: 20 from spawn or 30 after a kill. When the
			// player's countdown runs out, all slots are freed, the player respawns, suspicion is
			// cleared and the mission is aborted.
			if (--actors[index][7] < 0) {
				if (index == 0) {
					releaseAll();
					spawnPlayerActor();
					GameView.suspicion = 0;
					GameView.saveData.abortMission();
				} else {
					releaseSlot(index);
				}
				return;
			} else if (actors[index][3] != STATE_DEAD) {
				actors[index][12] = STATE_FLINCH;
			}
			actors[index][9]++;
			// Holds the last dying frame instead of wrapping.
			if (actors[index][9] >= animFrames[actors[index][12]].length) {actors[index][9]--;}
			return;
		} // end if dead (end of dead code)

		// gang peds always attack, pig peds only while suspicion is above 40
		if (actors[index][0] == TYPE_GANG_PED
				|| (actors[index][0] == TYPE_PIG_PED && GameView.suspicion > 40)) {
			distX = Math.abs(actors[index][1] - targetX);
			distY = Math.abs(actors[index][2] - targetY);
			// player is close
			if (distX < 80 && distY < 80) {
				// Both axes must be under 80 px, a square rather than a circle. Setting column 15
				// lets chase movement leave frame-12 tiles.
				actors[index][15] = 1; // may leave the road
				if (actors[index][14] > 0) {
					actors[index][14]--;
				} else { // if facing flip counter is 0
					// Re-aims at most every 17 updates, turning along the larger axis gap.
					// Example: an actor at (100,100) with the target at (150,120) has distX 50
					// over distY 20 and the target to the right, so facing becomes 1.
					actors[index][12] = 1; // WALKING
					actors[index][14] = 16;
					if (distX > distY) {
						if (targetX < actors[index][1]) { // towards player
							actors[index][5] = 3;
						} else {
							actors[index][5] = 1;
						}
					} else if (targetY < actors[index][2]) { // towards player
						actors[index][5] = 0;
					} else {
						actors[index][5] = 2;
					}
				}
				// Melee reach is within 48 px on both axes and nearly lined up on one axis, under
				// 16 px.
				if (distX < 48 && distY < 48 && (distX < 16 || distY < 16)) {
					actors[index][12] = 3; // HIT
					// A pig ped in reach lifts suspicion to at least 70.
					if (actors[index][0] == TYPE_PIG_PED
							&& GameView.suspicion < 70) {	GameView.suspicion = 70; }
					actors[index][9] = 0;
					if (actors[index][13] == 0) {
						// hit whatever is in front
						applyFacingDamage(index);
						// Column 2 of the stat row sets the wait, for example 6 updates for row 1.
						actors[index][13] = typeParams[actors[index][11]][2];
					}
					return; // return early
				} else if (actors[index][12] == STATE_HIT) { // out of reach: stop the attack animation
					actors[index][12] = STATE_WALK;
				}
			}
		} else if (actors[index][0] == TYPE_PIG_PED) {
			// Pig peds that are not hostile keep the walking row.
			actors[index][12] = STATE_WALK;
		}     // end if attacking, (end of attack code)

		switch (actors[index][3]) {

			// Only slot 0 uses this state, and cooldownTimer is static and used by no other actor.
			case STATE_RUNNING:
				// A key read sets cooldownTimer to 5, and it falls by one at the end of each
				// update. Direction keys are therefore read every 6 updates, and speed climbs one
				// step each time up to 3. With no key, the timer stays at -1 and speed drops by
				// one per update.
				if (cooldownTimer < 0) {
					if (GameView.upPressed) {
						cooldownTimer = cooldownReset;
						actors[index][5] = 0;
						actors[index][6]++;
						if (actors[index][6] > 3) actors[index][6] = 3;
					} else if (GameView.downPressed) {
						cooldownTimer = cooldownReset;
						actors[index][5] = 2;
						actors[index][6]++;
						if (actors[index][6] > 3) actors[index][6] = 3;
					} else if (GameView.leftPressed) {
						cooldownTimer = cooldownReset;
						actors[index][5] = 3;
						actors[index][6]++;
						if (actors[index][6] > 3) actors[index][6] = 3;
					} else if (GameView.rightPressed) {
						cooldownTimer = cooldownReset;
						actors[index][5] = 1;
						actors[index][6]++;
						if (actors[index][6] > 3) actors[index][6] = 3;
					} else if (GameView.firePressed) {
						// Firing stops the player; the attack fires only when the cooldown is 0.
						actors[index][6] = 0;
						if (actors[index][13] == 0) {
							actors[index][12] = STATE_HIT; // HIT
							// hit whatever is in front
							applyFacingDamage(index);
							actors[index][13] = typeParams[actors[index][11]][2];
						}
					} else if (GameView.key1Pressed) {
						GameView.key1Pressed = false;
						// take over the entity at the player's position, if any
						int hit = GameView.playerState.findAt(getSelectedX(), getSelectedY(), 10);
						if (claimTarget(hit)) {
							return;
						}
					} else if (--actors[index][6] < 0) {
						actors[index][6] = 0;
					}
				}

				//do movement
				nextX  = actors[index][1] + (dirVelocity[ actors[index][5] ][0] * actors[index][6] >> 16);
				nextY  = actors[index][2] + (dirVelocity[ actors[index][5] ][1] * actors[index][6] >> 16);

				// A blocked step also zeroes speed, so the player has to ramp up again.
				if (isBlocked(nextX, nextY)) {
					actors[index][6] = 0;
				} else {
					actors[index][1] = nextX;  //apply movement deltas
					actors[index][2] = nextY;
				}

				// Walking cycles 8 frames; standing shows the attack row while the cooldown runs,
				// and idle otherwise.
				if (actors[index][6] > 0) {
					actors[index][12] = STATE_WALK;
					actors[index][9]++;
					if (actors[index][9] >= animFrames[actors[index][12]].length) actors[index][9] = 0;

				} else {
					if  (actors[index][13] > 0) {
						actors[index][12] = STATE_HIT;
					} else {
						actors[index][12] = STATE_IDLE;
					}
					actors[index][9] = 0;
				}
				if (cooldownTimer >= 0) {
					cooldownTimer--;
				}
				break;
			// While the actor is near the view, column 7 stays at 20; the actor is freed after 21
			// updates in a row away from it.
			case STATE_CHASE:
				if (GameView.tileMap.isNearView(actors[index][1], actors[index][2])) {
					actors[index][7] = 20;
				} else {
					actors[index][7]--;
				}

				//away from the view too long: despawn
				if (actors[index][7] < 0) {
					releaseSlot(index);
					break;
				}
			// Chase falls through to here for its movement; wander shares the movement without the
			// despawn timer.
			case STATE_WANDER:
				actors[index][9]++;
				if (actors[index][9] >= animFrames[actors[index][12]].length) {
					actors[index][9] = 0;
				}
				// No movement while the attack row is shown.
				if (actors[index][12] != STATE_HIT) {

					//do movement
					nextX  = actors[index][1] + (dirVelocity[ actors[index][5] ][0] * actors[index][6] >> 16);
					nextY  = actors[index][2] + (dirVelocity[ actors[index][5] ][1] * actors[index][6] >> 16);
					blocked = false;

					// Off-road mode uses only isBlocked. It ends once both points 6 px diagonally
					// from the next position are frame 12.
					if (actors[index][15] != 0) {
						blocked = isBlocked(nextX, nextY);
						if  (GameView.tileMap.getTileFrame(nextX - 6, nextY - 6) == 12 &&
								GameView.tileMap.getTileFrame(nextX + 6, nextY + 6) == 12) {
							actors[index][15] = 0;
						}

					} else {
						// On road, all five probe points must be frame 12.
						for (probeIndex = 0; probeIndex < 5; probeIndex++) {
							switch (probeIndex) {
								case 0: probeTile = GameView.tileMap.getTileFrame(nextX, nextY); break;
								case 1: probeTile = GameView.tileMap.getTileFrame(nextX + 6, nextY); break;
								case 2: probeTile = GameView.tileMap.getTileFrame(nextX - 6, nextY); break;
								case 3: probeTile = GameView.tileMap.getTileFrame(nextX, nextY + 6); break;
								case 4: probeTile = GameView.tileMap.getTileFrame(nextX, nextY - 6); break;
								default: break;
							}
							if (probeTile != 12) {
								blocked = true;
							}
						}
					}

					// A blocked step picks a random new facing, and the actor stays put this
					// update.
					if (blocked) {
						actors[index][5] = GameView.randomInt(4);
					} else {
						actors[index][1] = nextX;  //apply movement deltas
						actors[index][2] = nextY;

					}
				}
				break;

			// State 3 has no movement: the actor stands idle on frame 0.
			case 3:
				actors[index][12] = STATE_IDLE;
				actors[index][9] = 0;
				break;

			// Frees the slot once column 7 drops below 0.
			case STATE_DEAD:
				if (--actors[index][7] < 0) {
					releaseSlot(index);
					break;
				}
				break;

			default:
				break;
		}
	} //updateActor()


	/**
	 * Draws slot 0 only while the player is on foot, then every used slot from 1, as the rows
	 * stand after updateAll.
	 */
	public final void drawAll() {
		//draw player avatar actor, if any
		if (EntityPool.selectedIndex == -1) {
			drawActor(0);
		}

		//draw all non-player actors
		for (slotIndex = 1; slotIndex < maxActors; slotIndex++) {
			if (actors[slotIndex][4] != 0) {
				drawActor(slotIndex);
			}
		}
	} //drawAll()

	/**
	 * The sprite frame is facing * 7 plus the animFrames value, seven frames per facing: facing 2
	 * walking at frame index 2 gives 2 * 7 + 2 = 16. The one-pixel flash shows while the cooldown
	 * is above its reset value minus 2, which covers the update that attacked and the next one.
	 */
	public final void drawActor(int index) {
		switch (actors[index][0]) {
			case TYPE_PLAYER:
				TileMapRenderer.setFrame2(GameView.saintsPedSprite, actors[index][5]*7 + animFrames[actors[index][12]][actors[index][9]]);
				GameView.tileMap.drawSpriteAt(GameView.saintsPedSprite, actors[index][1], actors[index][2], 0);
				if (actors[index][12] == STATE_HIT && actors[index][13] > typeParams[actors[index][11]][2] -2) {
					GameView.tileMap.setColor(0xffffff);
					GameView.tileMap.fillRectOnMap(actors[index][1] + ActorPool.hitOffsets[ actors[index][5] ][0], actors[index][2] + ActorPool.hitOffsets[ actors[index][5] ][1], 1, 1);
				}
				break;
			case TYPE_SAINTS_PED:
				TileMapRenderer.setFrame2(GameView.ambientPedSprite, actors[index][5]*7 + animFrames[actors[index][12]][actors[index][9]]);
				GameView.tileMap.drawSpriteAt(GameView.ambientPedSprite, actors[index][1], actors[index][2], 0);
				break;
			case TYPE_GANG_PED:
				TileMapRenderer.setFrame2(GameView.gangPedSprite, actors[index][5]*7 +
						animFrames[actors[index][12]][actors[index][9]]);
				GameView.tileMap.drawSpriteAt(GameView.gangPedSprite, actors[index][1], actors[index][2], 0);
				if (actors[index][12] == STATE_HIT && actors[index][13] > typeParams[actors[index][11]][2] -2) {
					GameView.tileMap.setColor(0xffffff);
					GameView.tileMap.fillRectOnMap(actors[index][1] + ActorPool.hitOffsets[ actors[index][5] ][0],
							actors[index][2] + ActorPool.hitOffsets[ actors[index][5] ][1], 1, 1);
				}
				break;
			case TYPE_PIG_PED:
				TileMapRenderer.setFrame2(GameView.pigPedSprite, actors[index][5]*7 + animFrames[actors[index][12]][actors[index][9]]);
				GameView.tileMap.drawSpriteAt(GameView.pigPedSprite, actors[index][1], actors[index][2], 0);
				if (actors[index][12] == STATE_HIT && actors[index][13] > typeParams[actors[index][11]][2] -2) {
					GameView.tileMap.setColor(0xffffff);
					GameView.tileMap.fillRectOnMap(actors[index][1] + ActorPool.hitOffsets[ actors[index][5] + 4 ][0],
							actors[index][2] + ActorPool.hitOffsets[ actors[index][5] + 4 ][1], 1, 1);
				}
				break;
			default:
				break;
		}

	} //drawActor()

	/**
	 * Kills every living actor in slots 1 to 7 whose squared distance to (x, y) is under
	 * distanceSq, unless the suspicion argument is 2 or less in size. Example: an actor at
	 * (110,100) and an event at (100,100) give 100, so a distanceSq of 400 kills it. Each kill
	 * sets the dying row and a 30-update countdown, adds 40 suspicion unless the actor is a gang
	 * ped, and is reported to the save data.
	 */
	public final void alertNearby(int x, int y, int distanceSq, int explosionFrameIndex, int suspicion) {
		// ignore weak events
		if (Math.abs(suspicion) <= 2) return;
		for (scanIndex = 1; scanIndex < maxActors; scanIndex++) {
			if (actors[scanIndex][4] != 0
					&& actors[scanIndex][3] != STATE_DEAD
					&& actors[scanIndex][10] > 0) {
				dxSquared = actors[scanIndex][1] - x;
				dxSquared *= dxSquared;
				dySquared = actors[scanIndex][2] - y;
				dySquared *= dySquared;
				dxSquared += dySquared;

				if (dxSquared < distanceSq) {
					actors[scanIndex][7] = 30;
					actors[scanIndex][10] = 0; // dead
					actors[scanIndex][12] = 2; // dying
					actors[scanIndex][9] = 0; // frame
					if (actors[scanIndex][0] != TYPE_GANG_PED) {
						GameView.addSuspicion(40); // killing gang pedestrians does not cause suspicion
					}
					GameView.saveData.onEvent(scanIndex,
							actors[scanIndex][0]);
				}
			}
		}
	} // end alertNearby()

	/**
	 * Builds a 64 px square around a point ahead of the origin and hits up to the attacker's
	 * target count inside it.
	 */
	public final void applyAreaDamageAt(int index,int originX, int originY, int faceDirection) {
		faceDirection = (faceDirection + 12) & 15; // car headings start at up, dirTable16 at right
		// Example: heading 0 becomes 12, {0, -36}, so the box centre is 36 px above the origin;
		// heading 4 wraps to 0 and points right.
		minX = originX+ dirTable16[faceDirection][0] - 32;
		maxX = originX + dirTable16[faceDirection][0] + 32;
		minY = originY + dirTable16[faceDirection][1] - 32;
		maxY = originY + dirTable16[faceDirection][1] + 32;
		range = typeParams[actors[index][11]][0];
		damageInArea(index, minX, minY, maxX, maxY, range);
	} // end applyAreaDamageAt

	/**
	 * Uses the facing's box from facingBounds: facing right covers x + 0 to x + 64 and y - 25 to y
	 * + 25.
	 */
	public final void applyFacingDamage(int index) {
		facing = actors[index][5];
		minX = actors[index][1] + facingBounds[facing][0];
		minY = actors[index][2] + facingBounds[facing][1];
		maxX = actors[index][1] + facingBounds[facing][2];
		maxY = actors[index][2] + facingBounds[facing][3];
		range = typeParams[actors[index][11]][0];
		damageInArea(index, minX, minY, maxX, maxY, range);
	} // end applyFacingDamage

	/**
	 * Hits up to range targets inside the box, with exclusive bounds. Each pass over actors skips
	 * the attacker, type 0, the attacker's own type, free slots and dead actors. A pass with a hit
	 * loops again while range remains. A pass with no actor hit turns to EntityPool entities,
	 * whose column 12 is health, and then the method ends.
	 */
	public final void damageInArea(int index, int minX, int minY, int maxX, int maxY, int range) {
		while(range > 0) {
			remainingHits = range;
			// check if other actors are within the bounding box
			for (int i = 0; i < actors.length; i++) {
				if (i == index) continue; // skip self
				if (actors[i][0] == 0) continue; // skip actors without a type
				if (actors[i][0] == actors[index][0]) continue; // skip actors of the same type
				if (actors[i][4] == 0) continue; // skip inactive actors
				if (actors[i][10] <= 0) continue; // skip dead actors
				candX = actors[i][1];
				candY = actors[i][2];


				// Damage inside the box is column 1 of the attacker's stat row.
				if (candX > minX && candX < maxX && candY > minY && candY < maxY) {
					// if a unit is within the bounding box, apply damage
					actors[i][10] -= typeParams[actors[index][11]][1];
					// Health is clamped at 0 and column 7 is set to 30, so the dead path in
					// updateActor plays the dying animation.
					if (actors[i][10] <= 0) {
						actors[i][10] = 0; //dead
						actors[i][7] = 30;
						actors[i][9] = 0; // frame
						if (actors[i][0] != TYPE_GANG_PED) {
							GameView.addSuspicion(40); // killing gang pedestrians does not cause suspicion
						}
						GameView.saveData.onEvent(i,
								actors[i][0]);
					}
					if (--range <= 0) {return;}
				}
			}

			// if no units found then search for valid targets in entities
			if (remainingHits == range) { // if you didn't hit a unit yet

				// Entities are tried only after a full actor pass found nothing.
				for (int i = 0; i < EntityPool.entities.length; i++) {
					if (EntityPool.entities[i][4] == 0) continue; // skip inactive
					if (EntityPool.entities[i][12] <= 0) continue; // skip dead entities
					if (index == 0 && i == EntityPool.selectedIndex) continue; // skip player vehicle
					candX = EntityPool.entities[i][1];
					candY = EntityPool.entities[i][2];

					if (candX > minX && candX < maxX && candY > minY && candY < maxY) {
						// A hit type 2 entity in state 1 also releases a pig ped through fireShot.
						EntityPool.entities[i][12] -= typeParams[actors[index][11]][1] ;

						if (EntityPool.entities[i][0] == 2 &&
								EntityPool.entities[i][3] == 1)
							fireShot(i);
						// Ends the entity scan when range is used up; the method returns after the
						// scan either way.
						if (--range <= 0) break;
					}
				}
				return;
			}
		}
	}
}
