/*
 * Runs missions as small scripts of integer ops. launch picks a mission and calls addOp to append
 * fixed-length ops to the script array. update, called each frame, then works through one op at a
 * time: first a one-time setup while opDone is false, then a per-frame check that calls advance
 * once the op's goal is met. Reaching the 255 terminator pays rewards or completes the level,
 * while abort tears the mission down and restores world settings. The interaction, key and pointer
 * handlers feed game events into the current op, render draws flashing highlights for it, and a
 * separate delivery-car task driven by hasTarget runs alongside the script.
 */
package com.torvato.saintsrow;

import javax.microedition.lcdui.Graphics;

public final class MissionScript {

	/**
	 * Both are overwritten from the reward tables just before update pays them out, so these
	 * initial values are not the amounts paid.
	 */
	private int rewardCash = 500;
	private int rewardRespect = 250;
	/**
	 * Only reset touches this array, clearing all ten entries to zero.
	 */
	public int[] counters = new int[10];
	/**
	 * Indexed by missionType. update pays both tables only when missionType is below 12, the table
	 * length, so ids 12 to 14 and the 60-range ids pay nothing; abort reads cashRewards only for
	 * ids 0 to 11.
	 */
	public static final int[] cashRewards = { 200, 300, 600, 750, 750, 400, 750, 1000, 400, 1000, 750, 1000 };
	public static final int[] respectRewards = { 50, 100, 200, 200, 1000, 50, 500, 2500, 500, 0, 500, 500 };

	/**
	 * -1 means no script is running. launch sets it to 0, and abort or completion puts it back to
	 * -1; isActive and the input handlers test it before reading the script.
	 */
	public int scriptState = -1;
	/**
	 * scriptPos indexes the opcode word of the current op. opStart and opEnd bracket the op most
	 * recently written by addOp, with opEnd being where the next op will start. opDone records
	 * whether update has run the current op's one-time setup, and advance clears it.
	 */
	public int scriptPos = -1;
	public int opStart = -1;
	public int opEnd = -1;
	public boolean opDone = false;

	/**
	 * Mission id from launch, or -1 when none is running. Ids 101 to 106 make isCutscene true and
	 * complete the level when their script ends; id 63 never lands here because launch skips
	 * script setup for it.
	 */
	public int missionType = -1;
	/**
	 * Static, so shared by all instances: pickupId is a GameWorld timer used by ops 59, 62 and 64,
	 * effectHandle is the mission time-limit timer whose expiry makes update abort, and hitTimer
	 * is armed to 200 by op 3 when bit 1 of its flag word is set.
	 */
	public static int pickupId = -1;
	public static int effectHandle = -1;
	public static int hitTimer = -1;
	/**
	 * Tallies for op 80: counterA starts at 8 and counterB at 50, each shown through its own HUD
	 * counter (hudIdA, hudIdB); counterC counts spawned peds not yet counted off by onInteractEnd,
	 * and new spawns start only while it is below 5.
	 */
	public static int counterA = 0;
	public static int counterB = 0;
	public static int counterC = 0;
	public static int hudIdA = -1;
	public static int hudIdB = -1;
	/**
	 * Added to stats[10] on every update frame while a script runs. Cleared by launch, abort,
	 * completion and whenever update finds no script; mission 103 events set it to 40.
	 */
	public static int penalty = 0;
	/**
	 * -1 when idle. Ops 54 and 80 load it (80 or 100 frames), count it down each frame and call
	 * peds.hitInRange when it reaches 0.
	 */
	public static int countdown = -1;
	/**
	 * Delivery-car task started by launch(63): hasTarget is true while a car is assigned,
	 * targetReached once the player has entered it, and targetId holds the car's vehicle id.
	 * update runs this task whether or not a script is active.
	 */
	public boolean hasTarget = false;
	public boolean targetReached = false;
	public static int targetId = -1;

	/**
	 * Ops 0 and 5 wait for this to reach 0. Ops 50 and 82 and mission 103's stage 1 raise it for
	 * each target ped, and onInteractEnd lowers it.
	 */
	public static int pendingCount = 0;
	/**
	 * Mission 8 builds waypointCount - 1 pickup legs before the final drop-off, so 3 gives two
	 * legs.
	 */
	public static int waypointCount = 3;
	/**
	 * remaining counts targets left for ops 1 and 54, and onInteractEnd lowers it only when the
	 * event's ref equals targetKind. Op 54 starts it at maxRemaining and shows maxRemaining -
	 * remaining, e.g. 15 - 12 = 3 after three hits.
	 */
	public static int remaining = 0;
	public static int targetKind = -1;
	public static int maxRemaining = 15;
	/**
	 * Clock for mission 9's escort: op 2 sets it to 407 and onKey subtracts from it. The HUD shows
	 * timeLeft >> 3, so 407 displays as 50.
	 */
	public static int timeLeft = 50;
	/**
	 * HUD counter handle shared by ops 54, 63, 67 and 74, by op 70 in mission 103 and by mission
	 * 9's clock. abort and completion remove it when it is not -1.
	 */
	private static int scriptHandle = -1;

	/**
	 * markerHandle is the HUD marker of the current op. markerX and markerY are the world point
	 * that render outlines, -1 when unset. targetMarker points at a tracked vehicle while the
	 * player is out of it. destMarker belongs to the delivery task: it sits on the car first and
	 * on the drop-off point after the player enters the car.
	 */
	public int markerHandle = -1;
	private int targetMarker = -1;
	public int destMarker = -1;
	public int markerX = -1;
	public int markerY = -1;
	/**
	 * Entity slot whose position the current marker follows in ops 0, 5 and 2. When abort runs
	 * during op 0 or 5, it clears bit 1 of this slot's flags word.
	 */
	public int focusSlot = -1;
	// Ops are stored as: opcode, op length, operands...; 255 marks the end of the script
	public int[] script = new int[1024];
	/**
	 * Static write position for addOp. Each call reloads it from opEnd, so a nested call (as op 1
	 * makes) finishes and leaves it at the new end before the outer call resumes writing.
	 */
	private static int writeCursor = 0;
	/**
	 * Even index of a random (x, y) pair, or a multiple of 4 for the four-int area tables; mission
	 * 63 also reuses it as a plain vehicle type.
	 */
	private int tempIndex = 0;
	private int playerX, playerY;
	private int tempId;
	/**
	 * escortPed is the ped that op 2 escorts and op 62 replaces. targetPoolId is the vehicle the
	 * current mission tracks. slots holds up to five mission-specific ped or vehicle ids.
	 */
	private int escortPed;
	private int targetPoolId;
	private int[] slots;
	/**
	 * Red level for render's pulsing outlines: flashAlpha moves by flashStep each unpaused frame
	 * and bounces, rising from 32 to 240 in steps of 16 and falling back to 32.
	 */
	private static int flashAlpha;
	private static int flashStep;

	static {
		final int[] tempA = new int[] { 0, 0, -1 };
		final int[] tempB = new int[] { 0, 0, 0 };
		final int[] tempC = new int[] { 0, 0, 0 };

		flashAlpha = 32;
		flashStep = 16;
	}

	/**
	 * slots starts out as five zeros, not -1; abort is what resets it to -1.
	 */
	public MissionScript() {
		final int[] zeroes = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		playerX = 0;
		playerY = 0;
		tempId = -1;
		escortPed = -1;
		targetPoolId = -1;
		slots = new int[5];
	}

	/**
	 * Handles the start of an interaction and does nothing when found is true, no script runs or
	 * ref is 1. Only type 2 events whose entity equals a set targetPoolId matter: they abort
	 * during op 71 and in missions 7, 11, 105 and 106, and they advance mission 14.
	 */
	public final void onInteractStart(final int entityType, final int ref, final int entityId, final int code,
			final boolean found) {
		if (found)
			return;
		if (scriptState == -1)
			return;
		if (ref == 1)
			return;
		if (entityType == 2) {
			switch (script[scriptPos]) {
			case 71:
				if ((entityId == targetPoolId) && (targetPoolId != -1))
					abort();
				break;
			default:
				break;
			}
			switch (missionType) {
			case 7:
			case 11:
			case 105:
			case 106:
				if ((entityId == targetPoolId) && (targetPoolId != -1)) {
					abort();
					return;
				}
				break;
			case 14:
				if ((entityId == targetPoolId) && (targetPoolId != -1))
					advance();
				break;
			default:
				break;
			}
		}
		return;
	}

	/**
	 * Handles the end of an interaction, and only when found is true. Type 1 events add to
	 * stats[10] (6 for ref 4, otherwise 1) and set flag 128 on any non-player entity. A type 2
	 * event on the delivery car cancels that task and costs 100 cash. The remaining rules, first
	 * per current op and then per mission, run only while a script is active.
	 */
	public final void onInteractEnd(final int entityType, final int ref, final int entityId, final int code,
			final boolean found) {
		if (!found)
			return;
		if (entityType == 1) {
			if (ref == 4)
				GameWorld.stats[10] += 6;
			else
				GameWorld.stats[10]++;
			final int n = 128;
			if (entityId != GameWorld.playerSlot)
				GameWorld.peds.setFlags(entityId, n, true);
		}
		if ((entityType == 2) && hasTarget && (entityId == targetId)) {
			hasTarget = false;
			targetReached = false;
			targetId = -1;
			SaintsRowCanvas.hud.removeMarker(destMarker);
			if (destMarker != -1) {
				SaintsRowCanvas.hud.removeMarker(destMarker);
				destMarker = -1;
			}
			destMarker = -1;
			if (targetMarker != -1) {
				SaintsRowCanvas.hud.removeMarker(targetMarker);
				targetMarker = -1;
			}
			SaintsRowCanvas.hud.addCash(-100);
			SaintsRowCanvas.hud.showMessage(5, false);
			return;
		}
		if (scriptState == -1)
			return;
		if (entityType == 1) {
			switch (script[scriptPos]) {
			// Op 5: an event with bit 1 set either counts a pending target off and removes the
			// marker stored in its entity word 14 (when bit 0x800 is also set), or aborts the
			// mission.
			case 5:
				if ((code & 0x2) > 0)
					if ((code & 0x800) > 0) {
						--pendingCount;
						if (SpriteManager.entities[entityId][14] != -1) {
							SaintsRowCanvas.hud.removeMarker(SpriteManager.entities[entityId][14]);
							SpriteManager.entities[entityId][14] = -1;
						}
					} else
						abort();
				break;
			// Op 80: ref 0 counts counterA down, and any other ref counts down counterB and the
			// spawn tally counterC. When counterA reaches 0 the world is restored, and the script
			// advances and then aborts; when counterB reaches 0 the script only advances.
			case 80:
				if (ref == 0) {
					--counterA;
					GameWorld.setCounter(hudIdA, counterA);
				} else if ((ref >= 1) || (ref <= 3)) {
					--counterB;
					--counterC;
					GameWorld.setCounter(hudIdB, counterB);
				}
				if (counterA <= 0) {
					GameWorld.peds.resumeAll();
					GameWorld.peds.clearTargets();
					GameWorld.vehicles.resume();
					advance();
					GameWorld.removeCounter(hudIdA);
					hudIdA = -1;
					GameWorld.removeCounter(hudIdB);
					hudIdB = -1;
					SpriteManager.chaseRange = 80;
					SpriteManager.targetNearest = false;
					abort();
				} else if (counterB <= 0) {
					GameWorld.peds.resumeAll();
					GameWorld.peds.clearTargets();
					GameWorld.vehicles.resume();
					advance();
					GameWorld.removeCounter(hudIdA);
					hudIdA = -1;
					GameWorld.removeCounter(hudIdB);
					hudIdB = -1;
					SpriteManager.chaseRange = 80;
					SpriteManager.targetNearest = false;
				}
				break;
			case 54:
				if (ref == targetKind) {
					--remaining;
					GameWorld.setCounter(scriptHandle, maxRemaining - remaining);
				}
				break;
			// Op 0: an event with bit 1 counts a pending target off, and the entity's marker in
			// word 14 is removed in either case.
			case 0:
				if ((code & 0x2) > 0)
					--pendingCount;
				if (SpriteManager.entities[entityId][14] != -1) {
					SaintsRowCanvas.hud.removeMarker(SpriteManager.entities[entityId][14]);
					SpriteManager.entities[entityId][14] = -1;
				}
				break;
			case 1:
				if (ref == targetKind)
					--remaining;
				break;
			// Op 2 keeps the escort ped's id in word 4, so an event on that ped aborts the escort.
			case 2:
				if (script[scriptPos + 4] == entityId)
					abort();
				break;
			default:
				break;
			}
			// Mission 102: an event on any of the three peds in slots 0 to 2 aborts.
			switch (missionType) {
			case 102:
				for (int slot = 0; slot < 3; ++slot)
					if (slots[slot] == entityId) {
						abort();
						return;
					}
				break;
			}
		} else if (entityType == 2)
			switch (missionType) {
			// Type 2 events by mission: 11 spawns ped type 7 at the tracked vehicle and aborts; 7
			// and 104 to 106 abort on a match and return either way; 14 advances; 103 clears each
			// matching slot 1 to 4, adds 40 to stats[10] and sets penalty to 40.
			case 11:
				if (entityId == targetPoolId) {
					final int x = GameWorld.vehicles.getX(entityId);
					final int y = GameWorld.vehicles.getY(entityId);
					GameWorld.peds.spawn(7, x, y, SaintsRowCanvas.randomInt(4), 0, 128);
					abort();
					return;
				}
				break;
			case 7:
			case 104:
			case 105:
			case 106:
				if (entityId == targetPoolId)
					abort();
				return;
			case 14:
				if ((entityId == targetPoolId) && (targetPoolId != -1))
					advance();
				break;
			case 103:
				for (int slot = 1; slot <= 4; ++slot)
					if (entityId == slots[slot]) {
						slots[slot] = -1;
						GameWorld.stats[10] += 40;
						penalty = 40;
					}
				break;
			default:
				break;
			}
	}

	/**
	 * Tears down the running mission and the delivery task. It removes the markers, timers and HUD
	 * counters they hold and returns SpriteManager, ped and vehicle settings to their defaults. It
	 * may be called with no mission running, because the script-dependent part runs only when
	 * missionType is not -1. It ends by setting missionCooldown to 45 and clearing missionPassed.
	 */
	public final void abort() {
		if (hasTarget) {
			hasTarget = false;
			targetReached = false;
			if ((targetId != -1) && (GameWorld.vehicles.getState(targetId) == 7))
				GameWorld.vehicles.setState(targetId, 0);
			targetId = -1;
			if (destMarker != -1) {
				SaintsRowCanvas.hud.removeMarker(destMarker);
				destMarker = -1;
			}
		}
		countdown = -1;
		penalty = 0;
		// Missions 0 to 11 cost 50 cash when aborted.
		if ((missionType <= 11) && (missionType >= 0)) {
			rewardCash = cashRewards[missionType];
			SaintsRowCanvas.hud.addCash(-50);
		}
		if (missionType == 103)
			GameWorld.vehicles.removeEnemies();
		if (markerHandle > -1) {
			SaintsRowCanvas.hud.removeMarker(markerHandle);
			markerHandle = -1;
			markerX = -1;
			markerY = -1;
		}
		if (targetMarker != -1) {
			SaintsRowCanvas.hud.removeMarker(targetMarker);
			targetMarker = -1;
		}
		if (effectHandle != -1) {
			GameWorld.removeTimer(effectHandle);
			effectHandle = -1;
		}
		for (int slot = 0; slot < 5; ++slot)
			slots[slot] = -1;
		if (missionType != -1) {
			switch (script[scriptPos + 0]) {
			case 5:
			case 0:
				pendingCount = 0;
				if (focusSlot != -1) {
					// Subtracting the masked bit clears only bit 1: flags 18 (16 + 2) become 16,
					// and or-ing in 128 then gives 144. Flags without bit 1 lose nothing.
					final int[] array = SpriteManager.entities[focusSlot];
					final int n = 13;
					array[n] -= (SpriteManager.entities[focusSlot][13] & 0x2);
					final int[] array2 = SpriteManager.entities[focusSlot];
					final int n2 = 13;
					array2[n2] |= 128;
					focusSlot = -1;
				}
				break;
			}
			if ((escortPed != -1) && (GameWorld.peds.getType(escortPed) != -1)) {
				GameWorld.peds.setFlags(escortPed, 257, false);
				escortPed = -1;
			}
			scriptState = -1;
			missionType = -1;
		}
		// Restores free-roam settings: peds are resumed and their targets cleared, chase range
		// goes back to 80 and the spawn threshold to the level default. This undoes what ops 65,
		// 68 and 72 and mission 101 change.
		GameWorld.peds.pauseAll();
		GameWorld.peds.resumeAll();
		GameWorld.vehicles.resume();
		GameWorld.peds.clearTargets();
		SpriteManager.chaseRange = 80;
		SpriteManager.spawnThreshold = LevelData.defaultSpawnThreshold[GameWorld.level];
		SpriteManager.targetNearest = false;
		SpriteManager.disabled = false;
		if (GameWorld.playerVehicle != -1)
			EntityManager.carryingFlag = -1;
		// Maps the tracked vehicle's mission states back: 8 to 2, 10 and 11 to 9, and 7 to 0. Any
		// other state is left alone.
		if (targetPoolId != -1)
			if (GameWorld.vehicles.getState(targetPoolId) == 8)
				GameWorld.vehicles.setState(targetPoolId, 2);
			else if (GameWorld.vehicles.getState(targetPoolId) == 10)
				GameWorld.vehicles.setState(targetPoolId, 9);
			else if (GameWorld.vehicles.getState(targetPoolId) == 11)
				GameWorld.vehicles.setState(targetPoolId, 9);
			else if (GameWorld.vehicles.getState(targetPoolId) == 7)
				GameWorld.vehicles.setState(targetPoolId, 0);
		targetPoolId = -1;
		if (pickupId != -1) {
			GameWorld.removeTimer(pickupId);
			pickupId = -1;
		}
		if (scriptHandle > -1) {
			GameWorld.removeCounter(scriptHandle);
			scriptHandle = -1;
		}
		if (hudIdA > -1) {
			GameWorld.removeCounter(hudIdA);
			hudIdA = -1;
		}
		if (hudIdB > -1) {
			GameWorld.removeCounter(hudIdB);
			hudIdB = -1;
		}
		GameWorld.storyActive = false;
		SaintsRowCanvas.missionCooldown = 45;
		SaintsRowCanvas.missionPassed = false;
	}

	/**
	 * Fills the whole script with the 255 terminator and returns mission, target and SpriteManager
	 * state to idle. Unlike abort, it removes no markers, timers or counters; it only sets some of
	 * their handles to -1.
	 */
	public final void reset() {
		for (int slot = 0; slot < 1024; ++slot)
			script[slot] = 255;
		for (int slot = 0; slot < counters.length; ++slot)
			counters[slot] = 0;
		penalty = 0;
		scriptState = -1;
		missionType = -1;
		hasTarget = false;
		targetPoolId = -1;
		escortPed = -1;
		targetMarker = -1;
		focusSlot = -1;
		effectHandle = -1;
		SpriteManager.chaseRange = 80;
		SpriteManager.spawnThreshold = LevelData.defaultSpawnThreshold[GameWorld.level];
		SpriteManager.targetNearest = false;
		SpriteManager.disabled = false;
		GameWorld.storyActive = false;
		hasTarget = false;
		targetReached = false;
		targetId = -1;
	}

	/**
	 * Appends one op at opEnd and writes a 255 after it, so the script stays terminated. Word 1 of
	 * each op is its length in ints, counting the opcode and the length word, and advance adds it
	 * to scriptPos. Afterwards opStart points at the new op and opEnd just past it. An unknown
	 * opcode writes nothing and leaves opStart equal to opEnd, and each case keeps its own subset
	 * of arg1 to arg4.
	 */
	public final void addOp(final int op, final int arg1, final int arg2, final int arg3, final int arg4) {
		writeCursor = opEnd;
		switch (op) {
		// Area ops 67 and 74 take 14 ints: corners x1, y1, x2, y2 in words 2 to 5, health in word
		// 6 (300 for 74, 99 for 67), a flash timer in word 7, marker type 3 in word 8, centre and
		// size in words 9 to 12, and a burn timer in word 13. Corners (100, 200, 300, 260) give
		// centre (200, 230) and size 200 by 60.
		case 67:
		case 74:
			script[writeCursor++] = op;
			script[writeCursor++] = 14;
			script[writeCursor++] = arg1;
			script[writeCursor++] = arg2;
			script[writeCursor++] = arg3;
			script[writeCursor++] = arg4;
			script[writeCursor++] = (op == 74) ? 300 : 99;
			script[writeCursor++] = 0;
			script[writeCursor++] = 3;
			script[writeCursor++] = arg1 + (arg3 - arg1 >> 1);
			script[writeCursor++] = arg2 + (arg4 - arg2 >> 1);
			script[writeCursor++] = arg3 - arg1;
			script[writeCursor++] = arg4 - arg2;
			script[writeCursor++] = 0;
			script[writeCursor] = 255;
			break;
		// Op 70 keeps only arg3 (a mission id) and arg4 (a stage number); update's setup branches
		// on missionType and on word 3.
		case 70:
			script[writeCursor++] = op;
			script[writeCursor++] = 4;
			script[writeCursor++] = arg3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		case 71:
			script[writeCursor++] = op;
			script[writeCursor++] = 6;
			script[writeCursor++] = arg1;
			script[writeCursor++] = arg2;
			script[writeCursor++] = arg3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		case 72:
		case 68:
			script[writeCursor++] = op;
			script[writeCursor++] = 3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		case 69:
			script[writeCursor++] = op;
			script[writeCursor++] = 7;
			script[writeCursor++] = arg1;
			script[writeCursor++] = arg2;
			script[writeCursor++] = arg3;
			script[writeCursor++] = arg4;
			script[writeCursor++] = 0;
			script[writeCursor] = 255;
			break;
		case 80:
			script[writeCursor++] = op;
			script[writeCursor++] = 3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		case 82:
			script[writeCursor++] = op;
			script[writeCursor++] = 4;
			script[writeCursor++] = arg1;
			script[writeCursor++] = arg2;
			script[writeCursor] = 255;
			break;
		case 250:
			script[writeCursor++] = op;
			script[writeCursor++] = 4;
			script[writeCursor++] = arg3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		case 56:
			script[writeCursor++] = op;
			script[writeCursor++] = 3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		case 57:
			script[writeCursor++] = op;
			script[writeCursor++] = 3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		case 58:
			script[writeCursor++] = op;
			script[writeCursor++] = 6;
			script[writeCursor++] = arg1;
			script[writeCursor++] = arg2;
			script[writeCursor++] = arg3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		case 59:
			script[writeCursor++] = op;
			script[writeCursor++] = 3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		case 60:
			script[writeCursor++] = op;
			script[writeCursor++] = 3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		case 61:
			script[writeCursor++] = op;
			script[writeCursor++] = 2;
			script[writeCursor] = 255;
			break;
		case 62:
			script[writeCursor++] = op;
			script[writeCursor++] = 6;
			// Op 62 stores a point and two timer values. A point whose coordinates are both
			// non-positive is stored as (0, 0).
			if ((arg1 <= 0) && (arg2 <= 0)) {
				script[writeCursor++] = 0;
				script[writeCursor++] = 0;
			} else {
				script[writeCursor++] = arg1;
				script[writeCursor++] = arg2;
			}
			script[writeCursor++] = arg3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		// Op 2 stores the destination, taken from the args when both are non-zero and from a
		// random level destination otherwise. It then writes two -1 words, which update later
		// fills with the escort ped's id and a flag.
		case 2:
			script[writeCursor++] = op;
			script[writeCursor++] = 6;
			if ((arg1 != 0) && (arg2 != 0)) {
				script[writeCursor++] = arg1;
				script[writeCursor++] = arg2;
			} else {
				// randomInt(n >> 1) << 1 yields an even index into a flat x,y table. With 10
				// entries it picks one of 5 pairs, so pair 3 becomes index 6.
				tempIndex = SaintsRowCanvas.randomInt(LevelData.destinations[GameWorld.level].length >> 1) << 1;
				script[writeCursor++] = LevelData.destinations[GameWorld.level][tempIndex++];
				script[writeCursor++] = LevelData.destinations[GameWorld.level][tempIndex];
			}
			script[writeCursor++] = -1;
			script[writeCursor++] = -1;
			script[writeCursor] = 255;
			break;
		// Op 50 draws a random spawn point up front but uses it only when either coordinate is
		// non-positive; op 51 falls back only when both are. Words 4 and 5 hold the ped type and
		// the spawn flags.
		case 50:
			tempIndex = SaintsRowCanvas.randomInt(LevelData.pedSpawns[GameWorld.level].length >> 1) << 1;
			script[writeCursor++] = op;
			script[writeCursor++] = 6;
			if ((arg1 <= 0) || (arg2 <= 0)) {
				script[writeCursor++] = LevelData.pedSpawns[GameWorld.level][tempIndex++];
				script[writeCursor++] = LevelData.pedSpawns[GameWorld.level][tempIndex];
			} else {
				script[writeCursor++] = arg1;
				script[writeCursor++] = arg2;
			}
			script[writeCursor++] = arg3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		// Op 1 first appends 15 op-51 spawns at one random gang spawn point, then its own 4-int
		// op. Each nested addOp leaves opStart on the last op 51, so words 2 and 3 copy that op's
		// x and y, which update marks. It also primes remaining to 15 and targetKind to arg3 while
		// building.
		case 1:
			tempIndex = SaintsRowCanvas.randomInt(LevelData.gangSpawns[GameWorld.level].length >> 1) << 1;
			for (int r = 0; r < 15; ++r)
				addOp(51, LevelData.gangSpawns[GameWorld.level][tempIndex],
						LevelData.gangSpawns[GameWorld.level][tempIndex + 1], arg3, arg4);
			remaining = 15;
			targetKind = arg3;
			script[writeCursor++] = op;
			script[writeCursor++] = 4;
			script[writeCursor++] = script[opStart + 2];
			script[writeCursor++] = script[opStart + 3];
			script[writeCursor] = 255;
			break;
		case 51:
			script[writeCursor++] = op;
			script[writeCursor++] = 6;
			if ((arg1 <= 0) && (arg2 <= 0)) {
				tempIndex = SaintsRowCanvas.randomInt(LevelData.pedSpawns[GameWorld.level].length >> 1) << 1;
				script[writeCursor++] = LevelData.pedSpawns[GameWorld.level][tempIndex++];
				script[writeCursor++] = LevelData.pedSpawns[GameWorld.level][tempIndex];
			} else {
				script[writeCursor++] = arg1;
				script[writeCursor++] = arg2;
			}
			script[writeCursor++] = arg3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		case 81:
			script[writeCursor++] = op;
			script[writeCursor++] = 6;
			script[writeCursor++] = arg1;
			script[writeCursor++] = arg2;
			script[writeCursor++] = arg3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		// Op 63 is a 14-int area laid out like op 67: health 1000 for a random level area, 700
		// when corners are given, and marker type 1. Words 9 to 12 always come from the randomly
		// chosen area, even when explicit corners are passed.
		case 63:
			tempIndex = SaintsRowCanvas.randomInt(LevelData.targetAreas[GameWorld.level].length >> 2) << 2;
			script[writeCursor++] = op;
			script[writeCursor++] = 14;
			if ((arg1 <= 0) && (arg2 <= 0)) {
				script[writeCursor++] = LevelData.targetAreas[GameWorld.level][tempIndex];
				script[writeCursor++] = LevelData.targetAreas[GameWorld.level][tempIndex + 1];
				script[writeCursor++] = LevelData.targetAreas[GameWorld.level][tempIndex + 2];
				script[writeCursor++] = LevelData.targetAreas[GameWorld.level][tempIndex + 3];
				script[writeCursor++] = 1000;
			} else {
				script[writeCursor++] = arg1;
				script[writeCursor++] = arg2;
				script[writeCursor++] = arg3;
				script[writeCursor++] = arg4;
				script[writeCursor++] = 700;
			}
			script[writeCursor++] = 0;
			script[writeCursor++] = 1;
			script[writeCursor++] = LevelData.targetAreas[GameWorld.level][tempIndex]
					+ (LevelData.targetAreas[GameWorld.level][tempIndex + 2]
							- LevelData.targetAreas[GameWorld.level][tempIndex] >> 1);
			script[writeCursor++] = LevelData.targetAreas[GameWorld.level][tempIndex + 1]
					+ (LevelData.targetAreas[GameWorld.level][tempIndex + 3]
							- LevelData.targetAreas[GameWorld.level][tempIndex + 1] >> 1);
			script[writeCursor++] = LevelData.targetAreas[GameWorld.level][tempIndex + 2]
					- LevelData.targetAreas[GameWorld.level][tempIndex];
			script[writeCursor++] = LevelData.targetAreas[GameWorld.level][tempIndex + 3]
					- LevelData.targetAreas[GameWorld.level][tempIndex + 1];
			script[writeCursor++] = 0;
			script[writeCursor] = 255;
			break;
		// Ops 0, 5, 83 and 84 are just an opcode and length 2 with no operands, as are 54, 61, 65
		// and 66 below.
		case 0:
		case 5:
		case 83:
		case 84:
			script[writeCursor++] = op;
			script[writeCursor++] = 2;
			script[writeCursor] = 255;
			break;
		case 3:
			script[writeCursor++] = op;
			script[writeCursor++] = 6;
			if ((arg1 <= 0) && (arg2 <= 0)) {
				tempIndex = SaintsRowCanvas.randomInt(LevelData.destinations[GameWorld.level].length >> 1) << 1;
				script[writeCursor++] = LevelData.destinations[GameWorld.level][tempIndex++];
				script[writeCursor++] = LevelData.destinations[GameWorld.level][tempIndex];
			} else {
				script[writeCursor++] = arg1;
				script[writeCursor++] = arg2;
			}
			script[writeCursor++] = arg3;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		case 54:
			script[writeCursor++] = op;
			script[writeCursor++] = 2;
			script[writeCursor] = 255;
			break;
		case 64:
			script[writeCursor++] = op;
			script[writeCursor++] = 6;
			script[writeCursor++] = arg1;
			script[writeCursor++] = arg2;
			script[writeCursor++] = 0;
			script[writeCursor++] = arg4;
			script[writeCursor] = 255;
			break;
		case 65:
			script[writeCursor++] = op;
			script[writeCursor++] = 2;
			script[writeCursor] = 255;
			break;
		case 66:
			script[writeCursor++] = op;
			script[writeCursor++] = 2;
			script[writeCursor] = 255;
			break;
		case 73:
			script[writeCursor++] = op;
			script[writeCursor++] = 3;
			script[writeCursor++] = 0;
			script[writeCursor] = 255;
			break;
		}
		opStart = opEnd;
		opEnd = writeCursor;
	}

	/**
	 * Maps a scene event to a mission and its intro message. Events 2, 5 and 6 share mission 104,
	 * events 3 and 8 share 105, and unlisted events do nothing.
	 */
	public final void playScene(final int event) {
		switch (event) {
		case 1:
			startMission(106);
			SaintsRowCanvas.hud.showMessage(20, true);
			return;
		case 2:
			startMission(104);
			SaintsRowCanvas.hud.showMessage(18, true);
			return;
		case 5:
			startMission(104);
			SaintsRowCanvas.hud.showMessage(18, true);
			return;
		case 6:
			startMission(104);
			SaintsRowCanvas.hud.showMessage(18, true);
			return;
		case 3:
			startMission(105);
			SaintsRowCanvas.hud.showMessage(19, true);
			return;
		case 8:
			startMission(105);
			SaintsRowCanvas.hud.showMessage(19, true);
			return;
		case 4:
			startMission(103);
			SaintsRowCanvas.hud.showMessage(25, true);
			return;
		case 0:
			startMission(101);
			SaintsRowCanvas.hud.showMessage(17, true);
			return;
		case 7:
			startMission(102);
			SaintsRowCanvas.hud.showMessage(22, true);
			return;
		}
	}

	/**
	 * For missions 0 to 9 the delay follows Menu.options[4]: setting 0 gives 0, setting 1 gives
	 * 300 and any other setting 180. Every other id gets 0.
	 */
	public final void startMission(final int mission) {
		int delay = 0;
		if ((mission < 0) || (mission > 9) || (Menu.options[4] == 0))
			delay = 0;
		else if (Menu.options[4] == 1)
			delay = 300;
		else
			delay = 180;
		launch(mission, null, delay);
	}

	/**
	 * Starts a mission by building its script. Every id except 63 aborts any running script,
	 * resets the script to an empty one and, for ids 0 to 14 with a positive time limit under the
	 * current Menu.options[4], starts the time-limit timer. Id 63 instead starts the delivery-car
	 * task beside whatever script is running. Ids 62 and 64 need a non-null waypoints array of at
	 * least four entries.
	 */
	public final void launch(int mission, final int[] waypoints, final int delay) {
		penalty = 0;
		if ((mission != 63) && (scriptState != -1))
			abort();
		// Mission 4 is replaced by 14 when randomInt(100) returns more than 50.
		if ((mission == 4) && (SaintsRowCanvas.randomInt(100) > 50))
			mission = 14;
		if (pickupId != -1) {
			GameWorld.removeTimer(pickupId);
			pickupId = -1;
		}
		SaintsRowCanvas.missionCooldown = 0;
		if (mission != 63) {
			missionType = mission;
			scriptState = 0;
			scriptPos = 0;
			opEnd = 0;
			opStart = 0;
			opDone = false;
			pendingCount = 0;
			script[0] = 255;
			scriptPos = 0;
			scriptState = 0;
			// A time-limit lookup that throws is swallowed and leaves effectHandle unchanged.
			try {
				if ((mission >= 0) && (mission <= 14))
					if (LevelData.missionTimeLimits[mission][Menu.options[4]] > 0)
						effectHandle = GameWorld.addTimer(LevelData.missionTimeLimits[mission][Menu.options[4]], 0, 13);
					else
						effectHandle = -1;
			} catch (Exception ignored) {
			}
		}
		switch (mission) {

		case 0:
			tempIndex = SaintsRowCanvas.randomInt(LevelData.pedSpawns[GameWorld.level].length >> 1) << 1;
			addOp(3, LevelData.pedSpawns[GameWorld.level][(tempIndex++)], LevelData.pedSpawns[GameWorld.level][tempIndex],
					0, 1);
			addOp(3, 0, 0, 3, 1);
			return;
		case 1:
			tempIndex = SaintsRowCanvas.randomInt(LevelData.pedSpawns[GameWorld.level].length >> 1) << 1;
			addOp(3, LevelData.pedSpawns[GameWorld.level][(tempIndex++)], LevelData.pedSpawns[GameWorld.level][tempIndex],
					3, 1);
			addOp(3, 0, 0, 2, 3);
			return;
		case 2:
			addOp(54, 0, 0, 0, 0);
			return;
		case 3:
			addOp(1, 0, 0, GameWorld.progress[GameWorld.level][6], 258);
			return;
		case 4:
			if (waypoints != null) {
				addOp(50, waypoints[0], waypoints[1], GameWorld.progress[GameWorld.level][6], 258);
			} else {
				addOp(50, 0, 0, GameWorld.progress[GameWorld.level][6], 258);
			}
			addOp(0, 0, 0, 0, 0);
			return;
		case 5:
			addOp(51, 0, 0, 0, 257);
			addOp(2, 0, 0, 0, 0);
			return;
		case 6:
			addOp(50, 0, 0, GameWorld.progress[GameWorld.level][6], 258);
			addOp(5, 0, 0, 0, 0);
			return;
		// Mission 7 spawns the tracked vehicle at a random spawn point and waits for the player to
		// enter it, starting a timer of 90. It then adds 20 to stats[10], requires arrival at the
		// home base inside that vehicle (flags 5), zeroes stats[10] and waits for the player to
		// leave the vehicle.
		case 7:
			tempIndex = SaintsRowCanvas.randomInt(LevelData.vehicleSpawns[GameWorld.level].length >> 1) << 1;
			addOp(58, LevelData.vehicleSpawns[GameWorld.level][tempIndex],
					LevelData.vehicleSpawns[GameWorld.level][tempIndex + 1], 8, 8);
			addOp(59, 0, 0, 0, 90);
			addOp(56, 0, 0, 0, 20);
			addOp(3, LevelData.homeBase[GameWorld.level][4], LevelData.homeBase[GameWorld.level][5], 6, 5);
			addOp(57, 0, 0, 0, 0);
			addOp(60, 0, 0, 0, 0);
			return;
		// Mission 8 spawns ped type 7 with flags 257 at a random pickup point. Each leg then heads
		// to a different pickup point, shows message 13 and runs op 62, which respawns the ped
		// there after its timer. The last leg goes to a random destination.
		case 8:
			tempIndex = SaintsRowCanvas.randomInt(LevelData.pickupPoints[GameWorld.level].length >> 1) << 1;
			addOp(51, LevelData.pickupPoints[GameWorld.level][tempIndex],
					LevelData.pickupPoints[GameWorld.level][tempIndex + 1], 7, 257);
			for (int leg = 0; leg < (waypointCount - 1); ++leg) {
				tempId = tempIndex;
				// Redraws until the point differs from the previous one, so the level needs at
				// least two pickup points for this loop to end.
				while (tempId == tempIndex) {
					tempId = SaintsRowCanvas.randomInt(LevelData.pickupPoints[GameWorld.level].length >> 1) << 1;
				}
				tempIndex = tempId;
				addOp(2, LevelData.pickupPoints[GameWorld.level][tempIndex],
						LevelData.pickupPoints[GameWorld.level][tempIndex + 1], 0, 0);
				addOp(250, 0, 0, 0, 13);
				addOp(62, LevelData.pickupPoints[GameWorld.level][tempIndex],
						LevelData.pickupPoints[GameWorld.level][tempIndex + 1], 20, 0);
			}
			tempIndex = SaintsRowCanvas.randomInt(LevelData.destinations[GameWorld.level].length >> 1) << 1;
			addOp(2, LevelData.destinations[GameWorld.level][tempIndex],
					LevelData.destinations[GameWorld.level][tempIndex + 1], 0, 0);

			return;
		case 9:
			addOp(51, 0, 0, 0, 257);
			addOp(2, LevelData.fixedDestination[GameWorld.level][0], LevelData.fixedDestination[GameWorld.level][1], 0,
					0);
			return;
		case 10:
			addOp(63, 0, 0, 0, 0);
			return;
		case 11:
			tempIndex = 0;
			addOp(58, LevelData.vehicleSpawns[GameWorld.level][tempIndex],
					LevelData.vehicleSpawns[GameWorld.level][tempIndex + 1], 6, 8);
			addOp(59, 0, 0, 0, 0);
			addOp(56, 0, 0, 0, 8);
			addOp(64, 60, 0, 0, 8);
			addOp(56, 0, 0, 0, -20);
			tempIndex = SaintsRowCanvas.randomInt(LevelData.destinations[GameWorld.level].length >> 1) << 1;
			addOp(3, LevelData.destinations[GameWorld.level][tempIndex],
					LevelData.destinations[GameWorld.level][tempIndex + 1], 3, 1);
			addOp(3, LevelData.homeBase[GameWorld.level][4], LevelData.homeBase[GameWorld.level][5], 6, 0);
			addOp(57, 0, 0, 0, 0);
			addOp(60, 0, 0, 0, 0);
			return;
		case 12:
			addOp(82, 1968, 352, 0, 0);
			addOp(0, 0, 0, 0, 0);
			return;
		case 13:
			addOp(83, 0, 0, 0, 0);
			return;
		case 14:
			tempIndex = SaintsRowCanvas.randomInt(LevelData.vehicleSpawns[GameWorld.level].length >> 1) << 1;
			addOp(58, LevelData.vehicleSpawns[GameWorld.level][tempIndex],
					LevelData.vehicleSpawns[GameWorld.level][tempIndex + 1], 6, 11);
			addOp(84, 0, 0, 0, 0);
			return;
		// Id 60 builds no ops, so the next update finds the terminator and ends the mission at
		// once. It pays nothing because 60 lies past the reward tables.
		case 60: {
			return;
		}
		case 64: {
			if (waypoints.length < 4) {
				return;
			}
			addOp(3, waypoints[0], waypoints[1], waypoints[2], 0);
			addOp(250, 0, 0, 0, waypoints[3]);
			return;
		}
		case 62: {
			if (waypoints.length < 4) {
				return;
			}
			addOp(3, waypoints[0], waypoints[1], waypoints[2], waypoints[3]);
			return;
		}
		// While progress[level][2] is below the number of four-int entries in deliveryCars, this
		// spawns that entry's car in state 7 and marks it with type 11. Each entry holds x, y, a
		// type (-1 picks randomInt(8)) and a last value passed to spawn. Once every car is
		// delivered, the task is cleared instead.
		case 63: {
			if (GameWorld.progress[GameWorld.level][2] < (LevelData.deliveryCars[GameWorld.level].length >> 2)) {
				SaintsRowCanvas.hud.showMessage(2, false);
				if (LevelData.deliveryCars[GameWorld.level][(GameWorld.progress[GameWorld.level][2] << 2) + 2] == -1) {
					tempIndex = SaintsRowCanvas.randomInt(8);
				} else {
					tempIndex = LevelData.deliveryCars[GameWorld.level][(GameWorld.progress[GameWorld.level][2] << 2) + 2];
				}
				targetId = GameWorld.vehicles.spawn(tempIndex, 7, tempIndex,
						LevelData.deliveryCars[GameWorld.level][GameWorld.progress[GameWorld.level][2] << 2],
						LevelData.deliveryCars[GameWorld.level][(GameWorld.progress[GameWorld.level][2] << 2) + 1],
						LevelData.deliveryCars[GameWorld.level][(GameWorld.progress[GameWorld.level][2] << 2) + 3]);
				GameWorld.vehicles.setField(targetId, 31, 13209);
				destMarker = SaintsRowCanvas.hud.addMarker(
						LevelData.deliveryCars[GameWorld.level][GameWorld.progress[GameWorld.level][2] << 2] >> 5,
						LevelData.deliveryCars[GameWorld.level][(GameWorld.progress[GameWorld.level][2] << 2) + 1] >> 5,
						11);
				hasTarget = true;
				targetReached = false;
				return;
			}
			hasTarget = false;
			targetReached = false;
			targetId = -1;
			if (destMarker != -1) {
				SaintsRowCanvas.hud.removeMarker(destMarker);
				destMarker = -1;
			}
			break;
		}
		// Mission 101 pauses peds, clears vehicles, widens chase range to 1000, places eight op-81
		// peds and ends with op 80's wave against the level's gang type.
		case 101: {
			GameWorld.peds.pauseAll();
			GameWorld.vehicles.clearAll();
			SpriteManager.chaseRange = 1000;
			SpriteManager.targetNearest = true;
			// Op 81's last arg packs a patrol point as (x << 13) | y, which update splits with >>
			// 13 and & 0xFFF; for example (100 << 13) | 200 gives 100 and 200.
			addOp(81, 1856, 780, 0, 15205248);
			addOp(81, 1808, 800, 0, 14812048);
			addOp(81, 1904, 800, 0, 15598480);
			addOp(81, 1856, 800, 0, 15205392);
			addOp(81, 1808, 816, 0, 14812112);
			addOp(81, 1904, 816, 0, 15598544);
			addOp(81, 1808, 832, 0, 14812160);
			addOp(81, 1906, 832, 0, 15614976);
			addOp(80, 0, 0, GameWorld.progress[GameWorld.level][6], 0);
			return;
		}
		// Mission 102 in order: disable SpriteManager, run stage 0 of op 70, move the tracked
		// vehicle into the box (96, 224)-(160, 320), set chase range 96, re-enable SpriteManager,
		// run stage 1, wait for the three peds of op 73, set chase range 224, reach the home base,
		// set chase range 80, leave the vehicle, and finally run stage 2.
		case 102: {
			addOp(65, 0, 0, 0, 0);
			addOp(70, 0, 0, 102, 0);
			addOp(71, 96, 224, 160, 320);
			addOp(72, 0, 0, 0, 96);
			addOp(66, 0, 0, 0, 0);
			addOp(70, 0, 0, 102, 1);
			addOp(73, 0, 0, 0, 0);
			addOp(72, 0, 0, 0, 224);
			addOp(3, LevelData.homeBase[GameWorld.level][4], LevelData.homeBase[GameWorld.level][5], 5, 1);
			addOp(72, 0, 0, 0, 80);
			addOp(60, 0, 0, 0, 0);
			addOp(70, 0, 0, 102, 2);
			return;
		}
		// Mission 103: stage 0 spawns four vehicles and a counter of 4. Four burnable op-74 areas
		// follow, each preceded by message 26, and then message 27. Stage 1 spawns a single
		// 1000-health ped, and op 0 waits until pendingCount, set to 1 there, drops to 0.
		case 103: {
			addOp(70, 0, 0, 103, 0);
			addOp(250, 0, 0, 1, 26);
			addOp(74, 3232, 2912, 3487, 3007);
			addOp(250, 0, 0, 1, 26);
			addOp(74, 3488, 1632, 3775, 1791);
			addOp(250, 0, 0, 1, 26);
			addOp(74, 1632, 1728, 1759, 1919);
			addOp(250, 0, 0, 1, 26);
			addOp(74, 2368, 3360, 2720, 3552);
			addOp(250, 0, 0, 1, 27);
			addOp(70, 0, 0, 103, 1);
			addOp(0, 0, 0, 0, 0);
			return;
		}
		case 104: {
			tempIndex = 0;
			addOp(58, LevelData.vehicleSpawns[GameWorld.level][tempIndex],
					LevelData.vehicleSpawns[GameWorld.level][tempIndex + 1], 8, 8);
			addOp(59, 0, 0, 0, 180);
			addOp(65, 0, 0, 0, 0);
			addOp(3, LevelData.homeBase[GameWorld.level][4], LevelData.homeBase[GameWorld.level][5], 6, 1);
			addOp(3, LevelData.escapePoint[GameWorld.level][0], LevelData.escapePoint[GameWorld.level][1], 6, 1);
			addOp(66, 0, 0, 0, 0);
			addOp(57, 0, 0, 0, 0);
			addOp(60, 0, 0, 0, 0);
			return;
		}
		// Mission 105 in order: take the vehicle, burn a target area with op 67, add 10 to
		// stats[10], leave the vehicle so it stays in state 10, set spawn threshold 500, wait on a
		// timer of 60, reset the vehicle's state, wait to re-enter it, wait on a timer of 30,
		// drive home inside it, restore the spawn threshold, zero stats[10] and leave the vehicle.
		case 105: {
			tempIndex = 0;
			addOp(58, LevelData.vehicleSpawns[GameWorld.level][tempIndex],
					LevelData.vehicleSpawns[GameWorld.level][tempIndex + 1], 8, 8);
			addOp(59, 0, 0, 0, 0);
			addOp(67, LevelData.targetAreas[GameWorld.level][0], LevelData.targetAreas[GameWorld.level][1],
					LevelData.targetAreas[GameWorld.level][2], LevelData.targetAreas[GameWorld.level][3]);
			addOp(56, 0, 0, 0, 10);
			addOp(60, 0, 0, 0, 1);
			addOp(68, 0, 0, 0, 500);
			addOp(64, 60, 0, 0, 8);
			addOp(61, 0, 0, 0, 0);
			addOp(59, 0, 0, 0, 0);
			addOp(64, 30, 0, 0, 8);
			addOp(3, LevelData.homeBase[GameWorld.level][4], LevelData.homeBase[GameWorld.level][5], 6, 5);
			addOp(68, 0, 0, 0, LevelData.defaultSpawnThreshold[GameWorld.level]);
			addOp(57, 0, 0, 0, 0);
			addOp(60, 0, 0, 0, 0);
			return;
		}
		// Mission 106's first reach point is the areaBounds corner (x2, y2), since x1 + (x2 - x1)
		// equals x2. Next come the hazard zone point, leaving the vehicle in state 10, a timer of
		// 10, and finally op 69's fire burst in the hazard box.
		case 106: {
			tempIndex = 0;
			addOp(58, LevelData.vehicleSpawns[GameWorld.level][tempIndex],
					LevelData.vehicleSpawns[GameWorld.level][tempIndex + 1], 8, 8);
			addOp(59, 0, 0, 0, 0);
			addOp(3,
					LevelData.areaBounds[GameWorld.level][0]
							+ (LevelData.areaBounds[GameWorld.level][2] - LevelData.areaBounds[GameWorld.level][0]),
					LevelData.areaBounds[GameWorld.level][1]
							+ (LevelData.areaBounds[GameWorld.level][3] - LevelData.areaBounds[GameWorld.level][1]),
					11, 1);
			addOp(3, LevelData.hazardZone[GameWorld.level][0], LevelData.hazardZone[GameWorld.level][1], 0, 1);
			addOp(60, 0, 0, 0, 1);
			addOp(64, 10, 0, 0, 2);
			addOp(69, LevelData.hazardZone[GameWorld.level][2], LevelData.hazardZone[GameWorld.level][3],
					LevelData.hazardZone[GameWorld.level][4], LevelData.hazardZone[GameWorld.level][5]);
			return;
		}
		}
	}

	/**
	 * Moves to the next op by adding the current op's length word. If the opcode landed on is 253,
	 * it is rewritten to 255, so the script ends there. Clearing opDone makes update run the new
	 * op's setup on its next pass.
	 */
	public final void advance() {
		scriptPos += script[scriptPos + 1];
		opDone = false;
		if (script[scriptPos] == 253)
			script[scriptPos] = 255;
	}

	/**
	 * Called once per frame, and the order of steps matters. The time limit is checked first, then
	 * the player position is cached for every check below (vehicle if driving, otherwise ped),
	 * then the delivery task runs even without a script. With a script it adds penalty, keeps the
	 * tracked-vehicle marker and finishes at 255. It then runs spawn ops back to back, performs
	 * the current op's one-time setup and returns, so the op's per-frame check starts only on
	 * later frames.
	 */
	public final void update() {
		if ((effectHandle != -1) && GameWorld.isTimerDone(effectHandle))
			abort();
		if (GameWorld.playerVehicle != -1) {
			playerX = GameWorld.vehicles.getX(GameWorld.playerVehicle);
			playerY = GameWorld.vehicles.getY(GameWorld.playerVehicle);
		} else {
			playerX = GameWorld.peds.getX(GameWorld.playerSlot);
			playerY = GameWorld.peds.getY(GameWorld.playerSlot);
		}
		if (hasTarget) {
			if (!targetReached) {
				// On the first frame in the delivery car, the marker moves from the car to the
				// drop-off point.
				if (GameWorld.playerVehicle == targetId) {
					targetReached = true;
					SaintsRowCanvas.hud.removeMarker(destMarker);
					destMarker = SaintsRowCanvas.hud.addMarker(LevelData.dropOffPoint[GameWorld.level][0] >> 5,
							LevelData.dropOffPoint[GameWorld.level][1] >> 5, 11);
				}
			} else {
				if (GameWorld.playerVehicle == targetId) {
					if (targetMarker != -1) {
						SaintsRowCanvas.hud.removeMarker(targetMarker);
						targetMarker = -1;
					}
				} else if ((targetMarker == -1) && (GameWorld.playerVehicle != targetId)) {
					targetMarker = SaintsRowCanvas.hud.addMarker(GameWorld.vehicles.getX(targetId) >> 5,
							GameWorld.vehicles.getY(targetId) >> 5, 8);
				}
				// Arrival means both axes within 31 units of the drop-off. Health above 512 pays
				// 200 cash and 200 respect, lower health 100 and 100, and the level's last car
				// pays 1000 and 500 instead.
				if ((Math.abs(playerX - LevelData.dropOffPoint[GameWorld.level][0]) < 32)
						&& (Math.abs(playerY - LevelData.dropOffPoint[GameWorld.level][1]) < 32)) {
					if (GameWorld.playerVehicle == targetId) {
						SaintsRowCanvas.hud.removeMarker(destMarker);
						final int[] p = GameWorld.progress[GameWorld.level];
						final int n = 2;
						++p[n];
						if (GameWorld.progress[GameWorld.level][2] >= (LevelData.deliveryCars[GameWorld.level].length >> 2)) {
							SaintsRowCanvas.hud.showMessage(6, false);
							SaintsRowCanvas.hud.addCash(1000);
							SaintsRowCanvas.hud.addRespect(500);
						} else if (GameWorld.vehicles.getHealth(targetId) > 512) {
							SaintsRowCanvas.hud.showMessage(3, false);
							SaintsRowCanvas.hud.addCash(200);
							SaintsRowCanvas.hud.addRespect(200);
						} else {
							SaintsRowCanvas.hud.showMessage(4, false);
							SaintsRowCanvas.hud.addCash(100);
							SaintsRowCanvas.hud.addRespect(100);
						}
						GameWorld.vehicles.remove(targetId);
						targetId = -1;
						destMarker = -1;
						hasTarget = false;
						targetReached = false;
						if (effectHandle != -1) {
							GameWorld.removeTimer(effectHandle);
							effectHandle = -1;
						}
					}
				}
			}
		}
		if (scriptState == -1) {
			penalty = 0;
			return;
		}
		GameWorld.stats[10] += penalty;
		// While a vehicle is tracked and the op is not one that handles its own marker (58, 59,
		// 70, 71, 84), a type-8 marker sits on the vehicle whenever the player is not in it.
		if (targetPoolId != -1)
			if (((script[scriptPos + 0] != 58) && (script[scriptPos + 0] != 59) && (script[scriptPos + 0] != 71)
					&& (script[scriptPos + 0] != 70) && (script[scriptPos + 0] != 84)) == true)
				if (GameWorld.playerVehicle == targetPoolId) {
					if (targetMarker != -1) {
						SaintsRowCanvas.hud.removeMarker(targetMarker);
						targetMarker = -1;
					}
				} else if ((targetMarker == -1) && (GameWorld.playerVehicle != targetPoolId)) {
					targetMarker = SaintsRowCanvas.hud.addMarker(GameWorld.vehicles.getX(targetPoolId) >> 5,
							GameWorld.vehicles.getY(targetPoolId) >> 5, 8);
				}
		// The terminator means the mission passed. Ids 101 to 106 complete the level; ids below 12
		// pay the reward tables; all others set missionCooldown to 45. Markers, timers and
		// counters held by the mission are then released.
		if (script[scriptPos] == 255) {
			SaintsRowCanvas.missionPassed = true;
			penalty = 0;
			if (effectHandle != -1) {
				GameWorld.removeTimer(effectHandle);
				effectHandle = -1;
			}
			countdown = -1;
			if ((missionType >= 101) && (missionType <= 106)) {
				GameWorld.completeLevel(GameWorld.level);
				missionType = -1;
				scriptState = -1;
				if (GameWorld.gameFinished)
					SaintsRowCanvas.hud.showMessage(16, false);
				else
					SaintsRowCanvas.hud.showMessage(15, false);
			} else {
				if (missionType < cashRewards.length) {
					rewardCash = cashRewards[missionType];
					rewardRespect = respectRewards[missionType];
					SaintsRowCanvas.hud.addCash(rewardCash);
					SaintsRowCanvas.hud.addRespect(rewardRespect);
				}
				missionType = -1;
				scriptState = -1;
				if (missionType != 64)
					SaintsRowCanvas.missionCooldown = 45;
			}
			if (markerHandle != -1) {
				SaintsRowCanvas.hud.removeMarker(markerHandle);
				markerHandle = -1;
				markerX = -1;
				markerY = -1;
			}
			if (targetPoolId != -1)
				targetPoolId = -1;
			if (targetMarker != -1) {
				SaintsRowCanvas.hud.removeMarker(targetMarker);
				targetMarker = -1;
			}
			if (pickupId != -1) {
				GameWorld.removeTimer(pickupId);
				pickupId = -1;
			}
			if (scriptHandle > -1) {
				GameWorld.removeCounter(scriptHandle);
				scriptHandle = -1;
			}
			// While storyActive, a pass advances progress[level][5]. Past the end of
			// storyMissions[level] it wraps to 2 on level 0 and to 0 elsewhere, so with 5 entries
			// on level 0 it goes from 4 to 2.
			if (GameWorld.storyActive) {
				GameWorld.storyActive = false;
				if (++GameWorld.progress[GameWorld.level][5] >= GameWorld.storyMissions[GameWorld.level].length)
					if (GameWorld.level == 0)
						GameWorld.progress[GameWorld.level][5] = 2;
					else
						GameWorld.progress[GameWorld.level][5] = 0;
			}
			return;
		}
		// Spawn ops run in while loops, so consecutive spawns complete in one frame. For ops 50
		// and 51, a failed spawn (-1) returns without advancing and is retried on the next frame.
		while (script[scriptPos + 0] == 50) {
			tempId = GameWorld.peds.spawn(script[scriptPos + 4], script[scriptPos + 2], script[scriptPos + 3], 0, 100,
					script[scriptPos + 5]);
			if (tempId == -1)
				return;
			// The new ped's entity marker (word 14) becomes the op's marker, focusSlot follows it,
			// and each spawn adds one to pendingCount.
			GameWorld.peds.setMode(tempId, 1);
			markerHandle = SpriteManager.entities[tempId][14];
			focusSlot = tempId = tempId;
			++pendingCount;
			advance();
		}
		while (script[scriptPos + 0] == 51) {
			tempId = GameWorld.peds.spawn(script[scriptPos + 4], script[scriptPos + 2], script[scriptPos + 3], 0, 100,
					script[scriptPos + 5]);
			if (tempId == -1)
				return;
			advance();
			if ((script[scriptPos + 5] & 0x1) > 0)
				escortPed = tempId;
		}
		while (script[scriptPos + 0] == 81) {
			tempId = GameWorld.peds.spawn(script[scriptPos + 4], script[scriptPos + 2], script[scriptPos + 3], 0, 100,
					512);
			if (tempId == -1)
				break;
			GameWorld.peds.setSlot(tempId, 26, 1);
			GameWorld.peds.setHealth(tempId, 150);
			// Peds of the level's gang type, progress[level][6], also get flag 256.
			if (script[scriptPos + 4] == GameWorld.progress[GameWorld.level][6]) {
				GameWorld.peds.setFlags(tempId, 256, true);
			}
			GameWorld.peds.setPatrolTarget(tempId, script[scriptPos + 5] >> 13, script[scriptPos + 5] & 0xFFF);
			GameWorld.peds.setState(tempId, 0);
			advance();
		}
		// One-time setup for the current op, after which update returns; opDone prevents a rerun
		// until advance clears it.
		if (!opDone) {
			switch (script[scriptPos + 0]) {
			case 80:
				counterA = 8;
				counterB = 50;
				counterC = 0;
				hudIdA = GameWorld.addCounter(counterA, counterA, 4);
				hudIdB = GameWorld.addCounter(counterB, counterB, 1);
				break;
			case 54:
				remaining = maxRemaining;
				targetKind = GameWorld.progress[GameWorld.level][6];
				scriptHandle = GameWorld.addCounter(0, maxRemaining, 1);
				break;
			case 55:
				GameWorld.peds.setState(escortPed, 1);
				break;
			// Op 58 spawns the tracked vehicle at words 2 and 3, passing words 4, 5 and 4 and a
			// random 0 to 4095 value to spawn. The result is stored in targetPoolId and given a
			// type-3 marker.
			case 58:
				tempId = GameWorld.vehicles.spawn(script[scriptPos + 4], script[scriptPos + 5], script[scriptPos + 4],
						script[scriptPos + 2], script[scriptPos + 3], SaintsRowCanvas.randomInt(4096));
				targetPoolId = tempId;
				GameWorld.vehicles.setField(targetPoolId, 31, 16711680);
				markerHandle = SaintsRowCanvas.hud.addMarker(GameWorld.vehicles.getX(targetPoolId) >> 5,
						GameWorld.vehicles.getY(targetPoolId) >> 5, 3);
				break;
			case 64:
				pickupId = GameWorld.addTimer(script[scriptPos + 2], script[scriptPos + 3], script[scriptPos + 5]);
				break;
			case 62:
				if (escortPed != -1) {
					GameWorld.peds.despawn(escortPed);
					escortPed = -1;
				}
				pickupId = GameWorld.addTimer(script[scriptPos + 4], script[scriptPos + 5], 10);
				break;
			case 1:
				markerHandle = SaintsRowCanvas.hud.addMarker(script[scriptPos + 2] >> 5, script[scriptPos + 3] >> 5, 1);
				break;
			case 2:
				if (escortPed != -1) {
					GameWorld.peds.setFlags(escortPed, 257, true);
					script[scriptPos + 4] = escortPed;
					markerHandle = SaintsRowCanvas.hud.addMarker(GameWorld.peds.getX(escortPed) >> 5,
							GameWorld.peds.getY(escortPed) >> 5, 2);
					focusSlot = escortPed;
				}
				break;
			// Op 3 marks its point with the marker type from word 4, records the point for
			// render's outline and arms hitTimer when flag bit 1 is set.
			case 3:
				markerHandle = SaintsRowCanvas.hud.addMarker(script[scriptPos + 2] >> 5, script[scriptPos + 3] >> 5,
						script[scriptPos + 4]);
				markerX = script[scriptPos + 2];
				markerY = script[scriptPos + 3];
				if ((script[scriptPos + 5] & 0x2) > 0)
					hitTimer = 200;
				break;
			case 61:
				GameWorld.vehicles.setState(targetPoolId, 0);
				break;
			// Op 60 releases the tracked vehicle, or the player's own vehicle when none is
			// tracked. A word 2 of 0 puts it in state 9 and forgets it, while any other value sets
			// state 10 and keeps it tracked.
			case 60:
				if (targetPoolId != -1) {
					GameWorld.vehicles.release(targetPoolId, true);
					GameWorld.vehicles.setSpeed(targetPoolId, 0);
					if (script[scriptPos + 2] == 0) {
						GameWorld.vehicles.setState(targetPoolId, 9);
						GameWorld.vehicles.setField(targetPoolId, 31, 0);
						targetPoolId = -1;
					} else {
						GameWorld.vehicles.setState(targetPoolId, 10);
					}
				} else if (GameWorld.playerVehicle != -1) {
					GameWorld.vehicles.release(GameWorld.playerVehicle, true);
					if (script[scriptPos + 2] == 0) {
						GameWorld.vehicles.setState(GameWorld.playerVehicle, 9);
						GameWorld.vehicles.setField(GameWorld.playerVehicle, 31, 0);
					} else {
						GameWorld.vehicles.setState(GameWorld.playerVehicle, 10);
					}
				}
				break;
			case 56:
				GameWorld.stats[10] += script[scriptPos + 2];
				break;
			// Op 57: a word 2 of 0 zeroes stats[10]; any other value is subtracted, with the
			// result floored at 0.
			case 57:
				if (script[scriptPos + 2] == 0)
					GameWorld.stats[10] = 0;
				else {
					GameWorld.stats[10] -= script[scriptPos + 2];
					if (GameWorld.stats[10] < 0) {
						GameWorld.stats[10] = 0;
					}
				}
				break;
			case 63:
				markerHandle = SaintsRowCanvas.hud.addMarker(
						script[scriptPos + 2] + (script[scriptPos + 4] - script[scriptPos + 2]) >> 5,
						script[scriptPos + 3] + (script[scriptPos + 5] - script[scriptPos + 3]) >> 5,
						script[scriptPos + 8]);
				// Area health is shown divided by 16, so 1000 shows as 62 and 700 as 43.
				scriptHandle = GameWorld.addCounter(script[scriptPos + 6] >> 4, -1, 5);
				break;
			case 67:
				markerHandle = SaintsRowCanvas.hud.addMarker(
						script[scriptPos + 2] + (script[scriptPos + 4] - script[scriptPos + 2]) >> 5,
						script[scriptPos + 3] + (script[scriptPos + 5] - script[scriptPos + 3]) >> 5,
						script[scriptPos + 8]);
				scriptHandle = GameWorld.addCounter(script[scriptPos + 6], -1, 5);
				break;
			case 68:
				SpriteManager.spawnThreshold = script[scriptPos + 2];
				break;
			case 69:
				// Op 69 reuses word 6 as a 64-frame timer for its per-frame burst.
				script[scriptPos + 6] = 64;
				break;
			case 72:
				SpriteManager.chaseRange = script[scriptPos + 2];
				break;
			case 74:
				markerHandle = SaintsRowCanvas.hud.addMarker(
						script[scriptPos + 2] + (script[scriptPos + 4] - script[scriptPos + 2]) >> 5,
						script[scriptPos + 3] + (script[scriptPos + 5] - script[scriptPos + 3]) >> 5,
						script[scriptPos + 8]);
				break;
			case 70:
				switch (missionType) {
				case 103:
					switch (script[scriptPos + 3]) {
					case 0:
						slots[0] = -1;
						// Stage 0 of 103 puts four vehicles in slots 1 to 4 and starts a counter
						// at 4. Op 74 counts it down, removing slots[counter] each time.
						slots[1] = GameWorld.vehicles.spawn(2, 10, 2, 1136, 3840, 2048);
						slots[2] = GameWorld.vehicles.spawn(2, 10, 2, 1136, 3776, 2048);
						slots[3] = GameWorld.vehicles.spawn(2, 10, 2, 1168, 3776, 0);
						slots[4] = GameWorld.vehicles.spawn(2, 10, 2, 1168, 3840, 0);
						scriptHandle = GameWorld.addCounter(4, 4, 5);
						break;
					case 1:
						// Stage 1 of 103 places one 1000-health ped in slot 0. It is the pending
						// target for the following op 0, and its entity marker becomes
						// markerHandle.
						slots[0] = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 880, 3728, 0, 1000, 272);
						GameWorld.peds.setWeaponType(slots[0], 2);
						GameWorld.peds.setMode(slots[0], 4);
						GameWorld.removeCounter(scriptHandle);
						GameWorld.peds.setHealth(slots[0], 1000);
						GameWorld.peds.setFlags(slots[0], 16, false);
						GameWorld.peds.setFlags(slots[0], 2, true);
						pendingCount = 1;
						GameWorld.peds.setSlot(slots[0], 26, 1);
						markerHandle = SpriteManager.entities[slots[0]][14];
						focusSlot = slots[0];
						break;
					}
					break;
				case 102:
					switch (script[scriptPos + 3]) {
					case 0:
						for (int slot = 0; slot < 3; ++slot)
							slots[slot] = -1;
						// Stage 0 of 102 spawns the tracked vehicle, moves the player's ped to
						// (3648, 3760) and spawns a second vehicle that is claimed.
						tempId = GameWorld.vehicles.spawn(4, 2, 4, 3664, 3632, 0);
						targetPoolId = tempId;
						markerHandle = SaintsRowCanvas.hud.addMarker(GameWorld.vehicles.getX(targetPoolId) >> 5,
								GameWorld.vehicles.getY(targetPoolId) >> 5, 8);
						if (GameWorld.playerVehicle != -1) {
							GameWorld.vehicles.release(GameWorld.playerVehicle, true);
						}
						GameWorld.peds.setPosition(GameWorld.playerSlot, 3648, 3760);
						tempId = GameWorld.vehicles.spawn(4, 7, 4, 3664, 3760, 0);
						GameWorld.vehicles.claim(tempId);
						GameWorld.peds.setState(GameWorld.playerSlot, 1);
						break;
					case 1: {
						GameWorld.peds.pauseAll();
						int slot = 0;
						try {
							for (; slot < 3; ++slot) {
								// A failed spawn calls hitInRange and retries the same slot, so
								// the loop repeats until all three peds exist.
								slots[slot] = GameWorld.peds.spawn(5, 80 + (slot << 5), 720, 0, 100, 273);
								if (slots[slot] == -1) {
									GameWorld.peds.hitInRange();
									--slot;
								} else {
									GameWorld.peds.setWeaponType(slots[slot], 2);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (markerHandle != -1) {
							SaintsRowCanvas.hud.removeMarker(markerHandle);
							markerHandle = SaintsRowCanvas.hud.addMarker(3, 22, 2);
						}
						try {
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 176, 720, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 176, 752, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 240, 752, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 240, 720, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 48, 336, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 80, 336, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 112, 336, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 144, 336, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 176, 336, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 208, 336, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 240, 336, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 272, 336, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 304, 336, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 336, 336, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 464, 528, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 464, 560, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 464, 592, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6], 464, 624, 0, 100, 0);
							GameWorld.peds.setSlot(tempId, 26, 1);
							GameWorld.peds.setWeaponType(tempId, 2);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						SaintsRowCanvas.hud.showMessage(24, true);
						break;
					}
					// Stage 2 of 102 clears flags 257 on the three slot peds and sets flag 128 on
					// them.
					case 2:
						for (int slot = 0; slot < 3; ++slot)
							if (slots[slot] != -1) {
								GameWorld.peds.setFlags(slots[slot], 257, false);
								GameWorld.peds.setFlags(slots[slot], 128, true);
							}
						GameWorld.peds.pauseAll();
						GameWorld.peds.resumeAll();
						break;
					}
					break;
				}
				break;
			}
			opDone = true;
			return;
		}
		// Per-frame checks. Most ops return right after advance, so the next op's setup waits for
		// the next frame.
		switch (script[scriptPos]) {
		case 0:
		case 5:
			// Ops 0 and 5 wait for pendingCount to reach 0, while the marker follows focusSlot's
			// entity words 4 and 5 shifted right by 13.
			if (pendingCount <= 0) {
				advance();
				return;
			} else {
				if (focusSlot != -1)
					SaintsRowCanvas.hud.moveMarker(markerHandle, SpriteManager.entities[focusSlot][4] >> 13,
							SpriteManager.entities[focusSlot][5] >> 13, 1);
			}
			break;
		case 1:
			if (remaining <= 0) {
				if (markerHandle > -1) {
					SaintsRowCanvas.hud.removeMarker(markerHandle);
					markerHandle = -1;
				}
				advance();
				return;
			}
			break;
		// Op 2, the escort: until the escort ped reaches state 1, the marker follows it. The first
		// frame in state 1 sets word 5 to 1, moves the marker to the destination and, for mission
		// 9, starts the clock display. The op advances once the player is within 31 units of the
		// destination, in a vehicle slower than 16, with the escort's entity word 1 equal to 1;
		// the escort is then placed at the player.
		case 2:
			if (GameWorld.peds.getState(script[scriptPos + 4]) == 1) {
				if (script[scriptPos + 5] == -1) {
					script[scriptPos + 5] = 1;
					if ((markerHandle > -1) && (focusSlot > -1)) {
						SaintsRowCanvas.hud.removeMarker(markerHandle);
					}
					if (focusSlot > -1) {
						markerHandle = SaintsRowCanvas.hud.addMarker(script[scriptPos + 2] >> 5,
								script[scriptPos + 3] >> 5, 2);
						markerX = script[scriptPos + 2];
						markerY = script[scriptPos + 3];
						focusSlot = -1;
						if (missionType == 9) {
							timeLeft = 407;
							scriptHandle = GameWorld.addCounter(timeLeft >> 3, -1, 10);
							return;
						}
					}
					break;
				}
				if ((Math.abs(playerX - script[scriptPos + 2]) < 32)
						&& (Math.abs(playerY - script[scriptPos + 3]) < 32)) {
					if (SpriteManager.entities[escortPed][1] == 1) {
						if (GameWorld.playerVehicle != -1) {
							if (Math.abs(GameWorld.vehicles.getSpeed(GameWorld.playerVehicle)) < 16) {
								if (markerHandle > -1) {
									SaintsRowCanvas.hud.removeMarker(markerHandle);
									markerHandle = -1;
									markerX = -1;
									markerY = -1;
								}
								GameWorld.peds.setPosition(script[scriptPos + 4], playerX, playerY);
								GameWorld.peds.setFlags(script[scriptPos + 4], 256, false);
								GameWorld.peds.setFlags(script[scriptPos + 4], 64, true);
								GameWorld.peds.setState(script[scriptPos + 4], 0);
								advance();
							}
						}
					}
				}
				// Any timeLeft below 8, which the display would round to 0, fails mission 9 and
				// despawns the escort.
				if (missionType == 9) {
					if (timeLeft < 8) {
						timeLeft = 0;
					}
					GameWorld.setCounter(scriptHandle, timeLeft >> 3);
					if (timeLeft == 0) {
						if (escortPed != -1) {
							GameWorld.peds.despawn(escortPed);
							escortPed = -1;
						}
						abort();
						return;
					}
				}
				break;
			}
			if (focusSlot != -1) {
				SaintsRowCanvas.hud.moveMarker(markerHandle, SpriteManager.entities[focusSlot][4] >> 13,
						SpriteManager.entities[focusSlot][5] >> 13, 2);
				return;
			}
			break;
		case 3:
			// Op 3's flags are in word 5. With bit 0 clear, any arrival counts; bit 0 with bit 2
			// requires being in the tracked vehicle. So flags 5 need the tracked car and flags 1
			// do not, and arrival means within 31 units on both axes.
			if ((((script[scriptPos + 5] & 1) == 0)
					|| (((script[scriptPos + 5] & 1) > 0) && (((script[scriptPos + 5] & 4) <= 0)
							|| (targetPoolId == GameWorld.playerVehicle))))
					&& (Math.abs(playerX - script[scriptPos + 2]) < 32)
					&& (Math.abs(playerY - script[scriptPos + 3]) < 32)) {
				if (markerHandle > -1) {
					SaintsRowCanvas.hud.removeMarker(markerHandle);
					markerHandle = -1;
					markerX = -1;
					markerY = -1;
				}
				advance();
			}
			if (((script[scriptPos + 5] & 0x2) > 0) && (hitTimer-- < 0))
				hitTimer = -1;
			// A pickupId timer still running from an earlier op, such as op 59's, aborts the
			// mission if it expires before arrival.
			if ((pickupId != -1) && GameWorld.isTimerDone(pickupId)) {
				abort();
				return;
			}
			break;
		case 4:
			return;
		case 74:
			// Op 74: while word 13 counts down its 20 burn frames, fire and smoke spawn each
			// frame. When it ends, the marker is removed and the vehicle in slots[counter] is
			// removed as the counter drops by one, so a counter of 4 removes slots[4]; a bad index
			// is caught and the op still advances. Health in word 6 at or below 0 starts the burn.
			// Until then, any damaged slot vehicle or the player within 159 units of (1152, 3800)
			// sets penalty to 40.
			if (script[scriptPos + 13] > 0) {
				for (int slot = 0; slot < 3; ++slot) {
					GameWorld.particles.spawnTimed(GameWorld.fireParticle, script[scriptPos + 2]
							+ SaintsRowCanvas.randomInt(script[scriptPos + 4] - script[scriptPos + 2]),
							script[scriptPos + 3]
									+ SaintsRowCanvas.randomInt(script[scriptPos + 5] - script[scriptPos + 3]),
							2 - SaintsRowCanvas.randomInt(4) << 16, 2 - SaintsRowCanvas.randomInt(4) << 16, 9, 0);
					GameWorld.particles.spawnTimed(GameWorld.smokeParticle, script[scriptPos + 2]
							+ SaintsRowCanvas.randomInt(script[scriptPos + 4] - script[scriptPos + 2]),
							script[scriptPos + 3]
									+ SaintsRowCanvas.randomInt(script[scriptPos + 5] - script[scriptPos + 3]),
							2 - SaintsRowCanvas.randomInt(4) << 16, 2 - SaintsRowCanvas.randomInt(4) << 16, 9, 0);
				}
				if (--script[scriptPos + 13] <= 0) {
					if (markerHandle > -1) {
						SaintsRowCanvas.hud.removeMarker(markerHandle);
						markerHandle = -1;
					}
					try {
						if (slots[GameWorld.getCounter(scriptHandle)] != -1) {
							GameWorld.vehicles.remove(slots[GameWorld.getCounter(scriptHandle)]);
							slots[GameWorld.getCounter(scriptHandle)] = -1;
						}
						GameWorld.setCounter(scriptHandle, GameWorld.getCounter(scriptHandle) - 1);
					} catch (Exception ignored) {
					}
					advance();
					return;
				}
			} else if (script[scriptPos + 6] <= 0) {
				script[scriptPos + 6] = 0;
				script[scriptPos + 13] = 20;
				return;
			} else if (penalty == 0) {
				for (int slot = 1; slot <= 4; ++slot) {
					if ((slots[slot] != -1) && (GameWorld.vehicles.getHealth(slots[slot]) < 1000)) {
						penalty = 40;
					}
				}
				if ((Math.abs(1152 - playerX) < 160) && (Math.abs(3800 - playerY) < 160)) {
					penalty = 40;
					return;
				}
			}
			break;
		case 54:
			if (remaining <= 0) {
				if (scriptHandle > -1) {
					GameWorld.removeCounter(scriptHandle);
					scriptHandle = -1;
				}
				advance();
				return;
			} else {
				// When walkers are at their maximum, op 54 waits 80 frames and then calls
				// hitInRange once.
				if ((countdown < 0) && (SpriteManager.walkerCount == SpriteManager.maxWalkers)) {
					countdown = 80;
				} else if (countdown > 0) {
					countdown--;
				}
				if (countdown == 0) {
					GameWorld.peds.hitInRange();
					countdown = -1;
					return;
				}
			}
			break;
		case 56:
			advance();
			return;
		case 57:
			advance();
			return;
		case 58:
			advance();
			return;
		case 59:
			// Op 59 waits for the player to enter the tracked vehicle. If word 2 is positive,
			// entering starts a pickupId timer of that length.
			SaintsRowCanvas.hud.moveMarker(markerHandle, GameWorld.vehicles.getX(targetPoolId) >> 5,
					GameWorld.vehicles.getY(targetPoolId) >> 5, 3);
			if (GameWorld.playerVehicle == targetPoolId) {
				if (markerHandle != -1) {
					SaintsRowCanvas.hud.removeMarker(markerHandle);
					markerHandle = -1;
				}
				if (script[scriptPos + 2] > 0) {
					pickupId = GameWorld.addTimer(script[scriptPos + 2], 0, 5);
				}
				advance();
				return;
			}
			break;
		case 61:
			advance();
			return;
		case 60:
			// Op 60 advances once the player is on foot. Until then, clearing opDone reruns the
			// setup's release on the next frame, so setup and check alternate.
			if (GameWorld.playerVehicle == -1) {
				advance();
				return;
			}

			opDone = false;
			return;
		case 62:
			// Op 62 waits for its timer, then spawns ped type 7 at the stored point as the new
			// escort. With no timer running it advances at once.
			if (pickupId != -1) {
				if (GameWorld.isTimerDone(pickupId)) {
					GameWorld.removeTimer(pickupId);
					pickupId = -1;
					escortPed = GameWorld.peds.spawn(7, script[scriptPos + 2], script[scriptPos + 3], 0, 100, 257);
					advance();
					return;
				}
				break;
			}
			advance();
			return;
		case 64:
			if (pickupId != -1) {
				if (GameWorld.isTimerDone(pickupId)) {
					GameWorld.removeTimer(pickupId);
					pickupId = -1;
					advance();
					return;
				}
				break;
			}
			advance();
			return;
		case 65:
			SpriteManager.disabled = true;
			advance();
			return;
		case 66:
			SpriteManager.disabled = false;
			advance();
			return;
		case 67:
			// Op 67 behaves like op 74 but shows word 6 unscaled on the HUD counter. 99 health
			// takes three key presses of 40: 99, 59, 19, -21.
			if (script[scriptPos + 13] > 0) {
				for (int slot = 0; slot < 3; ++slot) {
					GameWorld.particles.spawnTimed(GameWorld.fireParticle, script[scriptPos + 2]
							+ SaintsRowCanvas.randomInt(script[scriptPos + 4] - script[scriptPos + 2]),
							script[scriptPos + 3]
									+ SaintsRowCanvas.randomInt(script[scriptPos + 5] - script[scriptPos + 3]),
							2 - SaintsRowCanvas.randomInt(4) << 16, 2 - SaintsRowCanvas.randomInt(4) << 16, 9, 0);
					GameWorld.particles.spawnTimed(GameWorld.smokeParticle, script[scriptPos + 2]
							+ SaintsRowCanvas.randomInt(script[scriptPos + 4] - script[scriptPos + 2]),
							script[scriptPos + 3]
									+ SaintsRowCanvas.randomInt(script[scriptPos + 5] - script[scriptPos + 3]),
							2 - SaintsRowCanvas.randomInt(4) << 16, 2 - SaintsRowCanvas.randomInt(4) << 16, 9, 0);
				}
				if (--script[scriptPos + 13] <= 0) {
					GameWorld.removeCounter(scriptHandle);
					scriptHandle = -1;
					if (markerHandle > -1) {
						SaintsRowCanvas.hud.removeMarker(markerHandle);
						markerHandle = -1;
					}
					advance();
					return;
				}
			} else if (script[scriptPos + 6] <= 0) {
				script[scriptPos + 6] = 0;
				GameWorld.setCounter(scriptHandle, script[scriptPos + 6]);
				script[scriptPos + 13] = 20;
				return;
			} else {
				GameWorld.setCounter(scriptHandle, script[scriptPos + 6]);
				return;
			}
			break;
		case 69:
			// Op 69: word 6 starts at 64. Frames 63 down to 33 spawn fire and smoke and, if the
			// player's ped is inside the box, damage it by 30 four times per frame. Frames 32 down
			// to 1 are quiet, and 0 advances.
			if ((--script[scriptPos + 6]) <= 32) {
				if (script[scriptPos + 6] <= 0) {
					advance();
					return;
				}
			} else {
				for (int slot = 0; slot < 4; ++slot) {
					GameWorld.particles.spawnTimed(GameWorld.fireParticle, script[scriptPos + 2]
							+ SaintsRowCanvas.randomInt(script[scriptPos + 4] - script[scriptPos + 2]),
							script[scriptPos + 3]
									+ SaintsRowCanvas.randomInt(script[scriptPos + 5] - script[scriptPos + 3]),
							2 - SaintsRowCanvas.randomInt(4) << 16, 2 - SaintsRowCanvas.randomInt(4) << 16, 9, 0);
					GameWorld.particles.spawnTimed(GameWorld.smokeParticle, script[scriptPos + 2]
							+ SaintsRowCanvas.randomInt(script[scriptPos + 4] - script[scriptPos + 2]),
							script[scriptPos + 3]
									+ SaintsRowCanvas.randomInt(script[scriptPos + 5] - script[scriptPos + 3]),
							2 - SaintsRowCanvas.randomInt(4) << 16, 2 - SaintsRowCanvas.randomInt(4) << 16, 9, 0);
					if ((script[scriptPos + 2] < GameWorld.peds.getX(GameWorld.playerSlot))
							&& (GameWorld.peds.getX(GameWorld.playerSlot) < script[scriptPos + 4])
							&& (script[scriptPos + 3] < GameWorld.peds.getY(GameWorld.playerSlot))
							&& (GameWorld.peds.getY(GameWorld.playerSlot) < script[scriptPos + 5]))
						GameWorld.peds.damage(GameWorld.playerSlot, 30);
				}
			}
			return;
		case 71:
			// Op 71 ends when the tracked vehicle or the player's vehicle enters the box. It
			// aborts if the player is on foot, if the vehicle reaches state 6, or with message 23
			// if the two are more than 320 apart on either axis.
			if (targetPoolId != -1) {
				if (markerHandle != -1) {
					SaintsRowCanvas.hud.moveMarker(markerHandle, GameWorld.vehicles.getX(targetPoolId) >> 5,
							GameWorld.vehicles.getY(targetPoolId) >> 5, 8);
				}
				if (GameWorld.playerVehicle == -1) {
					abort();
					return;
				}
				if (((GameWorld.vehicles.getX(targetPoolId) > script[scriptPos + 2])
						&& (GameWorld.vehicles.getX(targetPoolId) < script[scriptPos + 4])
						&& (GameWorld.vehicles.getY(targetPoolId) > script[scriptPos + 3])
						&& (GameWorld.vehicles.getY(targetPoolId) < script[scriptPos + 5]))
						|| ((GameWorld.vehicles.getX(GameWorld.playerVehicle) > script[scriptPos + 2])
								&& (GameWorld.vehicles.getX(GameWorld.playerVehicle) < script[scriptPos + 4])
								&& (GameWorld.vehicles.getY(GameWorld.playerVehicle) > script[scriptPos + 3])
								&& (GameWorld.vehicles.getY(GameWorld.playerVehicle) < script[scriptPos + 5]))) {
					targetPoolId = -1;
					if (markerHandle != -1) {
						SaintsRowCanvas.hud.removeMarker(markerHandle);
						markerHandle = -1;
					}
					advance();
					return;
				}
				if (GameWorld.vehicles.getState(targetPoolId) == 6) {
					abort();
					return;
				}
				if ((Math.abs(GameWorld.vehicles.getX(targetPoolId)
						- GameWorld.vehicles.getX(GameWorld.playerVehicle)) <= 320)
						&& (Math.abs(GameWorld.vehicles.getY(targetPoolId)
								- GameWorld.vehicles.getY(GameWorld.playerVehicle)) <= 320)) {
					break;
				}
				SaintsRowCanvas.hud.showMessage(23, true);
				abort();
				return;
			}
			break;
		case 72:
		case 68:
			advance();
			return;
		case 73:
			// Op 73 waits until the peds in slots 0, 1 and 2 are all in state 1.
			if ((GameWorld.peds.getState(slots[0]) == 1) && (GameWorld.peds.getState(slots[1]) == 1)
					&& (GameWorld.peds.getState(slots[2]) == 1)) {
				advance();
				return;
			}
			break;
		case 63:
			// Op 63: health below 64 starts a 20-frame burn, and until then the HUD shows health
			// >> 4. Four pointer hits of 250 burn a 1000 area: 1000, 750, 500, 250, 0.
			if (script[scriptPos + 13] > 0) {
				for (int slot = 0; slot < 3; ++slot) {
					GameWorld.particles.spawnTimed(GameWorld.fireParticle, script[scriptPos + 2]
							+ SaintsRowCanvas.randomInt(script[scriptPos + 4] - script[scriptPos + 2]),
							script[scriptPos + 3]
									+ SaintsRowCanvas.randomInt(script[scriptPos + 5] - script[scriptPos + 3]),
							2 - SaintsRowCanvas.randomInt(4) << 16, 2 - SaintsRowCanvas.randomInt(4) << 16, 9, 0);
					GameWorld.particles.spawnTimed(GameWorld.smokeParticle, script[scriptPos + 2]
							+ SaintsRowCanvas.randomInt(script[scriptPos + 4] - script[scriptPos + 2]),
							script[scriptPos + 3]
									+ SaintsRowCanvas.randomInt(script[scriptPos + 5] - script[scriptPos + 3]),
							2 - SaintsRowCanvas.randomInt(4) << 16, 2 - SaintsRowCanvas.randomInt(4) << 16, 9, 0);
				}
				if (--script[scriptPos + 13] <= 0) {
					advance();
					if (markerHandle > -1) {
						SaintsRowCanvas.hud.removeMarker(markerHandle);
						markerHandle = -1;
					}
				}
			} else if (script[scriptPos + 6] < 64) {
				script[scriptPos + 6] = 0;
				GameWorld.setCounter(scriptHandle, script[scriptPos + 6] >> 4);
				script[scriptPos + 13] = 20;
				return;
			} else {
				GameWorld.setCounter(scriptHandle, script[scriptPos + 6] >> 4);
			}
			return;
		case 80:
			// Op 80's wave: while fewer than 5 spawns are counted, up to 8 peds spawn per frame,
			// but no more than counterB - counterC. They appear at y 640 when the player's y is
			// above 920 and at y 1216 otherwise, with x at 1792 + randomInt(256).
			if (counterC < 5) {
				if (counterB > counterC) {
					for (int slot = 0; (slot < 8) && (slot < (counterB - counterC)); ++slot) {
						if (GameWorld.peds.getY(GameWorld.playerSlot) > 920) {
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6],
									1792 + SaintsRowCanvas.randomInt(256), 640, 2, 100, 256);
						} else {
							tempId = GameWorld.peds.spawn(GameWorld.progress[GameWorld.level][6],
									1792 + SaintsRowCanvas.randomInt(256), 1216, 0, 100, 256);
						}
						if (tempId >= 0) {
							GameWorld.peds.setSlot(tempId, 26, 1);
							++counterC;
							GameWorld.peds.setStuckTimer(tempId, 50);
						}
					}
				}
			}
			// hitInRange fires once every 100 frames; a countdown of -1 reloads it to 100 on the
			// next frame.
			if (countdown < 0) {
				countdown = 100;
			} else if (countdown > 0) {
				--countdown;
			}
			if (countdown == 0) {
				GameWorld.peds.hitInRange();
				countdown = -1;
				return;
			}
			break;
		case 82:
			// Op 82 spawns one ped of type 5 at words 2 and 3 as a pending target and advances in
			// the same frame.
			tempId = GameWorld.peds.spawn(5, script[scriptPos + 2], script[scriptPos + 3], 0, 100, 258);
			GameWorld.peds.setWeaponType(tempId, 2);
			if (tempId == -1)
				return;
			GameWorld.peds.setMode(tempId, 1);
			markerHandle = SpriteManager.entities[tempId][14];
			focusSlot = tempId = tempId;
			++pendingCount;
			advance();
			return;
		case 84:
			if (markerHandle != -1) {
				SaintsRowCanvas.hud.moveMarker(markerHandle, GameWorld.vehicles.getX(targetPoolId) >> 5,
						GameWorld.vehicles.getY(targetPoolId) >> 5, 1);
				return;
			}
			break;
		case 83:
			if (GameWorld.playerVehicle != -1) {
				advance();
				return;
			}
			break;
		// Op 250 shows the message id in word 3, passing whether word 2 equals 1, and then
		// advances.
		case 250:
			SaintsRowCanvas.hud.showMessage(script[scriptPos + 3], script[scriptPos + 2] == 1);
			advance();
			return;
		// Opcodes with no per-frame work here, such as 70, 81 and 55, are skipped by advancing.
		default:
			advance();
			break;
		}
	}

	public final boolean isActive() {
		if (scriptState == -1)
			return false;
		return true;
	}

	public final boolean isCutscene() {
		if ((missionType >= 101) && (missionType <= 106))
			return true;
		return false;
	}

	/**
	 * Draws mission highlights each frame, and the flash level steps only when not paused. The
	 * delivery drop-off and markerX/markerY each get a two-line red outline 40 units wide. This
	 * happens only while the point lies between difficulty and messageIndex on x and between
	 * timeLeft and alertIndex on y, widened by 20, and drawing subtracts frameCount and score.
	 * Area ops 63, 67 and 74 outline their box and fill it solid red while word 7 counts down.
	 */
	public final void render(final Graphics g, final boolean pause) {
		if (pause == false) {
			flashAlpha += flashStep;
			if ((flashAlpha < 32) || (flashAlpha > 255)) {
				flashStep = 0 - flashStep;
				flashAlpha += flashStep;
			}
		}
		if ((!pause) && (hasTarget)) {
			if ((targetReached) && (LevelData.dropOffPoint[GameWorld.level][0] > (SaintsRowCanvas.difficulty - 20))
					&& (LevelData.dropOffPoint[GameWorld.level][0] < (SaintsRowCanvas.messageIndex + 20))
					&& (LevelData.dropOffPoint[GameWorld.level][1] > (SaintsRowCanvas.timeLeft - 20))
					&& (LevelData.dropOffPoint[GameWorld.level][1] < (SaintsRowCanvas.alertIndex + 20))) {
				g.setStrokeStyle(1);
				g.setColor(flashAlpha, 0, 0);
				g.drawRect(LevelData.dropOffPoint[GameWorld.level][0] - 20 - SaintsRowCanvas.frameCount,
						LevelData.dropOffPoint[GameWorld.level][1] - 20 - SaintsRowCanvas.score, 40, 40);
				g.drawRect(LevelData.dropOffPoint[GameWorld.level][0] - 19 - SaintsRowCanvas.frameCount,
						LevelData.dropOffPoint[GameWorld.level][1] - 19 - SaintsRowCanvas.score, 38, 38);
				g.setStrokeStyle(0);
			}
		}
		if (missionType == -1)
			return;
		if (pause)
			return;
		if ((markerX > -1) && (markerX > (SaintsRowCanvas.difficulty - 20))
				&& (markerX < (SaintsRowCanvas.messageIndex + 20)) && (markerY > (SaintsRowCanvas.timeLeft - 20))
				&& (markerY < (SaintsRowCanvas.alertIndex + 20))) {
			g.setStrokeStyle(1);
			g.setColor(flashAlpha, 0, 0);
			g.drawRect(markerX - 20 - SaintsRowCanvas.frameCount, markerY - 20 - SaintsRowCanvas.score, 40, 40);
			g.drawRect(markerX - 19 - SaintsRowCanvas.frameCount, markerY - 19 - SaintsRowCanvas.score, 38, 38);
			g.setStrokeStyle(0);
		}
		switch (script[scriptPos + 0]) {
		case 67:
		case 74:
			g.setStrokeStyle(0);
			g.setColor(flashAlpha, 0, 0);
			g.drawRect(script[scriptPos + 2] - 2, script[scriptPos + 3] - 2,
					script[scriptPos + 4] - script[scriptPos + 2] + 4,
					script[scriptPos + 5] - script[scriptPos + 3] + 4);
			g.drawRect(script[scriptPos + 2] - 1, script[scriptPos + 3] - 1,
					script[scriptPos + 4] - script[scriptPos + 2] + 2,
					script[scriptPos + 5] - script[scriptPos + 3] + 2);
			if (script[scriptPos + 7] > 0) {
				g.setColor(255, 0, 0);
				g.fillRect(script[scriptPos + 2], script[scriptPos + 3],
						script[scriptPos + 4] - script[scriptPos + 2], script[scriptPos + 5] - script[scriptPos + 3]);
				--script[scriptPos + 7];
			}
			break;
		case 63:
			g.setStrokeStyle(0);
			g.setColor(flashAlpha, 0, 0);
			g.drawRect(script[scriptPos + 2] - 2, script[scriptPos + 3] - 2,
					script[scriptPos + 4] - script[scriptPos + 2] + 4,
					script[scriptPos + 5] - script[scriptPos + 3] + 4);
			g.drawRect(script[scriptPos + 2] - 1, script[scriptPos + 3] - 1,
					script[scriptPos + 4] - script[scriptPos + 2] + 2,
					script[scriptPos + 5] - script[scriptPos + 3] + 2);
			if (script[scriptPos + 7] > 0) {
				g.setColor(255, 0, 0);
				g.fillRect(script[scriptPos + 2], script[scriptPos + 3],
						script[scriptPos + 4] - script[scriptPos + 2], script[scriptPos + 5] - script[scriptPos + 3]);
				--script[scriptPos + 7];
				return;
			}
			break;
		}
	}

	/**
	 * A pointer hit inside the current area's box lowers its health, by 50 for op 74 and 250 for
	 * op 63, and flashes it for 3 frames. Any press during op 63 also adds 5 to stats[10].
	 */
	public final void onPointerPress(final int x, final int y) {
		if (scriptState == -1)
			return;
		switch (script[scriptPos + 0]) {
		case 74:
			if ((x >= script[scriptPos + 2]) && (x <= script[scriptPos + 4]) && (y >= script[scriptPos + 3])
					&& (y <= script[scriptPos + 5])) {
				script[scriptPos + 6] -= 50;
				script[scriptPos + 7] = 3;
			}
			break;
		case 63:
			GameWorld.stats[10] += 5;
			if ((x >= script[scriptPos + 2]) && (x <= script[scriptPos + 4]) && (y >= script[scriptPos + 3])
					&& (y <= script[scriptPos + 5])) {
				script[scriptPos + 6] -= 250;
				script[scriptPos + 7] = 3;
			}
			break;
		}
	}

	/**
	 * Mission 9: during the escort leg, keys 0, 1 and 2 take 1, 50 and 40 from timeLeft. Mission
	 * 104: key 1 re-enables SpriteManager while the player is in the tracked vehicle. Missions 10,
	 * 103 and 105: key 1 damages the current area by 40 (op 67) or 100 when the player's vehicle
	 * is within 32 units of its box, and op 63 also adds 5 to stats[10].
	 */
	public final void onKey(final int key) {
		if (scriptState == -1)
			return;
		switch (missionType) {
		case 9:
			if ((script[scriptPos + 0] == 2) && (GameWorld.peds.getState(script[scriptPos + 4]) == 1)
					&& (script[scriptPos + 5] == 1)) {
				switch (key) {
				case 0:
					--timeLeft;
					break;
				case 1:
					timeLeft -= 50;
					break;
				case 2:
					timeLeft -= 40;
					break;
				}
			}
			break;
		case 104:
			if (GameWorld.playerVehicle == targetPoolId) {
				switch (key) {
				case 1:
					SpriteManager.disabled = false;
					break;
				}
			}
			break;
		case 10:
		case 103:
		case 105:
			if ((key == 1) && ((script[scriptPos] == 63) || (script[scriptPos] == 67) || (script[scriptPos] == 74))) {
				playerX = GameWorld.vehicles.getX(GameWorld.playerVehicle);
				playerY = GameWorld.vehicles.getY(GameWorld.playerVehicle);
				if ((playerX > (script[scriptPos + 2] - 32)) && (playerX < (script[scriptPos + 4] + 32))
						&& (playerY > (script[scriptPos + 3] - 32)) && (playerY < (script[scriptPos + 5] + 32))) {
					if (script[scriptPos] == 67) {
						script[scriptPos + 6] -= 40;
					} else {
						script[scriptPos + 6] -= 100;
					}
					script[scriptPos + 7] = 1;
					if (script[scriptPos] == 63) {
						GameWorld.stats[10] += 5;
					}
				}
			}
			break;
		}
	}

	/**
	 * True while deliveries remain, meaning progress[level][2] is below the number of four-int
	 * entries in deliveryCars; launch(63) uses the same test.
	 */
	public final boolean hasMoreWaypoints() {
		if (GameWorld.progress[GameWorld.level][2] < (LevelData.deliveryCars[GameWorld.level].length >> 2))
			return true;
		return false;
	}
}
