/*
 * Keeps a fixed pool of twenty vehicle-like entities in one static int table, each row holding
 * type, state, position, a heading on a 4096-step circle, speeds, timers and health. update
 * removes rows that stay outside the padded view rectangle and spawns new ones on lane tiles just
 * beyond its edges. updateAll then drives each row by lane following, waypoints, chasing or player
 * input through applyEvent, smooths its speed and heading, moves it, and pushes it out of solid
 * tiles and other rows. claim and release hand one row to the player through
 * GameWorld.playerVehicle, render draws the rows, and a buffer records the player's path for ghost
 * playback.
 */
package com.torvato.saintsrow;

import javax.microedition.lcdui.Graphics;
import com.torvato.NovusX.TileRenderer;

/**
 * The entity rows, presets, tuning rows and recording buffer are static, so every instance works
 * on the same rows, while the instance fields are per-call scratch and spawn state. frameIndex,
 * tmpX/tmpY and the contact counters are overwritten by each collision or placement call, so they
 * must be read before the next such call.
 */
public final class EntityManager
{

    /**
     * Sprite handle per entity type, indexed by field 0 when drawing and by the recorded type
     * during playback; nothing in this class writes into it after allocation.
     */
    public static int spriteIds[] = new int[20];
    /**
     * Slot that render rings in green. render sets it back to -1 after every pass, so it has to be
     * set again before each render call to keep the ring showing.
     */
    public int highlightedSlot;

    /**
     * One row of 33 ints per slot. Field 0 is the type (-1 marks a free slot), 1 a tint value or
     * -1, 2 the state, 3 and 4 the x and y position, 5 the heading in 0..4095, 6 the current
     * speed, 7 the typeParams row in use, 8 and 9 the angle and size of an outside push that
     * shrinks by one per update, 10 the lane direction 0..3, 11 a pending lane direction or -1, 12
     * the turn countdown and 13 the look-ahead in tiles.
     */
    private static int entries[][] = new int[20][33];

    /**
     * Set to 1 when the player claims a row in state 7 and cleared to -1 by release, so release
     * can put that row back into state 7 instead of state 0.
     */
    public static int carryingFlag = -1;

    /**
     * Side-opening score for the lane logic: 1 for an opening on the left of the junction ahead, 2
     * for one on the right, so the sum 0..3 picks the turn case.
     */
    private static int probeCount;

    /**
     * Per-type pool of values for field 1. spawn picks one at random, and render passes a value
     * other than -1 to setTint with render mode 6; rows holding only -1 leave that type untinted.
     */
    public static final int nextStateTable[][] =
    {
        {
            -1, -1, 1, 2, 5, 6, 7
        },
        {
            -1, -1, 1, 2, 5, 6
        },
        {
            -1
        },
        {
            -1, -1, -1, 1, 6, 5
        },
        {
            -1, -1, -1, 1, 2, 7
        },
        {
            -1
        },
        {
            -1, 1, 4, 5, 6, 7
        },
        {
            -1
        },
        {
            -1
        }
    };

    public static final int altStateTable[][] =
    {
        {
            -1, 1, 2, 5, 6, 7
        },
        {
            -1, 1, 2, 5, 6
        },
        {
            -1, 1, 7
        },
        {
            -1, 1, 6, 5
        },
        {
            -1, 1, 2, 7
        },
        {
            -1
        },
        {
            -1, 1, 4, 5, 6, 7
        },
        {
            -1, 1, 3, 4, 5, 6, 7
        },
        {
            -1, 3, 4
        },
    };

    public static final int spawnWeights[] =
    {
        1000, 750, 1500, 600, 800, 2000, 500, 1200, 1200
    };

    /**
     * Maps a group (row, 0..8) and a tier (column, 0..2) to a typeParams row index. initPresets
     * fills all 27 cells, and spawn and setFrame copy the chosen cell into field 7.
     */
    public static int presetTable[][] = new int[9][3];

    /**
     * Pose at the start of this row's update, restored when the wall push-out moves the row too
     * far.
     */
    private int prevX;
    private int prevY;
    private int prevAngle;
    /**
     * Speed at the latest wall hit, kept so the spark code after the push-out still knows the
     * impact speed.
     */
    private int lastSpeed;

    /**
     * Last pose of the player's vehicle at which its body touched no solid tile; used for
     * prevX/prevY/prevAngle when an update starts with the body already in a wall.
     */
    private int safeX;
    private int safeY;
    private int safeAngle;

    /**
     * Tuning rows appended by registerType, ten columns each. Columns read here: 0 turn-rate step,
     * 1 acceleration step, 3 top speed, 4 lowest (reverse) target speed, 5 turn-rate cap, 6 speed
     * bound for skids, 7 throttle step, acceleration cap and twice the idle coasting loss, 8 turn
     * rate above which a skid can start.
     */
    public static int typeParams[][] = new int[30][10];
    /**
     * Next free typeParams row; registerType returns it and then adds one, and nothing here sets
     * it back.
     */
    static int typeCount = 0;

    /**
     * typeParams row of the entity being processed, loaded from field 7 at the start of each row's
     * pass in updateAll and at the start of applyEvent.
     */
    static int currentType;

    /**
     * Scratch point beside or ahead of an entity, used to place peds and particles and to find
     * where the player steps out.
     */
    private int tmpX;
    private int tmpY;

    /**
     * Side angles: the heading minus or plus 1024, wrapped into 0..4095, used to find points a
     * fixed distance to either side of a row.
     */
    private int aheadAngle;
    private int leftAngle;
    private int rightAngle;
    /**
     * Waypoint rows read in state 5 as x, y, a squared radius and a speed factor scaled by 65536.
     * It is not allocated here and must hold at least maxWaypoints + 1 rows before any row reaches
     * state 5.
     */
    public static int targets[][];
    /**
     * Highest waypoint index; passing it ends the route, so with 4 a row visits indexes 0 through
     * 4.
     */
    public static int maxWaypoints = 4;

    /**
     * Offset and squared distance from a state-5 row to its current waypoint.
     */
    private static int dxTarget;
    private static int dyTarget;
    private static int distSq;

    static int tmpDelta;

    /**
     * Per lane direction, two offsets from the look-ahead point where the lane logic checks for
     * side openings: the first pair finds the opening on the left, the second the one on the
     * right. For direction 0 with a two-tile look-ahead they land one tile ahead of the row, two
     * tiles to its left and one tile to its right.
     */
    static int probeOffsets[][] =
    {
        {
            -(SaintsRowCanvas.tileWidth << 1), SaintsRowCanvas.tileHeight, SaintsRowCanvas.tileWidth, SaintsRowCanvas.tileHeight
        },
        {
            -SaintsRowCanvas.tileWidth, -(SaintsRowCanvas.tileHeight << 1), -SaintsRowCanvas.tileWidth, SaintsRowCanvas.tileHeight
        },
        {
            SaintsRowCanvas.tileWidth << 1, -SaintsRowCanvas.tileHeight, -SaintsRowCanvas.tileWidth, -SaintsRowCanvas.tileHeight
        },
        {
            SaintsRowCanvas.tileWidth, SaintsRowCanvas.tileHeight << 1, SaintsRowCanvas.tileWidth, -SaintsRowCanvas.tileHeight
        }
    };

    /**
     * One tile forward per lane direction: 0 toward negative y, 1 toward positive x, 2 toward
     * positive y, 3 toward negative x. Field 13 scales it into the look-ahead point.
     */
    static int forwardOffsets[][] =
    {
        {
            0, -SaintsRowCanvas.tileHeight
        },
        {
            SaintsRowCanvas.tileWidth, 0
        },
        {
            0, SaintsRowCanvas.tileHeight
        },
        {
            -SaintsRowCanvas.tileWidth, 0
        }
    };

    /**
     * One tile to the left of each lane direction, e.g. one tile toward negative x for direction
     * 0. When that tile lacks lane bit 2, the lane and spawn code shift the row one tile the other
     * way.
     */
    static int backOffsets[][] =
    {
        {
            -SaintsRowCanvas.tileWidth, 0
        },
        {
            0, -SaintsRowCanvas.tileHeight
        },
        {
            SaintsRowCanvas.tileWidth, 0
        },
        {
            0, SaintsRowCanvas.tileHeight
        }
    };

    /**
     * One tile to the right of each lane direction, the mirror of backOffsets; used to step back
     * onto a lane tile on that side.
     */
    static int sideOffsets[][] =
    {
        {
            SaintsRowCanvas.tileWidth, 0
        },
        {
            0, SaintsRowCanvas.tileHeight
        },
        {
            -SaintsRowCanvas.tileWidth, 0
        },
        {
            0, -SaintsRowCanvas.tileHeight
        }
    };

    /**
     * Box as x1, y1, x2, y2 relative to the row, reaching 80 units ahead and 15 to each side for
     * each lane direction; isBlocked tests it to decide whether lane traffic brakes.
     */
    static int hitOffsets[][] =
    {
        {
            -15, -80, 15, 0
        },
        {
            0, -15, 80, 15
        },
        {
            -15, 0, 15, 80
        },
        {
            -80, -15, 0, 15
        }
    };

    /**
     * New lane direction for a left turn (column 0) and a right turn (column 1) from each
     * direction; from direction 0, left gives 3 and right gives 1.
     */
    static int turnTable[][] =
    {
        {
            3, 1
        },
        {
            0, 2
        },
        {
            1, 3
        },
        {
            2, 0
        }
    };

    /**
     * Lane scratch: look-ahead point, position inside the current tile, and the lane direction
     * being handled.
     */
    static int aheadX;
    static int aheadY;
    static int remainderX;
    static int remainderY;
    static int dirIndex;

    /**
     * Result of this update's isBlocked check ahead of a lane row; true means something sits
     * inside its hitOffsets box.
     */
    static boolean movedFlag;

    /**
     * Chase scratch: the chaser's position and the player's, the latter taken from the ped when on
     * foot or from the player's vehicle row.
     */
    int entityX;
    int playerX;
    int entityY;
    int playerY;

    /**
     * Heading split into eight bins of 512 (heading >> 9), used as the steerTable column.
     */
    int angleBin;
    /**
     * Heading change per chase update. The row is the player's quadrant relative to the chaser
     * with y growing down: 0 right-below, 1 left-below, 2 right-above, 3 left-above. Positive
     * values raise the heading. For row 0, whose direction is 1536, bins 0 to 2 add 128, bin 3
     * (already 1536..2047) adds 0, bins 4 to 6 subtract 128, and bin 7 adds 128 to wrap past 4095.
     */
    int steerTable[][] =
    {
        {
            128, 128, 128, 0, -128, -128, -128, 128
        },
        {
            -128, 128, 128, 128, 128, 0, -128, -128
        },
        {
            128, 0, -128, -128, -128, -128, 128, 128
        },
        {
            -128, -128, -128, -128, 128, 128, 128, 0
        },
    };

    /**
     * Number of type 2 rows, raised by spawn and lowered by remove and removeEnemies; above 6,
     * update picks another type instead of spawning type 2.
     */
    public static int activeCount;

    /**
     * One-tile step for each heading index angle / 1024, used to check that the tiles beyond a
     * spawn point along both candidate headings are lane tiles.
     */
    int spawnOffsets[][] =
    {
        {
            0, -SaintsRowCanvas.tileWidth
        },
        {
            SaintsRowCanvas.tileWidth, 0
        },
        {
            0, SaintsRowCanvas.tileWidth
        },
        {
            -SaintsRowCanvas.tileWidth, 0
        },
    };
    int spawnDir;
    /**
     * Slot range spawn scans, from 0 up to the table length.
     */
    int spawnStep;
    int spawnTries;
    int spawnX;
    int spawnY;
    /**
     * Side of the view where update tries to place the next row: 0 above, 1 right, 2 below, 3
     * left. It starts from the quadrant the player is heading toward.
     */
    int spawnSide;
    /**
     * Two opposite headings for a spawn on the current side: spawnAngle points back toward the
     * view, spawnAngleAlt away from it.
     */
    int spawnAngle;
    int spawnAngleAlt;
    /**
     * Chooses which of the two headings the next spawn uses. It flips after each spawn attempt
     * that passes the tile checks, and the higher stats[10] bands set it to true.
     */
    boolean alternate;
    /**
     * Free slots counted in this update's cull pass; it must exceed 4 for any spawn attempt.
     */
    int freeSlots;
    boolean spotFound;
    /**
     * Set by clearAll and cleared by resume; while set, update neither removes off-view rows nor
     * spawns.
     */
    boolean paused;
    /**
     * Updates left before the next spawn attempt; reset starts it at 25.
     */
    public static int spawnTimer;
    /**
     * Base spawn wait, set every update to 8 on foot or 16 in a vehicle.
     */
    int spawnInterval = 15;

    /**
     * Slot returned by the latest spawn call from update, or -1 when the table was full.
     */
    int lastSpawned;

    /**
     * Per level, the types pickType chooses from with equal chance; the level 5 row holds only -1.
     */
    private final int spawnStates[][] =
    {
        {
            4, 0, 1, 3, 6
        },
        {
            4, 0, 1, 3, 6, 7
        },
        {
            4, 0, 1, 3, 6, 7, 5
        },
        {
            4, 0, 1, 3, 6, 7
        },
        {
            4, 0, 1, 3, 6, 7
        },
        {
            -1
        },
        {
            4, 0, 1, 3, 6, 7, 5
        },
        {
            4, 0, 1, 3, 6, 7, 5
        },
        {
            4, 0, 1, 3, 6, 7, 5
        }
    };

    /**
     * Offsets tried in order when the player is thrown out of a vehicle: the vehicle centre first,
     * then the four axis directions and the four diagonals at 7 units.
     */
    int probeTable[][] =
    {
        {
            0, 0
        },
        {
            0, -7
        },
        {
            7, 0
        },
        {
            0, 7
        },
        {
            -7, 0
        },
        {
            -7, -7
        },
        {
            -7, 7
        },
        {
            7, 7
        },
        {
            7, -7
        }
    };

    /**
     * Per type, the right shift applied to a row's speed after it hits another row; values above 1
     * also halve its target speed there and cost a quarter of its speed when it hits peds, and the
     * value is taken off the minimum push it gives.
     */
    private static final int turnBias[] =
    {
        1, 0, 1, 3, 1, 2, 2, 0, 0
    };

    /**
     * Amount the player's vehicle turns another row's target heading in a collision, picked from
     * the player's speed.
     */
    private int turnRate;
    /**
     * Slot returned by the latest GameWorld.peds.spawn call; below 0 means no ped was placed.
     */
    private int hitSprite;

    /**
     * The x and y particle velocities each index this table separately, so the two components can
     * come from different rows.
     */
    private int jitterTable[][] =
    {
        ///
        /// Generic particle direction mod lookup table 13 entries
        ///
        {
            -196608, -196608
        },
        {
            196608, 196608
        },
        {
            -131072, -131072
        },
        {
            131072, 131072
        },
        {
            -65536, -65536
        },
        {
            65536, 65536
        },
        {
            -65536, -65536
        },
        {
            65536, 65536
        },
        {
            -65536, -65536
        },
        {
            65536, 65536
        },
        {
            0, 0
        },
        {
            0, 0
        },
        {
            0, 0
        }
    };
    /**
     * One smoke countdown shared by all damaged rows, so with several of them the puffs are spread
     * among them rather than every five updates each.
     */
    private int puffCounter = 5;

    /**
     * Slot range walked by updateAll: just the player's row, or the whole table.
     */
    private int loopStart;
    private int loopEnd;
    /**
     * Shared cadence counter for the tile-code-8 particles in updateAll.
     */
    int animTick = 0;
    /**
     * Position before the wall push-out search, compared with the result to judge how far the row
     * was moved.
     */
    int tmpPosX;
    int tmpPosY;
    /**
     * Throttle threshold computed during the lane and chase logic before deciding whether to send
     * a throttle-up event.
     */
    int abilityTmp;
    /**
     * Sprite frame 0..15 (heading >> 8), written by canMove, tileCollides and the tile-code-8
     * branch; the wall spark code reads whatever the last of those calls left.
     */
    private int frameIndex;

    /**
     * Per type and per heading frame, 16 frames of 256 angle units each, four body points as x, y
     * pairs from the row's centre. tileCollides counts them as front-left, front-right, back-left
     * and back-right; in frame 0 the front points sit at negative y, matching heading 0.
     */
    private final int bodyOffsets[][][] =
    {
        {
            {
                -7 + 0, -18 + 0, 6 + 0, -18 + 0, -7 + 0, 17 + 0, 6 + 0, 17 + 0 // F0
            },
            {
                0 + 0, -19 + 0, 12 + 0, -14 + 0, -13 + 0, 13 + 0, -1 + 0, 18 + 0
            },
            {
                8 + 0, -18 + 0, 17 + 0, -8 + 0, -17 + 0, 7 + 0, -8 + 0, 16 + 0
            },
            {
                14 + 0, -13 + 0, 19 + 0, -1 + 0, -18 + 0, 0 + 0, -13 + 0, 12 + 0
            },
            {
                18 + 0, -7 + 0, 18 + 0, 6 + 0, -17 + 0, -7 + 0, -17 + 0, 6 + 0
            },
            {
                19 + 0, 0 + 0, 14 + 0, 12 + 0, -13 + 0, -13 + 0, -18 + 0, -1 + 0
            },
            {
                18 + 0, 8 + 0, 8 + 0, 17 + 0, -7 + 0, -17 + 0, -16 + 0, -8 + 0
            },
            {
                13 + 0, 14 + 0, 1 + 0, 19 + 0, 0 + 0, -18 + 0, -12 + 0, -13 + 0
            },
            {
                7 + 0, 18 + 0, -6 + 0, 18 + 0, 7 + 0, -17 + 0, -6 + 0, -17 + 0
            },
            {
                0 + 0, 19 + 0, -12 + 0, 14 + 0, 13 + 0, -13 + 0, 1 + 0, -18 + 0
            },
            {
                -8 + 0, 18 + 0, -17 + 0, 8 + 0, 17 + 0, -7 + 0, 8 + 0, -16 + 0
            },
            {
                -14 + 0, 13 + 0, -19 + 0, 1 + 0, 18 + 0, 0 + 0, 13 + 0, -12 + 0
            },
            {
                -18 + 0, 7 + 0, -18 + 0, -6 + 0, 17 + 0, 7 + 0, 17 + 0, -6 + 0
            },
            {
                -19 + 0, 0 + 0, -14 + 0, -12 + 0, 13 + 0, 13 + 0, 18 + 0, 1 + 0
            },
            {
                -18 + 0, -8 + 0, -8 + 0, -17 + 0, 7 + 0, 17 + 0, 16 + 0, 8 + 0
            },
            {
                -13 + 0, -14 + 0, -1 + 0, -19 + 0, 0 + 0, 18 + 0, 12 + 0, 13 + 0
            }
        },

        {
            {
                -8 + 0, -18 + 0, 7 + 0, -18 + 0, -8 + 0, 17 + 0, 7 + 0, 17 + 0 // F0
            },
            {
                -1 + 0, -20 + 0, 13 + 0, -14 + 0, -14 + 0, 13 + 0, 0 + 0, 18 + 0
            },
            {
                7 + 0, -18 + 0, 18 + 0, -8 + 0, -18 + 0, 6 + 0, -7 + 0, 17 + 0
            },
            {
                14 + 0, -14 + 0, 19 + 0, 0 + 0, -19 + 0, -1 + 0, -13 + 0, 13 + 0
            },
            {
                18 + 0, -8 + 0, 18 + 0, 7 + 0, -17 + 0, -8 + 0, -17 + 0, 7 + 0
            },
            {
                20 + 0, -1 + 0, 14 + 0, 13 + 0, -13 + 0, -14 + 0, -18 + 0, 0 + 0
            },
            {
                18 + 0, 7 + 0, 8 + 0, 18 + 0, -6 + 0, -18 + 0, -17 + 0, -7 + 0
            },
            {
                14 + 0, 14 + 0, 0 + 0, 19 + 0, 1 + 0, -19 + 0, -13 + 0, -13 + 0
            },
            {
                8 + 0, 18 + 0, -7 + 0, 18 + 0, 8 + 0, -17 + 0, -7 + 0, -17 + 0
            },
            {
                1 + 0, 20 + 0, -13 + 0, 14 + 0, 14 + 0, -13 + 0, 0 + 0, -18 + 0
            },
            {
                -7 + 0, 18 + 0, -18 + 0, 8 + 0, 18 + 0, -6 + 0, 7 + 0, -17 + 0
            },
            {
                -14 + 0, 14 + 0, -19 + 0, 0 + 0, 19 + 0, 1 + 0, 13 + 0, -13 + 0
            },
            {
                -18 + 0, 8 + 0, -18 + 0, -7 + 0, 17 + 0, 8 + 0, 17 + 0, -7 + 0
            },
            {
                -20 + 0, 1 + 0, -14 + 0, -13 + 0, 13 + 0, 14 + 0, 18 + 0, 0 + 0
            },
            {
                -18 + 0, -7 + 0, -8 + 0, -18 + 0, 6 + 0, 18 + 0, 17 + 0, 7 + 0
            },
            {
                -14 + 0, -14 + 0, 0 + 0, -19 + 0, -1 + 0, 19 + 0, 13 + 0, 13 + 0
            }
        },

        {
            {
                -8 + 0, -18 + 0, 7 + 0, -18 + 0, -8 + 0, 17 + 0, 7 + 0, 17 + 0 // F0
            },
            {
                -1 + 0, -20 + 0, 13 + 0, -14 + 0, -14 + 0, 13 + 0, 0 + 0, 18 + 0
            },
            {
                7 + 0, -18 + 0, 18 + 0, -8 + 0, -18 + 0, 6 + 0, -7 + 0, 17 + 0
            },
            {
                14 + 0, -14 + 0, 19 + 0, 0 + 0, -19 + 0, -1 + 0, -13 + 0, 13 + 0
            },
            {
                18 + 0, -8 + 0, 18 + 0, 7 + 0, -17 + 0, -8 + 0, -17 + 0, 7 + 0
            },
            {
                20 + 0, -1 + 0, 14 + 0, 13 + 0, -13 + 0, -14 + 0, -18 + 0, 0 + 0
            },
            {
                18 + 0, 7 + 0, 8 + 0, 18 + 0, -6 + 0, -18 + 0, -17 + 0, -7 + 0
            },
            {
                14 + 0, 14 + 0, 0 + 0, 19 + 0, 1 + 0, -19 + 0, -13 + 0, -13 + 0
            },
            {
                8 + 0, 18 + 0, -7 + 0, 18 + 0, 8 + 0, -17 + 0, -7 + 0, -17 + 0
            },
            {
                1 + 0, 20 + 0, -13 + 0, 14 + 0, 14 + 0, -13 + 0, 0 + 0, -18 + 0
            },
            {
                -7 + 0, 18 + 0, -18 + 0, 8 + 0, 18 + 0, -6 + 0, 7 + 0, -17 + 0
            },
            {
                -14 + 0, 14 + 0, -19 + 0, 0 + 0, 19 + 0, 1 + 0, 13 + 0, -13 + 0
            },
            {
                -18 + 0, 8 + 0, -18 + 0, -7 + 0, 17 + 0, 8 + 0, 17 + 0, -7 + 0
            },
            {
                -20 + 0, 1 + 0, -14 + 0, -13 + 0, 13 + 0, 14 + 0, 18 + 0, 0 + 0
            },
            {
                -18 + 0, -7 + 0, -8 + 0, -18 + 0, 6 + 0, 18 + 0, 17 + 0, 7 + 0
            },
            {
                -14 + 0, -14 + 0, 0 + 0, -19 + 0, -1 + 0, 19 + 0, 13 + 0, 13 + 0
            }
        },

        {
            {
                -7 + 0, -13 + 0, 6 + 0, -13 + 0, -7 + 0, 12 + 0, 6 + 0, 12 + 0 // F0
            },
            {
                -1 + 0, -15 + 0, 11 + 0, -10 + 0, -11 + 0, 8 + 0, 1 + 0, 13 + 0
            },
            {
                4 + 0, -14 + 0, 13 + 0, -5 + 0, -13 + 0, 4 + 0, -4 + 0, 13 + 0
            },
            {
                9 + 0, -11 + 0, 14 + 0, 1 + 0, -14 + 0, -2 + 0, -9 + 0, 10 + 0
            },
            {
                13 + 0, -7 + 0, 13 + 0, 6 + 0, -12 + 0, -7 + 0, -12 + 0, 6 + 0
            },
            {
                15 + 0, -1 + 0, 10 + 0, 11 + 0, -8 + 0, -11 + 0, -13 + 0, 1 + 0
            },
            {
                14 + 0, 4 + 0, 5 + 0, 13 + 0, -4 + 0, -13 + 0, -13 + 0, -4 + 0
            },
            {
                11 + 0, 9 + 0, -1 + 0, 14 + 0, 2 + 0, -14 + 0, -10 + 0, -9 + 0
            },
            {
                7 + 0, 13 + 0, -6 + 0, 13 + 0, 7 + 0, -12 + 0, -6 + 0, -12 + 0
            },
            {
                1 + 0, 15 + 0, -11 + 0, 10 + 0, 11 + 0, -8 + 0, -1 + 0, -13 + 0
            },
            {
                -4 + 0, 14 + 0, -13 + 0, 5 + 0, 13 + 0, -4 + 0, 4 + 0, -13 + 0
            },
            {
                -9 + 0, 11 + 0, -14 + 0, -1 + 0, 14 + 0, 2 + 0, 9 + 0, -10 + 0
            },
            {
                -13 + 0, 7 + 0, -13 + 0, -6 + 0, 12 + 0, 7 + 0, 12 + 0, -6 + 0
            },
            {
                -15 + 0, 1 + 0, -10 + 0, -11 + 0, 8 + 0, 11 + 0, 13 + 0, -1 + 0
            },
            {
                -14 + 0, -4 + 0, -5 + 0, -13 + 0, 4 + 0, 13 + 0, 13 + 0, 4 + 0
            },
            {
                -11 + 0, -9 + 0, 1 + 0, -14 + 0, -2 + 0, 14 + 0, 10 + 0, 9 + 0
            }
        },

        {
            {
                -8 + 0, -19 + 0, 7 + 0, -19 + 0, -8 + 0, 18 + 0, 7 + 0, 18 + 0 // F0
            },
            {
                0 + 0, -21 + 0, 14 + 0, -15 + 0, -14 + 0, 14 + 0, 0 + 0, 19 + 0
            },
            {
                8 + 0, -19 + 0, 18 + 0, -8 + 0, -18 + 0, 7 + 0, -8 + 0, 18 + 0
            },
            {
                14 + 0, -15 + 0, 20 + 0, -1 + 0, -20 + 0, -1 + 0, -14 + 0, 13 + 0
            },
            {
                19 + 0, -8 + 0, 19 + 0, 7 + 0, -18 + 0, -8 + 0, -18 + 0, 7 + 0
            },
            {
                21 + 0, 0 + 0, 15 + 0, 14 + 0, -14 + 0, -14 + 0, -19 + 0, 0 + 0
            },
            {
                19 + 0, 8 + 0, 8 + 0, 18 + 0, -7 + 0, -18 + 0, -18 + 0, -8 + 0
            },
            {
                15 + 0, 14 + 0, 1 + 0, 20 + 0, 1 + 0, -20 + 0, -13 + 0, -14 + 0
            },
            {
                8 + 0, 19 + 0, -7 + 0, 19 + 0, 8 + 0, -18 + 0, -7 + 0, -18 + 0
            },
            {
                0 + 0, 21 + 0, -14 + 0, 15 + 0, 14 + 0, -14 + 0, 0 + 0, -19 + 0
            },
            {
                -8 + 0, 19 + 0, -18 + 0, 8 + 0, 18 + 0, -7 + 0, 8 + 0, -18 + 0
            },
            {
                -14 + 0, 15 + 0, -20 + 0, 1 + 0, 20 + 0, 1 + 0, 14 + 0, -13 + 0
            },
            {
                -19 + 0, 8 + 0, -19 + 0, -7 + 0, 18 + 0, 8 + 0, 18 + 0, -7 + 0
            },
            {
                -21 + 0, 0 + 0, -15 + 0, -14 + 0, 14 + 0, 14 + 0, 19 + 0, 0 + 0
            },
            {
                -19 + 0, -8 + 0, -8 + 0, -18 + 0, 7 + 0, 18 + 0, 18 + 0, 8 + 0
            },
            {
                -15 + 0, -14 + 0, -1 + 0, -20 + 0, -1 + 0, 20 + 0, 13 + 0, 14 + 0
            }
        },

        {
            {
                -7 + 0, -16 + 0, 6 + 0, -16 + 0, -7 + 0, 15 + 0, 6 + 0, 15 + 0 // F0
            },
            {
                0 + 0, -17 + 0, 12 + 0, -12 + 0, -12 + 0, 11 + 0, 0 + 0, 16 + 0
            },
            {
                6 + 0, -16 + 0, 16 + 0, -7 + 0, -16 + 0, 6 + 0, -6 + 0, 15 + 0
            },
            {
                12 + 0, -13 + 0, 17 + 0, -1 + 0, -17 + 0, -1 + 0, -12 + 0, 11 + 0
            },
            {
                16 + 0, -7 + 0, 16 + 0, 6 + 0, -15 + 0, -7 + 0, -15 + 0, 6 + 0
            },
            {
                17 + 0, 0 + 0, 12 + 0, 12 + 0, -11 + 0, -12 + 0, -16 + 0, 0 + 0
            },
            {
                16 + 0, 6 + 0, 7 + 0, 16 + 0, -6 + 0, -16 + 0, -15 + 0, -6 + 0
            },
            {
                13 + 0, 12 + 0, 1 + 0, 17 + 0, 1 + 0, -17 + 0, -11 + 0, -12 + 0
            },
            {
                7 + 0, 16 + 0, -6 + 0, 16 + 0, 7 + 0, -15 + 0, -6 + 0, -15 + 0
            },
            {
                0 + 0, 17 + 0, -12 + 0, 12 + 0, 12 + 0, -11 + 0, 0 + 0, -16 + 0
            },
            {
                -6 + 0, 16 + 0, -16 + 0, 7 + 0, 16 + 0, -6 + 0, 6 + 0, -15 + 0
            },
            {
                -12 + 0, 13 + 0, -17 + 0, 1 + 0, 17 + 0, 1 + 0, 12 + 0, -11 + 0
            },
            {
                -16 + 0, 7 + 0, -16 + 0, -6 + 0, 15 + 0, 7 + 0, 15 + 0, -6 + 0
            },
            {
                -17 + 0, 0 + 0, -12 + 0, -12 + 0, 11 + 0, 12 + 0, 16 + 0, 0 + 0
            },
            {
                -16 + 0, -6 + 0, -7 + 0, -16 + 0, 6 + 0, 16 + 0, 15 + 0, 6 + 0
            },
            {
                -13 + 0, -12 + 0, -1 + 0, -17 + 0, -1 + 0, 17 + 0, 11 + 0, 12 + 0
            }
        },

        {
            {
                -7 + 0, -15 + 0, 6 + 0, -15 + 0, -7 + 0, 14 + 0, 6 + 0, 14 + 0 // F0
            },
            {
                -1 + 0, -17 + 0, 11 + 0, -12 + 0, -12 + 0, 10 + 0, 0 + 0, 15 + 0
            },
            {
                6 + 0, -16 + 0, 15 + 0, -6 + 0, -15 + 0, 5 + 0, -6 + 0, 14 + 0
            },
            {
                11 + 0, -12 + 0, 16 + 0, 0 + 0, -16 + 0, -1 + 0, -11 + 0, 11 + 0
            },
            {
                15 + 0, -7 + 0, 15 + 0, 6 + 0, -14 + 0, -7 + 0, -14 + 0, 6 + 0
            },
            {
                17 + 0, -1 + 0, 12 + 0, 11 + 0, -10 + 0, -12 + 0, -15 + 0, 0 + 0
            },
            {
                16 + 0, 6 + 0, 6 + 0, 15 + 0, -5 + 0, -15 + 0, -14 + 0, -6 + 0
            },
            {
                12 + 0, 11 + 0, 0 + 0, 16 + 0, 1 + 0, -16 + 0, -11 + 0, -11 + 0
            },
            {
                7 + 0, 15 + 0, -6 + 0, 15 + 0, 7 + 0, -14 + 0, -6 + 0, -14 + 0
            },
            {
                1 + 0, 17 + 0, -11 + 0, 12 + 0, 12 + 0, -10 + 0, 0 + 0, -15 + 0
            },
            {
                -6 + 0, 16 + 0, -15 + 0, 6 + 0, 15 + 0, -5 + 0, 6 + 0, -14 + 0
            },
            {
                -11 + 0, 12 + 0, -16 + 0, 0 + 0, 16 + 0, 1 + 0, 11 + 0, -11 + 0
            },
            {
                -15 + 0, 7 + 0, -15 + 0, -6 + 0, 14 + 0, 7 + 0, 14 + 0, -6 + 0
            },
            {
                -17 + 0, 1 + 0, -12 + 0, -11 + 0, 10 + 0, 12 + 0, 15 + 0, 0 + 0
            },
            {
                -16 + 0, -6 + 0, -6 + 0, -15 + 0, 5 + 0, 15 + 0, 14 + 0, 6 + 0
            },
            {
                -12 + 0, -11 + 0, 0 + 0, -16 + 0, -1 + 0, 16 + 0, 11 + 0, 11 + 0
            }
        },

        {
            {
                -8 + 0, -21 + 0, 9 + 0, -21 + 0, -10 + 0, 22 + 0, 11 + 0, 22 + 0 // F0
            },
            {
                1 + 0, -22 + 0, 16 + 0, -16 + 0, -18 + 0, 16 + 0, 2 + 0, 25 + 0
            },
            {
                9 + 0, -21 + 0, 21 + 0, -8 + 0, -23 + 0, 8 + 0, -8 + 0, 23 + 0
            },
            {
                16 + 0, -15 + 0, 23 + 0, 0 + 0, -24 + 0, -1 + 0, -16 + 0, 19 + 0
            },
            {
                21 + 0, -8 + 0, 21 + 0, 9 + 0, -22 + 0, -10 + 0, -22 + 0, 11 + 0
            },
            {
                22 + 0, 1 + 0, 16 + 0, 16 + 0, -16 + 0, -18 + 0, -25 + 0, 2 + 0
            },
            {
                21 + 0, 9 + 0, 8 + 0, 21 + 0, -8 + 0, -23 + 0, -23 + 0, -8 + 0
            },
            {
                15 + 0, 16 + 0, 0 + 0, 23 + 0, 1 + 0, -24 + 0, -19 + 0, -16 + 0
            },
            {
                8 + 0, 21 + 0, -9 + 0, 21 + 0, 10 + 0, -22 + 0, -11 + 0, -22 + 0
            },
            {
                -1 + 0, 22 + 0, -16 + 0, 16 + 0, 18 + 0, -16 + 0, -2 + 0, -25 + 0
            },
            {
                -9 + 0, 21 + 0, -21 + 0, 8 + 0, 23 + 0, -8 + 0, 8 + 0, -23 + 0
            },
            {
                -16 + 0, 15 + 0, -23 + 0, 0 + 0, 24 + 0, 1 + 0, 16 + 0, -19 + 0
            },
            {
                -21 + 0, 8 + 0, -21 + 0, -9 + 0, 22 + 0, 10 + 0, 22 + 0, -11 + 0
            },
            {
                -22 + 0, -1 + 0, -16 + 0, -16 + 0, 16 + 0, 18 + 0, 25 + 0, -2 + 0
            },
            {
                -21 + 0, -9 + 0, -8 + 0, -21 + 0, 8 + 0, 23 + 0, 23 + 0, 8 + 0
            },
            {
                -15 + 0, -16 + 0, 0 + 0, -23 + 0, -1 + 0, 24 + 0, 19 + 0, 16 + 0
            }
        },

        {
            {
                -10 + 0, -21 + 0, 9 + 0, -21 + 0, -10 + 0, 20 + 0, 9 + 0, 20 + 0 // F0
            },
            {
                -1 + 0, -23 + 0, 16 + 0, -16 + 0, -17 + 0, 15 + 0, 1 + 0, 22 + 0
            },
            {
                8 + 0, -22 + 0, 21 + 0, -8 + 0, -21 + 0, 7 + 0, -8 + 0, 21 + 0
            },
            {
                16 + 0, -17 + 0, 23 + 0, 0 + 0, -22 + 0, -2 + 0, -15 + 0, 16 + 0
            },
            {
                21 + 0, -10 + 0, 21 + 0, 9 + 0, -20 + 0, -10 + 0, -20 + 0, 9 + 0
            },
            {
                23 + 0, -1 + 0, 16 + 0, 16 + 0, -15 + 0, -17 + 0, -22 + 0, 1 + 0
            },
            {
                22 + 0, 8 + 0, 8 + 0, 21 + 0, -7 + 0, -21 + 0, -21 + 0, -8 + 0
            },
            {
                17 + 0, 16 + 0, 0 + 0, 23 + 0, 2 + 0, -22 + 0, -16 + 0, -15 + 0
            },
            {
                10 + 0, 21 + 0, -9 + 0, 21 + 0, 10 + 0, -20 + 0, -9 + 0, -20 + 0
            },
            {
                1 + 0, 23 + 0, -16 + 0, 16 + 0, 17 + 0, -15 + 0, -1 + 0, -22 + 0
            },
            {
                -8 + 0, 22 + 0, -21 + 0, 8 + 0, 21 + 0, -7 + 0, 8 + 0, -21 + 0
            },
            {
                -16 + 0, 17 + 0, -23 + 0, 0 + 0, 22 + 0, 2 + 0, 15 + 0, -16 + 0
            },
            {
                -21 + 0, 10 + 0, -21 + 0, -9 + 0, 20 + 0, 10 + 0, 20 + 0, -9 + 0
            },
            {
                -23 + 0, 1 + 0, -16 + 0, -16 + 0, 15 + 0, 17 + 0, 22 + 0, -1 + 0
            },
            {
                -22 + 0, -8 + 0, -8 + 0, -21 + 0, 7 + 0, 21 + 0, 21 + 0, 8 + 0
            },
            {
                -17 + 0, -16 + 0, 0 + 0, -23 + 0, -2 + 0, 22 + 0, 16 + 0, 15 + 0
            }
        }
    };

    /*********************************************************************
     * Collision extents per type
     *********************************************************************/
    private final int halfWidthA[] =
    {
        15, 15, 15, 9, 15, 12, 10, 15, 15
    };

    /**
     * Half extents of the second row's box in canMove: facing 0 or 2048, halfWidthB is the x
     * half-width and halfHeight the y one; facing 1024 or 3072 the two swap; at any other heading
     * halfWidthA is used for both axes.
     */
    private final int halfWidthB[] =
    {
        7, 8, 8, 7, 8, 8, 7, 11, 10
    };

    private final int halfHeight[] =
    {
        18, 18, 18, 13, 19, 16, 15, 22, 21
    };
    /*********************************************************************
     * Contact counts written by tileCollides()
     *********************************************************************/
    int contactFront;
    int contactBack;
    int contactCenter;
    int contactLeft;
    int contactRight;
    int contactBackLeft;
    int contactBackRight;
    /**
     * Set by setMoving for the following tileCollides call only; when true, that call copies its
     * front-left and front-right counts into leftHits and rightHits, so later probe calls leave
     * them alone.
     */
    boolean pendingFlag = false;
    /**
     * Front-corner hits saved from the player's moving wall test, used to decide where wall sparks
     * appear.
     */
    int leftHits;
    int rightHits;

    /**
     * Half extents of the box chosen in canMove for the second row.
     */
    int hitHalfW;
    int hitHalfH;
    /**
     * Edge midpoint offsets tested in canMove after the four corners.
     */
    int probeX;
    int probeY;
    /**
     * Loop flag for the push-out searches; set once a candidate point no longer collides.
     */
    boolean collided = false;
    /**
     * Eight candidate points that grow one unit per round toward +x, +y, -x, -y and then the four
     * diagonals; the searches test only the first seven.
     */
    int probePoints[][] = new int[8][2];

    /**
     * Shift applied to the tile size to bound a push-out jump: 2 (a quarter tile) for the player's
     * vehicle, 0 (a whole tile) for others.
     */
    int turnMode;
    private boolean hitResult;
    /**
     * Heading plus skid offset, wrapped into 0..4095, used to draw a skid and to settle it.
     */
    static int tmpAngle;
    /**
     * Per heading frame, offsets x1, y1, x2, y2 of the two marker sprites drawn on type 2 rows.
     */
    int trailOffsets[][] =
    {
        {
            -3, 0, 3, 0
        },
        {
            -2, -1, 2, 1
        },
        {
            -3, -3, 3, 3
        },
        {
            -2, -2, 0, 2
        },
        {
            -1, -3, -1, 3
        },
        {
            0, -3, -2, 2
        },
        {
            1, -3, -3, 1
        },
        {
            2, -2, -3, 0
        },
        {
            3, -1, -3, -1
        },
        {
            3, 0, -2, -2
        },
        {
            2, 1, -2, -3
        },
        {
            1, 2, -1, -3
        },
        {
            1, 2, 0, -3
        },
        {
            -1, 2, 1, -2
        },
        {
            -2, 2, 2, -2
        },
        {
            -2, 1, 2, -1
        }
    };

    int trailFrame;
    /**
     * Marker frames: blinkFrame cycles 0..7 and is stored in field 26, blinkAlt runs two frames
     * ahead of it.
     */
    int blinkFrame = 0;
    int blinkAlt = 0;
    /**
     * Throttle-down events the player must send, counted after the last throttle-up, before the
     * target speed may go below zero; see event 4 in applyEvent.
     */
    int shotCooldown = 6;

    /**
     * Packed path steps of the player's vehicle: ((dx + 128) << 12) + ((dy + 128) << 4) + frame,
     * where dx and dy are the previous position minus the current one and frame is heading >> 8.
     */
    public static int recordBuf[] = new int[3072];
    /**
     * Lets stepPlayback draw; set when a recording ends with the record bit on, cleared when
     * playback is requested by a different idx.
     */
    public static boolean playing = false;
    /**
     * The idx passed with the latest record request; playback runs only when asked for by the same
     * idx.
     */
    public static int lastOwner = -1;
    /**
     * Type of the vehicle being recorded, used to pick the ghost sprite.
     */
    public static int recordedType = 0;
    /**
     * Start point of the recording, from which playback adds the decoded steps.
     */
    public static int recordStartX = 0;
    public static int recordStartY = 0;
    /**
     * Position at the previous recorded step, the base for the next step's deltas.
     */
    public static int lastRecX = 0;
    public static int lastRecY = 0;
    /**
     * Steps stored so far; it becomes the playback length.
     */
    public static int recordCount = 0;
    public static int recordIndex = 0;
    /**
     * Step built on the previous recordStep call and written on the next one, so each step is
     * stored one call late; -1 means none is waiting.
     */
    public static int lastRecord = -1;
    /**
     * Ghost position, type, length and index while stepping through the buffer.
     */
    public static int replayX = 0;
    public static int replayY = 0;
    public static int replayType = 0;
    public static int replayLen = 0;
    public static int replayIndex = 0;
    /**
     * Bit 1 means recording, bit 2 means playing back.
     */
    public static int recordFlags = 0;

    /*********************************************************************
     * initPresets  No parameters
     *********************************************************************/
    public final void initPresets()
    {
        // Each registerType call appends one typeParams row and returns its index, so with
        // typeCount at 0 the 27 calls fill rows 0 to 26 in this order. typeParams has 30 rows and
        // typeCount is never set back, so this method may run only once per program run.
        presetTable[0][0] = registerType(32, 1, 32, 80, -24, 128, 48, 6,
                96, 4);
        presetTable[0][1] = registerType(36, 2, 32, 88, -24, 128, 56, 7,
                96, 4);
        presetTable[0][2] = registerType(40, 3, 32, 96, -24, 128, 64, 8,
                96, 4);

        // Group 1 has a throttle step of only 2 and an acceleration step of 1, so its target speed
        // climbs in small steps.
        presetTable[1][0] = registerType(16, 1, 32, 40, -24, 128, 41, 2,
                96, 4);
        presetTable[1][1] = registerType(20, 1, 32, 52, -24, 128, 50, 2,
                96, 4);
        presetTable[1][2] = registerType(24, 1, 32, 64, -24, 128, 60, 2,
                96, 4);

        presetTable[2][0] = registerType(32, 3, 32, 70, -24, 128, 40, 8,
                96, 4);
        presetTable[2][1] = registerType(36, 3, 32, 80, -24, 128, 60, 8,
                96, 4);
        presetTable[2][2] = registerType(40, 3, 32, 90, -24, 128, 80, 8,
                96, 4);

        // Group 3 turns fastest: a turn-rate step of 80 to 96 reaches the cap of 128 within two
        // updates, but its top speed of 48 to 64 is among the lowest.
        presetTable[3][0] = registerType(80, 3, 32, 48, -24, 128, 40, 8,
                96, 4);
        presetTable[3][1] = registerType(88, 3, 32, 56, -24, 128, 50, 9,
                96, 4);
        presetTable[3][2] = registerType(96, 4, 32, 64, -24, 128, 60, 10,
                96, 4);

        presetTable[4][0] = registerType(40, 3, 32, 64, -24, 128, 40, 6,
                96, 4);
        presetTable[4][1] = registerType(48, 4, 32, 72, -24, 128, 50, 6,
                96, 4);
        presetTable[4][2] = registerType(56, 5, 32, 80, -24, 128, 60, 6,
                96, 4);

        presetTable[5][0] = registerType(48, 5, 32, 80, -24, 128, 64, 10,
                96, 4);
        presetTable[5][1] = registerType(56, 5, 32, 88, -24, 128, 74, 10,
                96, 4);
        presetTable[5][2] = registerType(64, 5, 32, 96, -24, 128, 90, 10,
                96, 4);

        // Group 6 needs a turn rate above 128 rather than 96 before it can start a skid.
        presetTable[6][0] = registerType(32, 2, 32, 40, -24, 128, 40, 2,
                128, 4);
        presetTable[6][1] = registerType(40, 3, 32, 56, -24, 128, 50, 3,
                128, 4);
        presetTable[6][2] = registerType(48, 4, 32, 68, -24, 128, 60, 4,
                128, 4);

        presetTable[7][0] = registerType(16, 1, 32, 64, -24, 128, 65, 4,
                96, 4);
        presetTable[7][1] = registerType(32, 1, 32, 70, -24, 128, 68, 5,
                96, 4);
        presetTable[7][2] = registerType(48, 2, 32, 76, -24, 128, 72, 6,
                96, 4);

        // Group 8 starts a skid only above speed 80, higher than its top speeds of 64 to 72, so
        // throttle alone never makes these rows skid.
        presetTable[8][0] = registerType(16, 3, 32, 64, -24, 128, 80, 3,
                96, 4);
        presetTable[8][1] = registerType(18, 3, 32, 68, -24, 128, 80, 3,
                96, 4);
        presetTable[8][2] = registerType(20, 3, 32, 72, -24, 128, 80, 3,
                96, 4);
    }

    /*********************************************************************
     * reset  No parameters
     *********************************************************************/
    public final void reset()
    {
        // The first spawn attempt comes 25 updates after a reset, and the type 2 count starts
        // again at 0.
        spawnTimer = 25;
        activeCount = 0;

        // Marks every slot free; the other fields keep old values until spawn overwrites them.
        for (int slot = 0; slot < entries.length; slot++)
        {
            entries[slot][0] = -1;
        }

        // Forces two entries of the shared sine table to exactly 0, so movement at headings 1024
        // and 3072, the pure x directions in this code's heading convention, adds no y drift.
        TileRenderer.sinTable[1024] = 0;
        TileRenderer.sinTable[3072] = 0;

    }

    /*********************************************************************
     * spawn  6 parameters
     * param type Integer field
     * param state Integer field
     * param group Integer field
     * param x Integer field
     * param y Integer field
     * param angle Integer field
     * returns Integer result
     *********************************************************************/
    public final int spawn(int type, int state, int group, int x, int y,
            int angle)
    {
        // When the player's ped has a nonzero type, a request for type 2 becomes type 1 unless
        // GameWorld.hostileDisabled is set.
        if (GameWorld.playerSlot != -1 && GameWorld.peds.getType(GameWorld.playerSlot) != 0)
        {
            if (type == 2 && !GameWorld.hostileDisabled)
            {
                type = 1;
            }
        }

        // Slots are scanned from 0 and the first free one is taken; with all twenty in use the
        // call returns -1 and nothing changes.
        spawnStep = 0;
        spawnTries = entries.length;

        for (int slot = spawnStep; slot < spawnTries; slot++)
        {
            if (entries[slot][0] == -1)
            {
                entries[slot][0] = type;
                // Field 1 gets a random tint value from this type's pool.
                entries[slot][1] = nextStateTable[type][SaintsRowCanvas
                        .randomInt(nextStateTable[type].length)];

                entries[slot][2] = state;

                // Position and heading come straight from the arguments.
                entries[slot][3] = x;
                entries[slot][4] = y;
                entries[slot][5] = angle;
                // Starts at rest; field 6 is the current speed.
                entries[slot][6] = 0;
                // Tier 0 of the group's presets; setFrame can move the row to tier 1 or 2 later.
                entries[slot][28] = 0;
                entries[slot][29] = group;
                // group must be 0..8, the rows of presetTable, or the lookup throws.
                entries[slot][7] = presetTable[entries[slot][29]][entries[slot][28]];

                // No outside push yet (angle in field 8, size in field 9).
                entries[slot][8] = 0;
                entries[slot][9] = 0;
                // Lane direction is the heading's quadrant, e.g. heading 2048 gives direction 2.
                entries[slot][10] = angle / 1024;
                // No pending turn in field 11, so the lane logic may look for a new junction.
                entries[slot][11] = -1;
                // Turn countdown 0 and look-ahead of two tiles.
                entries[slot][12] = 0;
                entries[slot][13] = 2;
                // Off-view lifetime: update removes the row after 60 updates in a row outside the
                // padded view.
                entries[slot][14] = 60;
                // Number of one-time lane re-centering passes, half a tile width, e.g. 16 for a
                // 32-unit tile; the lane logic uses it all up on its first moving update.
                entries[slot][30] = SaintsRowCanvas.tileWidth >> 1;
                // Target heading equals the heading, so turn smoothing starts settled.
                entries[slot][15] = angle;
                // Fields 16 to 20: turn rate, target speed, acceleration, skid flag and skid
                // offset, all cleared.
                entries[slot][16] = 0;
                entries[slot][17] = 0;
                entries[slot][18] = 0;
                entries[slot][19] = 0;
                entries[slot][20] = 0;
                // Both settled flags set (21 for turning, 22 for speed), so smoothing does nothing
                // until a new target is given.
                entries[slot][21] = 1;
                entries[slot][22] = 1;
                // Waypoint index 0 for state 5.
                entries[slot][23] = 0;
                // Full health is 1024; updateAll shows sparks at 512 or less, drains health at 256
                // or less and destroys the row at 0.
                entries[slot][24] = 1024;
                // Field 25 is set to 2 by hits and explosions; here it starts clear.
                entries[slot][25] = 0;

                // Type 2 rows get the blinking markers (field 26 at 0 or above) only while
                // stats[10] is above levelThreshold.
                if (entries[slot][0] == 2 && GameWorld.stats[10] > GameWorld.levelThreshold)
                {
                    entries[slot][26] = 0;
                }
                else
                {
                    entries[slot][26] = -1;
                }

                // Field 31 is a ring colour for render, field 27 the state-6 recovery counter.
                entries[slot][31] = 0;
                entries[slot][27] = 0;

                // Type 2 rows are counted so update can stop adding them past 6.
                if (entries[slot][0] == 2)
                {
                    activeCount++;
                }

                return slot;
            }
        }
        return -1;
    }

    /*********************************************************************
     * remove  1 parameters
     * param idx Integer field
     *********************************************************************/
    public final void remove(int idx)
    {
        // Indexes out of range, including -1, are ignored.
        if (idx >= entries.length || idx <= -1)
        {
            return;
        }

        // If the player is in this row, the player is thrown out first in knocked mode so
        // GameWorld.playerVehicle does not keep pointing at a freed slot.
        if (GameWorld.playerVehicle == idx)
        {
            GameWorld.peds.releaseGrabbed();
            release(idx, true);
        }

        // Keeps activeCount in step with the number of type 2 rows.
        if (entries[idx][0] == 2)
        {
            activeCount--;
        }

        // Reports the removal with the type and slot, passing whether health had reached zero.
        GameWorld.events.onInteractStart(2, entries[idx][0], idx, -1, (entries[idx][24] <= 0) ? true
                                                                : false);
        // Only fields 0 and 31 are cleared; the rest keep their values until spawn reuses the
        // slot, which updateAll depends on when it reads the position after calling remove.
        entries[idx][0] = -1;
        entries[idx][31] = 0;
    }

    /*********************************************************************
     * update  No parameters
     *********************************************************************/
    public final void update()
    {
        // Spawn attempts come faster on foot (interval 8) than in a vehicle (16).
        if (GameWorld.playerVehicle == -1)
        {
            spawnInterval = 8;
        }
        else
        {
            spawnInterval = 16;
        }

        // While paused, no culling or spawning happens at all.
        if (paused)
        {
            return;
        }

        // freeSlots is counted once here and then gates all five spawn probes below, so up to five
        // rows can appear in one update.
        freeSlots = 0;

        for (int slot = 0; slot < entries.length; slot++)
        {
            if (entries[slot][0] == -1)
            {
                freeSlots++;
            }
            else
            {
                // Rows in states 5, 7, 8, 10 and 11 are never removed for being off view.
                if (entries[slot][2] == 7 || 
                        entries[slot][2] == 8 ||
                        entries[slot][2] == 10 ||
                        entries[slot][2] == 11 ||
                        entries[slot][2] == 5)
                {
                    continue;
                }

                // Inside the view rectangle padded by 20 on every side the lifetime is refilled to
                // 60; outside it counts down, and at zero the row is removed unless the player is
                // in it.
                if (entries[slot][3] >= SaintsRowCanvas.difficulty - 20
                        && entries[slot][3] <= SaintsRowCanvas.messageIndex + 20)
                {
                    if (entries[slot][4] >= SaintsRowCanvas.timeLeft - 20
                            && entries[slot][4] <= SaintsRowCanvas.alertIndex + 20)
                    {
                        entries[slot][14] = 60;
                    }
                    else if (--entries[slot][14] <= 0)
                    {
                        if (slot != GameWorld.playerVehicle)
                        {
                            remove(slot);
                            freeSlots++;
                        }
                    }
                }
                else if (--entries[slot][14] <= 0)
                {
                    if (slot != GameWorld.playerVehicle)
                    {
                        remove(slot);
                        freeSlots++;
                    }
                }
            }
        }

        // Spawning only happens when the timer runs out.
        if (--spawnTimer > 0)
        {
            return;
        }

        // Next wait is the interval plus randomInt(interval), so a driving player gets 16 plus a
        // random part.
        spawnTimer = spawnInterval + SaintsRowCanvas.randomInt(spawnInterval);

        {
            // Five base points: the point held in the canvas fields selectedIndex and lastFrame,
            // then four tiles left, right, above and below it.
            int baseX = SaintsRowCanvas.selectedIndex;
            int baseY = SaintsRowCanvas.lastFrame;

            for (int probe = 0; probe < 5; probe++)
            {
                switch (probe)
                {
                    case 0:
                    {
                        baseX = SaintsRowCanvas.selectedIndex;
                        baseY = SaintsRowCanvas.lastFrame;
                        break;
                    }
                    case 1:
                    {
                        baseX = SaintsRowCanvas.selectedIndex
                                - (SaintsRowCanvas.tileWidth << 2);
                        baseY = SaintsRowCanvas.lastFrame;
                        break;
                    }
                    case 2:
                    {
                        baseX = SaintsRowCanvas.selectedIndex
                                + (SaintsRowCanvas.tileWidth << 2);
                        baseY = SaintsRowCanvas.lastFrame;
                        break;
                    }
                    case 3:
                    {
                        baseX = SaintsRowCanvas.selectedIndex;
                        baseY = SaintsRowCanvas.lastFrame
                                - (SaintsRowCanvas.tileHeight << 2);
                        break;
                    }
                    case 4:
                    {
                        baseX = SaintsRowCanvas.selectedIndex;
                        baseY = SaintsRowCanvas.lastFrame
                                + (SaintsRowCanvas.tileHeight << 2);
                        break;
                    }
                }

                // Limit to a number of foes

                if (freeSlots > 4)
                {
                    // The first side tried is the quadrant the player's vehicle is moving toward:
                    // its heading, or the opposite heading when its speed is negative. On foot the
                    // ped's facing angle is used; with neither, the previous side stays.
                    if (GameWorld.playerVehicle != -1)
                    {
                        int tileDir;
                        if (entries[GameWorld.playerVehicle][6] >= 0)
                        {
                            tileDir = entries[GameWorld.playerVehicle][5];
                        }
                        else
                        {
                            // Reversing flips the heading by half a turn, e.g. 1000 becomes 1000 -
                            // 2048 + 4096 = 3048, quadrant 2.
                            tileDir = entries[GameWorld.playerVehicle][5] - 2048;

                            if (tileDir < 0)
                            {
                                tileDir += 4096;
                            }
                        }

                        spawnSide = tileDir / 1024;
                    }
                    else if (GameWorld.playerSlot != -1)
                    {
                        spawnSide = GameWorld.peds
                                .getFacingAngle(GameWorld.playerSlot)
                                / 1024;
                    }

                    spotFound = false;

                    // All four sides are tried, moving to the next side on each retry and wrapping
                    // after side 3.
                    for (int tries = 0; tries < 4; tries++)
                    {
                        if (tries > 0)
                        {
                            spawnSide++;
                            if (spawnSide > 3)
                            {
                                spawnSide = 0;
                            }
                        }

                        // Above stats[10] 25, a driving player gets no spawns on the side matching
                        // the quadrant of the vehicle's heading.
                        if (GameWorld.playerVehicle != -1
                                && GameWorld.stats[10] > 25
                                && spawnSide == getAngle(GameWorld.playerVehicle) / 1024)
                        {
                            continue;
                        }
                        // Each case places the point half the view width or height beyond the base
                        // point plus 32, and sets two opposite headings: spawnAngle points back
                        // toward the view, spawnAngleAlt away from it.
                        switch (spawnSide)
                        {
                            case 0:
                            {
                                spawnX = baseX;
                                spawnY = baseY
                                        - ((SaintsRowCanvas.alertIndex - SaintsRowCanvas.timeLeft) >> 1)
                                        - 32;
                                spawnAngle = 2048;
                                spawnAngleAlt = 0;
                                break;
                            }
                            case 1:
                            {
                                spawnX = baseX
                                        + ((SaintsRowCanvas.messageIndex - SaintsRowCanvas.difficulty) >> 1)
                                        + 32;
                                spawnY = baseY;
                                spawnAngle = 3072;
                                spawnAngleAlt = 1024;
                                break;
                            }
                            case 2:
                            {
                                spawnX = baseX;
                                spawnY = baseY
                                        + ((SaintsRowCanvas.alertIndex - SaintsRowCanvas.timeLeft) >> 1)
                                        + 32;
                                spawnAngle = 0;
                                spawnAngleAlt = 2048;
                                break;
                            }
                            case 3:
                            {
                                spawnX = baseX
                                        - ((SaintsRowCanvas.messageIndex - SaintsRowCanvas.difficulty) >> 1)
                                        - 32;
                                spawnY = baseY;
                                spawnAngle = 1024;
                                spawnAngleAlt = 3072;
                                break;
                            }
                        }

                        // Points inside the unpadded view rectangle are rejected, so nothing
                        // appears in plain sight.
                        if ((spawnX > SaintsRowCanvas.difficulty
                                && spawnX < SaintsRowCanvas.messageIndex
                                && spawnY > SaintsRowCanvas.timeLeft && spawnY < SaintsRowCanvas.alertIndex))
                        {
                            continue;
                        }

                        // A point qualifies only on tile code 2 with no live row within 64 units
                        // on both axes.
                        if (GameWorld.tileAt(spawnX, spawnY) == 2)
                        {
                            spotFound = true;

                            for (int other = 0; other < entries.length; other++)
                            {
                                if (entries[other][0] != -1)
                                {
                                    if (Math.abs(entries[other][3] - spawnX) < 64)
                                    {
                                        if (Math.abs(entries[other][4] - spawnY) < 64)
                                        {
                                            spotFound = false;
                                        }
                                    }
                                }
                            }

                            if (spotFound)
                            {
                                break;
                            }
                        }
                    }

                    if (spotFound)
                    {
                        int kind = -1;

                        // The chance of a type 2 spawn rises with stats[10]: randomInt(1000) must
                        // exceed 950 below 5, 800 up to 15, 500 up to 25 and 350 up to 35, and
                        // above 35 it always happens. The three higher bands also force alternate.
                        if (GameWorld.stats[10] < 5)
                        {
                            if (SaintsRowCanvas.randomInt(1000) > 950)
                            {
                                kind = 2;
                            }
                        }
                        else if (GameWorld.stats[10] <= 15)
                        {
                            if (SaintsRowCanvas.randomInt(1000) > 800)
                            {
                                kind = 2;
                            }
                        }
                        else if (GameWorld.stats[10] <= 25)
                        {
                            if (SaintsRowCanvas.randomInt(1000) > 500)
                            {
                                kind = 2;
                                alternate = true;
                            }
                        }
                        else if (GameWorld.stats[10] <= 35)
                        {
                            if (SaintsRowCanvas.randomInt(1000) > 350)
                            {
                                kind = 2;
                                alternate = true;
                            }
                        }
                        else if (GameWorld.stats[10] > 35)
                        {
                            kind = 2;
                            alternate = true;
                        }

                        // No type 2 roll, or more than six type 2 rows already, falls back to a
                        // pick from the level's list.
                        if (kind == -1 || activeCount > 6)
                        {
                            kind = pickType();
                        }

                        if (alternate)
                        {
                            spawnDir = spawnAngle;
                        }
                        else
                        {
                            spawnDir = spawnAngleAlt;
                        }

                        spawnDir = spawnDir / 1024;

                        // The tiles one step beyond the point along spawnAngle and along
                        // spawnAngleAlt must both be code 2 as well.
                        if (GameWorld.tileAt(spawnX + spawnOffsets[spawnAngle / 1024][0],
                                spawnY + spawnOffsets[spawnAngle / 1024][1]) == 2)
                        {
                            if (GameWorld.tileAt(
                                    spawnX + spawnOffsets[spawnAngleAlt / 1024][0],
                                    spawnY + spawnOffsets[spawnAngleAlt / 1024][1]) == 2)
                            {
                                // Snaps the point to its tile centre: with a tile width of 32, x
                                // 75 becomes 2 * 32 + 16 = 80.
                                spawnX = (spawnX / SaintsRowCanvas.tileWidth)
                                        * SaintsRowCanvas.tileWidth
                                        + (SaintsRowCanvas.tileWidth >> 1);
                                spawnY = (spawnY / SaintsRowCanvas.tileHeight)
                                        * SaintsRowCanvas.tileHeight
                                        + (SaintsRowCanvas.tileHeight >> 1);

                                // The group equals the type, so presets come from that type's row,
                                // and the state is 2 (lane driving).
                                if (alternate)
                                {
                                    lastSpawned = spawn(kind, 2, kind, spawnX,
                                            spawnY, spawnAngle);
                                }
                                else
                                {
                                    lastSpawned = spawn(kind, 2, kind, spawnX,
                                            spawnY, spawnAngleAlt);
                                }

                                // The next successful spawn uses the other heading.
                                alternate = !alternate;

                                if (lastSpawned != -1)
                                {
                                    // Up to 15 passes: while the tile to the left of the new lane
                                    // direction lacks bit 2, the row moves one tile right, so it
                                    // ends with a lane tile on its left if one is reached within
                                    // 15 tiles.
                                    for (int push = 0; push < 15; push++)
                                    {
                                        if ((GameWorld.tileAt(
                                                entries[lastSpawned][3]
                                                        + backOffsets[entries[lastSpawned][10]][0],
                                                entries[lastSpawned][4]
                                                        + backOffsets[entries[lastSpawned][10]][1]) & 2) != 2)
                                        {
                                            entries[lastSpawned][3] += -backOffsets[entries[lastSpawned][10]][0];
                                            entries[lastSpawned][4] += -backOffsets[entries[lastSpawned][10]][1];
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /*********************************************************************
     * pickType  No parameters
     * returns Integer result
     *********************************************************************/
    public final int pickType()
    {
        // Equal chance over the level's list; on level 5 the list holds only -1.
        return spawnStates[GameWorld.level][SaintsRowCanvas
                .randomInt(spawnStates[GameWorld.level].length)];
    }

    /*********************************************************************
     * clearAll  No parameters
     *********************************************************************/
    public final void clearAll()
    {
        // Resets the type 2 count and pauses update; unless the level is 5, frees every slot but
        // the one the player drives, without removal events.
        activeCount = 0;
        paused = true;

        if (GameWorld.level != 5)
        {
            for (int slot = 0; slot < entries.length; slot++)
            {
                if (slot != GameWorld.playerVehicle)
                {
                    entries[slot][0] = -1;
                }
            }
        }
    }

    /*********************************************************************
     * resume  No parameters
     *********************************************************************/
    public final void resume()
    {
        // Lets update cull and spawn again after clearAll.
        paused = false;
    }

    /*********************************************************************
     * getX  1 parameters
     * param idx Integer field
     * returns Integer result
     *********************************************************************/
    public final int getX(int idx)
    {
        // Returns -1 for indexes out of range; nothing checks that the slot is in use.
        if (idx < entries.length && idx > -1)
        {
            return entries[idx][3];
        }
        return -1;
    }

    /*********************************************************************
     * getY  1 parameters
     * param idx Integer field
     * returns Integer result
     *********************************************************************/
    public final int getY(int idx)
    {
        if (idx < entries.length && idx > -1)
        {
            return entries[idx][4];
        }
        return -1;
    }

    /*********************************************************************
     * findAt  3 parameters
     * param x3 Integer field
     * param y3 Integer field
     * param padding Integer field
     * returns Integer result
     *********************************************************************/
    public final int findAt(int x3, int y3, int padding)
    {
        // Returns the first live slot within padding of the point on both axes whose body is clear
        // of solid tiles, so a row wedged in a wall is passed over; -1 when none matches.
        for (int idx = 0; idx < entries.length; idx++)
        {
            if (entries[idx][0] != -1)
            {
                if (Math.abs(entries[idx][3] - x3) < padding)
                {
                    if (Math.abs(entries[idx][4] - y3) < padding)
                    {
                        if (!tileCollides(entries[idx][5], entries[idx][0],
                                entries[idx][3], entries[idx][4]))
                        {
                            return idx;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /*********************************************************************
     * setSpeed  2 parameters
     * param idx Integer field
     * param s Integer field
     *********************************************************************/
    public final void setSpeed(int idx, int s)
    {
        if (idx < entries.length && idx > -1)
        {
            // Speed and target speed are set together so speed smoothing has no gap to close.
            entries[idx][6] = s;
            entries[idx][17] = s;
        }
    }

    /*********************************************************************
     * getSpeed  1 parameters
     * param idx Integer field
     * returns Integer result
     *********************************************************************/
    public final int getSpeed(int idx)
    {
        if (idx < entries.length && idx > -1)
        {
            return entries[idx][6];
        }
        return -1;
    }

    /*********************************************************************
     * getAngle  1 parameters
     * param idx Integer field
     * returns Integer result
     *********************************************************************/
    public final int getAngle(int idx)
    {
        if (idx < entries.length && idx > -1)
        {
            return entries[idx][5];
        }
        return -1;
    }

    /*********************************************************************
     * getHealth  1 parameters
     * param idx Integer field
     * returns Integer result
     *********************************************************************/
    public final int getHealth(int idx)
    {
        if (idx < entries.length && idx > -1)
        {
            return entries[idx][24];
        }
        return -1;
    }

    /*********************************************************************
     * getField  2 parameters
     * param idx Integer field
     * param field Integer field
     * returns Integer result
     *********************************************************************/
    public final int getField(int idx, int field)
    {
        if (idx < entries.length && idx > -1)
        {
            // field is not range-checked and must be 0..32.
            return entries[idx][field];
        }
        return -1;
    }

    /*********************************************************************
     * setField  3 parameters
     * param idx Integer field
     * param field Integer field
     * param v Integer field
     *********************************************************************/
    public final void setField(int idx, int field, int v)
    {
        if (idx < entries.length && idx > -1)
        {
            // field is not range-checked and must be 0..32.
            entries[idx][field] = v;
        }
    }

    /*********************************************************************
     * setFrame  2 parameters
     * param idx Integer field
     * param frame Integer field
     *********************************************************************/
    public final void setFrame(int idx, int frame)
    {
        if (idx < entries.length && idx > -1)
        {
            // Moves the row to tier frame of its own type's presets; the group field is
            // overwritten with the type.
            entries[idx][29] = entries[idx][0];
            entries[idx][28] = frame;
            entries[idx][7] = presetTable[entries[idx][29]][entries[idx][28]];
        }
    }

    /*********************************************************************
     * setState  2 parameters
     * param idx Integer field
     * param state Integer field
     *********************************************************************/
    public final void setState(int idx, int state)
    {
        if (idx < entries.length && idx > -1)
        {
            entries[idx][2] = state;
        }
    }

    /*********************************************************************
     * getState  1 parameters
     * param idx Integer field
     * returns Integer result
     *********************************************************************/
    public final int getState(int idx)
    {
        if (idx < entries.length && idx > -1)
        {
            return entries[idx][2];
        }
        return -1;
    }

    /*********************************************************************
     * setPosition  4 parameters
     * param idx Integer field
     * param x3 Integer field
     * param y3 Integer field
     * param angle Integer field
     *********************************************************************/
    public final void setPosition(int idx, int x3, int y3, int angle)
    {
        if (idx < entries.length && idx > -1)
        {
            entries[idx][3] = x3;
            entries[idx][4] = y3;
            entries[idx][5] = angle;
            // The target heading matches the new heading so the row does not turn back toward an
            // old target, and the waypoint index starts again at 0.
            entries[idx][15] = angle;
            entries[idx][23] = 0;
        }
    }

    /*********************************************************************
     * damage  2 parameters
     * param idx Integer field
     * param amount Integer field
     *********************************************************************/
    public final void damage(int idx, int amount)
    {
        // idx is not range-checked. Health floors at 0, which updateAll treats as destroyed on its
        // next pass.
        entries[idx][24] -= amount;

        if (entries[idx][24] < 0)
        {
            entries[idx][24] = 0;
        }
    }

    /*********************************************************************
     * claim  1 parameters
     * param idx Integer field
     * returns Boolean result
     *********************************************************************/
    public final boolean claim(int idx)
    {
        int newState;

        // Rows in states 9, 10 and 11 cannot be claimed, and nothing can be claimed while the
        // player's ped has no health.
        if (entries[idx][2] == 9 || entries[idx][2] == 10
                || entries[idx][2] == 11)
        {
            return false;
        }

        if (GameWorld.peds.getHealth(GameWorld.playerSlot) <= 0)
        {
            return false;
        }

        // Target heading is set to the heading and target speed, acceleration, turn rate, skid
        // values and push are cleared with both smoothing flags settled; the current speed in
        // field 6 is kept.
        entries[idx][15] = entries[idx][5];

        entries[idx][17] = 0;
        entries[idx][19] = 0;
        entries[idx][20] = 0;
        entries[idx][16] = 0;
        entries[idx][18] = 0;
        entries[idx][22] = 1;
        entries[idx][21] = 1;
        entries[idx][9] = 0;

        // From here on updateAll treats this row as the player's and skips its AI.
        GameWorld.playerVehicle = idx;

        // Except from states 0 and 7, a ped is placed 15 units out at heading minus 1024, its ped
        // state chosen by the row's type.
        if (entries[idx][2] != 7 && entries[idx][2] != 10
                && entries[idx][2] != 0)
        {
            aheadAngle = getAngle(idx) - 1024;
            if (aheadAngle < 0)
            {
                aheadAngle += 4096;
            }

            // Table entries are scaled by 65536, so 15 times an entry shifted right 16 gives up to
            // 15 units along the side angle.
            tmpX = getX(idx) + ((15 * TileRenderer.cosTable[aheadAngle]) >> 16);
            tmpY = getY(idx) - ((15 * TileRenderer.sinTable[aheadAngle]) >> 16);

            switch (entries[idx][0])
            {
                case 2:
                    // Type 2 also sets stats[3] to GameWorld.DEF_GUN and, below, places a second
                    // ped on the other side.
                    GameWorld.stats[3] = GameWorld.DEF_GUN;
                    newState = 4;
                    break;
                case 4:
                    newState = 1;
                    break;
                case 7:
                    // Type 7 also restores the player's health to GameWorld.healthValue.
                    GameWorld.peds.setHealth(GameWorld.playerSlot,
                            GameWorld.healthValue);
                    newState = 7;
                    break;
                default:
                    newState = 5;
                    break;
            }

            GameWorld.peds.spawn(newState, tmpX, tmpY,
                    SaintsRowCanvas.randomInt(4), 0, 128);

            if (newState == 4)
            {
                aheadAngle = getAngle(idx) + 1024;
                if (aheadAngle > 4095)
                {
                    aheadAngle -= 4096;
                }

                tmpX = getX(idx) + ((15 * TileRenderer.cosTable[aheadAngle]) >> 16);
                tmpY = getY(idx) - ((15 * TileRenderer.sinTable[aheadAngle]) >> 16);

                // The second ped gets slot field 26 set to 1, as the peds placed by stun do.
                hitSprite = GameWorld.peds.spawn(4, tmpX,
                        tmpY, SaintsRowCanvas.randomInt(4), 512, 128);
                if (hitSprite > -1)
                {
                    GameWorld.peds.setSlot(hitSprite, 26, 1);
                }
            }
        }

        // Claiming a state-7 row sets carryingFlag so release can put it back into state 7.
        if (entries[idx][2] == 7)
        {
            carryingFlag = 1;
        }

        // State 1 marks the player-driven row.
        entries[idx][2] = 1;

        SaintsRowCanvas.playSound(0);
        // Plays sound 0 and moves the camera onto the vehicle.
        GameWorld.camera.focusOn(entries[idx][3], entries[idx][4]);

        return true;
    }

    /*********************************************************************
     * release  2 parameters
     * param idx Integer field
     * param knocked Boolean field
     *********************************************************************/
    public final void release(int idx, boolean knocked)
    {
        // Knocked mode always moves the player out: it takes the first probeTable offset passable
        // for the ped, and if none is, the last one tried (7, -7) is used anyway.
        if (knocked)
        {
            int dir = 0;

            for (; dir < probeTable.length; dir++)
            {
                tmpX = getX(idx) + probeTable[dir][0];
                tmpY = getY(idx) + probeTable[dir][1];

                if (SpriteManager.isPassable(tmpX, tmpY, 62))
                {
                    break;
                }
            }

            GameWorld.peds.setPosition(GameWorld.playerSlot, tmpX,
                    tmpY);

            // A row claimed in state 7 goes back to state 7, any other to idle state 0.
            if (carryingFlag > 0)
            {
                carryingFlag = -1;
                entries[idx][2] = 7;
            }
            else
            {
                entries[idx][2] = 0;
            }

            GameWorld.playerVehicle = -1;

            // The player's ped goes to state 0 and no longer drives anything.
            GameWorld.peds.setState(GameWorld.playerSlot, 0);

            return;
        }

        // A normal exit tries 18 units out at heading minus 1024, then the other side, then the
        // vehicle centre; if none is passable the player stays inside and nothing changes.
        boolean moved = false;

        aheadAngle = getAngle(idx) - 1024;

        if (aheadAngle < 0)
        {
            aheadAngle += 4096;
        }
        tmpX = getX(idx) + ((18 * TileRenderer.cosTable[aheadAngle]) >> 16);
        tmpY = getY(idx) - ((18 * TileRenderer.sinTable[aheadAngle]) >> 16);
        if (!SpriteManager.isPassable(tmpX, tmpY, 62))
        {
            aheadAngle = getAngle(idx) + 1024;
            if (aheadAngle > 4095)
            {
                aheadAngle -= 4096;
            }
            tmpX = getX(idx) + ((18 * TileRenderer.cosTable[aheadAngle]) >> 16);
            tmpY = getY(idx) - ((18 * TileRenderer.sinTable[aheadAngle]) >> 16);
            if (!SpriteManager.isPassable(tmpX, tmpY, 62))
            {
                tmpX = getX(idx);
                tmpY = getY(idx);
                if (SpriteManager.isPassable(tmpX, tmpY, 62))
                {
                    GameWorld.peds.setPosition(GameWorld.playerSlot, tmpX,
                            tmpY);
                    moved = true;
                }
            }
            else
            {
                GameWorld.peds.setPosition(GameWorld.playerSlot, tmpX, tmpY);
                moved = true;
            }
        }
        else
        {
            GameWorld.peds.setPosition(GameWorld.playerSlot, tmpX, tmpY);
            moved = true;
        }
        if (moved)
        {
            GameWorld.peds.setState(GameWorld.playerSlot, 0);

            // Negative speed is zeroed; forward speed is kept and the state-0 coasting in
            // updateAll wears it down.
            if (entries[idx][6] < 0)
            {
                entries[idx][6] = 0;
            }

            GameWorld.playerVehicle = -1;

            if (carryingFlag > 0)
            {
                carryingFlag = -1;
                entries[idx][2] = 7;
            }
            else
            {
                entries[idx][2] = 0;
            }

            // A vehicle the player just left gets a longer off-view lifetime of 480 updates.
            entries[idx][14] = 480;

            // Resets the ped's flash and plays sound 0 once the player is out.
            GameWorld.peds.resetFlash();
            SaintsRowCanvas.playSound(0);
        }
    }

    /*********************************************************************
     * isBlocked  5 parameters
     * param self Integer field
     * param x1 Integer field
     * param y1 Integer field
     * param x2 Integer field
     * param y2 Integer field
     * returns Boolean result
     *********************************************************************/
    public final boolean isBlocked(int self, int x1, int y1, int x2, int y2)
    {
        // Bounds are strict, so a centre exactly on the box edge does not count.
        for (int other = 0; other < entries.length; other++)
        {
            if (other != self)
            {

                if (entries[other][0] != -1)
                {
                    if (entries[other][3] > x1)
                    {
                        if (entries[other][3] < x2)
                        {
                            if (entries[other][4] > y1)
                            {
                                if (entries[other][4] < y2)
                                {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The player's ped counts only while on foot; a driven vehicle is found as a row above.
        if (GameWorld.playerSlot != -1 && GameWorld.playerVehicle == -1)
        {
            if (GameWorld.peds.getX(GameWorld.playerSlot) > x1
                    && GameWorld.peds.getX(GameWorld.playerSlot) < x2)
            {
                if (GameWorld.peds.getY(GameWorld.playerSlot) > y1
                        && GameWorld.peds.getY(GameWorld.playerSlot) < y2)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /*********************************************************************
     * hitEntity  5 parameters
     * param x1 Integer field
     * param y1 Integer field
     * param x2 Integer field
     * param y2 Integer field
     * param damageAmount Integer field
     * returns Boolean result
     *********************************************************************/
    public final boolean hitEntity(int x1, int y1, int x2, int y2,
            int damageAmount)
    {
        // Only the first live row with its centre strictly inside the box is hit; the loop stops
        // there.
        boolean hit = false;
        for (int idx = 0; idx < entries.length; idx++)
        {
            if (entries[idx][0] != -1)
            {
                if (entries[idx][3] > x1)
                {
                    if (entries[idx][3] < x2)
                    {
                        if (entries[idx][4] > y1)
                        {
                            if (entries[idx][4] < y2)
                            {
                                damage(idx, damageAmount);
                                // Marks field 25 with 2 and puts a dust particle within 16 units
                                // of the row.
                                entries[idx][25] = 2;
                                GameWorld.particles
                                        .spawnTimed(
                                                GameWorld.dustType,
                                                entries[idx][3] - 16
                                                        + SaintsRowCanvas.randomInt(32),
                                                entries[idx][4] - 16
                                                        + SaintsRowCanvas.randomInt(32), 0, 0, 4, 1);

                                // Type 2 rows other than idle or state 7 are stunned. Hitting the
                                // player's vehicle hurts the player instead: 15 when its speed is
                                // under 2, 5 under 20, and nothing faster.
                                if (idx != GameWorld.playerVehicle)
                                {
                                    if (entries[idx][0] == 2
                                            && entries[idx][2] != 0
                                            && entries[idx][2] != 7)
                                    {
                                        stun(idx);
                                    }
                                }
                                else
                                {
                                    if (entries[idx][6] < 2)
                                    {
                                        GameWorld.peds.damage(GameWorld.playerSlot, 15);
                                    }
                                    else if (entries[idx][6] < 20)
                                    {
                                        GameWorld.peds.damage(GameWorld.playerSlot, 5);
                                    }
                                }
                                hit = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return hit;
    }

    /*********************************************************************
     * resolveOverlap  1 parameters
     * param id Integer field
     *********************************************************************/
    public final void resolveOverlap(int id)
    {
        // canMove returns true when id's body points fall inside the other row's box, so each
        // overlapping row is handled in turn.
        for (int other = 0; other < entries.length; other++)
        {
            if (other != id)
            {
                if (entries[other][0] != -1)
                {
                    if (canMove(entries[id][3], entries[id][4], entries[id][5],
                            entries[id][0], entries[other][3],
                            entries[other][4], entries[other][5],
                            entries[other][0]))
                    {
                        collided = false;

                        // All eight probes start at the other row's centre and grow one unit per
                        // round; the first of candidates 0 to 6 that no longer overlaps id becomes
                        // its new position.
                        for (int dirIdx = 0; dirIdx < 8; dirIdx++)
                        {
                            probePoints[dirIdx][0] = entries[other][3];
                            probePoints[dirIdx][1] = entries[other][4];
                        }

                        // Ends once a candidate is clear; body offsets and half extents are all
                        // under 30 units, so that takes a few dozen rounds at most.
                        while (!collided)
                        {
                            probePoints[0][0]++;
                            probePoints[1][1]++;
                            probePoints[2][0]--;
                            probePoints[3][1]--;
                            probePoints[4][0]++;
                            probePoints[4][1]++;
                            probePoints[5][0]++;
                            probePoints[5][1]--;
                            probePoints[6][0]--;
                            probePoints[6][1]++;
                            probePoints[7][0]--;
                            probePoints[7][1]--;

                            for (int tryIdx = 0; tryIdx < 7; tryIdx++)
                            {
                                if (!canMove(entries[id][3], entries[id][4],
                                        entries[id][5], entries[id][0],
                                        probePoints[tryIdx][0],
                                        probePoints[tryIdx][1],
                                        entries[other][5], entries[other][0]))
                                {
                                    entries[other][3] = probePoints[tryIdx][0];
                                    entries[other][4] = probePoints[tryIdx][1];
                                    collided = true;
                                    break;
                                }
                            }
                        }

                        // A reversing id pushes the other row with size 5 along id's heading minus
                        // 2048, the way id is moving; the push then shrinks by one per update,
                        // 5+4+3+2+1 = 15 units in all.
                        if (entries[id][6] < 0)
                        {
                            entries[other][8] = entries[id][5] - 2048;
                            if (entries[other][8] < 0)
                            {
                                entries[other][8] += 4096;
                            }

                            entries[other][9] = 5;
                        }
                        else if (other != GameWorld.playerVehicle)
                        {
                            // A forward id pushes a row it does not drive 512 to either side of
                            // its heading, with size |speed| >> 3 but at least 6 - turnBias of
                            // id's type; speed 40 gives 5, raised to 6 for type 1, whose bias is
                            // 0.
                            if (SaintsRowCanvas.randomInt(1000) > 500)
                            {
                                entries[other][8] = entries[id][5] - 512;
                            }
                            else
                            {
                                entries[other][8] = entries[id][5] + 512;
                            }

                            if (entries[other][8] < 0)
                            {
                                entries[other][8] += 4096;
                            }

                            if (entries[other][8] > 4095)
                            {
                                entries[other][8] -= 4096;
                            }

                            entries[other][9] = Math.abs(entries[id][6]) >> 3;

                            if (entries[other][9] < 6)
                            {
                                entries[other][9] = 6 - turnBias[entries[id][0]];
                            }
                        }

                        // When the raw heading difference is under 1024, a row that still has no
                        // push gets its push angle turned a further 1024, and the push size grows
                        // by one.
                        if (Math.abs(entries[id][5] - entries[other][5]) < 1024)
                        {
                            if (entries[other][9] == 0)
                            {
                                entries[other][8] += 1024;
                            }

                            if (entries[other][8] > 4095)
                            {
                                entries[other][8] -= 4096;
                            }

                            entries[other][9]++;
                        }

                        // An AI id bounces back along its heading plus 2048: size |speed| >> 3 but
                        // at least 7 when moving forward, or 6 when reversing.
                        if (id != GameWorld.playerVehicle)
                        {
                            entries[id][8] = entries[id][5] + 2048;
                            if (entries[id][8] > 4095)
                            {
                                entries[id][8] -= 4096;
                            }

                            if (entries[id][6] >= 0)
                            {
                                entries[id][9] = Math.abs(entries[id][6]) >> 3;
                                if (entries[id][9] < 7)
                                {
                                    entries[id][9] = 7;
                                }
                            }
                            else
                            {
                                entries[id][9] = 6;
                            }
                        }
                        else
                        {
                            // The player's vehicle above speed 5 instead spins the other row: its
                            // target heading turns by 2000, 1024, 768 or 512 for speeds over 60,
                            // over 50, over 40 or less, and its turn flag is cleared so the turn
                            // is carried out.
                            if (entries[id][6] > 5)
                            {
                                if (entries[id][6] > 60)
                                {
                                    turnRate = 2000;
                                }
                                else if (entries[id][6] > 50)
                                {
                                    turnRate = (8192 >> 3);
                                }
                                else if (entries[id][6] > 40)
                                {
                                    turnRate = (6144 >> 3);
                                }
                                else
                                {
                                    turnRate = (4096 >> 3);
                                }

                                entries[other][21] = 0;

                                // The turn is positive when id is right-below or left-above the
                                // other row, negative otherwise.
                                if (entries[id][3] > entries[other][3])
                                {
                                    if (entries[id][4] > entries[other][4])
                                    {
                                        entries[other][15] += turnRate;

                                        if (entries[other][15] > 4095)
                                        {
                                            entries[other][15] -= 4096;
                                        }
                                    }
                                    else
                                    {
                                        entries[other][15] -= turnRate;

                                        if (entries[other][15] < 0)
                                        {
                                            entries[other][15] += 4096;
                                        }
                                    }
                                }
                                else
                                {
                                    if (entries[id][4] > entries[other][4])
                                    {
                                        entries[other][15] -= turnRate;

                                        if (entries[other][15] < 0)
                                        {
                                            entries[other][15] += 4096;
                                        }
                                    }
                                    else
                                    {
                                        entries[other][15] += turnRate;

                                        if (entries[other][15] > 4095)
                                        {
                                            entries[other][15] -= 4096;
                                        }
                                    }
                                }
                            }
                        }

                        // id loses speed by its turnBias shift, e.g. speed 48 with bias 3 drops to
                        // 6; types with a bias above 1 also halve their target speed, the rest
                        // drop their own push.
                        entries[id][6] = entries[id][6] >> turnBias[entries[id][0]];

                        if (turnBias[entries[id][0]] > 1)
                        {
                            entries[id][17] = entries[id][17] >> 1;
                        }
                        else
                        {
                            entries[id][9] = 0;
                        }

                        // Collisions involving the player damage both sides

                        if (id == GameWorld.playerVehicle || other == GameWorld.playerVehicle)
                        {
                            // Both rows lose 5 health, and the player's row has its speed flag set
                            // so speed smoothing stops.
                            damage(id, 5);
                            damage(other, 5);
                            if (id == GameWorld.playerVehicle)
                            {
                                entries[id][22] = 1;
                            }
                            else
                            {
                                entries[other][22] = 1;
                            }
                        }

                        // Type 2 rows not idle or in state 7 are stunned; other rows, not type 8
                        // and not in states 0, 5, 7, 8 or 11, that the player hits enter state 6,
                        // which returns to state 2 after 40 updates.
                        if (other != GameWorld.playerVehicle)
                        {
                            if (entries[other][2] != 0)
                            {
                                if (entries[other][0] == 2)
                                {
                                    if (entries[other][2] != 7)
                                    {
                                        stun(other);
                                    }
                                }
                                else
                                {
                                    if (entries[other][2] != 7
                                            && entries[other][2] != 5
                                            && entries[other][0] != 8
                                            && entries[other][2] != 8
                                            && entries[other][2] != 11)
                                    {
                                        if (id == GameWorld.playerVehicle)
                                        {
                                            entries[other][2] = 6;
                                        }
                                    }
                                }
                            }
                        }

                        // Speeds from 1 to 11 are not kept: a row whose target is 12 or more moves
                        // at 12, otherwise it stops.
                        if (entries[id][6] > 0 && entries[id][6] < 12)
                        {
                            if (entries[id][17] >= 12)
                            {
                                entries[id][6] = 12;
                            }
                            else
                            {
                                entries[id][6] = 0;
                            }
                        }

                        if (entries[other][6] > 0 && entries[other][6] < 12)
                        {
                            if (entries[other][17] >= 12)
                            {
                                entries[other][6] = 12;
                            }
                            else
                            {
                                entries[other][6] = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /*********************************************************************
     * stun  1 parameters
     * param idx Integer field
     *********************************************************************/
    private void stun(int idx)
    {
        // States 0, 5 and 10 are left alone. Otherwise a state-4 ped is placed 15 units to each
        // side where passable, and the row goes to idle state 0, where updateAll makes it coast to
        // a stop.
        if (entries[idx][2] != 5 && entries[idx][2] != 0
                && entries[idx][2] != 10)
        {
            leftAngle = entries[idx][5] - 1024;
            if (leftAngle < 0)
            {
                leftAngle += 4096;
            }

            rightAngle = entries[idx][5] + 1024;
            if (rightAngle > 4095)
            {
                rightAngle -= 4096;
            }

            tmpX = getX(idx) + ((15 * TileRenderer.cosTable[leftAngle]) >> 16);
            tmpY = getY(idx) - ((15 * TileRenderer.sinTable[leftAngle]) >> 16);

            if (SpriteManager.isPassable(tmpX, tmpY, 62))
            {
                hitSprite = GameWorld.peds.spawn(4, tmpX, tmpY,
                        SaintsRowCanvas.randomInt(4), 200, 128);

                if (hitSprite > -1)
                {
                    GameWorld.peds.setSlot(hitSprite, 26, 1);
                }
            }

            tmpX = getX(idx) + ((15 * TileRenderer.cosTable[rightAngle]) >> 16);
            tmpY = getY(idx) - ((15 * TileRenderer.sinTable[rightAngle]) >> 16);

            if (SpriteManager.isPassable(tmpX, tmpY, 62))
            {
                hitSprite = GameWorld.peds.spawn(4, tmpX, tmpY,
                        SaintsRowCanvas.randomInt(4), 200, 128);

                if (hitSprite > -1)
                {
                    GameWorld.peds.setSlot(hitSprite, 26, 1);
                }
            }

            entries[idx][2] = 0;
        }
    }

    /*********************************************************************
     * registerType  10 parameters
     * param p1 Integer field
     * param p2 Integer field
     * param p3 Integer field
     * param p4 Integer field
     * param p5 Integer field
     * param p6 Integer field
     * param p7 Integer field
     * param p8 Integer field
     * param p9 Integer field
     * param p10 Integer field
     * returns Integer result
     *********************************************************************/
    public static final int registerType(
            int p1,
            int p2,
            int p3,
            int p4,
            int p5,
            int p6,
            int p7,
            int p8,
            int p9,
            int p10)
    {
        // Rows are appended without a bound check against the 30 rows of typeParams.
        typeParams[typeCount][0] = p1;
        typeParams[typeCount][1] = p2;
        typeParams[typeCount][2] = p3;
        typeParams[typeCount][3] = p4;
        typeParams[typeCount][4] = p5;
        typeParams[typeCount][5] = p6;
        typeParams[typeCount][6] = p7;
        typeParams[typeCount][7] = p8;
        typeParams[typeCount][8] = p9;
        typeParams[typeCount][9] = p10;

        // Returns the row just written, then advances typeCount.
        return typeCount++;
    }

    /*********************************************************************
     * updateAll  1 parameters
     * param playerOnly Boolean field
     *********************************************************************/
    public final void updateAll(boolean playerOnly)
    {
        // Culling and spawning run on every call, in either mode, unless the world is frozen.
        if (!GameWorld.frozen)
        {
            update();
        }

        // playerOnly handles just the player's row; otherwise every row except the player's, so
        // that row is moved only by a playerOnly call.
        if (playerOnly)
        {
            if (GameWorld.playerVehicle == -1)
            {
                return;
            }

            loopStart = GameWorld.playerVehicle;
            loopEnd = GameWorld.playerVehicle + 1;
        }
        else
        {
            loopStart = 0;
            loopEnd = entries.length;
        }

        for (int idx = loopStart; idx < loopEnd; idx++)
        {
            if (!playerOnly && idx == GameWorld.playerVehicle)
            {
                continue;
            }

            if (entries[idx][0] == -1)
            {
                continue;
            }

            // Health at or below 0: spark and debris bursts, sound 1, an end event with the row's
            // state, the slot freed, peds struck within 64 and rows within 80 set burning.
            if (entries[idx][24] <= 0)
            {
                for (int burst = 0; burst < 2; burst++)
                {
                    GameWorld.particles.spawnTimed(GameWorld.sparkType, entries[idx][3] + 10
                            - SaintsRowCanvas.randomInt(20),
                            entries[idx][4] + 10 - SaintsRowCanvas.randomInt(20),
                            jitterTable[SaintsRowCanvas.randomInt(jitterTable.length)][0],
                            jitterTable[SaintsRowCanvas.randomInt(jitterTable.length)][1], 9, 0);
                }

                for (int burst = 0; burst < 2; burst++)
                {
                    GameWorld.particles.spawnTimed(GameWorld.debrisType, entries[idx][3] + 10
                            - SaintsRowCanvas.randomInt(20),
                            entries[idx][4] + 10 - SaintsRowCanvas.randomInt(20),
                            jitterTable[SaintsRowCanvas.randomInt(jitterTable.length)][0],
                            jitterTable[SaintsRowCanvas.randomInt(jitterTable.length)][1], 9, 1);
                }

                SaintsRowCanvas.playSound(1);
                GameWorld.particles.spawnSparks(entries[idx][3], entries[idx][4], 1);

                GameWorld.events.onInteractEnd(2, entries[idx][0], idx, entries[idx][2], true);
                remove(idx);

                // The position is still readable here because remove clears only fields 0 and 31.
                GameWorld.peds.strikeArea(entries[idx][3], entries[idx][4], 64, true);
                resetHealthNear(entries[idx][3], entries[idx][4], 80);

                continue;
            }
            else if (entries[idx][24] <= 256)
            {

                /**
                 * Start smoking
                 */

                if (--puffCounter <= 0)
                {
                    // Smoke comes on every fifth pass through either damage branch, counted across
                    // all rows.
                    puffCounter = 5;

                    GameWorld.particles
                            .spawnTimed(
                                    GameWorld.debrisType,
                                    entries[idx][3] + 10
                                            - SaintsRowCanvas.randomInt(20),
                                    entries[idx][4] + 10
                                            - SaintsRowCanvas.randomInt(20),
                                    jitterTable[SaintsRowCanvas.randomInt(jitterTable.length)][0],
                                    jitterTable[SaintsRowCanvas.randomInt(jitterTable.length)][1],
                                    9, 0);

                    GameWorld.particles
                            .spawnTimed(
                                    GameWorld.sparkType,
                                    entries[idx][3] + 10
                                            - SaintsRowCanvas.randomInt(20),
                                    entries[idx][4] + 10
                                            - SaintsRowCanvas.randomInt(20),
                                    jitterTable[SaintsRowCanvas.randomInt(jitterTable.length)][0],
                                    jitterTable[SaintsRowCanvas.randomInt(jitterTable.length)][1],
                                    9, 0);
                }

                // Burning drains 5 health per update, so a row at 256 reaches zero after 52
                // updates and is destroyed on the next.
                entries[idx][24] -= 5;
            }
            else if (entries[idx][24] <= 512)
            {

                /**
                 * Not as much
                 */

                if (--puffCounter <= 0)
                {
                    // Between 257 and 512 the row only sparks, with no health drain.
                    puffCounter = 5;
                    GameWorld.particles
                            .spawnTimed(
                                    GameWorld.sparkType,
                                    entries[idx][3] + 10
                                            - SaintsRowCanvas.randomInt(20),
                                    entries[idx][4] + 10
                                            - SaintsRowCanvas.randomInt(20),
                                    jitterTable[SaintsRowCanvas.randomInt(jitterTable.length)][0],
                                    jitterTable[SaintsRowCanvas.randomInt(jitterTable.length)][1],
                                    9, 0);
                }
            }

            // Each column read below comes from this row's typeParams entry.
            currentType = entries[idx][7];

            // For the player's row, the pose saved for a revert is the current one only when the
            // body touches no solid tile; otherwise the saved clear pose is reused, so a revert
            // goes back to a pose that was clear when saved.
            if (idx == GameWorld.playerVehicle)
            {

                if (!tileCollides(entries[idx][5], entries[idx][0],
                        entries[idx][3], entries[idx][4]))
                {
                    prevX = entries[idx][3];
                    prevY = entries[idx][4];
                    prevAngle = entries[idx][5];

                    safeX = prevX;
                    safeY = prevY;
                    safeAngle = prevAngle;
                }
                else
                {
                    prevX = safeX;
                    prevY = safeY;
                    prevAngle = safeAngle;
                }
            }
            else
            {
                prevX = entries[idx][3];
                prevY = entries[idx][4];
                prevAngle = entries[idx][5];
            }

            // Slow down on contact with sprites

            if (GameWorld.peds.knockbackArea(entries[idx][3], entries[idx][4], 16,
                    entries[idx][5], entries[idx][6]) > 0)
            {
                // Peds were in the way: above speed 32, types with turnBias above 1 lose a quarter
                // of their speed (60 becomes 45), and the player's row reports key event 3.
                if (entries[idx][6] > 32)
                {
                    if (turnBias[entries[idx][0]] > 1)
                    {
                        entries[idx][6] = entries[idx][6]
                                - (entries[idx][6] >> 2);
                    }

                    if (idx == GameWorld.playerVehicle)
                    {
                        GameWorld.events.onKey(3);
                    }
                }
            }

            // AI for rows not in state 1; the player-driven row gets its turns and speed only from
            // applyEvent.
            if (entries[idx][2] != 1)
            {
                // State 6 waits 40 updates in field 27, then goes back to lane driving in state 2.
                if (entries[idx][2] == 6)
                {
                    if (++entries[idx][27] > 40)
                    {
                        entries[idx][2] = 2;
                        entries[idx][27] = 0;
                    }
                }
                else
                {
                    if (entries[idx][2] == 5)
                    {
                        // Waypoint mode keeps both smoothing flags open, so heading and speed
                        // follow their targets on every update.
                        entries[idx][21] = 0;
                        entries[idx][22] = 0;

                        dxTarget = targets[entries[idx][23]][0] - entries[idx][3];
                        dyTarget = targets[entries[idx][23]][1] - entries[idx][4];
                        distSq = (dxTarget * dxTarget) + (dyTarget * dyTarget);

                        // Within the waypoint's squared radius the target speed is top speed times
                        // its factor / 65536; outside it is 49152 / 65536, three quarters of top
                        // speed, e.g. 60 for a top speed of 80.
                        if (distSq < targets[entries[idx][23]][2])
                        {
                            entries[idx][17] = ((typeParams[currentType][3])
                                    * targets[entries[idx][23]][3]) >> 16;
                        }
                        else
                        {
                            entries[idx][17] = ((typeParams[currentType][3])
                                    * 49152) >> 16;
                        }

                        // Within about 22 units (squared distance under 512) the next waypoint is
                        // taken; past maxWaypoints the route ends, GameWorld.kills goes up by one
                        // and the row returns to state 2.
                        if (distSq < 512)
                        {
                            entries[idx][23]++;
                            if (entries[idx][23] > maxWaypoints)
                            {
                                GameWorld.kills++;
                                entries[idx][2] = 2;
                                entries[idx][23] = 0;
                            }
                        }

                        // Offsets under 8 units count as aligned, so the target heading is one of
                        // eight directions 512 apart; a waypoint up and to the left (dx < 0, dy <
                        // 0) gives 3584. With both offsets zero the target is left unchanged.
                        if (Math.abs(dxTarget) < 8)
                        {
                            dxTarget = 0;
                        }

                        if (Math.abs(dyTarget) < 8)
                        {
                            dyTarget = 0;
                        }

                        if (dxTarget < 0 && dyTarget < 0)
                        {
                            entries[idx][15] = 3584;
                        }

                        if (dxTarget == 0 && dyTarget < 0)
                        {
                            entries[idx][15] = 0;
                        }

                        if (dxTarget < 0 && dyTarget == 0)
                        {
                            entries[idx][15] = 3072;
                        }

                        if (dxTarget > 0 && dyTarget > 0)
                        {
                            entries[idx][15] = 1536;
                        }

                        if (dxTarget == 0 && dyTarget > 0)
                        {
                            entries[idx][15] = 2048;
                        }

                        if (dxTarget > 0 && dyTarget == 0)
                        {
                            entries[idx][15] = 1024;
                        }

                        if (dxTarget < 0 && dyTarget > 0)
                        {
                            entries[idx][15] = 2560;
                        }

                        if (dxTarget > 0 && dyTarget < 0)
                        {
                            entries[idx][15] = 512;
                        }
                    }
                    else if (entries[idx][2] == 2 || entries[idx][2] == 8 || entries[idx][2] == 11)
                    {
                        // Chase mode applies to type 2 rows once stats[10] reaches levelThreshold;
                        // all other rows in states 2, 8 and 11 follow lanes.
                        if (GameWorld.playerVehicle != idx && entries[idx][0] == 2 && GameWorld.stats[10] >= GameWorld.levelThreshold)
                        {
                            if (GameWorld.playerVehicle == -1)
                            {
                                playerX = GameWorld.peds.getX(GameWorld.playerSlot);
                                playerY = GameWorld.peds.getY(GameWorld.playerSlot);
                            }
                            else
                            {
                                playerX = entries[GameWorld.playerVehicle][3];
                                playerY = entries[GameWorld.playerVehicle][4];
                            }

                            entityX = entries[idx][3];
                            entityY = entries[idx][4];

                            // Within 64 units on both axes of a player on foot or in a vehicle
                            // moving slower than 20, the chaser is stunned instead of steering.
                            if (Math.abs(entityX - playerX) < 64
                                    && Math.abs(entityY - playerY) < 64
                                    && (GameWorld.playerVehicle == -1 || Math.abs(entries[GameWorld.playerVehicle][6]) < 20))
                            {
                                stun(idx);
                            }
                            else
                            {
                                // Example: heading 1000 is bin 1; with the player right-below, row
                                // 0 adds 128, giving 1128, nearer to 1536.
                                angleBin = entries[idx][5] >> 9;

                                // Above stats[10] 25 the steering step is doubled to 256.
                                if (GameWorld.stats[10] > 25)
                                {
                                    if (entityX < playerX && entityY < playerY)
                                    {
                                        entries[idx][5] += steerTable[0][angleBin] << 1;
                                    }
                                    else if (entityX > playerX && entityY < playerY)
                                    {
                                        entries[idx][5] += steerTable[1][angleBin] << 1;
                                    }
                                    else if (entityX < playerX && entityY > playerY)
                                    {
                                        entries[idx][5] += steerTable[2][angleBin] << 1;
                                    }
                                    else if (entityX > playerX && entityY > playerY)
                                    {
                                        entries[idx][5] += steerTable[3][angleBin] << 1;
                                    }
                                }
                                else
                                {
                                    if (entityX < playerX && entityY < playerY)
                                    {
                                        entries[idx][5] += steerTable[0][angleBin];
                                    }
                                    else if (entityX > playerX && entityY < playerY)
                                    {
                                        entries[idx][5] += steerTable[1][angleBin];
                                    }
                                    else if (entityX < playerX && entityY > playerY)
                                    {
                                        entries[idx][5] += steerTable[2][angleBin];
                                    }
                                    else if (entityX > playerX && entityY > playerY)
                                    {
                                        entries[idx][5] += steerTable[3][angleBin];
                                    }
                                }

                                if (entries[idx][5] < 0)
                                {
                                    entries[idx][5] += 4096;
                                }
                                else if (entries[idx][5] > 4095)
                                {
                                    entries[idx][5] -= 4096;
                                }

                                // The target follows the heading so turn smoothing does not pull
                                // against the chase steering.
                                entries[idx][15] = entries[idx][5];
                            }
                        }
                        else
                        {
                            // Lane following: the remainders give the position inside the tile,
                            // and the look-ahead point is field 13 tiles ahead along the lane
                            // direction.
                            remainderX = entries[idx][3] % SaintsRowCanvas.tileWidth;
                            remainderY = entries[idx][4] % SaintsRowCanvas.tileHeight;

                            dirIndex = entries[idx][10];

                            aheadX = entries[idx][3] + (entries[idx][13] * forwardOffsets[dirIndex][0]);
                            aheadY = entries[idx][4] + (entries[idx][13] * forwardOffsets[dirIndex][1]);

                            // Off a lane tile: move a quarter tile toward a lane tile on the left,
                            // else on the right; with neither, rows other than type 8 or states 8
                            // and 11 go idle and stop.
                            if ((GameWorld.tileAt(entries[idx][3], entries[idx][4]) & 2) != 2)
                            {
                                if ((GameWorld.tileAt(
                                        entries[idx][3] + backOffsets[dirIndex][0],
                                        entries[idx][4] + backOffsets[dirIndex][1]) & 2) == 2)
                                {
                                    entries[idx][3] += backOffsets[dirIndex][0] >> 2;
                                    entries[idx][4] += backOffsets[dirIndex][1] >> 2;
                                }
                                else if ((GameWorld.tileAt(
                                        entries[idx][3] + sideOffsets[dirIndex][0],
                                        entries[idx][4] + sideOffsets[dirIndex][1]) & 2) == 2)
                                {
                                    entries[idx][3] += sideOffsets[dirIndex][0] >> 2;
                                    entries[idx][4] += sideOffsets[dirIndex][1] >> 2;
                                }
                                else if (entries[idx][0] != 8
                                        && entries[idx][2] != 11 &&
                                        entries[idx][2] != 8 )
                                {
                                    entries[idx][2] = 0;
                                    entries[idx][6] = 0;
                                    entries[idx][17] = 0;
                                }
                            }
                            else if ((GameWorld.tileAt(aheadX, aheadY) & 2) == 2
                                    && entries[idx][11] <= -1)
                            {
                                // Lane continues ahead and no turn is pending: while moving
                                // forward the heading is held on the lane direction and the row
                                // drifts one unit per update toward the tile centre across the
                                // lane.
                                if (entries[idx][6] > 0)
                                {

                                    switch (entries[idx][10])
                                    {
                                        case 0:
                                            entries[idx][5] = 0;

                                            if (remainderX > SaintsRowCanvas.tileWidth >> 1)
                                            {
                                                entries[idx][3]--;
                                            }
                                            else if (remainderX < SaintsRowCanvas.tileWidth >> 1)
                                            {
                                                entries[idx][3]++;
                                            }
                                            break;
                                        case 1:
                                            entries[idx][5] = 1024;

                                            if (remainderY > SaintsRowCanvas.tileHeight >> 1)
                                            {
                                                entries[idx][4]--;
                                            }
                                            else if (remainderY < SaintsRowCanvas.tileHeight >> 1)
                                            {
                                                entries[idx][4]++;
                                            }
                                            break;
                                        case 2:
                                            entries[idx][5] = 2048;

                                            if (remainderX > SaintsRowCanvas.tileWidth >> 1)
                                            {
                                                entries[idx][3]--;
                                            }
                                            else if (remainderX < SaintsRowCanvas.tileWidth >> 1)
                                            {
                                                entries[idx][3]++;
                                            }
                                            break;
                                        case 3:
                                            entries[idx][5] = 3072;

                                            if (remainderY > SaintsRowCanvas.tileHeight >> 1)
                                            {
                                                entries[idx][4]--;
                                            }
                                            else if (remainderY < SaintsRowCanvas.tileHeight >> 1)
                                            {
                                                entries[idx][4]++;
                                            }
                                            break;
                                    }

                                    dirIndex = entries[idx][10];

                                    // Faster than 12 on a lane tile with no lane tile to the left,
                                    // the row steps a quarter tile right.
                                    if (((GameWorld.tileAt(entries[idx][3], entries[idx][4]) & 2) == 2
                                            && entries[idx][6] > 12)
                                            && (GameWorld.tileAt(
                                                    entries[idx][3] + backOffsets[dirIndex][0],
                                                    entries[idx][4] + backOffsets[dirIndex][1]) & 2) != 2)
                                    {
                                        entries[idx][3] += -(backOffsets[dirIndex][0] >> 2);
                                        entries[idx][4] += -(backOffsets[dirIndex][1] >> 2);
                                    }

                                    // One-time re-centering: the whole budget in field 30 is spent
                                    // in this first call, each pass making up to 15 one-tile steps
                                    // right while the left tile lacks bit 2.
                                    while (entries[idx][30] > 0)
                                    {
                                        entries[idx][30]--;
                                        for (int step = 0; step < 15; step++)
                                        {
                                            if ((GameWorld.tileAt(
                                                    entries[idx][3] + backOffsets[dirIndex][0],
                                                    entries[idx][4] + backOffsets[dirIndex][1]) & 2) != 2)
                                            {
                                                entries[idx][3] += -backOffsets[dirIndex][0];
                                                entries[idx][4] += -backOffsets[dirIndex][1];
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                if (entries[idx][11] == -1)
                                {
                                    // No turn is pending and the lane ends ahead: openings on the
                                    // left add 1 and on the right add 2.
                                    probeCount = 0;

                                    if ((GameWorld.tileAt(aheadX
                                            + probeOffsets[dirIndex][0], aheadY
                                            + probeOffsets[dirIndex][1]) & 2) == 2)
                                    {
                                        probeCount++;
                                    }
                                    if ((GameWorld.tileAt(aheadX
                                            + probeOffsets[dirIndex][2], aheadY
                                            + probeOffsets[dirIndex][3]) & 2) == 2)
                                    {
                                        probeCount += 1 + 1;
                                    }

                                    // Field 32 is the delay before a turn's target heading is set;
                                    // 0 sets it at once.
                                    entries[idx][32] = 0;

                                    switch (probeCount)
                                    {
                                        // No opening: U-turn to the opposite direction with a
                                        // countdown of 10.
                                        case 0:
                                            entries[idx][11] = entries[idx][10] + 2;
                                            if (entries[idx][11] > 3)
                                            {
                                                entries[idx][11] -= 4;
                                            }
                                            entries[idx][12] = 10;
                                            break;
                                        // Only left: turn left with a look-ahead of one tile;
                                        // types 1, 3 and 6 use a countdown of 4 after a 6-update
                                        // delay, others 8 after 2.
                                        case 1:
                                            entries[idx][11] = turnTable[entries[idx][10]][0];
                                            if (entries[idx][0] == 3
                                                    || entries[idx][0] == 6
                                                    || entries[idx][0] == 1)
                                            {
                                                entries[idx][12] = 4;
                                                entries[idx][32] = 6;
                                            }
                                            else
                                            {
                                                entries[idx][12] = 8;
                                                entries[idx][32] = 2;
                                            }
                                            entries[idx][13] = 1;
                                            break;
                                        case 2:
                                            // Only right: turn right with a countdown of 4 and no
                                            // delay.
                                            entries[idx][11] = turnTable[entries[idx][10]][1];
                                            entries[idx][12] = 4;
                                            entries[idx][13] = 2;
                                            break;
                                        case 3:

                                            // Both open: randomInt(100) above 50 turns left as
                                            // above, otherwise right.
                                            if (SaintsRowCanvas.randomInt(100) > 50)
                                            {
                                                entries[idx][11] = turnTable[entries[idx][10]][0];
                                                if (entries[idx][0] == 3
                                                        || entries[idx][0] == 6
                                                        || entries[idx][0] == 1)
                                                {
                                                    entries[idx][12] = 4;
                                                    entries[idx][32] = 6;
                                                }
                                                else
                                                {
                                                    entries[idx][12] = 8;
                                                    entries[idx][32] = 2;
                                                }
                                                entries[idx][13] = 1;
                                            }
                                            else
                                            {
                                                entries[idx][11] = turnTable[entries[idx][10]][1];
                                                entries[idx][12] = 4;
                                                entries[idx][13] = 2;
                                            }
                                            break;
                                    }

                                    // Without a delay the target heading is set now and turn
                                    // smoothing starts. A U-turn target is offset by 256 so it is
                                    // not exactly half a turn from the heading, which gives the
                                    // smoothing a definite side to turn toward.
                                    if (entries[idx][32] == 0)
                                    {
                                        entries[idx][15] = entries[idx][11] * 1024;
                                        entries[idx][21] = 0;
                                        if (entries[idx][12] == 10)
                                        {
                                            entries[idx][15] += 256;

                                            if (entries[idx][15] > 4095)
                                            {
                                                entries[idx][15] -= 4096;
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    if (entries[idx][32] == 0)
                                    {
                                        // The countdown runs once the delay is over; at zero the
                                        // pending direction becomes the lane direction, heading
                                        // and target snap to it, and the look-ahead returns to two
                                        // tiles.
                                        if (--entries[idx][12] <= 0)
                                        {
                                            entries[idx][10] = entries[idx][11];
                                            entries[idx][5] = entries[idx][10] * 1024;
                                            entries[idx][15] = entries[idx][5];
                                            entries[idx][11] = -1;
                                            entries[idx][12] = 0;
                                            entries[idx][13] = 2;
                                        }

                                        // While the countdown is above 5 the heading also swings
                                        // down by 48 per update: 4 times (-192) for a U-turn, 2
                                        // times (-96) for an 8-step left turn.
                                        if (entries[idx][12] > 5)
                                        {
                                            entries[idx][5] -= 48;

                                            if (entries[idx][5] < 0)
                                            {
                                                entries[idx][5] += 4096;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // A delayed turn waits out field 32, then sets its target
                                        // heading; the countdown in field 12 starts on the next
                                        // update.
                                        if (--entries[idx][32] == 0)
                                        {
                                            entries[idx][15] = entries[idx][11] * 1024;
                                            entries[idx][21] = 0;
                                        }
                                    }
                                }
                            }
                        }

                        dirIndex = entries[idx][10];

                        // Looks for rows or an on-foot player inside the box ahead of the lane
                        // direction.
                        movedFlag = isBlocked(idx, entries[idx][3] + hitOffsets[dirIndex][0],
                                entries[idx][4] + hitOffsets[dirIndex][1],
                                entries[idx][3] + hitOffsets[dirIndex][2],
                                entries[idx][4] + hitOffsets[dirIndex][3]);

                        // Chasing type 2 rows throttle up whenever below half top speed and ignore
                        // anything ahead.
                        if (entries[idx][0] == 2 && GameWorld.stats[10] > GameWorld.levelThreshold)
                        {
                            abilityTmp = (typeParams[currentType][3] >> 1);

                            if (entries[idx][6] < abilityTmp)
                            {
                                applyEvent(3, idx);
                            }
                        }
                        else if (movedFlag && entries[idx][24] == 1024 && entries[idx][11] == -1)
                        {
                            // Something ahead with full health and no pending turn: the target
                            // speed becomes 0 and speed smoothing reopens, so the row brakes.
                            entries[idx][17] = 0;
                            entries[idx][22] = 0;
                        }
                        else
                        {
                            // Otherwise the cruising threshold rises as health falls: a quarter of
                            // top speed at full health, half below 1024, full below 512, never
                            // under 15; top speed 80 gives 20, 40 and 80. Below it one throttle-up
                            // event is applied, which takes effect only once speed has settled.
                            if (entries[idx][24] < 512)
                            {
                                abilityTmp = (typeParams[currentType][3]);
                            }
                            else if (entries[idx][24] < 1024)
                            {
                                abilityTmp = (typeParams[currentType][3] >> 1);
                            }
                            else
                            {
                                abilityTmp = (typeParams[currentType][3] >> 2);
                            }

                            if (abilityTmp < 15)
                            {
                                abilityTmp = 15;
                            }

                            if (entries[idx][6] < abilityTmp)
                            {
                                applyEvent(3, idx);
                            }
                        }
                    }
                }
            }

            // Skidding (field 19): sparks appear 4 and 6 units to each side, the player's row
            // reports key event 0, and the row loses 1 speed per update.
            if (entries[idx][19] == 1)
            {
                if (idx == GameWorld.playerVehicle)
                {
                    GameWorld.events.onKey(0);
                }

                leftAngle = entries[idx][5] - 1024;

                if (leftAngle < 0)
                {
                    leftAngle += 4096;
                }

                tmpX = getX(idx) + ((4 * TileRenderer.cosTable[leftAngle]) >> 16);
                tmpY = getY(idx) - ((6 * TileRenderer.sinTable[leftAngle]) >> 16);

                GameWorld.particles.spawnTimed(GameWorld.sparkType, tmpX, tmpY, 0, 0, 9, 0);

                rightAngle = entries[idx][5] + 1024;
                if (rightAngle > 4095)
                {
                    rightAngle -= 4096;
                }

                tmpX = getX(idx) + ((4 * TileRenderer.cosTable[rightAngle]) >> 16);
                tmpY = getY(idx) - ((6 * TileRenderer.sinTable[rightAngle]) >> 16);

                GameWorld.particles.spawnTimed(GameWorld.sparkType, tmpX, tmpY, 0, 0, 9, 0);

                entries[idx][6]--;

                // The skid ends when speed falls under column 6 or the turn rate under 8: the
                // offset is folded into the heading and the target rounded down to a multiple of
                // 256, e.g. 1000 + 300 = 1300 gives a target of 1280.
                if (entries[idx][6] < typeParams[currentType][6]
                        || entries[idx][16] < 8)
                {
                    entries[idx][19] = 0;

                    tmpAngle = entries[idx][5] + entries[idx][20];

                    if (tmpAngle < 0)
                    {
                        tmpAngle += 4096;
                    }

                    if (tmpAngle > 4095)
                    {
                        tmpAngle -= 4096;
                    }

                    entries[idx][20] = 0;
                    entries[idx][5] = tmpAngle;
                    entries[idx][15] = (tmpAngle >> 8) << 8;
                    entries[idx][21] = 0;
                }

                // With a turn rate under 16 the offset eases back by 32 per update and snaps to 0
                // under 64; otherwise it grows by column 0 toward the target heading, capped at
                // ±512.
                if (entries[idx][16] < 16)
                {
                    if (entries[idx][20] > 0)
                    {
                        entries[idx][20] -= 32;
                    }

                    if (entries[idx][20] < 0)
                    {
                        entries[idx][20] += 32;
                    }

                    if (Math.abs(entries[idx][20]) < 64)
                    {
                        entries[idx][20] = 0;
                    }
                }
                else
                {
                    // A gap over 2048 means the short way round crosses 0/4095, so the direction
                    // of change flips.
                    if (Math.abs(entries[idx][15] - entries[idx][5]) > 2048)
                    {
                        if (entries[idx][15] < entries[idx][5])
                        {
                            entries[idx][20] += typeParams[currentType][0];
                        }
                        else
                        {
                            entries[idx][20] -= typeParams[currentType][0];
                        }
                    }
                    else
                    {
                        if (entries[idx][15] < entries[idx][5])
                        {
                            entries[idx][20] -= typeParams[currentType][0];
                        }
                        else
                        {
                            entries[idx][20] += typeParams[currentType][0];
                        }
                    }

                    if (entries[idx][20] > 512)
                    {
                        entries[idx][20] = 512;
                    }

                    if (entries[idx][20] < -512)
                    {
                        entries[idx][20] = -512;
                    }
                }
            }
            else
            {
                // A skid starts outside waypoint mode when speed exceeds column 6 and the turn
                // rate exceeds column 8, e.g. above 48 and 96 for typeParams row 0.
                if (entries[idx][2] != 5)
                {
                    if (entries[idx][6] > typeParams[currentType][6])
                    {
                        if (entries[idx][16] > typeParams[currentType][8])
                        {
                            entries[idx][19] = 1;
                        }
                    }
                }
            }

            // Smoothly accelerate OR decelerate

            if (entries[idx][22] == 0)
            {
                // Speed snaps to the target once within twice the acceleration. Example with steps
                // 1, cap 6, target 48 from rest: 1, 3, 6, 10, 15, 21, 27, 33, 39, then the gap 9
                // is under 12 and speed becomes 48.
                if (Math.abs(entries[idx][6] - entries[idx][17]) < entries[idx][18] << 1)
                {
                    entries[idx][22] = 1;
                    entries[idx][6] = entries[idx][17];
                }
                else
                {
                    entries[idx][18] += typeParams[currentType][1];
                    if (entries[idx][18] > typeParams[currentType][7])
                    {
                        entries[idx][18] = typeParams[currentType][7];
                    }

                    if (entries[idx][17] < entries[idx][6])
                    {
                        entries[idx][6] -= entries[idx][18];
                    }
                    else
                    {
                        entries[idx][6] += entries[idx][18];
                    }
                }
            }
            else
            {
                // Once settled the acceleration decays by column 1 to 0, so the next change starts
                // gently again.
                entries[idx][18] -= typeParams[currentType][1];

                if (entries[idx][18] < 0)
                {
                    entries[idx][18] = 0;
                }
            }

            // Smoothly turn OR stop turning

            if (entries[idx][21] == 0)
            {
                // The turn settles within twice the turn rate, and the heading snaps to the target
                // rounded down to a multiple of 256, one of the 16 sprite frames.
                if (Math.abs(entries[idx][5] - entries[idx][15]) < entries[idx][16] << 1)
                {
                    entries[idx][21] = 1;
                    entries[idx][5] = entries[idx][15] & 0xFFFFFF00;
                }
                else
                {
                    // The turn rate grows by column 0 up to column 5 and the heading turns by it
                    // the shorter way round, but only above speed 8; a slower row has its turn
                    // rate zeroed and does not turn.
                    entries[idx][16] += typeParams[currentType][0];
                    if (entries[idx][16] > typeParams[currentType][5])
                    {
                        entries[idx][16] = typeParams[currentType][5];
                    }

                    if (Math.abs(entries[idx][6]) > 8)
                    {
                        tmpDelta = entries[idx][16];

                        if (Math.abs(entries[idx][6]) < 16)
                        {
                            tmpDelta >>= 2;
                        }
                        else if (Math.abs(entries[idx][6]) < 24)
                        {
                            tmpDelta >>= 1;
                        }

                        if (entries[idx][6] < 0)
                        {
                            tmpDelta = -tmpDelta;
                        }

                        // A gap over 2048 means the shorter way round crosses 0/4095, so the
                        // direction flips.
                        if (Math.abs(entries[idx][15] - entries[idx][5]) > 2048)
                        {
                            if (entries[idx][15] < entries[idx][5])
                            {
                                entries[idx][5] += entries[idx][16];
                            }
                            else
                            {
                                entries[idx][5] -= entries[idx][16];
                            }
                        }
                        else
                        {
                            if (entries[idx][15] < entries[idx][5])
                            {
                                entries[idx][5] -= entries[idx][16];
                            }
                            else
                            {
                                entries[idx][5] += entries[idx][16];
                            }
                        }
                    }
                    else
                    {
                        entries[idx][16] = 0;
                    }
                }
            }
            else
            {
                // While settled the turn rate decays by column 0 to 0.
                entries[idx][16] -= typeParams[currentType][0];

                if (entries[idx][16] < 0)
                {
                    entries[idx][16] = 0;
                }
            }

            // Handle wrapping

            if (entries[idx][5] < 0)
            {
                entries[idx][5] += 4096;

            }

            if (entries[idx][5] > 4095)
            {
                entries[idx][5] -= 4096;
            }

            // Coast to a stop in idle states
            if (entries[idx][2] == 0 ||
                    entries[idx][2] == 6 ||
                    entries[idx][2] == 9 ||
                    entries[idx][2] == 7)
            {
                // Idle states 0, 6, 7 and 9 coast: forward speed drops by half of column 7 per
                // update down to 0, and negative speed rises by 1 per update.
                if (entries[idx][6] > 0)
                {
                    entries[idx][6] -= (typeParams[entries[idx][7]][7] >> 1);

                    if (entries[idx][6] < 0)
                    {
                        entries[idx][6] = 0;
                    }
                }
                else if (entries[idx][6] < 0)
                {
                    entries[idx][6]++;
                }
            }

            if (entries[idx][0] == 8)
            {
                // Type 8 never takes outside pushes.
                entries[idx][9] = 0;
            }

            // The outside push moves the row field 9 units along field 8 for a table entry of
            // 65536, and shrinks by one each update.
            if (entries[idx][9] > 0)
            {
                entries[idx][3] += (entries[idx][9] * TileRenderer.cosTable[entries[idx][8]]) >> 16;
                entries[idx][4] += -(entries[idx][9] * TileRenderer.sinTable[entries[idx][8]]) >> 16;
                entries[idx][9]--;
            }

            // Move
            entries[idx][3] += ((entries[idx][6] >> 2) * TileRenderer.cosTable[entries[idx][5]]) >> 16;
            // Speed is in quarter units: speed 64 moves 16 units per update along the heading for
            // a table entry of 65536.
            entries[idx][4] += -((entries[idx][6] >> 2) * TileRenderer.sinTable[entries[idx][5]]) >> 16;

            // Wall collision
            if (setMoving(entries[idx][5], entries[idx][0], entries[idx][3],
                    entries[idx][4], (idx == GameWorld.playerVehicle && entries[idx][6] > 10)))
            {
                // Wall hit. lastSpeed keeps the impact speed for the spark check after the
                // push-out changes the pose.
                lastSpeed = entries[idx][6];

                // Speed smoothing stops so the row does not keep accelerating into the wall.
                entries[idx][22] = 1;

                if (idx == GameWorld.playerVehicle)
                {
                    // Player effects: key event 1 above speed 40, and above 30 damage of speed >>
                    // 2, e.g. 60 costs 15.
                    GameWorld.playerMoving = true;

                    if (entries[idx][6] > 40)
                    {
                        GameWorld.events.onKey(1);
                    }

                    if (entries[idx][6] > 30)
                    {
                        damage(idx, entries[idx][6] >> 2);
                    }

                    if (entries[idx][6] > 50)
                    {
                        // Above speed 50 the player's vehicle is deflected: both front corners hit
                        // push straight back (shift -2048), one corner turns the heading 256 away
                        // and pushes to that side, and otherwise the push goes along the heading.
                        int padding = 0;

                        int shift;

                        if (contactLeft > 0 && contactRight > 0)
                        {
                            shift = 0 - 1024 - 1024;
                        }
                        else if (contactLeft > 0)
                        {
                            entries[idx][5] += 256;
                            shift = 1024;
                        }
                        else if (contactRight > 0)
                        {
                            entries[idx][5] -= 256;
                            shift = 0 - 1024;
                        }
                        else
                        {
                            shift = 0;
                        }

                        if (entries[idx][5] < 0)
                        {
                            entries[idx][5] += 4096;
                        }

                        if (entries[idx][5] > 4095)
                        {
                            entries[idx][5] -= 4096;
                        }

                        // Push size is speed >> 3, e.g. 56 gives 7.
                        entries[idx][9] = entries[idx][6] >> 3;

                        entries[idx][8] = entries[idx][5] + shift;

                        if (entries[idx][8] < 0)
                        {
                            entries[idx][8] += 4096;
                        }

                        if (entries[idx][8] > 4095)
                        {
                            entries[idx][8] -= 4096;
                        }
                    }

                    // A slow hit halves the acceleration; a faster one clears acceleration and
                    // turn rate.
                    if (entries[idx][6] > 0)
                    {
                        if (entries[idx][6] < 16)
                        {
                            entries[idx][18] = entries[idx][18] >> 1;
                        }
                        else
                        {
                            entries[idx][18] = 0;
                            entries[idx][16] = 0;
                        }
                    }

                    // Speed then halves above 12 or drops by 1; a reversing hit stops the row
                    // completely and lines the target heading up with the heading.
                    if (entries[idx][6] > 12)
                    {
                        entries[idx][6] = entries[idx][6] >> 1;
                    }
                    else if (entries[idx][6] > 0)
                    {
                        entries[idx][6]--;
                    }
                    else if (entries[idx][6] < 0)
                    {
                        entries[idx][18] = 0;
                        entries[idx][16] = 0;
                        entries[idx][15] = entries[idx][5];
                        entries[idx][6] = 0;
                        entries[idx][17] = 0;
                    }
                }

                // Same growing-probe search as resolveOverlap, but against solid tiles, starting
                // from the moved position kept in tmpPosX/tmpPosY.
                collided = false;

                for (int sq = 0; sq < 8; sq++)
                {
                    probePoints[sq][0] = entries[idx][3];
                    probePoints[sq][1] = entries[idx][4];
                }

                tmpPosX = entries[idx][3];
                tmpPosY = entries[idx][4];

                while (!collided)
                {
                    probePoints[0][0]++;
                    probePoints[1][1]++;
                    probePoints[2][0]--;
                    probePoints[3][1]--;
                    probePoints[4][0]++;
                    probePoints[4][1]++;
                    probePoints[5][0]++;
                    probePoints[5][1]--;
                    probePoints[6][0]--;
                    probePoints[6][1]++;
                    probePoints[7][0]--;
                    probePoints[7][1]--;

                    for (int cand = 0; cand < 7; cand++)
                    {
                        if (!setMoving(entries[idx][5], entries[idx][0],
                                probePoints[cand][0], probePoints[cand][1],
                                false))
                        {
                            entries[idx][3] = probePoints[cand][0];
                            entries[idx][4] = probePoints[cand][1];
                            collided = true;
                            break;
                        }
                    }
                }

                // Undo the move if the push-out jumped too far
                if (entries[idx][2] != 5)
                {
                    // The allowed jump is a quarter tile for the player (shift 2) and a whole tile
                    // for others; a longer jump on either axis reverts to the pose saved before
                    // this update. Waypoint rows keep any push-out.
                    if (idx == GameWorld.playerVehicle)
                    {
                        turnMode = 2;
                    }
                    else
                    {
                        turnMode = 0;
                    }

                    if (Math.abs(tmpPosX - entries[idx][3]) > (SaintsRowCanvas.tileWidth >> turnMode))
                    {
                        entries[idx][3] = prevX;
                        entries[idx][4] = prevY;
                        entries[idx][5] = prevAngle;
                    }

                    if (Math.abs(tmpPosY - entries[idx][4]) > (SaintsRowCanvas.tileHeight >> turnMode))
                    {
                        entries[idx][3] = prevX;
                        entries[idx][4] = prevY;
                        entries[idx][5] = prevAngle;
                    }
                }

                // Wall sparks for the player at impact speeds above 10, at each front corner that
                // was hit; the velocity points from the corner back toward the centre with ±3
                // jitter, shifted left 14 bits. frameIndex still holds the frame from the last
                // push-out probe.
                if (idx == GameWorld.playerVehicle && lastSpeed > 10)
                {
                    if (leftHits > 0)
                    {
                        GameWorld.particles.spawnTimed(GameWorld.flashType,
                                entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][0],
                                entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][1],
                                (entries[idx][3] - (entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][0]) + 3 - SaintsRowCanvas.randomInt(6)) << 14,
                                (entries[idx][4] - (entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][1]) + 3 - SaintsRowCanvas.randomInt(6)) << 14, 9, 1);

                        GameWorld.particles.spawnTimed(GameWorld.impactType,
                                entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][0],
                                entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][1],
                                (entries[idx][3] - (entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][0]) + 3 - SaintsRowCanvas.randomInt(6)) << 14,
                                (entries[idx][4] - (entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][1]) + 3 - SaintsRowCanvas.randomInt(6)) << 14, 9, 1);
                    }

                    if (rightHits > 0)
                    {
                        GameWorld.particles.spawnTimed(GameWorld.flashType,
                                entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][2],
                                entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][3],
                                (entries[idx][3] - (entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][2]) + 3 - SaintsRowCanvas.randomInt(6)) << 14,
                                (entries[idx][4] - (entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][3]) + 3 - SaintsRowCanvas.randomInt(6)) << 14, 9, 1);

                        GameWorld.particles.spawnTimed(GameWorld.impactType,
                                entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][2],
                                entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][3],
                                (entries[idx][3] - (entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][2]) + 3 - SaintsRowCanvas.randomInt(6)) << 14,
                                (entries[idx][4] - (entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][3]) + 3 - SaintsRowCanvas.randomInt(6)) << 14, 9, 1);
                    }

                }
            }
            else
            {
                // Damaging tile
                if (8 == GameWorld.tileAt(entries[idx][3], entries[idx][4]))
                {
                    // Tile code 8 under the centre costs 15 health and half the speed, keeping the
                    // larger half (9 becomes 5), and the target drops by a quarter of the new
                    // speed.
                    entries[idx][24] -= 15;
                    entries[idx][6] = entries[idx][6] - (entries[idx][6] >> 1);
                    entries[idx][17] = entries[idx][17] - (entries[idx][6] >> 2);

                    // animTick cycles 3, 2, 1, 0, -1 and resets to 4 at -1, so particles are
                    // emitted on 1, 0 and -1, three of every five updates, counted across all
                    // rows.
                    if (--animTick < 2)
                    {
                        if (animTick < 0)
                        {
                            animTick = 4;

                        }

                        // Frame of the current heading, used to place the particles at the four
                        // body points.
                        frameIndex = entries[idx][5] >> 8;

                        GameWorld.particles.spawnTimed(GameWorld.bloodType,
                                entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][0],
                                entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][1],
                                (entries[idx][3] - (entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][0]) + 3 - SaintsRowCanvas.randomInt(6)) << 14,
                                (entries[idx][4] - (entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][1]) + 3 - SaintsRowCanvas.randomInt(6)) << 14, 4, 1);

                        GameWorld.particles.spawnTimed(GameWorld.bloodType,
                                entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][2],
                                entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][3],
                                (entries[idx][3] - (entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][2]) + 3 - SaintsRowCanvas.randomInt(6)) << 14,
                                (entries[idx][4] - (entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][3]) + 3 - SaintsRowCanvas.randomInt(6)) << 14, 4, 1);

                        GameWorld.particles.spawnTimed(GameWorld.bloodType,
                                entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][4],
                                entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][5],
                                (entries[idx][3] - (entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][4]) + 3 - SaintsRowCanvas.randomInt(6)) << 14,
                                (entries[idx][4] - (entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][5]) + 3 - SaintsRowCanvas.randomInt(6)) << 14, 4, 1);

                        GameWorld.particles.spawnTimed(GameWorld.bloodType,
                                entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][6],
                                entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][7],
                                (entries[idx][3] - (entries[idx][3] + bodyOffsets[entries[idx][0]][frameIndex][6]) + 3 - SaintsRowCanvas.randomInt(6)) << 14,
                                (entries[idx][4] - (entries[idx][4] + bodyOffsets[entries[idx][0]][frameIndex][7]) + 3 - SaintsRowCanvas.randomInt(6)) << 14, 4, 1);
                    }
                }
            }

            // Overlaps with other rows are resolved after the move, with this row as id.
            resolveOverlap(idx);
        }
    }

    /*********************************************************************
     * setMoving  5 parameters
     * param angle Integer field
     * param frame Integer field
     * param x3 Integer field
     * param y3 Integer field
     * param probing Boolean field
     * returns Boolean result
     *********************************************************************/
    private boolean setMoving(int angle, int frame, int x3, int y3,
            boolean probing)
    {
        // Sets whether the next tileCollides call stores its side counts, then runs that call.
        pendingFlag = probing;
        return tileCollides(angle, frame, x3, y3);
    }

    /*********************************************************************
     * canMove  8 parameters
     * param x1 Integer field
     * param y1 Integer field
     * param angle1 Integer field
     * param type1 Integer field
     * param x2 Integer field
     * param y2 Integer field
     * param angle2 Integer field
     * param type2 Integer field
     * returns Boolean result
     *********************************************************************/
    private boolean canMove(int x1, int y1, int angle1, int type1, int x2,
            int y2, int angle2, int type2)
    {
        // Check against an enemy or player

        hitResult = false;

        // The first row's heading frame selects its body points; the second row is a box around
        // its centre, sized by its type and heading.
        frameIndex = angle1 >> 8;

        hitHalfW = 0;
        hitHalfH = 0;

        if (angle2 == 0 || angle2 == 2048)
        {
            hitHalfW = halfWidthB[type2];
            hitHalfH = halfHeight[type2];
        }
        else if (angle2 == 1024 || angle2 == 3072)
        {
            hitHalfW = halfHeight[type2];
            hitHalfH = halfWidthB[type2];
        }
        else
        {
            hitHalfW = halfWidthA[type2];
            hitHalfH = halfWidthA[type2];
        }

        // Corners are tested first, then the midpoints of the front, back, left and right edges;
        // any point strictly inside the box counts. Example: type 0 in frame 0 has its front-left
        // corner at (-7, -18); a heading-0 type 0 centred 5 left and 15 up is 2 and 3 away, inside
        // half extents 7 and 18.
        if (Math.abs(x1 + bodyOffsets[type1][frameIndex][0] - x2) < hitHalfW
                && Math.abs(y1 + bodyOffsets[type1][frameIndex][1] - y2) < hitHalfH)
        {
            hitResult = true;
        }
        else if (Math.abs(x1 + bodyOffsets[type1][frameIndex][2] - x2) < hitHalfW
                && Math.abs(y1 + bodyOffsets[type1][frameIndex][3] - y2) < hitHalfH)
        {
            hitResult = true;
        }
        else if (Math.abs(x1 + bodyOffsets[type1][frameIndex][4] - x2) < hitHalfW
                && Math.abs(y1 + bodyOffsets[type1][frameIndex][5] - y2) < hitHalfH)
        {
            hitResult = true;
        }
        else if (Math.abs(x1 + bodyOffsets[type1][frameIndex][6] - x2) < hitHalfW
                && Math.abs(y1 + bodyOffsets[type1][frameIndex][7] - y2) < hitHalfH)
        {
            hitResult = true;
        }
        else
        {
            // Edge midpoints use >> 1, which rounds toward negative infinity for negative gaps.
            probeX = bodyOffsets[type1][frameIndex][0]
                    + ((bodyOffsets[type1][frameIndex][2] - bodyOffsets[type1][frameIndex][0]) >> 1);
            probeY = bodyOffsets[type1][frameIndex][1]
                    + ((bodyOffsets[type1][frameIndex][3] - bodyOffsets[type1][frameIndex][1]) >> 1);
            if (Math.abs(x1 + probeX - x2) < hitHalfW
                    && Math.abs(y1 + probeY - y2) < hitHalfH)
            {
                hitResult = true;
            }
            else
            {
                probeX = bodyOffsets[type1][frameIndex][4]
                        + ((bodyOffsets[type1][frameIndex][6] - bodyOffsets[type1][frameIndex][4]) >> 1);
                probeY = bodyOffsets[type1][frameIndex][5]
                        + ((bodyOffsets[type1][frameIndex][7] - bodyOffsets[type1][frameIndex][5]) >> 1);
                if (Math.abs(x1 + probeX - x2) < hitHalfW
                        && Math.abs(y1 + probeY - y2) < hitHalfH)
                {
                    hitResult = true;
                }
                else
                {
                    probeX = bodyOffsets[type1][frameIndex][0]
                            + ((bodyOffsets[type1][frameIndex][4] - bodyOffsets[type1][frameIndex][0]) >> 1);
                    probeY = bodyOffsets[type1][frameIndex][1]
                            + ((bodyOffsets[type1][frameIndex][5] - bodyOffsets[type1][frameIndex][1]) >> 1);
                    if (Math.abs(x1 + probeX - x2) < hitHalfW
                            && Math.abs(y1 + probeY - y2) < hitHalfH)
                    {
                        hitResult = true;
                    }
                    else
                    {
                        probeX = bodyOffsets[type1][frameIndex][2]
                                + ((bodyOffsets[type1][frameIndex][6] - bodyOffsets[type1][frameIndex][2]) >> 1);
                        probeY = bodyOffsets[type1][frameIndex][3]
                                + ((bodyOffsets[type1][frameIndex][7] - bodyOffsets[type1][frameIndex][3]) >> 1);
                        if (Math.abs(x1 + probeX - x2) < hitHalfW
                                && Math.abs(y1 + probeY - y2) < hitHalfH)
                        {
                            hitResult = true;
                        }
                        else
                        {
                            hitResult = false;
                        }
                    }
                }
            }
        }

        return hitResult;
    }

    /*********************************************************************
     * tileCollides  4 parameters
     * param angle Integer field
     * param frame Integer field
     * param x Integer field
     * param y Integer field
     * returns Boolean result
     *********************************************************************/
    private boolean tileCollides(int angle, int frame, int x, int y)
    {
        // Counts solid tiles (code 1) under the four body corners and the centre; front corners
        // also add to contactLeft/contactRight, back corners to contactBackLeft/contactBackRight.
        frameIndex = angle >> 8;

        contactFront = 0;
        contactBack = 0;
        contactCenter = 0;
        contactLeft = 0;
        contactRight = 0;

        contactBackLeft = 0;
        contactBackRight = 0;

        if (1 == GameWorld.tileAt(x + (bodyOffsets[frame][frameIndex][0]),
                y + (bodyOffsets[frame][frameIndex][1])))
        {
            contactFront++;
            contactLeft++;
        }

        if (1 == GameWorld.tileAt(x + (bodyOffsets[frame][frameIndex][2]),
                y + (bodyOffsets[frame][frameIndex][3])))
        {
            contactFront++;
            contactRight++;
        }

        if (1 == GameWorld.tileAt(x + (bodyOffsets[frame][frameIndex][4]),
                y + (bodyOffsets[frame][frameIndex][5])))
        {
            contactBack++;
            contactBackLeft++;
        }

        if (1 == GameWorld.tileAt(x + (bodyOffsets[frame][frameIndex][6]),
                y + (bodyOffsets[frame][frameIndex][7])))
        {
            contactBack++;
            contactBackRight++;
        }

        if (1 == GameWorld.tileAt(x, y))
        {
            contactCenter++;
        }

        if (pendingFlag)
        {
            // Only the first call after setMoving(true) stores the side counts; clearing the flag
            // keeps the push-out probes from overwriting them.
            pendingFlag = false;
            leftHits = contactLeft;
            rightHits = contactRight;
        }

        // Any corner or the centre on a solid tile counts as a collision.
        if ((contactFront + contactBack + contactCenter) > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /*********************************************************************
     * render  1 parameters
     * param g Graphics field
     *********************************************************************/
    public final void render(Graphics g)
    {
        // Rows outside the view rectangle padded by 20 are skipped; the low edges are strict, the
        // high edges exclusive.
        for (int slot = 0; slot < entries.length; slot++)
        {
            if (entries[slot][0] == -1)
            {
                continue;
            }

            if (!(entries[slot][3] > SaintsRowCanvas.difficulty - 20)
                    || entries[slot][3] >= SaintsRowCanvas.messageIndex + 20)
            {
                continue;
            }
            if (!(entries[slot][4] > SaintsRowCanvas.timeLeft - 20) || entries[slot][4] >= SaintsRowCanvas.alertIndex + 20)
            {
                continue;
            }

            SaintsRowCanvas.renderer.setBlendMode(0);

            try
            {
                // A skidding row is drawn with its skid offset added, so the sprite frame shows
                // the slide while field 5 keeps the heading used for movement.
                if (entries[slot][19] == 1)
                {
                    tmpAngle = entries[slot][5] + entries[slot][20];

                    if (tmpAngle < 0)
                    {
                        tmpAngle += 4096;
                    }

                    if (tmpAngle > 4095)
                    {
                        tmpAngle -= 4096;
                    }

                    // Frame is the heading >> 8, one of 16.
                    TileRenderer.setFrameIndex(spriteIds[entries[slot][0]], tmpAngle >> 8);

                    // A tint other than -1 switches to render mode 6 for this sprite; mode 0 is
                    // restored after the draw.
                    if (entries[slot][1] != -1)
                    {
                        SaintsRowCanvas.renderer.setBlendMode(0);
                        SaintsRowCanvas.renderer.setRenderMode(6);
                        SaintsRowCanvas.renderer.setTint(entries[slot][1]);
                    }

                    SaintsRowCanvas.renderer
                            .drawFrame(
                                    spriteIds[entries[slot][0]],
                                    entries[slot][3],
                                    entries[slot][4],
                                    0);

                    SaintsRowCanvas.renderer.setRenderMode(0);

                }
                else
                {

                    TileRenderer.setFrameIndex(spriteIds[entries[slot][0]], entries[slot][5] >> 8);

                    // The highlighted slot gets a 40-unit green ring unless its state is 9 or
                    // above; otherwise a row not driven by the player with a colour in field 31
                    // gets a 32-unit ring. frameCount and score are subtracted from the world
                    // position before drawing through Graphics.
                    if (highlightedSlot == slot
                            && entries[slot][2] < 9)
                    {
                        g.setColor(0, 255, 0);
                        g.drawArc(entries[slot][3]
                                - SaintsRowCanvas.frameCount
                                - 20, entries[slot][4]
                                - SaintsRowCanvas.score
                                - 20, 40, 40, 0, 360);
                    }
                    else if (entries[slot][31] > 0 && slot != GameWorld.playerVehicle)
                    {
                        g.setColor(entries[slot][31]);
                        g.drawArc(entries[slot][3]
                                - SaintsRowCanvas.frameCount
                                - 16, entries[slot][4]
                                - SaintsRowCanvas.score
                                - 16, 32, 32, 0, 360);
                    }

                    if (entries[slot][1] != -1)
                    {
                        SaintsRowCanvas.renderer.setBlendMode(0);
                        SaintsRowCanvas.renderer.setRenderMode(6);
                        SaintsRowCanvas.renderer.setTint(entries[slot][1]);
                    }

                    SaintsRowCanvas.renderer
                            .drawFrame(
                                    spriteIds[entries[slot][0]],
                                    entries[slot][3],
                                    entries[slot][4],
                                    0);

                    SaintsRowCanvas.renderer.setRenderMode(0);
                }

                // Type 2 rows with field 26 on get two marker sprites each frame: blinkFrame steps
                // 0..7 and is stored back, the second sprite runs two frames ahead (7 gives 1),
                // and trailOffsets for the heading frame places them.
                if (entries[slot][0] == 2
                        && entries[slot][26] > -1)
                {

                    blinkFrame = entries[slot][26];

                    blinkFrame++;

                    if (blinkFrame > 7)
                    {
                        blinkFrame = 0;
                    }

                    blinkAlt = blinkFrame + 2;

                    if (blinkAlt > 7)
                    {
                        blinkAlt = blinkAlt - (8);
                    }

                    entries[slot][26] = blinkFrame;
                    trailFrame = entries[slot][5] >> 8;

                    SaintsRowCanvas.renderer.setBlendMode(1);

                    SaintsRowCanvas.renderer.setTint(0xFF);
                    SaintsRowCanvas.renderer.setRenderMode(5);
                    TileRenderer.setFrameIndex(GameWorld.arrowImage, blinkAlt);
                    SaintsRowCanvas.renderer
                            .drawFrame(
                                    GameWorld.arrowImage,
                                    entries[slot][3]
                                            + trailOffsets[trailFrame][0],
                                    entries[slot][4]
                                            + trailOffsets[trailFrame][1],
                                    0);

                    SaintsRowCanvas.renderer.setTint(0xFF0000);
                    SaintsRowCanvas.renderer.setRenderMode(5);
                    TileRenderer.setFrameIndex(GameWorld.arrowImage, blinkFrame);
                    SaintsRowCanvas.renderer
                            .drawFrame(
                                    GameWorld.arrowImage,
                                    entries[slot][3]
                                            + trailOffsets[trailFrame][2],
                                    entries[slot][4]
                                            + trailOffsets[trailFrame][3],
                                    0);

                    SaintsRowCanvas.renderer.setRenderMode(0);

                    SaintsRowCanvas.renderer.setBlendMode(0);

                }
            }
            catch (Exception ex)
            {
                // A failure while drawing one row is printed, and the loop goes on with the next
                // row.
                ex.printStackTrace();
            }
        }

        // The highlight lasts one render pass.
        highlightedSlot = -1;
    }

    /*********************************************************************
     * applyEvent  2 parameters
     * param event Integer field
     * param idx Integer field
     *********************************************************************/
    public final void applyEvent(int event, int idx)
    {
        // Events: 1 and 2 steer, 3 and 4 throttle up and down, 5 and 6 explode to the left and
        // right, 7 toggles the markers.
        currentType = entries[idx][7];

        switch (event)
        {
            case 5:

                // Explosion 25 units out on the heading-minus-1024 side, hitting peds and rows
                // within 20, skipped while frozen. After the break, events 5 and 6 still pass
                // through the tail below, which only rounds or clamps the targets.
                if (!GameWorld.frozen)
                {
                    leftAngle = entries[idx][5] - 1024;
                    if (leftAngle < 0)
                    {
                        leftAngle += 4096;
                    }

                    tmpX = getX(idx)
                            + ((25 * TileRenderer.cosTable[leftAngle]) >> 16);
                    tmpY = getY(idx)
                            - ((25 * TileRenderer.sinTable[leftAngle]) >> 16);

                    GameWorld.peds.explode(tmpX, tmpY, 20);
                    explodeNear(tmpX, tmpY, 20);
                }
                break;

            case 6:
                if (!GameWorld.frozen)
                {
                    rightAngle = entries[idx][5] + 1024;
                    if (rightAngle > 4095)
                    {
                        rightAngle -= 4096;
                    }

                    tmpX = getX(idx)
                            + ((25 * TileRenderer.cosTable[rightAngle]) >> 16);
                    tmpY = getY(idx)
                            - ((25 * TileRenderer.sinTable[rightAngle]) >> 16);

                    GameWorld.peds.explode(tmpX, tmpY, 20);
                    explodeNear(tmpX, tmpY, 20);
                }
                break;

            case 7:
                // Event 7 toggles the markers and returns before the steering and throttle tail.
                if (entries[idx][26] > -1)
                {
                    entries[idx][26] = -1;
                }
                else
                {
                    entries[idx][26] = 0;
                }

                return;

        }

        // Steering is accepted only once the previous turn has settled; while reversing, events 1
        // and 2 swap.
        if (entries[idx][21] == 1)
        {
            int scratch = 0;

            if (entries[idx][6] < 0)
            {
                if (event == 1)
                {
                    event = 2;
                }
                else if (event == 2)
                {
                    event = 1;
                }
            }

            switch (event)
            {

                case 1:
                    // Each steering event moves the target by 256, one sprite frame.
                    entries[idx][15] = entries[idx][15] - 256;
                    entries[idx][21] = 0;

                    if (entries[idx][17] > 24)
                    {
                    }
                    break;

                case 2:
                    entries[idx][15] = entries[idx][15] + 256;
                    entries[idx][21] = 0;
                    break;
            }
            // Rounds to a multiple of 256, then wraps: target 0 with event 1 gives -256, which the
            // mask keeps, and the wrap makes it 3840.
            entries[idx][15] &= 0xFFFFFF00;

            if (entries[idx][15] < 0)
            {
                entries[idx][15] += 4096;
            }
            else if (entries[idx][15] > 4095)
            {
                entries[idx][15] -= 4096;
            }

        }

        // Throttle is accepted only once the previous speed change has settled.
        if (entries[idx][22] == 1)
        {
            switch (event)
            {

                case 3:
                    // Throttle-up adds column 7 to the target and re-arms shotCooldown for the
                    // player; a player target from 1 to 11 becomes 12.
                    entries[idx][17] += typeParams[currentType][7];
                    entries[idx][22] = 0;

                    if (idx == GameWorld.playerVehicle)
                    {
                        shotCooldown = 6;
                    }

                    if (idx == GameWorld.playerVehicle && entries[idx][17] > 0
                            && entries[idx][17] < 12)
                    {
                        entries[idx][17] = 12;
                    }

                    break;

                case 4:
                    // Throttle-down first brings a target at or above the current speed down to
                    // that speed, then both cases take twice column 7 off.
                    if (entries[idx][17] >= entries[idx][6])
                    {
                        entries[idx][17] = entries[idx][6]
                                - (typeParams[currentType][7] << 1);
                    }
                    else
                    {
                        entries[idx][17] -= typeParams[currentType][7] << 1;
                    }
                    entries[idx][22] = 0;

                    // The player's target is held at 0 instead of going negative until
                    // shotCooldown runs out: counting down from 6, the sixth such event after a
                    // throttle-up lets it reverse.
                    if (idx == GameWorld.playerVehicle && entries[idx][17] < 0
                            && --shotCooldown > 0)
                    {
                        entries[idx][17] = 0;
                    }

                    if (idx == GameWorld.playerVehicle && entries[idx][17] > 0
                            && entries[idx][17] < 12)
                    {
                        entries[idx][17] = 0;
                    }

                    break;
            }
            // Clamps the target between columns 4 and 3, e.g. -24 to 80 for typeParams row 0.
            if (entries[idx][17] < typeParams[currentType][4])
            {
                entries[idx][17] = typeParams[currentType][4];
            }
            if (entries[idx][17] > typeParams[currentType][3])
            {
                entries[idx][17] = typeParams[currentType][3];
            }

            // The player's target never stays between 1 and 11; it drops to 0.
            if (idx == GameWorld.playerVehicle && entries[idx][17] > 0
                    && entries[idx][17] < 12)
            {
                entries[idx][17] = 0;
            }
        }
    }

    /*********************************************************************
     * beginRecording  No parameters
     *********************************************************************/
    public final void beginRecording()
    {
        // Clears the counters and, if the player is driving, stores the start point, the last
        // recorded point and the vehicle's type.
        lastRecord = -1;
        recordCount = 0;
        recordIndex = 0;

        if (GameWorld.playerVehicle != -1)
        {
            recordStartX = entries[GameWorld.playerVehicle][3];
            recordStartY = entries[GameWorld.playerVehicle][4];

            lastRecX = recordStartX;
            lastRecY = recordStartY;

            recordedType = entries[GameWorld.playerVehicle][0];
            recordCount = 0;
        }
    }

    /*********************************************************************
     * endRecording  No parameters
     *********************************************************************/
    public final void endRecording()
    {
        // Ending while the record bit is on turns playback on; the stored count becomes the index
        // and all flags clear.
        if ((recordFlags & 1) > 0)
        {
            playing = true;
        }

        recordIndex = recordCount;
        recordFlags = 0;

    }

    /*********************************************************************
     * recordStep  No parameters
     *********************************************************************/
    public final void recordStep()
    {
        // Recording ends as soon as the player leaves the vehicle.
        if (GameWorld.playerVehicle == -1)
        {
            endRecording();
            return;
        }

        if ((recordFlags & 1) > 0)
        {
            // Writes the step built on the previous call; on the first call none is waiting (-1).
            if (lastRecord >= 0)
            {
                recordBuf[recordIndex++] = lastRecord;
                recordCount = recordIndex;
            }
            // Packed step: dx in bits 12+, dy in bits 4-11, frame in bits 0-3
            lastRecord = ((lastRecX - entries[GameWorld.playerVehicle][3]) + 128) << 12;
            // Example: moving from (100, 200) to (103, 198) gives (125 << 12) + (130 << 4) =
            // 514080, plus frame 4 for heading 1024 makes 514084.
            lastRecord += ((lastRecY - entries[GameWorld.playerVehicle][4]) + 128) << 4;

            lastRecX = entries[GameWorld.playerVehicle][3];
            lastRecY = entries[GameWorld.playerVehicle][4];

            // Heading >> 8 fills the low 4 bits with a frame 0..15.
            lastRecord += entries[GameWorld.playerVehicle][5] >> 8;

            // Past 3000 steps the record bit is cleared and playback enabled, which keeps writes
            // inside the 3072-entry buffer.
            if (recordIndex > 3000)
            {
                recordFlags -= recordFlags & 1;
                playing = true;
            }
        }
    }

    /*********************************************************************
     * playback  3 parameters
     * param record Boolean field
     * param play Boolean field
     * param idx Integer field
     *********************************************************************/
    public final void playback(boolean record, boolean play, int idx)
    {
        // Flags start clear; play is granted only to the idx that recorded last, and record takes
        // ownership and starts a fresh recording.
        recordFlags = 0;

        if (play)
        {
            if (lastOwner == idx)
            {
                recordFlags += 2;
                startPlayback();
            }
            else
            {
                playing = false;
            }
        }

        if (record)
        {
            lastOwner = idx;
            recordFlags++;
            beginRecording();
        }
    }

    /*********************************************************************
     * startPlayback  No parameters
     *********************************************************************/
    public final void startPlayback()
    {
        // Playback starts from the recorded start point with the recorded length and sprite type.
        replayX = recordStartX;
        replayY = recordStartY;
        replayIndex = 0;
        replayLen = recordCount;
        replayType = recordedType;
    }

    /*********************************************************************
     * stepPlayback  No parameters
     *********************************************************************/
    public final void stepPlayback()
    {
        if (playing && replayIndex < replayLen)
        {

            // Decoding 514084: (514084 >> 12) - 128 = -3, so x grows by 3; ((514084 >> 4) & 0xFF)
            // - 128 = 2, so y drops by 2, undoing the recorded deltas.
            replayX -= ((recordBuf[replayIndex] >> 12) - 128);
            replayY -= (((recordBuf[replayIndex] >> 4) & 0xFF) - 128);

            // One ghost frame is drawn per call with blend mode 1, which is then set back to 0.
            SaintsRowCanvas.renderer.setBlendMode(1);
            TileRenderer.setFrameIndex(spriteIds[replayType], recordBuf[replayIndex]
                    & 0xF);
            SaintsRowCanvas.renderer.drawFrame(
                    spriteIds[replayType], replayX, replayY, 0);
            SaintsRowCanvas.renderer.setBlendMode(0);

            replayIndex++;
        }
        else
        {
            // Past the end only the playback bit is cleared; playing keeps its value.
            recordFlags -= recordFlags & 2;
        }
    }

    /*********************************************************************
     * explodeNear  3 parameters
     * param x Integer field
     * param y Integer field
     * param dist Integer field
     *********************************************************************/
    public final void explodeNear(int x, int y, int dist)
    {
        // Stuns type 2 rows over a wider area (88 by 110) first, then takes 40 health from every
        // other live row within dist, except the player's.
        stunNear(x, y);

        for (int idx = 0; idx < entries.length; idx++)
        {
            if (idx == GameWorld.playerVehicle)
            {
                continue;
            }
            if (entries[idx][0] == -1)
            {
                continue;
            }

            if (Math.abs(x - entries[idx][3]) < dist)
            {
                if (Math.abs(y - entries[idx][4]) < dist)
                {
                    // Health is not floored here; updateAll destroys a row below zero on its next
                    // pass.
                    entries[idx][24] -= 40;
                    entries[idx][25] = 2;
                    GameWorld.particles
                            .spawnTimed(
                                    GameWorld.dustType,
                                    entries[idx][3] - 16
                                            + SaintsRowCanvas.randomInt(32),
                                    entries[idx][4] - 16
                                            + SaintsRowCanvas.randomInt(32), 0, 0, 4, 1);
                }
            }
        }
    }

    /*********************************************************************
     * damageArea  3 parameters
     * param x Integer field
     * param y Integer field
     * param dist Integer field
     *********************************************************************/
    public final void damageArea(int x, int y, int dist)
    {
        // Like explodeNear but 50 health, it includes the player's row and stuns nothing.
        for (int idx = 0; idx < entries.length; idx++)
        {
            if (entries[idx][0] == -1)
            {
                continue;
            }

            if (Math.abs(entries[idx][3] - x) < dist)
            {
                if (Math.abs(entries[idx][4] - y) < dist)
                {
                    entries[idx][25] = 2;

                    entries[idx][24] -= 50;
                }
            }
        }
    }

    /*********************************************************************
     * removeEnemies  No parameters
     *********************************************************************/
    public final void removeEnemies()
    {

        // Hostile slots are freed directly, with no removal event, and activeCount is lowered for
        // each one.
        for (int slot = 0; slot < entries.length; slot++)
        {
            if (entries[slot][0] == 2)
            {
                // The player's vehicle is kept even when it is type 2.
                if (slot != GameWorld.playerVehicle)
                {
                    entries[slot][0] = -1;
                    activeCount--;
                }
            }
        }
    }

    /*********************************************************************
     * stunNear  2 parameters
     * param x Integer field
     * param y Integer field
     *********************************************************************/
    public final void stunNear(int x, int y)
    {
        // Type 2 rows not driven by the player and not in state 10, within 88 on x and 110 on y,
        // are stunned.
        for (int idx = 0; idx < entries.length; idx++)
        {
            if (entries[idx][0] == 2)
            {
                if (entries[idx][2] != 1)
                {
                    if (entries[idx][2] != 10)
                    {
                        if (Math.abs(x - entries[idx][3]) < 88)
                        {
                            if (Math.abs(y - entries[idx][4]) < 110)
                            {
                                stun(idx);
                            }
                        }
                    }
                }
            }
        }
    }

    /*********************************************************************
     * resetHealthNear  3 parameters
     * param x Integer field
     * param y Integer field
     * param dist Integer field
     *********************************************************************/
    public final void resetHealthNear(int x, int y, int dist)
    {
        // Rows in states 0, 1 or 2 near a destroyed row that still have more than 256 health drop
        // to 64 plus randomInt(128), at or below 256 whenever randomInt stays under 193, so they
        // burn down and can explode in turn.
        for (int idx = 0; idx < entries.length; idx++)
        {
            if (entries[idx][0] == -1)
            {
                continue;
            }
            if (entries[idx][2] == 1
                    || entries[idx][2] == 2
                    || entries[idx][2] == 0)
            {
                if (Math.abs(entries[idx][3] - x) < dist)
                {
                    if (Math.abs(entries[idx][4] - y) < dist)
                    {
                        if (entries[idx][24] > 256)
                        {
                            entries[idx][24] = 64 + SaintsRowCanvas.randomInt(128);
                        }
                    }
                }
            }
        }
    }

}
