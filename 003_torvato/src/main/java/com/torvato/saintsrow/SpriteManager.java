/*
 * Keeps every on-foot actor in one shared table of 43 int rows and advances, damages and draws
 * them each frame. updateAll is the per-frame driver: for each occupied row it runs attacks,
 * knockback, the death countdown, carry and drop, movement and AI, then undoes moves into solid
 * tiles and applies hazard damage, and it finishes by spawning new rows ahead of the player and
 * culling distant ones. draw renders either the dead rows or the others, depending on its flag,
 * and advances the animation frame from the walk state that updateAll and applyCommand set. The
 * area effects (knockbackArea, strikeArea, explode, stunArea) and the melee sweep in updateAI all
 * route health loss through damage, which alone applies immunity, difficulty scaling and stats[3]
 * absorption for the player. All rows, counters and caps are static and shared, and
 * GameWorld.playerSlot and GameWorld.playerVehicle decide which row and which position count as
 * the player.
 */
package com.torvato.saintsrow;

import com.torvato.NovusX.TileRenderer;
import javax.microedition.lcdui.Graphics;

/**
 * Manages all game entities (player, enemies, civilians).
 * Each entity is stored as a 27-element int[] in the entities array.
 * Handles spawning, AI, movement, attacks, damage, and death animations.
 */
public final class SpriteManager {
    // Sprite frame IDs for walk, attack, and death animations (one per entity type)
    public static int[] walkImageIds = new int[10];
    /**
     * Indexed by entity type. draw uses attackImageIds[type] while a row's state is exactly 4 and
     * walkImageIds[type] while it is alive otherwise.
     */
    public static int[] attackImageIds = new int[10];
    /**
     * Used once the death countdown has started or the dead bit is set; the frame is direction * 4
     * plus frameIndexTable[current frame].
     */
    public static int[] dyingImageIds = new int[10];
    /**
     * Weapon overlay image; its frame index is set to the facing direction, and it is drawn only
     * while animTick is above 4.
     */
    public static int effectImageId = 0;
    /**
     * Drawn with blend mode 1 over the player while flashTimer is above 5, giving the blink
     * pattern that resetFlash starts.
     */
    public static int hitEffectId = 0;
    // Maps dying animation tick to frame offset (16 ticks, 4 frames)
    public static int[] frameIndexTable = {
        0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3
    };
    /**
     * Stepped only in the drawDying == true pass, and the ring grows by bobPhase >> 2, which is 0
     * to 2 pixels per side.
     */
    private static int bobPhase = 0;   // highlight ring pulse phase
    /**
     * When bobPhase leaves 0..8 the step flips sign and is applied again straight away, so the
     * phase runs 7, 8, 7 ... 1, 0, 1 and never holds 9 or -1.
     */
    private static int bobStep = 1;    // highlight ring pulse direction
    // Look-ahead offsets per direction used for obstacle checks
    public static int[][] stepOffsets = {
        {0, -SaintsRowCanvas.tileHeight >> 1},
        {SaintsRowCanvas.tileWidth >> 1, 0},
        {0, SaintsRowCanvas.tileHeight >> 1},
        {-SaintsRowCanvas.tileWidth >> 1, 0}
    };
    // Visible area size, refreshed before spawning
    public static int viewWidth = 176;
    /**
     * updateSpawning overwrites both values with messageIndex - difficulty and alertIndex -
     * timeLeft before use, and pushes the spawn centre one full width or height ahead of the
     * player.
     */
    public static int viewHeight = 220;
    /**
     * updateCulling overwrites these with the same differences, so a flagged row is removed once
     * it is more than one full width away on X or one full height away on Y.
     */
    public static int cullWidth = 352;    // culling distance
    public static int cullHeight = 440;
    /**
     * Raised in updateSpawning's chaser branch and lowered in despawn only for types 5 to 7,
     * clamped at zero.
     */
    public static int chaserCount = 0;    // active chaser enemies
    public static int maxChasers = 6;     // chaser population cap
    /**
     * Raised in updateSpawning's walker branch and lowered in despawn only for types 1 to 3,
     * clamped at zero.
     */
    public static int walkerCount = 0;    // active walker enemies
    public static int maxWalkers = 6;     // walker population cap
    /**
     * Both axis distances to the target must be below this for the chase AI to run; otherwise the
     * row is reset to idle.
     */
    public static int chaseRange = 100;   // detection range for chase
    /**
     * An attack starts when both axis distances are below this value and at least one is below
     * half of it (20 at the default).
     */
    public static int chaseCloseRange = 40; // attack engagement range
    /**
     * Compared against randomInt(1000): a draw above it turns a chaser attempt into a walker
     * attempt for that call.
     */
    public static int spawnThreshold = 850;  // chaser spawn threshold (0-1000)
    /**
     * Row layout as spawn and updateAll use it: 0 type (-1 free), 1 state (1 carried, 4 attacking,
     * bit 2 dead), 2/3 pixel position, 4/5 the same position with 8 fraction bits, 6 direction
     * 0-3, 7 speed in those fraction units, 8 AI mode, 9/10 knockback angle and speed, 11
     * countdown, 12 health, 13 flag bits, 14 effect handle, 15 carrying vehicle, 16 animation
     * frame, 17 walk state (0 idle, 1 walking, 2 dying), 18 blood ticks, 19 weapon, 20 attack
     * cooldown, 21 AI tick, 22 passable mask, 23/24 waypoint, 25 tint, 26 provoked.
     */
    public static int[][] entities = new int[43][27];  // 43 entity slots, 27 attributes each
    /**
     * 86 is 43 slots times two ints, so one attack can list every row without overflow.
     */
    public static int[] sortBuffer = new int[86];      // hit sort buffer (distance, slot pairs)
    // Value passed to the world per entity type when a non-player entity dies
    public static final int[] deathDelays = {-250, 25, 25, 25, 0, 0, 0, 0};
    // Palette choices per entity type (-1 = none)
    public static final int[][] typeFrames = {
        {-1, 12, 13},
        {-1, 12},
        {-1, 12},
        {-1, 12},
        {-1, -1, 12, 13},
        {-1, -1, 12, 13},
        {-1, -1, 12, 13},
        {-1, 12}
    };
    // Player palette lookup: maps player type index to palette ID
    public static final int[] playerSprites = {12, -1, 13, 14};
    /**
     * Shared scratch for updateSpawning and updateCulling; each call rewrites all three before
     * reading them.
     */
    private static int targetX = 0;      // reference X (target or player)
    private static int targetY = 0;      // reference Y (target or player)
    private static int targetDir = 0;    // reference direction
    /**
     * Candidate spawn point for the current attempt, rejected unless strictly inside the map and
     * on suitable tiles.
     */
    private static int spawnX = 0;       // spawn position X
    private static int spawnY = 0;       // spawn position Y
    /**
     * While true, updateSpawning returns at once, and updateCulling keeps running even when both
     * counters are zero.
     */
    private static boolean allPaused = false;      // spawning suspended
    /**
     * When false, updateAI skips any target whose type equals the attacker's type.
     */
    private static boolean allowSameType = false;  // allow melee hitting same type
    /**
     * Chosen per chaser attempt: 4 when stats[10] is above 30, otherwise 5 plus randomInt(3).
     */
    private int spawnType;              // spawn selected type
    /**
     * Counts down once per updateCulling call; after it is reset to 8, the next seven calls return
     * early.
     */
    private static int cullTimer = 0;    // culling check cooldown
    /**
     * Shared by both updateSpawning calls in a frame. From 1, the walker call takes it to 0 and
     * runs, resetting it to 5; the chaser call takes it to 4 and returns; the calls then see 3, 2,
     * 1, 0, so the chaser call runs next, and the two branches alternate.
     */
    private static int updateCooldown = 0;  // spawn check cooldown
    /**
     * Number of rows knockbackArea affected, returned to its caller.
     */
    private int foundCount;             // knockback entities found
    /**
     * Knockback angle built per row in strikeArea from a random base plus a quadrant offset.
     */
    private int newHeading;
    /**
     * Hits still to hand out in updateAI's sweep; any left over go to vehicles.hitEntity.
     */
    private int remainingShots;
    /**
     * Reused three ways in updateAI: as the bubble sort's swapped flag, as the swap temporary, and
     * as the sweep's no-progress snapshot.
     */
    private int tempValue;
    /**
     * Copy of the attacker's direction, used to pick the hitbox row and the base knockback angle.
     */
    private int facing;
    /**
     * Hitbox edges in world pixels; targets must lie strictly inside, and the same edges go to
     * vehicles.hitEntity when shots remain.
     */
    private int rectLeft;               // attack rectangle left
    private int rectTop;                // attack rectangle top
    private int rectRight;              // attack rectangle right
    private int rectBottom;             // attack rectangle bottom
    /**
     * Position of the candidate target being tested against the hitbox.
     */
    private int otherX;
    private int otherY;
    // Melee attack hitbox per direction {left, top, right, bottom}
    private int[][] attackBoxNormal = {
        {-25, -88, 25, 0},
        {0, -25, 88, 25},
        {-25, 0, 25, 88},
        {-88, -25, 0, 25}
    };
    // Weapon (long reach) attack hitbox per direction
    private int[][] attackBoxWeapon = {
        {-30, -88, 30, 0},
        {0, -30, 88, 30},
        {-30, 0, 30, 88},
        {-88, -30, 0, 30}
    };
    // Attack type parameters: {targets, damage, knockback, cooldown}
    private int[][] attackParams = {
        {1, 20, 5, 4},
        {6, 15, 7, 4},
        {10, 15, 9, 7},
        {1, 400, 12, 10},
        {8, 2, 2, 1}
    };
    // Projectile velocity per direction {vx, vy} in 16.16 fixed point
    private int[][] projectileVelocity = {
        {0, -327680},     // dir 0: up
        {327680, 0},      // dir 1: right
        {0, 327680},      // dir 2: down
        {-327680, 0}      // dir 3: left
    };
    // Projectile spawn offset per direction {x, y}
    private int[][] projectileOffset = {
        {4, -10},         // dir 0
        {10, 4},          // dir 1
        {-4, 10},         // dir 2
        {-10, -4}         // dir 3
    };
    /**
     * Projectile velocity in 16.16 fixed point: 327680 is 5 << 16, so 5.0 along the facing axis,
     * plus a sideways part from the sway.
     */
    int shotVelX;
    int shotVelY;
    /**
     * Together with swayStep these form a triangle wave between -4 and 4 that moves one step per
     * player shot.
     */
    boolean swayForward = true;   // projectile sway direction
    int swayStep = 0;             // projectile sway counter
    /**
     * Origin for the Manhattan distances that order hit targets in sortBuffer.
     */
    static int attackerX = 0;     // attacker X for hit sorting
    static int attackerY = 0;     // attacker Y for hit sorting
    /**
     * Counts ints, not targets: each target adds two entries, so 3 targets give 6.
     */
    static int hitCount = 0;      // entries used in sortBuffer
    /**
     * Fixed-point position saved at the start of each row's update and restored when a move hits a
     * vehicle or a solid tile. The drop paths overwrite it with the player row's position, so a
     * later restore in the same update uses that position.
     */
    private int prevX;
    private int prevY;
    /**
     * Offset from a chasing row to its target; it is left unchanged when no target row is found.
     */
    private int deltaX;
    private int deltaY;
    /**
     * Reference position for chasing and for walker spawn gating; the vehicle position is used
     * while the player is driving.
     */
    private int playerX;
    private int playerY;
    /**
     * Starts at 32768 so the first matching row always becomes the nearest.
     */
    private int bestDist;
    private int dist;
    /**
     * Scratch holding tile flag bits for the check in progress.
     */
    private int tileFlags;
    /**
     * Only the hostile chase branch tests this; the type-0 branch below still runs when it is set.
     */
    public static boolean disabled = false;       // disable chasing AI
    /**
     * Hostile rows chase the nearest living type-0 row instead of the player, and non-player
     * type-0 rows turn to face nearby rows of the level's walker type.
     */
    public static boolean targetNearest = false;  // nearest-enemy targeting mode
    /**
     * Runs 8 down to 0 and wraps, so the weapon overlay is shown on 4 of every 9 draw calls (8, 7,
     * 6, 5).
     */
    private int animTick = 8;            // weapon overlay blink counter
    /**
     * Offset of the weapon overlay from the body, rotated per direction in draw: drawOffY runs
     * along the facing axis and drawOffX across it.
     */
    private int drawOffX = 0;            // attack effect draw offset
    private int drawOffY = 0;
    /**
     * Row position minus SaintsRowCanvas.frameCount and score, used for the primitives drawn with
     * Graphics.
     */
    private static int screenX = 0;      // cached screen X for drawing
    private static int screenY = 0;      // cached screen Y for drawing
    /**
     * Counts draws within one blink (10 each); flashCount is how many blinks remain.
     */
    private int flashTimer;               // injury flash timer
    private int flashCount;               // remaining flash blinks

    /**
     * Reset all sprite slots to inactive and reset spawn parameters.
     */
    public final void reset() {
        // Only column 0 is cleared; the other columns keep old values until spawn overwrites them.
        for (int i = 0; i < entities.length; i++) {
            entities[i][0] = -1;
        }
        // Restores the caps and ranges that other code may have changed through these public
        // statics.
        chaserCount = 0;
        maxChasers = 6;
        walkerCount = 0;
        maxWalkers = 6;
        chaseRange = 100;
        chaseCloseRange = 40;
        spawnThreshold = 850;
    }

    /**
     * Spawn a new entity at the given position.
     * Finds a free slot and initializes all 27 attributes.
     * @param type entity type (0=player, 1-3=enemy, 4=civilian, 5-7=chaser)
     * @param tileX X position (world pixels)
     * @param tileY Y position (world pixels)
     * @param dir initial direction (0-3)
     * @param health starting health
     * @param speed flag bits stored in attribute 13
     * @return slot index (0-42) or -1 if no free slot
     */
    public final int spawn(int type, int tileX, int tileY, int dir, int health, int speed) {
        // If the player slot is not type 0 and type is civilian, redirect to chaser type
        if (GameWorld.playerSlot != -1 && entities[GameWorld.playerSlot][0] != 0 && type == 4) {
            // The civilian-to-chaser switch happens only while GameWorld.allowAttack is false.
            if (!GameWorld.allowAttack) {
                type = 5;
            }
        }

        // The lowest free index wins; with all 43 rows in use the loop ends and -1 is returned,
        // which callers test with > -1.
        for (int i = 0, len = entities.length; i < len; i++) {
            if (entities[i][0] == -1) {
                entities[i][0] = type;
                // The tint is picked at random from the type's row of typeFrames; -1 means the
                // sprite is drawn without tint.
                entities[i][25] = typeFrames[type][SaintsRowCanvas.randomInt(typeFrames[type].length)];
                entities[i][1] = 0;
                entities[i][2] = tileX;                 // X
                entities[i][3] = tileY;                 // Y
                // 8 fraction bits: pixel 100 becomes 25600. Movement adds to these columns and the
                // pixel columns are rebuilt with >> 8.
                entities[i][4] = tileX << 8;           // subpixel X (fixed-point)
                entities[i][5] = tileY << 8;           // subpixel Y (fixed-point)
                entities[i][6] = dir;                  // direction (0-3)
                // Speed is in the same fraction units, so 512 is 2 pixels per tick.
                entities[i][7] = 512 + SaintsRowCanvas.randomInt(512);  // movement speed
                entities[i][8] = 0;                    // AI state (0=passive, 4=patrol)
                entities[i][9] = 0;                    // knockback angle (0-4095)
                entities[i][10] = 0;                   // knockback speed
                entities[i][11] = -1;                  // death animation frame counter (-1=alive)
                // -1 lets the chase AI act on its first in-range tick, because its pre-decrement
                // takes the counter below zero straight away.
                entities[i][21] = -1;                  // AI tick counter
                entities[i][15] = -1;                  // carry slot index
                entities[i][12] = health;              // health
                entities[i][13] = speed;               // flags
                entities[i][14] = -1;                  // effect slot (-1=none)
                entities[i][16] = 0;                   // animation frame
                entities[i][17] = 0;                   // walk animation state
                entities[i][19] = 0;                   // weapon type
                entities[i][22] = 0;                   // extra passable tile mask
                entities[i][23] = 0;                   // path target X
                entities[i][24] = 0;                   // path target Y
                if ((speed & 1) > 0) {
                    entities[i][8] = 0;
                }
                entities[i][18] = 0;                   // hit flash frame
                entities[i][19] = 0;                   // weapon type
                entities[i][26] = 0;                   // provoked flag
                // A civilian spawned while MissionScript.penalty is positive starts with weapon 1
                // instead of 0.
                if (type == 4 && MissionScript.penalty > 0) {
                    entities[i][19] = 1;
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Start a world effect at this entity's position and remember its handle.
     */
    public final void playSoundAt(int slot, int soundId) {
        // >> 5 divides the pixel position by 32, the tile size updateSpawning uses for map bounds.
        // The handle is kept so despawn can stop the effect.
        entities[slot][14] = SaintsRowCanvas.world.startEffect(entities[slot][2] >> 5, entities[slot][3] >> 5, soundId);
    }

    /**
     * Release all grabbed entities, scattering carried items.
     */
    public final void releaseGrabbed() {
        for (int i = 0; i < entities.length; i++) {
            // State exactly 1 marks a row carried in a vehicle; the player row is skipped.
            if (entities[i][1] == 1 && i != GameWorld.playerSlot) {
                if (entities[i][15] != -1) {
                    // spawn runs before despawn, so the new row lands in some other free slot at
                    // the carrying vehicle's position, with health 0 and flag 128, and enters
                    // death handling on the next updateAll.
                    spawn(entities[i][0], GameWorld.vehicles.getX(entities[i][15]), GameWorld.vehicles.getY(entities[i][15]), SaintsRowCanvas.randomInt(4), 0, 128);
                }
                entities[i][15] = -1;
                entities[i][1] = 0;
                // Health -1 makes despawn report this row to onInteractStart as killed (health <=
                // 0).
                entities[i][12] = -1;
                // onInteractEnd fires here, and despawn then fires onInteractStart for the same
                // row.
                GameWorld.events.onInteractEnd(1, entities[i][0], i, entities[i][13], true);
                despawn(i);
            }
        }
    }

    /**
     * Remove all dead entities, with sparks for those on screen.
     */
    public final void hitInRange() {
        for (int i = 0; i < entities.length; i++) {
            // Bit 2 of the state is the dead bit that updateAll sets when a death countdown ends.
            if ((entities[i][1] & 2) == 2 && entities[i][0] != -1 && i != GameWorld.playerSlot) {
                // Sparks appear only inside the rectangle bounded by difficulty and messageIndex
                // on X and timeLeft and alertIndex on Y, padded by 20; rows outside it are removed
                // without effects.
                if (entities[i][2] > SaintsRowCanvas.difficulty - 20 && entities[i][2] < SaintsRowCanvas.messageIndex + 20
                    && entities[i][3] > SaintsRowCanvas.timeLeft - 20 && entities[i][3] < SaintsRowCanvas.alertIndex + 20) {
                    GameWorld.particles.spawnTimed(GameWorld.sparkFrames, entities[i][2] + 10 - SaintsRowCanvas.randomInt(20), entities[i][3] + 10 - SaintsRowCanvas.randomInt(20), 0, 0, 4, 0);
                    GameWorld.particles.spawnTimed(GameWorld.sparkFrames, entities[i][2] + 10 - SaintsRowCanvas.randomInt(20), entities[i][3] + 10 - SaintsRowCanvas.randomInt(20), 0, 0, 4, 0);
                    GameWorld.particles.spawnTimed(GameWorld.sparkFrames, entities[i][2] + 10 - SaintsRowCanvas.randomInt(20), entities[i][3] + 10 - SaintsRowCanvas.randomInt(20), 0, 0, 4, 0);
                }
                // despawn also stops the row's effect and fixes the population counters.
                despawn(i);
            }
        }
    }

    /**
     * Clear carry links and states of all non-player entities and drop flag bits 769 on all.
     */
    public final void clearTargets() {
        // The player keeps its carry link and state, but its flag bits are still cleared below.
        for (int i = 0; i < entities.length; i++) {
            if (i != GameWorld.playerSlot) {
                entities[i][15] = -1;
                // Only a state of exactly 2 survives; carried (1), attacking (4) and combined
                // values such as 6 all become 0.
                if (entities[i][1] != 2) {
                    entities[i][1] = 0;
                }
            }
            // 769 is 512 + 256 + 1: bit 256 draws the highlight ring and bit 1 enables updateAll's
            // pickup logic.
            setFlags(i, 769, false);
        }
    }

    /**
     * Deactivate an entity (remove from game world).
     */
    public final void despawn(int slot) {
        // The player row is never freed, so GameWorld.playerSlot keeps naming an occupied row.
        if (slot == GameWorld.playerSlot) {
            return;
        }
        // Slots outside 0..42 are ignored rather than raising an index error.
        if (slot < entities.length && slot > -1) {
            // The last argument is true when health is at or below zero, which separates kills
            // from plain removals.
            GameWorld.events.onInteractStart(1, entities[slot][0], slot, entities[slot][13], entities[slot][12] <= 0);
            if (entities[slot][14] != -1) {
                SaintsRowCanvas.world.stopEffect(entities[slot][14]);
                entities[slot][14] = -1;
            }
            // Each counter is lowered only for the type range that updateSpawning counted into it;
            // the clamps below keep either from going negative.
            if (entities[slot][0] >= 5 && entities[slot][0] <= 7) {
                chaserCount--;
            }
            if (entities[slot][0] >= 1 && entities[slot][0] <= 3) {
                walkerCount--;
            }
            if (chaserCount < 0) {
                chaserCount = 0;
            }
            if (walkerCount < 0) {
                walkerCount = 0;
            }
            // Freeing is just type -1; the rest of the row stays until spawn reuses the slot.
            entities[slot][0] = -1;
        }
    }

    /**
     * Set or clear flag bits on an entity.
     */
    public final void setFlags(int slot, int flags, boolean value) {
        if (slot < entities.length && slot > -1) {
            if (value) {
                entities[slot][13] |= flags;
            } else {
                // x - (x & f) equals x & ~f; for example 1153 (1024 + 128 + 1) with 129 cleared
                // gives 1024.
                entities[slot][13] -= (entities[slot][13] & flags);
            }
        }
    }

    /**
     * Get X position of an entity.
     */
    public final int getX(int slot) {
        if (slot < entities.length && slot > -1) {
            return entities[slot][2];
        }
        // -1 comes back for any out-of-range slot, including -1 itself.
        return -1;
    }

    /**
     * Get Y position of an entity.
     */
    public final int getY(int slot) {
        if (slot < entities.length && slot > -1) {
            return entities[slot][3];
        }
        return -1;
    }

    /**
     * Set entity position (updates both pixel and subpixel coords).
     */
    public final void setPosition(int slot, int tileX, int tileY) {
        if (slot < entities.length && slot > -1) {
            entities[slot][2] = tileX;
            entities[slot][3] = tileY;
            // Pixel and fixed-point columns are set together; setting only the pixel ones would be
            // undone by the next move, which rebuilds them from the fixed-point columns.
            entities[slot][4] = tileX << 8;
            entities[slot][5] = tileY << 8;
        }
    }

    /**
     * Set a single entity attribute directly.
     * @param slot entity slot
     * @param index attribute index 0-26
     * @param value new value
     */
    public final void setSlot(int slot, int index, int value) {
        if (slot < entities.length && slot > -1) {
            // Only the slot is range-checked; the attribute index is not.
            entities[slot][index] = value;
        }
    }

    /**
     * Set entity state.
     */
    public final void setState(int slot, int state) {
        if (slot < entities.length && slot > -1) {
            // Replaces the whole state, dead bit included.
            entities[slot][1] = state;
        }
    }

    /**
     * Clear specific bits from entity state flags.
     */
    public final void clearStateBits(int slot, int bits) {
        if (slot < entities.length && slot > -1) {
            // Uses the same subtract-the-mask step as setFlags to clear only the given bits.
            entities[slot][1] -= (entities[slot][1] & bits);
        }
    }

    /**
     * Get entity state.
     */
    public final int getState(int slot) {
        if (slot < entities.length && slot > -1) {
            return entities[slot][1];
        }
        return -1;
    }

    /**
     * Get entity facing angle (0-4095 scale).
     */
    public final int getFacingAngle(int slot) {
        if (entities[slot][0] != -1) {
            // Direction 0..3 times 1024 gives angles on the 0..4095 circle, so direction 2 is
            // 2048. Unlike the getters above, the slot is not range-checked.
            return entities[slot][6] * 1024;
        }
        return 0;
    }

    /**
     * Get entity weapon type.
     */
    public final int getWeaponType(int slot) {
        return entities[slot][19];
    }

    /**
     * Set entity weapon type.
     */
    public final void setWeaponType(int slot, int value) {
        // The weapon value indexes attackParams rows 0 to 4, and for the player it also picks the
        // ammo counter stats[19 + weapon].
        entities[slot][19] = value;
    }

    /**
     * Get entity health.
     */
    public final int getHealth(int slot) {
        return entities[slot][12];
    }

    /**
     * Set entity health directly.
     */
    public final void setHealth(int slot, int health) {
        entities[slot][12] = health;
    }

    /**
     * Get entity type (0=player, 1-3=enemy, 4=civilian, 5-7=chaser).
     */
    public final int getType(int slot) {
        return entities[slot][0];
    }

    /**
     * Set entity type.
     */
    public final void setType(int slot, int type) {
        entities[slot][0] = type;
    }

    /**
     * Set patrol target for AI path navigation.
     * @param slot entity slot
     * @param tileX target X
     * @param tileY target Y
     */
    public final void setPatrolTarget(int slot, int tileX, int tileY) {
        entities[slot][23] = tileX;
        entities[slot][24] = tileY;
        // Mode 4 switches updateAll to the waypoint branch; flag 1024 in column 13 decides which
        // axis is walked first.
        entities[slot][8] = 4;
    }

    /**
     * Set entity extra passable tile mask.
     */
    public final void setStuckTimer(int slot, int value) {
        // updateAll ORs this mask with 4 in its passability probes; the chase AI overwrites it
        // with 50 or 0.
        entities[slot][22] = value;
    }

    /**
     * Set entity AI mode.
     */
    public final void setMode(int slot, int mode) {
        // updateAll moves a non-player row itself only in mode 0 (wander) or mode 4 (waypoint);
        // other values, such as 2 after arriving or 1 after a drop, leave the row standing.
        entities[slot][8] = mode;
    }

    /**
     * Suspend spawning and mark all non-player entities for culling.
     */
    public final void pauseAll() {
        // Spawning stops, and updateCulling keeps running even with no counted chasers or walkers.
        allPaused = true;
        for (int i = 0; i < entities.length; i++) {
            if (i != GameWorld.playerSlot && entities[i][0] != -1) {
                // Flag 128 makes every non-player row eligible for distance culling.
                setFlags(i, 128, true);
            }
        }
    }

    /**
     * Resume spawning.
     */
    public final void resumeAll() {
        allPaused = false;
    }

    /**
     * Apply damage to an entity.
     * Player damage is absorbed by armor (playerStats[3]) and scaled by difficulty.
     */
    public final void damage(int slot, int amount) {
        // Flag 16 makes any row ignore all damage that comes through this method.
        if ((entities[slot][13] & 16) > 0) {
            return;
        }
        if (slot == GameWorld.playerSlot) {
            // A frozen player, or a player row whose type is no longer 0, takes no damage.
            if (GameWorld.playerFrozen) {
                return;
            }
            if (getType(GameWorld.playerSlot) != 0) {
                return;
            }
            // Menu.options[4] scales player damage: 0 halves it (25 becomes 12), 2 doubles it (25
            // becomes 50), any other value leaves it.
            switch (Menu.options[4]) {
                case 0:
                    amount >>= 1;
                    break;
                case 2:
                    amount <<= 1;
                    break;
                default:
                    break;
            }
            // With stats[3] already at or below zero, the whole hit goes to health.
            if (GameWorld.stats[3] <= 0) {
                entities[slot][12] -= amount;
                return;
            }
            // stats[3] absorbs first. With 10 in stats[3] and a hit of 25, stats[3] becomes -15,
            // health drops by 15 and stats[3] is set back to 0. If stats[3] covers the hit, health
            // is untouched.
            GameWorld.stats[3] -= amount;
            if (GameWorld.stats[3] < 0) {
                entities[slot][12] += GameWorld.stats[3];
                GameWorld.stats[3] = 0;
                return;
            }
        } else {
            // Health may go below zero; updateAll handles the death on its next pass.
            entities[slot][12] -= amount;
        }
    }

    /**
     * Spawn new entities ahead of the player. Called every update.
     * Tries up to 4 random positions per call; capped by max chaser/walker count.
     * @param isChaser true=chaser (type 4-7), false=walker
     */
    private void updateSpawning(boolean isChaser) {
        if (allPaused) {
            return;
        }
        // The cooldown is shared by both calls in a frame; see updateCooldown for the alternation
        // it causes.
        if (--updateCooldown > 0) {
            return;
        }
        updateCooldown = 5;
        // The cap is checked before any position work, so a full population costs only this test.
        if (isChaser && chaserCount >= maxChasers || !isChaser && walkerCount >= maxWalkers) {
            return;
        }
        viewWidth = SaintsRowCanvas.messageIndex - SaintsRowCanvas.difficulty;
        SpriteManager.viewHeight = SaintsRowCanvas.alertIndex - SaintsRowCanvas.timeLeft;
        // While driving, the vehicle position and angle are used; angle >> 10 maps 0..4095 onto
        // directions 0..3.
        if (GameWorld.playerVehicle != -1) {
            targetX = GameWorld.vehicles.getX(GameWorld.playerVehicle);
            targetY = GameWorld.vehicles.getY(GameWorld.playerVehicle);
            targetDir = GameWorld.vehicles.getAngle(GameWorld.playerVehicle) >> 10;
        } else {
            targetX = getX(GameWorld.playerSlot);
            targetY = getY(GameWorld.playerSlot);
            targetDir = entities[GameWorld.playerSlot][6];
        }
        // The centre moves one full view width or height ahead; facing right with a width of 176,
        // it lands 176 pixels to the right.
        switch (targetDir) {
            case 0:
                targetY -= SpriteManager.viewHeight;
                break;
            case 1:
                targetX += viewWidth;
                break;
            case 2:
                targetY += SpriteManager.viewHeight;
                break;
            case 3:
                targetX -= viewWidth;
                break;
            default:
                break;
        }
        // A draw above the threshold sends this call to the walker branch, which still honours the
        // walker cap.
        if (isChaser && SaintsRowCanvas.randomInt(1000) > spawnThreshold) {
            isChaser = false;
        }
        if (isChaser) {
            // Up to four random points are tried, and the cap is rechecked before each so one call
            // cannot overshoot it.
            for (int attempt = 0; attempt < 4; attempt++) {
                if (chaserCount >= maxChasers) {
                    return;
                }
                // The offset is randomInt(128) - 64 on each axis around the pushed-ahead centre.
                spawnX = targetX + SaintsRowCanvas.randomInt(128) - 64;
                spawnY = targetY + SaintsRowCanvas.randomInt(128) - 64;
                // Spawns must fall strictly inside 0 to mapColumns << 5 and 0 to mapRows <<
                // 5.
                if (spawnX > 0 && spawnX < (SaintsRowCanvas.mapColumns << 5) && spawnY > 0 && spawnY < (SaintsRowCanvas.mapRows << 5)) {
                    // At least one corner tile must carry bit 4 and none may carry bit 1 or 2.
                    tileFlags = getTileFlags(spawnX, spawnY);
                    if ((tileFlags & 4) > 0 && (tileFlags & 3) == 0) {
                        // spawn may still turn type 4 into type 5, but the chaser counter is
                        // raised either way.
                        if (GameWorld.stats[10] > 30) {
                            spawnType = 4;
                        } else {
                            spawnType = 5 + SaintsRowCanvas.randomInt(3);
                        }
                        // Health 100 and flag 128, so these rows can be culled once far away; the
                        // counter rises only when a free slot was found.
                        if (spawn(spawnType, spawnX, spawnY, SaintsRowCanvas.randomInt(4), 100, 128) > -1) {
                            chaserCount++;
                        }
                    }
                }
            }
        } else {
            // The walker cap sits in the loop condition, so spawning stops as soon as it is
            // reached.
            for (int attempt = 0; attempt < 4 && walkerCount < maxWalkers; attempt++) {
                spawnX = targetX + SaintsRowCanvas.randomInt(128) - 64;
                spawnY = targetY + SaintsRowCanvas.randomInt(128) - 64;
                if (spawnX > 0 && spawnX < (SaintsRowCanvas.mapColumns << 5) && spawnY > 0 && spawnY < (SaintsRowCanvas.mapRows << 5)) {
                    tileFlags = getTileFlags(spawnX, spawnY);
                    if ((tileFlags & 4) > 0 && (tileFlags & 3) == 0) {
                        // The walker type comes from column 6 of the current level's progress row.
                        if (spawn(GameWorld.progress[GameWorld.level][6], spawnX, spawnY, SaintsRowCanvas.randomInt(4), 100, 128) > -1) {
                            walkerCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Despawn flagged entities far from the player.
     * Skipped if no walkers or chasers are active and spawning is not suspended.
     * Uses cullTimer to throttle: only runs every 8 calls.
     */
    private void updateCulling() {
        // Culling runs on one call in every 8.
        if (--cullTimer > 0) {
            return;
        }
        cullTimer = 8;
        // When nothing is counted and spawning is not paused, the scan is skipped.
        if (chaserCount > 0 || walkerCount > 0 || allPaused) {
            if (GameWorld.playerVehicle != -1) {
                targetX = GameWorld.vehicles.getX(GameWorld.playerVehicle);
                targetY = GameWorld.vehicles.getY(GameWorld.playerVehicle);
            } else {
                targetX = getX(GameWorld.playerSlot);
                targetY = getY(GameWorld.playerSlot);
            }
            // Width and height are recomputed from the canvas values on each run rather than taken
            // from updateSpawning.
            cullWidth = SaintsRowCanvas.messageIndex - SaintsRowCanvas.difficulty;
            cullHeight = SaintsRowCanvas.alertIndex - SaintsRowCanvas.timeLeft;
            for (int i = 0; i < entities.length; i++) {
                // Only rows with flag 128 are removed, when either axis distance exceeds the
                // limit; with a width of 176, a player at x 500 and a row at x 700 (200 away) is
                // removed.
                if (entities[i][0] != -1 && (entities[i][13] & 128) > 0 && (Math.abs(targetX - entities[i][2]) > cullWidth || Math.abs(targetY - entities[i][3]) > cullHeight)) {
                    despawn(i);
                }
            }
        }
    }

    /**
     * Apply knockback force to all entities within an area.
     * A negative force pushes the opposite way with double strength.
     */
    public final int knockbackArea(int cx, int cy, int radius, int angle, int force) {
        // A force of 0 does nothing and reports no rows.
        if (force == 0) {
            return 0;
        }
        // A negative force turns the angle half a circle and doubles: angle 1000 with force -10
        // gives angle 3048 (1000 - 2048 + 4096) and force -20.
        if (force < 0) {
            if ((angle -= 2048) < 0) {
                angle += 4096;
            }
            force <<= 1;
        }
        int absForce = Math.abs(force);
        foundCount = 0;

        for (int i = 0; i < entities.length; i++) {
            // Rows in a countdown (column 11 not -1), free slots and carried rows are skipped; the
            // area is a square with half-side radius and strict edges.
            if (entities[i][11] == -1 && entities[i][0] != -1 && entities[i][1] != 1 && Math.abs(entities[i][2] - cx) < radius && Math.abs(entities[i][3] - cy) < radius) {
                foundCount++;

                // Above 32 the hit is heavy: 25 to the player, 100 to others. Otherwise the player
                // takes 5 and others half the force, so a force of 20 deals 10.
                if (absForce > 32) {
                    if (i == GameWorld.playerSlot) {
                        damage(i, 25);
                    } else {
                        damage(i, 100);
                    }
                } else if (i == GameWorld.playerSlot) {
                    damage(i, 5);
                } else {
                    damage(i, absForce >> 1);
                }
                // Knockback speed is a quarter of the force with a minimum of 3: force 20 gives 5,
                // force 8 gives 2, which is raised to 3.
                entities[i][10] = absForce >> 2;
                if (entities[i][10] < 3) {
                    entities[i][10] = 3;
                }
                // The angle is jittered by 256 minus randomInt(512), about a sixteenth of a circle
                // either way, then wrapped back into 0..4095.
                entities[i][9] = angle;
                entities[i][9] += (256 - SaintsRowCanvas.randomInt(512));
                if (entities[i][9] > 4095) {
                    entities[i][9] -= 4096;
                }
                if (entities[i][9] < 0) {
                    entities[i][9] += 4096;
                }
            }
        }
        return foundCount;
    }

    /**
     * Check if any living entity other than the player is within radius of a point.
     */
    public final boolean isOccupiedNear(int x, int y, int radius) {
        for (int i = 0; i < entities.length; i++) {
            // Only rows with positive health count; dying and dead rows do not block.
            if (i != GameWorld.playerSlot && entities[i][0] != -1 && entities[i][12] > 0 && Math.abs(x - entities[i][2]) < radius && Math.abs(y - entities[i][3]) < radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kill all entities within an area (explosion, etc.) and push them outward.
     * The player takes a quarter of max health if hurtTarget is set and no target slot is active.
     */
    public final void strikeArea(int cx, int cy, int radius, boolean hurtTarget) {
        // Chasers near the point get their speed raised before the loop kills them.
        stunNearby(cx, cy);
        for (int i = 0; i < entities.length; i++) {
            // Flag 16 rows are skipped entirely, so they neither lose health nor get pushed.
            if (entities[i][0] != -1 && (entities[i][13] & 16) == 0 && Math.abs(cx - entities[i][2]) < radius && Math.abs(cy - entities[i][3]) < radius) {
                if (i == GameWorld.playerSlot) {
                    // The quarter of maxHealth still goes through damage, so difficulty scaling
                    // and stats[3] absorption apply; a player inside a vehicle takes nothing but
                    // is still pushed.
                    if (hurtTarget && GameWorld.playerVehicle == -1) {
                        damage(i, GameWorld.maxHealth >> 2);
                    }
                } else {
                    // Health is zeroed directly, bypassing damage; the death countdown starts on
                    // the next updateAll.
                    entities[i][12] = 0;
                }
                // The base is 256 plus randomInt(512). A row with x >= cx and y >= cy adds 1024, x
                // < cx and y >= cy adds 2048, x < cx and y < cy adds 3072, and x >= cx with y < cy
                // adds nothing.
                newHeading = SaintsRowCanvas.randomInt(512) + 256;
                if (entities[i][2] >= cx && entities[i][3] >= cy) {
                    newHeading += 1024;
                } else if (entities[i][2] < cx && entities[i][3] >= cy) {
                    newHeading += 2048;
                } else if (entities[i][2] < cx && entities[i][3] < cy) {
                    newHeading += 3072;
                }
                entities[i][9] = newHeading;
                // Knockback speed 8, decremented by one each tick in updateAll.
                entities[i][10] = 8;
            }
        }
    }

    /**
     * Set the movement speed of living chasers flagged 0x80 within 80 pixels to 1600.
     */
    public final void stunNearby(int cx, int cy) {
        for (int i = 0; i < entities.length; i++) {
            // Only types 5 to 7 without the dead bit, carrying flag 128 and within 80 pixels on
            // both axes are affected.
            if (entities[i][0] >= 5 && entities[i][0] <= 7 && (entities[i][1] & 2) != 2 && (entities[i][13] & 128) > 0 && Math.abs(entities[i][2] - cx) < 80 && Math.abs(entities[i][3] - cy) < 80) {
                // 1600 fraction units is 6.25 pixels per tick, above the 1024 cap that
                // applyCommand keeps.
                entities[i][7] = 1600;
            }
        }
    }

    /**
     * Perform an attack for an entity this tick.
     * @param slot entity slot
     * @param targetAngle weapon type (index into attackParams)
     */
    public final void updateAI(int slot, int targetAngle) {
        // Column 20 is a cooldown that also blocks applyCommand; one call spends one tick of it.
        if (entities[slot][20] > 0) {
            entities[slot][20]--;
            return;
        }
        // The attacker's position becomes the origin for ordering the hit list.
        attackerX = entities[slot][2];
        attackerY = entities[slot][3];
        // Player weapons use ammo; weapon 4 fires a projectile
        if (targetAngle > 0 && slot == GameWorld.playerSlot) {
            if (GameWorld.stats[19 + targetAngle] <= 0) {
                return;
            }
            GameWorld.stats[19 + targetAngle]--;
            // Player weapon 4 fires a projectile and returns before the cooldown and hitbox are
            // set; for other rows weapon 4 falls through to the wide melee hitbox.
            if (targetAngle == 4) {
                shotVelX = projectileVelocity[entities[slot][6]][0];
                shotVelY = projectileVelocity[entities[slot][6]][1];
                // swayStep climbs 1, 2, 3, 4, flips, falls to -4, flips again, one step per shot.
                if (swayForward) {
                    if (++swayStep >= 4) {
                        swayStep = 4;
                        swayForward = false;
                    }
                } else if (--swayStep <= -4) {
                    swayStep = -4;
                    swayForward = true;
                }
                // Only the axis across the shot's travel gets the sway: swayStep 2 with
                // randomInt(3) returning 1 gives 2 << 16, which is 2.0 in 16.16.
                if (shotVelX == 0) {
                    shotVelX = (swayStep + SaintsRowCanvas.randomInt(3) - 1) << 16;
                } else if (shotVelY == 0) {
                    shotVelY = (swayStep + SaintsRowCanvas.randomInt(3) - 1) << 16;
                }
                // The muzzle offset is rotated per direction so the shot starts beside the body.
                GameWorld.spawnShot(entities[slot][2] + projectileOffset[entities[slot][6]][0], entities[slot][3] + projectileOffset[entities[slot][6]][1], shotVelX, shotVelY);
                return;
            }
        }
        // The cooldown comes from column 3 of the attack row and is set whether or not anything is
        // hit.
        entities[slot][20] = attackParams[targetAngle][3];
        facing = entities[slot][6];
        // Weapon 4 uses the wider box (30 pixels to each side instead of 25); both reach 88 pixels
        // ahead.
        if (targetAngle == 4) {
            rectLeft = entities[slot][2] + attackBoxWeapon[facing][0];
            rectTop = entities[slot][3] + attackBoxWeapon[facing][1];
            rectRight = entities[slot][2] + attackBoxWeapon[facing][2];
            rectBottom = entities[slot][3] + attackBoxWeapon[facing][3];
        } else {
            // Facing 0 from (100, 200) gives x 75 to 125 and y 112 to 200, with targets strictly
            // inside.
            rectLeft = entities[slot][2] + attackBoxNormal[facing][0];
            rectTop = entities[slot][3] + attackBoxNormal[facing][1];
            rectRight = entities[slot][2] + attackBoxNormal[facing][2];
            rectBottom = entities[slot][3] + attackBoxNormal[facing][3];
        }
        remainingShots = attackParams[targetAngle][0];
        hitCount = 0;
        // Collect all valid targets in the hitbox
        for (int i = 0; i < entities.length; i++) {
            // A target needs positive health and must not be the attacker; same-type rows count
            // only with allowSameType. The player can be hit when the attacker's type differs.
            if (entities[i][12] > 0 && i != slot && (entities[i][0] != entities[slot][0] || allowSameType)) {
                otherX = entities[i][2];
                otherY = entities[i][3];
                if (otherX > rectLeft && otherX < rectRight && otherY > rectTop && otherY < rectBottom) {
                    // Distance is Manhattan, |dx| + |dy|, stored just before the slot so each pair
                    // moves as one unit.
                    sortBuffer[hitCount++] = Math.abs(attackerX - otherX) + Math.abs(attackerY - otherY);
                    sortBuffer[hitCount++] = i;
                }
            }
        }
        // Bubble sort collected targets by distance
        tempValue = 1;
        // Passes repeat until one makes no swap; the last assignment inside a swap sets the flag
        // back to 1.
        while (tempValue == 1) {
            tempValue = 0;
            // Pair k is compared with pair k + 2; with fewer than two pairs the loop body never
            // runs.
            for (int k = 0; k < hitCount - 2; k += 2) {
                if (sortBuffer[k] > sortBuffer[k + 2]) {
                    tempValue = sortBuffer[k];
                    sortBuffer[k] = sortBuffer[k + 2];
                    sortBuffer[k + 2] = tempValue;
                    tempValue = sortBuffer[k + 1];
                    sortBuffer[k + 1] = sortBuffer[k + 3];
                    sortBuffer[k + 3] = tempValue;
                    tempValue = 1;
                }
            }
        }
        // Sweep attack: hit each sorted target with damage, knockback, recoil
        while (remainingShots > 0) {
            // The snapshot detects a pass that hit nothing, which happens only with an empty hit
            // list and ends the loop.
            tempValue = remainingShots;
            for (int k = 0; k < hitCount; k += 2) {
                // The sweep cycles through the sorted list until shots run out: row 1 (6 shots, 15
                // damage) against two targets gives three passes, so each takes 45.
                damage(sortBuffer[k + 1], attackParams[targetAngle][1]);
                // Two draws of blood dots follow the hit.
                entities[sortBuffer[k + 1]][18] = 2;
                entities[sortBuffer[k + 1]][10] = attackParams[targetAngle][2];
                // Knockback runs along the attacker's facing, offset by -128 plus randomInt(256);
                // only a negative result needs wrapping, since 3072 + 127 stays below 4096.
                entities[sortBuffer[k + 1]][9] = (facing * 1024) - 128 + SaintsRowCanvas.randomInt(256);
                if (entities[sortBuffer[k + 1]][9] < 0) {
                    entities[sortBuffer[k + 1]][9] += 4096;
                }
                // Non-player targets also get the attack's cooldown, which stops their own attacks
                // and commands for that many calls.
                if (sortBuffer[k + 1] != GameWorld.playerSlot) {
                    entities[sortBuffer[k + 1]][20] = attackParams[targetAngle][3];
                }
                if (--remainingShots <= 0) {
                    break;
                }
            }
            if (tempValue == remainingShots) {
                break;
            }
        }
        // Shots left over mean nothing was in the box; they go to vehicles as shots times damage,
        // 20 for row 0 and 150 for row 2.
        if (remainingShots > 0) {
            GameWorld.vehicles.hitEntity(rectLeft, rectTop, rectRight, rectBottom, remainingShots * attackParams[targetAngle][1]);
        }
    }

    /**
     * Check if a 14×14 bounding box at the given position fits the given
     * tile flag mask. All four corners must match the mask.
     */
    public static final boolean isPassable(int tileX, int tileY, int flags) {
        // The corners sit 7 pixels out on each axis; each corner tile must share at least one bit
        // with the mask, so mask 4 needs bit 4 at all four.
        if ((GameWorld.tileAt(tileX - 7, tileY - 7) & flags) == 0) {
            return false;
        }
        if ((GameWorld.tileAt(tileX + 7, tileY - 7) & flags) == 0) {
            return false;
        }
        if ((GameWorld.tileAt(tileX - 7, tileY + 7) & flags) == 0) {
            return false;
        }
        if ((GameWorld.tileAt(tileX + 7, tileY + 7) & flags) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Get combined tile flags from all four corners of the entity bounding box.
     */
    public static final int getTileFlags(int tileX, int tileY) {
        // OR-ing the corners means one corner with bit 1 makes (flags & 1) nonzero, which is how
        // callers detect solid tiles.
        return GameWorld.tileAt(tileX - 7, tileY - 7)
            | GameWorld.tileAt(tileX + 7, tileY - 7)
            | GameWorld.tileAt(tileX - 7, tileY + 7)
            | GameWorld.tileAt(tileX + 7, tileY + 7);
    }

    /**
     * Get single tile flag at a position.
     */
    public static final int getTile(int tileX, int tileY) {
        // Reads a single tile at the exact point, unlike the corner-based helpers above.
        return GameWorld.tileAt(tileX, tileY);
    }

    /**
     * Main update loop for all entities.
     * Called every frame.
     */
    public final void updateAll() {
        // The reference position is read once per frame and shared by every row's chase AI and by
        // the walker spawn gate below.
        if (GameWorld.playerVehicle != -1) {
            playerX = GameWorld.vehicles.getX(GameWorld.playerVehicle);
            playerY = GameWorld.vehicles.getY(GameWorld.playerVehicle);
        } else {
            playerX = getX(GameWorld.playerSlot);
            playerY = getY(GameWorld.playerSlot);
        }
        for (int i = 0; i < entities.length; i++) {
            if (entities[i][0] != -1) {
                // Saved before any movement so later collision checks can roll the row back in
                // full.
                prevX = entities[i][4];
                prevY = entities[i][5];

                // ---- ATTACK BEHAVIOR ----
                if (entities[i][1] == 4 && entities[i][12] > 0) {
                    // Weapon 3 hits an area instead of the melee sweep: 900 for the player,
                    // spending stats[22] only when hitArea returns true, and 400 for others.
                    if (entities[i][19] == 3) {
                        // Heavy attack: area damage around facing position
                        if (i == GameWorld.playerSlot) {
                            if (GameWorld.stats[22] > 0) {
                                if (GameWorld.hitArea(entities[i][2], entities[i][3], entities[i][6], 900, i)) {
                                    GameWorld.stats[22]--;
                                }
                            }
                        } else {
                            GameWorld.hitArea(entities[i][2], entities[i][3], entities[i][6], 400, i);
                        }
                    } else {
                        // Other weapons run the sweep with the weapon as the attack row, then
                        // raise nearby chasers' speed every tick the row stays in state 4.
                        updateAI(i, entities[i][19]);
                        stunNearby(getX(i), getY(i));
                    }
                    if (i == GameWorld.playerSlot) {
                        // An attacking player also affects vehicles near its position through
                        // stunNear.
                        GameWorld.vehicles.stunNear(getX(i), getY(i));
                    }
                }

                // ---- KNOCKBACK APPLICATION ----
                if (entities[i][10] > 0 && (entities[i][1] & 2) != 2) {
                    // Speed times the table entry, >> 8, is added to the fixed-point position; Y
                    // uses the negated sine. The speed falls by one each tick, so a push of 5
                    // lasts five ticks and weakens.
                    entities[i][4] += entities[i][10] * TileRenderer.cosTable[entities[i][9]] >> 8;
                    entities[i][5] += -(entities[i][10] * TileRenderer.sinTable[entities[i][9]]) >> 8;
                    entities[i][2] = entities[i][4] >> 8;
                    entities[i][3] = entities[i][5] >> 8;
                    entities[i][10]--;
                }

                // ---- HEALTH CHECK / DEATH ----
                if (entities[i][12] <= 0) {
                    if ((entities[i][1] & 2) != 2) {
                        // On the first tick the walk state is not yet 2, so the sequence starts
                        // here.
                        if (entities[i][17] != 2) {
                            if (i != GameWorld.playerSlot) {
                                // Non-player rows gain flag 128 so culling can later remove them.
                                entities[i][13] |= 128;
                            }
                            // 16 + 10 = 26 ticks: the 16-step dying animation, then 10 more ticks
                            // holding its last frame.
                            entities[i][11] = frameIndexTable.length + 10;
                            entities[i][16] = 0;
                            entities[i][17] = 2;
                            GameWorld.events.onInteractEnd(1, entities[i][0], i, entities[i][13], true);
                        } else if (--entities[i][11] <= 0) {
                            entities[i][11] = -1;
                            // The player is revived in place rather than freed: full health, state
                            // 0, out of any vehicle, world flag 7 and stats[10] cleared, and
                            // active events aborted.
                            if (i == GameWorld.playerSlot) {
                                // Player respawn: reset health, state, events
                                entities[i][17] = 0;
                                entities[i][16] = 0;
                                entities[i][12] = GameWorld.maxHealth;
                                setState(i, 0);
                                if (GameWorld.playerVehicle != -1) {
                                    GameWorld.vehicles.setSpeed(GameWorld.playerVehicle, 0);
                                    GameWorld.playerVehicle = -1;
                                }
                                SaintsRowCanvas.world.setFlag(7, false);
                                GameWorld.stats[10] = 0;
                                if (GameWorld.events.isActive() || GameWorld.events.isCutscene() || GameWorld.events.hasTarget) {
                                    GameWorld.events.abort();
                                }
                                // continue skips movement, collision and hazard checks for this
                                // tick.
                                continue;
                            } else {
                                // A non-player row stays in its slot with the dead bit set until
                                // hitInRange or culling frees it; the death effect value comes
                                // from deathDelays by type, so types 1 to 3 pass 25.
                                entities[i][12] = 0;
                                entities[i][1] = entities[i][1] | 2;
                                SaintsRowCanvas.world.playEffect(deathDelays[entities[i][0]]);
                                entities[i][13] = entities[i][13] | 128;
                                continue;
                            }
                        }
                    }
                } else {

                    // ---- TIMED DESPAWN ----
                    if ((entities[i][13] & 16) == 0 && entities[i][11] > -1 && --entities[i][11] <= 0) {
                        entities[i][12] = 0;           // timer expired = dead
                        entities[i][11] = -1;
                        if (i != GameWorld.playerSlot) {
                            entities[i][13] = entities[i][13] | 128;
                        }
                        continue;
                    } else {

                        // ---- PICKUP / THROW LOGIC ----
                        if ((entities[i][13] & 1) > 0) {
                            if (GameWorld.playerVehicle != -1) {
                                if (entities[i][1] != 1) {
                                    // Try to grab the target if close enough
                                    int pickupIdx;
                                    // The row is grabbed only when the vehicle found within 25
                                    // pixels is the player's own and its speed is below 32.
                                    if ((pickupIdx = GameWorld.vehicles.findAt(getX(i), getY(i), 25)) == GameWorld.playerVehicle && GameWorld.vehicles.getSpeed(GameWorld.playerVehicle) < 32) {
                                        entities[i][15] = pickupIdx;
                                        entities[i][1] = 1;
                                    }
                                } else if ((entities[i][13] & 64) > 0) {
                                    // Drop the carried entity 15 pixels to the side of the target
                                    prevX = entities[GameWorld.playerSlot][4];
                                    prevY = entities[GameWorld.playerSlot][5];
                                    int angleIdx;
                                    // The drop angle is the vehicle angle plus a quarter circle,
                                    // wrapped: 3500 gives 428.
                                    if ((angleIdx = GameWorld.vehicles.getAngle(entities[i][15]) + 1024) > 4095) {
                                        angleIdx -= 4096;
                                    }
                                    // The drop point is 15 pixels out along that angle, scaled by
                                    // >> 16.
                                    int nextX = GameWorld.vehicles.getX(entities[i][15]) + (15 * TileRenderer.cosTable[angleIdx] >> 16);
                                    int nextY = GameWorld.vehicles.getY(entities[i][15]) - (15 * TileRenderer.sinTable[angleIdx] >> 16);
                                    // If any corner of the drop point is solid, the row is placed
                                    // on the vehicle position instead.
                                    if ((getTileFlags(nextX, nextY) & 1) > 0) {
                                        setPosition(i, GameWorld.vehicles.getX(entities[i][15]), GameWorld.vehicles.getY(entities[i][15]));
                                    } else {
                                        setPosition(i, nextX, nextY);
                                    }
                                    entities[i][15] = -1;
                                    entities[i][1] = 0;
                                    // Clearing flag 1 keeps the row from being grabbed again at
                                    // once.
                                    entities[i][13] -= (entities[i][13] & 1);
                                }
                            } else if (entities[i][1] == 1) {
                                // No target any more: drop carried entity immediately
                                prevX = entities[GameWorld.playerSlot][4];
                                prevY = entities[GameWorld.playerSlot][5];
                                int angleIdx;
                                // Same quarter-turn drop as above, used when the player has left
                                // the vehicle while still carrying.
                                if ((angleIdx = GameWorld.vehicles.getAngle(entities[i][15]) + 1024) > 4095) {
                                    angleIdx -= 4096;
                                }
                                int nextX = GameWorld.vehicles.getX(entities[i][15]) + (15 * TileRenderer.cosTable[angleIdx] >> 16);
                                int nextY = GameWorld.vehicles.getY(entities[i][15]) - (15 * TileRenderer.sinTable[angleIdx] >> 16);
                                // Here the fallback is the player's position, since the player is
                                // now on foot.
                                if ((getTileFlags(nextX, nextY) & 1) > 0) {
                                    setPosition(i, getX(GameWorld.playerSlot), getY(GameWorld.playerSlot));
                                } else {
                                    setPosition(i, nextX, nextY);
                                }
                                entities[i][15] = -1;
                                entities[i][1] = 0;
                                // Mode 1 keeps both AI movement branches idle for this row; flag 1
                                // stays set.
                                entities[i][8] = 1;
                            }
                        }

                        // ---- MOVEMENT EXECUTION ----
                        if (i == GameWorld.playerSlot && entities[i][17] != 2) {
                            if (entities[i][1] != 1 && entities[i][0] != -1) {
                                switch (entities[i][6]) {
                                    case 0:
                                        entities[i][5] -= entities[i][7];
                                        break;
                                    case 1:
                                        entities[i][4] += entities[i][7];
                                        break;
                                    case 2:
                                        entities[i][5] += entities[i][7];
                                        break;
                                    case 3:
                                        entities[i][4] -= entities[i][7];
                                        break;
                                    default:
                                        break;
                                }
                                entities[i][2] = entities[i][4] >> 8;
                                entities[i][3] = entities[i][5] >> 8;
                                // With no walk input (walk state 0), speed drops by 128 per tick,
                                // so a full 1024 reaches zero after 8 idle ticks.
                                if (entities[i][17] == 0) {
                                    entities[i][7] -= 128;
                                    if (entities[i][7] < 0) {
                                        entities[i][7] = 0;
                                    }
                                }
                            }
                        }

                        // ---- ENEMY/CIVILIAN AI PATHFIND ----
                        if (i != GameWorld.playerSlot && entities[i][8] == 0 && entities[i][1] == 0) {
                            // The probe sits half a tile ahead and accepts bit 4 plus any bits in
                            // the row's extra mask.
                            if (!isPassable(entities[i][2] + stepOffsets[entities[i][6]][0], entities[i][3] + stepOffsets[entities[i][6]][1], 4 | entities[i][22])) {
                                // Obstacle ahead: try perpendicular alternatives
                                switch (entities[i][6]) {
                                    case 0:
                                    case 2:
                                        // Blocked vertically, the row tries right, then left 16
                                        // pixels away, then the reverse direction (2 - dir maps 0
                                        // and 2 onto each other).
                                        if (isPassable(entities[i][2] + 16, entities[i][3], 4 | entities[i][22])) {
                                            entities[i][6] = 1;
                                        } else if (isPassable(entities[i][2] - 16, entities[i][3], 4 | entities[i][22])) {
                                            entities[i][6] = 3;
                                        } else if (isPassable(entities[i][2], entities[i][3] + stepOffsets[2 - entities[i][6]][1], 4 | entities[i][22])) {
                                            entities[i][6] = 2 - entities[i][6];
                                        } else if (isPassable(entities[i][2], entities[i][3], 50)) {
                                            entities[i][22] = 50;
                                        } else {
                                            entities[i][7] = 0;
                                        }
                                        break;
                                    case 1:
                                    case 3:
                                        // Blocked horizontally, it tries up, then down, drawing a
                                        // new random speed for either turn.
                                        if (isPassable(entities[i][2], entities[i][3] - 16, 4 | entities[i][22])) {
                                            entities[i][6] = 0;
                                            entities[i][7] = 512 + SaintsRowCanvas.randomInt(512);
                                        } else if (isPassable(entities[i][2], entities[i][3] + 16, 4 | entities[i][22])) {
                                            entities[i][6] = 2;
                                            entities[i][7] = 512 + SaintsRowCanvas.randomInt(512);
                                        } else if (isPassable(entities[i][2] + stepOffsets[4 - entities[i][6]][0], entities[i][3], 4 | entities[i][22])) {
                                            entities[i][6] = 4 - entities[i][6];
                                        } else if (isPassable(entities[i][2], entities[i][3], 50)) {
                                            entities[i][22] = 50;
                                        } else {
                                            entities[i][7] = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Speed 0 leaves the walk state at 0, so draw lets the frame settle
                            // back to 0.
                            if (entities[i][17] != 2) {
                                if (entities[i][7] != 0) {
                                    entities[i][17] = 1;
                                    switch (entities[i][6]) {
                                        case 0:
                                            entities[i][5] -= entities[i][7];
                                            break;
                                        case 1:
                                            entities[i][4] += entities[i][7];
                                            break;
                                        case 2:
                                            entities[i][5] += entities[i][7];
                                            break;
                                        case 3:
                                            entities[i][4] -= entities[i][7];
                                            break;
                                        default:
                                            break;
                                    }
                                    entities[i][2] = entities[i][4] >> 8;
                                    entities[i][3] = entities[i][5] >> 8;
                                } else {
                                    entities[i][17] = 0;
                                }
                            }
                        } else if (i != GameWorld.playerSlot && entities[i][8] == 4 && entities[i][1] == 0) {
                            // ---- WAYPOINT NAVIGATION ----
                            tileFlags = GameWorld.tileAt(entities[i][2] + stepOffsets[entities[i][6]][0], entities[i][3] + stepOffsets[entities[i][6]][1]);
                            // A tile ahead with bit 1 or 8 (mask 9) flips the active axis, so the
                            // row sidesteps along the other axis.
                            if ((tileFlags & 9) != 0) {
                                if ((entities[i][13] & 1024) == 0) {
                                    setFlags(i, 1024, true);
                                } else {
                                    setFlags(i, 1024, false);
                                }
                            }
                            // Waypoint walking uses a fixed 512, 2 pixels per tick, regardless of
                            // column 7.
                            entities[i][17] = 1;
                            switch (entities[i][6]) {
                                case 0:
                                    entities[i][5] -= 512;
                                    break;
                                case 1:
                                    entities[i][4] += 512;
                                    break;
                                case 2:
                                    entities[i][5] += 512;
                                    break;
                                case 3:
                                    entities[i][4] -= 512;
                                    break;
                                default:
                                    break;
                            }
                            entities[i][2] = entities[i][4] >> 8;
                            entities[i][3] = entities[i][5] >> 8;
                            if ((entities[i][13] & 1024) != 0) {
                                // Within 4 pixels the coordinate snaps to the target and the other
                                // axis takes over: from x 100 toward 110 the row moves 102, 104,
                                // 106, 108, then snaps to 110.
                                if (Math.abs(entities[i][2] - entities[i][23]) < 4) {
                                    entities[i][2] = entities[i][23];
                                    setFlags(i, 1024, false);
                                }
                            } else if (Math.abs(entities[i][3] - entities[i][24]) < 4) {
                                entities[i][3] = entities[i][24];
                                setFlags(i, 1024, true);
                            }
                            // The heading always points toward the target along the active axis.
                            if ((entities[i][13] & 1024) != 0) {
                                if (entities[i][2] < entities[i][23]) {
                                    entities[i][6] = 1;
                                } else {
                                    entities[i][6] = 3;
                                }
                            } else if (entities[i][3] < entities[i][24]) {
                                entities[i][6] = 2;
                            } else {
                                entities[i][6] = 0;
                            }
                            // On reaching both coordinates the mode becomes 2 and the walk
                            // animation stops.
                            if (entities[i][2] == entities[i][23] && entities[i][3] == entities[i][24]) {
                                entities[i][8] = 2;
                                entities[i][17] = 0;
                            }
                        }

                        // ---- PLAYER-CHASING AI ----
                        if (i != GameWorld.playerSlot && !disabled && (entities[i][0] >= 1 && entities[i][0] <= 3 || entities[i][0] == 4 && (entities[i][26] > 0 || GameWorld.stats[10] > 0))) {
                            if (targetNearest) {
                                // Target the nearest living type-0 entity
                                bestDist = 32768;
                                for (int j = 0; j < entities.length; j++) {
                                    if (entities[j][0] == 0 && (entities[j][1] & 2) == 0) {
                                        dist = Math.abs(entities[j][2] - entities[i][2]) + Math.abs(entities[j][3] - entities[i][3]);
                                        if (dist < bestDist) {
                                            bestDist = dist;
                                            deltaX = entities[j][2] - entities[i][2];
                                            deltaY = entities[j][3] - entities[i][3];
                                        }
                                    }
                                }
                            } else {
                                // The player offset is measured from the row's fixed-point
                                // position shifted down to pixels.
                                deltaX = playerX - (entities[i][4] >> 8);
                                deltaY = playerY - (entities[i][5] >> 8);
                            }
                            if (Math.abs(deltaX) < chaseRange && Math.abs(deltaY) < chaseRange) {
                                // Decisions run on one tick in five: the counter is set to 4 and
                                // must fall below 0.
                                if (--entities[i][21] < 0) {
                                    entities[i][22] = 50;  // widen passable tile mask
                                    // deltaX 30 and deltaY 10 are both under 40, and 10 is under
                                    // 20, so the row attacks.
                                    if (Math.abs(deltaX) < chaseCloseRange && Math.abs(deltaY) < chaseCloseRange && (Math.abs(deltaX) < chaseCloseRange >> 1 || Math.abs(deltaY) < chaseCloseRange >> 1)) {
                                        // Close enough: attack state
                                        entities[i][1] = 4;
                                        // Mode bit 2 turns mode 0 into 2, so the wander branch
                                        // stops moving the row while it attacks.
                                        entities[i][8] |= 2;
                                        entities[i][13] -= (entities[i][13] & 1024);
                                    } else {
                                        entities[i][1] = 0;
                                        entities[i][8] -= (entities[i][8] & 2);
                                    }
                                    // Pick a new heading unless one is being held
                                    if ((entities[i][13] & 1024) == 0) {
                                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                                            if (deltaX < 0) {
                                                entities[i][6] = 3;
                                            } else {
                                                entities[i][6] = 1;
                                            }
                                        } else if (deltaY < 0) {
                                            entities[i][6] = 0;
                                        } else {
                                            entities[i][6] = 2;
                                        }
                                        entities[i][13] |= 1024;
                                    } else {
                                        // With the default chaseRange of 100 the 160 limit cannot
                                        // be passed here, since both offsets are already under
                                        // 100.
                                        if (Math.abs(deltaX) > 160 || Math.abs(deltaY) > 160) {
                                            entities[i][13] -= (entities[i][13] & 1024);   // drop held heading
                                        }
                                        // Once either offset is within 20, the hold is dropped so
                                        // the next decision realigns on the other axis.
                                        if (Math.abs(deltaX) < 20 || Math.abs(deltaY) < 20) {
                                            entities[i][13] -= (entities[i][13] & 1024);   // drop held heading
                                        }
                                    }
                                    // Rearms the five-tick throttle.
                                    entities[i][21] = 4;
                                }
                            } else {
                                // Out of range: reset to passive idle
                                entities[i][1] = 0;
                                entities[i][8] = 0;
                                entities[i][22] = 0;
                            }
                        } else if (entities[i][0] == 0 && i != GameWorld.playerSlot && targetNearest) {
                            // Target the nearest entity of the current enemy type
                            bestDist = 32768;
                            // The scan does not check health or the dead bit, so dead rows of that
                            // type can still be picked.
                            for (int j = 0; j < entities.length; j++) {
                                if (entities[j][0] == GameWorld.progress[GameWorld.level][6]) {
                                    dist = Math.abs(entities[j][2] - entities[i][2]) + Math.abs(entities[j][3] - entities[i][3]);
                                    if (dist < bestDist) {
                                        bestDist = dist;
                                        deltaX = entities[j][2] - entities[i][2];
                                        deltaY = entities[j][3] - entities[i][3];
                                    }
                                }
                            }
                            // The row reacts only when bestDist is below 80 (bestDist >> 1 under
                            // 40), facing the larger offset and attacking when that offset is
                            // under 40.
                            if (bestDist >> 1 < chaseCloseRange) {
                                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                                    if (deltaX < 0) {
                                        entities[i][6] = 3;
                                    } else {
                                        entities[i][6] = 1;
                                    }
                                    if (Math.abs(deltaX) < chaseCloseRange) {
                                        entities[i][1] = 4;
                                    } else {
                                        entities[i][1] = 0;
                                    }
                                } else {
                                    if (deltaY < 0) {
                                        entities[i][6] = 0;
                                    } else {
                                        entities[i][6] = 2;
                                    }
                                    if (Math.abs(deltaY) < chaseCloseRange) {
                                        entities[i][1] = 4;
                                    } else {
                                        entities[i][1] = 0;
                                    }
                                }
                            }
                        }

                        int targetIdx;
                        // Vehicle contact is checked only after knockback ends and while the row
                        // is alive, within 12 pixels.
                        if (entities[i][10] <= 0 && entities[i][12] > 0 && (targetIdx = GameWorld.vehicles.findAt(entities[i][2], entities[i][3], 12)) > -1) {
                            if (i == GameWorld.playerSlot) {
                                // The player is pushed back to its saved position by a vehicle
                                // faster than 10, and otherwise only has its speed halved.
                                if (GameWorld.vehicles.getSpeed(targetIdx) > 10) {
                                    entities[i][4] = prevX;
                                    entities[i][5] = prevY;
                                    entities[i][2] = entities[i][4] >> 8;
                                    entities[i][3] = entities[i][5] >> 8;
                                } else {
                                    entities[i][7] = entities[i][7] >> 1;
                                }
                            } else {
                                // Any other row turns around (dir - 2, wrapped) and returns to its
                                // saved position.
                                entities[i][6] -= 2;
                                if (entities[i][6] < 0) {
                                    entities[i][6] += 4;
                                }
                                entities[i][4] = prevX;
                                entities[i][5] = prevY;
                                entities[i][2] = entities[i][4] >> 8;
                                entities[i][3] = entities[i][5] >> 8;
                            }
                        }
                    }
                }

                // ---- COLLISION WITH SOLID TILES ----
                tileFlags = getTileFlags(entities[i][2], entities[i][3]);
                if ((tileFlags & 1) > 0) {
                    if (entities[i][10] > 0) {
                        entities[i][10] = entities[i][10] >> 1;
                    }
                    entities[i][4] = prevX;
                    entities[i][5] = prevY;
                    entities[i][2] = entities[i][4] >> 8;
                    entities[i][3] = entities[i][5] >> 8;
                    tileFlags = getTileFlags(entities[i][2], entities[i][3]);
                }

                // ---- HAZARD TILE DAMAGE ----
                if (((getTile(entities[i][2], entities[i][3]) & 8) > 0 || (getTile(entities[i][2], entities[i][3]) & 0) > 0) && entities[i][1] != 1) {
                    damage(i, 5);
                    // Speed on a hazard tile is capped at 200 fraction units.
                    if (entities[i][7] > 200) {
                        entities[i][7] = 200;
                    }
                    GameWorld.particles.spawnTimed(GameWorld.blastFrames, entities[i][2] + 5 - SaintsRowCanvas.randomInt(10), entities[i][3] + 5 - SaintsRowCanvas.randomInt(10), 0, 0, 4, 1);
                    GameWorld.particles.spawnTimed(GameWorld.blastFrames, entities[i][2] + 5 - SaintsRowCanvas.randomInt(10), entities[i][3] + 5 - SaintsRowCanvas.randomInt(10), 0, 0, 4, 1);
                }
            }
        }

        // Walkers spawn only while GameWorld.isNear(playerX, playerY, 512) is true; chasers are
        // tried every frame, and culling runs last.
        if (GameWorld.isNear(playerX, playerY, 512)) {
            updateSpawning(false);
        }
        updateSpawning(true);
        updateCulling();
    }

    /**
     * Render entities to the screen.
     * Applies hit flash effect for the player.
     * @param g graphics context for shadows, rings and hit particles
     * @param drawDying false draws dead entities, true draws the others
     */
    public final void draw(Graphics g, boolean drawDying) {
        // animTick advances on every draw call, whichever pass it is.
        if (--animTick < 0) {
            animTick = 8;
        }

        // Highlight ring pulse
        if (drawDying) {
            bobPhase += bobStep;
            if (bobPhase > 8 || bobPhase < 0) {
                bobStep = 0 - bobStep;
                bobPhase += bobStep;
            }
        }

        // Pass 1: Draw shadows (all entities in viewport)
        for (int i = 0; i < entities.length; i++) {
            // The XOR picks rows whose dead bit differs from drawDying, so true draws the living;
            // carried rows and rows outside the padded rectangle are skipped.
            if (((entities[i][1] & 2) == 2) != drawDying
                && entities[i][1] != 1
                && entities[i][0] != -1
                && entities[i][2] > SaintsRowCanvas.difficulty - 20
                && entities[i][2] < SaintsRowCanvas.messageIndex + 20
                && entities[i][3] > SaintsRowCanvas.timeLeft - 20
                && entities[i][3] < SaintsRowCanvas.alertIndex + 20) {

                g.setColor(5263440);   // dark gray shadow
                // Even directions (0, 2) get a 13x5 ellipse and odd ones a 5x13, placed in screen
                // coordinates.
                if ((entities[i][6] & 1) == 0) {
                    g.fillArc(entities[i][2] - SaintsRowCanvas.frameCount - 6,
                        entities[i][3] - SaintsRowCanvas.score - 2, 13, 5, 0, 360);
                } else {
                    g.fillArc(entities[i][2] - SaintsRowCanvas.frameCount - 2,
                        entities[i][3] - SaintsRowCanvas.score - 6, 5, 13, 0, 360);
                }
            }
        }

        // Pass 2: Draw entity sprites
        for (int i = 0; i < entities.length; i++) {
            // Sprites use the same dead-bit filter; frame advancing below still runs for rows
            // outside the rectangle.
            if (((entities[i][1] & 2) == 2) != drawDying) {
                if (entities[i][1] != 1
                    && entities[i][0] != -1
                    && entities[i][2] > SaintsRowCanvas.difficulty - 20
                    && entities[i][2] < SaintsRowCanvas.messageIndex + 20
                    && entities[i][3] > SaintsRowCanvas.timeLeft - 20
                    && entities[i][3] < SaintsRowCanvas.alertIndex + 20) {

                    // Player hit flash overlay
                    if (i == GameWorld.playerSlot && flashCount > 0) {
                        // From 10, draws 9 to 6 show the overlay, 5 to 1 do not, and 0 resets to
                        // 10 and spends a blink, so resetFlash's 3 gives three 10-draw blinks.
                        flashTimer--;
                        if (flashTimer > 5) {
                            SaintsRowCanvas.renderer.setBlendMode(1);
                            SaintsRowCanvas.renderer.drawFrame(hitEffectId, entities[i][2], entities[i][3], 0);
                        } else if (flashTimer <= 0) {
                            flashTimer = 10;
                            flashCount--;
                        }
                    }

                    screenX = entities[i][2] - SaintsRowCanvas.frameCount;
                    screenY = entities[i][3] - SaintsRowCanvas.score;

                    try {
                        // Resolve player palette
                        if (i == GameWorld.playerSlot) {
                            // stats[4] of -2 selects playerSprites[0] (12); any other value, -1
                            // included, is used as the tint directly.
                            if (GameWorld.stats[4] == -2) {
                                entities[i][25] = playerSprites[0];
                            } else {
                                entities[i][25] = GameWorld.stats[4];
                            }
                        }

                        // ---- ALIVE RENDERING ----
                        if (entities[i][11] <= -1 && (entities[i][1] & 2) != 2) {

                            // Highlight ring for flagged entities
                            if ((entities[i][13] & 256) > 0) {
                                if (entities[i][0] >= 1 && entities[i][0] <= 4) {
                                    g.setColor(255, 0, 0);   // red ring for enemies
                                } else {
                                    g.setColor(0, 255, 0);   // green ring for allies
                                }
                                // The ring is 15x11 (or 11x15 for odd directions) and grows by
                                // bobPhase >> 2 on each side: at bobPhase 8 it is 19x15, shifted
                                // up and left by 2.
                                if ((entities[i][6] & 1) == 0) {
                                    g.drawArc(screenX - 7 - (bobPhase >> 2), screenY - 5 - (bobPhase >> 2),
                                        15 + (bobPhase >> 2) + (bobPhase >> 2), 11 + (bobPhase >> 2) + (bobPhase >> 2),
                                        0, 360);
                                } else {
                                    g.drawArc(screenX - 5 - (bobPhase >> 2), screenY - 7 - (bobPhase >> 2),
                                        11 + (bobPhase >> 2) + (bobPhase >> 2), 15 + (bobPhase >> 2) + (bobPhase >> 2),
                                        0, 360);
                                }
                            }

                            // ---- ATTACK STATE RENDERING ----
                            if (entities[i][1] == 4) {
                                try {
                                    // Attack sheets differ per type: type 4 has 2 frames per
                                    // direction, type 0 has 8, the rest 4, and the weapon value
                                    // picks within them.
                                    if (entities[i][0] == 4) {
                                        TileRenderer.setFrameIndex(attackImageIds[entities[i][0]], entities[i][6] * 2 + entities[i][19]);
                                    } else if (entities[i][0] == 0) {
                                        TileRenderer.setFrameIndex(attackImageIds[entities[i][0]], entities[i][6] * 8 + entities[i][19]);
                                    } else {
                                        TileRenderer.setFrameIndex(attackImageIds[entities[i][0]], entities[i][6] * 4 + entities[i][19]);
                                    }
                                } catch (Exception ex) {
                                }
                                try {
                                    // Tinting uses render mode 6 and is undone with mode 0 after
                                    // the draw.
                                    if (entities[i][25] != -1) {
                                        SaintsRowCanvas.renderer.setBlendMode(0);
                                        SaintsRowCanvas.renderer.setRenderMode(6);
                                        SaintsRowCanvas.renderer.setTint(entities[i][25]);
                                    }
                                    SaintsRowCanvas.renderer.drawFrame(attackImageIds[entities[i][0]], entities[i][2], entities[i][3], 0);
                                    SaintsRowCanvas.renderer.setRenderMode(0);
                                } catch (Exception ex) {
                                }

                                // Weapon effect overlay
                                if (animTick > 4 && (GameWorld.stats[19 + entities[i][19]] > 0 || entities[i][19] == 0)) {
                                    try {
                                        // The overlay shows only on the high half of animTick and
                                        // only when the weapon has ammo or is weapon 0.
                                        if (entities[i][0] == 4) {
                                            drawOffX = 0;
                                            drawOffY = 7;
                                        } else {
                                            drawOffX = 3;
                                            drawOffY = 7;
                                        }
                                        // One overlay frame per direction; the switch below
                                        // rotates the offset so it sits 7 pixels ahead of the
                                        // body.
                                        TileRenderer.setFrameIndex(effectImageId, entities[i][6]);
                                        switch (entities[i][6]) {
                                            case 0:
                                                SaintsRowCanvas.renderer.drawFrame(effectImageId, entities[i][2] + drawOffX, entities[i][3] - drawOffY, 0);
                                                break;
                                            case 1:
                                                SaintsRowCanvas.renderer.drawFrame(effectImageId, entities[i][2] + drawOffY, entities[i][3] + drawOffX, 0);
                                                break;
                                            case 2:
                                                SaintsRowCanvas.renderer.drawFrame(effectImageId, entities[i][2] - drawOffX, entities[i][3] + drawOffY, 0);
                                                break;
                                            case 3:
                                                SaintsRowCanvas.renderer.drawFrame(effectImageId, entities[i][2] - drawOffY, entities[i][3] - drawOffX, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            } else {

                                // ---- WALK STATE RENDERING ----
                                TileRenderer.setFrameIndex(walkImageIds[entities[i][0]], entities[i][6] * 8 + entities[i][16]);
                                // The walk frame is direction * 8 plus the current frame, which
                                // stays within 0..7 outside dying.
                                SaintsRowCanvas.renderer.setBlendMode(0);
                                if (entities[i][25] != -1) {
                                    SaintsRowCanvas.renderer.setRenderMode(6);
                                    SaintsRowCanvas.renderer.setTint(entities[i][25]);
                                }
                                SaintsRowCanvas.renderer.drawFrame(walkImageIds[entities[i][0]], entities[i][2], entities[i][3], 0);

                                // Hit flash particles (blood spray)
                                if (entities[i][18] > 0) {
                                    // Blood lasts as many draws as column 18 holds, 2 after a hit.
                                    entities[i][18]--;
                                    for (int p = 0; p < 8; p++) {
                                        // Red levels run 135 to 191 across the 8 dots, each dot
                                        // placed at random within 6 pixels of the centre.
                                        g.setColor(135 + (p << 3), 0, 0);   // reddish particles
                                        g.fillRect(screenX - 6 + SaintsRowCanvas.randomInt(13), screenY - 6 + SaintsRowCanvas.randomInt(13), 1, 1);
                                    }
                                }
                                SaintsRowCanvas.renderer.setRenderMode(0);
                            }
                        } else {

                            // ---- DYING ANIMATION RENDERING ----
                            TileRenderer.setFrameIndex(dyingImageIds[entities[i][0]], entities[i][6] * 4 + frameIndexTable[entities[i][16]]);
                            // Dying frame example: column 16 at 9 maps through the table to 2, so
                            // direction 1 gives frame 1 * 4 + 2 = 6.
                            if (entities[i][25] != -1) {
                                SaintsRowCanvas.renderer.setBlendMode(0);
                                SaintsRowCanvas.renderer.setRenderMode(6);
                                SaintsRowCanvas.renderer.setTint(entities[i][25]);
                            }
                            SaintsRowCanvas.renderer.drawFrame(dyingImageIds[entities[i][0]], entities[i][2], entities[i][3], 0);
                            SaintsRowCanvas.renderer.setRenderMode(0);
                        }
                    } catch (Exception error) {
                        // A failure in one row's drawing is printed and the loop moves on to the
                        // next row.
                        error.printStackTrace();
                    }
                }

                // ---- ADVANCE ANIMATION FRAME ----
                if (entities[i][17] == 2) {
                    // Dying frames advance one per draw and stop at 15, the last table entry.
                    if (++entities[i][16] > frameIndexTable.length - 1) {
                        entities[i][16] = frameIndexTable.length - 1;
                    }
                } else if (entities[i][17] == 1) {
                    // Walking wraps 0..7 and resets the walk state to 0, so the frame keeps
                    // advancing only while movement sets it back to 1.
                    if (++entities[i][16] > 7) {
                        entities[i][16] = 0;
                    }
                    entities[i][17] = 0;
                } else {
                    // Idle frames drift back to 0: from 5 they go 6, 7, 8 and wrap to 0; from 2
                    // they go 1, 0, -1 and reset to 0, then hold there.
                    if (entities[i][16] > 3) {
                        entities[i][16]++;
                    } else {
                        entities[i][16]--;
                    }
                    if (entities[i][16] > 7 || entities[i][16] < 0) {
                        entities[i][16] = 0;
                    }
                }
            }
        }
    }

    /**
     * Process an input command for an entity.
     * @param command command code
     * @param slot entity slot
     */
    public final void applyCommand(int command, int slot) {
        // Commands spend the same cooldown as attacks, so a stunned or recovering row ignores
        // input.
        if (entities[slot][20] > 0) {
            entities[slot][20]--;
            return;
        }
        // A dying row takes no commands.
        if (entities[slot][17] == 2) {
            return;
        }
        switch (command) {
            // Each direction command sets the facing and adds 64 speed; 16 commands take speed
            // from 0 to the 1024 cap.
            case 1:
                entities[slot][6] = 0;
                entities[slot][7] += 64;
                entities[slot][17] = 1;
                break;
            case 2:
                entities[slot][6] = 1;
                entities[slot][7] += 64;
                entities[slot][17] = 1;
                break;
            case 3:
                entities[slot][6] = 2;
                entities[slot][7] += 64;
                entities[slot][17] = 1;
                break;
            case 4:
                entities[slot][6] = 3;
                entities[slot][7] += 64;
                entities[slot][17] = 1;
                break;
            case 5:
                // Attacking needs the centre tile free of bit 8 and the row not carried; state |=
                // 4 yields exactly 4 only from state 0, which updateAll's attack branch requires.
                tileFlags = getTile(entities[slot][2], entities[slot][3]);
                if ((tileFlags & 8) == 0 && (tileFlags & 0) == 0 && entities[slot][1] != 1) {
                    entities[slot][7] = 0;
                    entities[slot][1] |= 4;
                }
                break;
            case 6:
                // Stopping zeroes speed but sets the walk state to 1, so the walk frame still
                // advances on the next draw.
                entities[slot][7] = 0;
                entities[slot][17] = 1;
                break;
            case 7:
                // Weapons cycle 0 to 4 and wrap; the checks below skip weapons 1 to 4 whose
                // stats[23 + weapon] is 0.
                if (++entities[slot][19] >= attackParams.length) {
                    entities[slot][19] = 0;
                }
                // The checks chain in order, so with stats[24] to stats[27] all zero, cycling from
                // 0 passes 1, 2, 3, 4 and lands back on 0.
                if (entities[slot][19] == 1 && GameWorld.stats[24] == 0) {
                    entities[slot][19] = 2;
                }
                if (entities[slot][19] == 2 && GameWorld.stats[25] == 0) {
                    entities[slot][19] = 3;
                }
                if (entities[slot][19] == 3 && GameWorld.stats[26] == 0) {
                    entities[slot][19] = 4;
                }
                if (entities[slot][19] == 4 && GameWorld.stats[27] == 0) {
                    entities[slot][19] = 0;
                }
                break;
            default:
                break;
        }
        // The 1024 cap is 4 pixels per tick in fraction units.
        if (entities[slot][7] > 1024) {
            entities[slot][7] = 1024;
        }
    }

    /**
     * Explosion at a point: speed up nearby chasers, damage entities, spawn sparks.
     */
    public final void explode(int cx, int cy, int radius) {
        // Chasers near the blast get their speed raised before damage is dealt.
        stunNearby(cx, cy);
        for (int i = 0; i < entities.length; i++) {
            if (entities[i][0] != -1 && Math.abs(cx - entities[i][2]) < radius && Math.abs(cy - entities[i][3]) < radius) {
                // Each row in range takes 25 through damage, so immunity, player rules and
                // difficulty scaling apply.
                damage(i, 25);
                entities[i][18] = 2;
                if (entities[i][12] <= 0) {
                    // Flag 2048 is set only on rows this blast left at or below zero health.
                    entities[i][13] |= 2048;   // killed by explosion
                }
            }
        }
        // Two sparks land at random within half the radius of the centre.
        GameWorld.particles.spawnTimed(GameWorld.sparkFrames, cx + (radius >> 1) - SaintsRowCanvas.randomInt(radius), cy + (radius >> 1) - SaintsRowCanvas.randomInt(radius), 0, 0, 4, 0);
        GameWorld.particles.spawnTimed(GameWorld.sparkFrames, cx + (radius >> 1) - SaintsRowCanvas.randomInt(radius), cy + (radius >> 1) - SaintsRowCanvas.randomInt(radius), 0, 0, 4, 0);
    }

    /**
     * Reset injury flash effect for the player.
     */
    public final void resetFlash() {
        // Starts three blinks of 10 draws each; see flashTimer.
        flashTimer = 10;
        flashCount = 3;
    }

    /**
     * Apply area damage at a point. All entities in radius get 48 damage.
     */
    public final void stunArea(int cx, int cy, int radius) {
        // Each row in the square takes 48 through damage and shows blood for two draws.
        for (int i = 0; i < entities.length; i++) {
            if (entities[i][0] != -1 && Math.abs(entities[i][2] - cx) < radius && Math.abs(entities[i][3] - cy) < radius) {
                entities[i][18] = 2;   // flash effect on hit
                damage(i, 48);
            }
        }
    }

    /**
     * Remove all entities of type 4.
     */
    public final void clearType4() {
        // Writes -1 directly, so despawn's event, effect stop and counter updates do not run for
        // these rows.
        for (int i = 0; i < entities.length; i++) {
            if (entities[i][0] == 4) {
                entities[i][0] = -1;
            }
        }
    }

}
