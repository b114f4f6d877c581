/*
 * Keeps a pool of up to eight vehicles as rows of a static int table. It spawns road-following
 * traffic on road tiles just outside the visible tile window, moves each live row once per update
 * according to its state, and draws the rows. update picks the row under the world's selection
 * point, steps every live row through updateEntity, then tops traffic up with spawnNearPlayer,
 * which places cars through add. select hands a row to the player; its 16.16 position then lives
 * in the shared fixedX/fixedY, so only one row can be driven at a time. Every field is static and
 * most are scratch values shared between methods, so every EntityPool instance works on the same
 * table and counters.
 */
package com.torvato.saintsrow;

public final class EntityPool {
    /**
     * Value the input cooldown is reset to after a key acts. With the countdown at the end of each
     * state-0 update, a held key acts on every fourth update: 3, 2, 1, 0, then -1 reads the keys
     * again.
     */
    static int cooldownReset = 3;
    /**
     * One shared countdown, not kept per row; only the driven row in state 0 reads or lowers it.
     */
    static int cooldown;
    /**
     * Slot the player drives, or -1 for none; getSelectedX, getSelectedY and getSelectedShape
     * index with it directly.
     */
    static int selectedIndex = -1;
    /**
     * Live slot under the world selection point, found in update and ringed in render; -1 while
     * the player drives or when nothing is there.
     */
    static int targetIndex = -1;
    /**
     * Row columns as used below: 0 model (0 to 2 are drawn), 1 and 2 centre in pixels, 3 state (0
     * driven, 1 road traffic, 3 coasting, 5 wreck; add also accepts 4), 4 live flag (nonzero means
     * live), 5 heading 0..15, 6 signed speed, 7 off-view countdown, 9 last tile kind, 10 and 11
     * knockback in pixels, 12 health, 13 wreck countdown, 14 deceleration timer.
     */
    public static int[][] entities = new int[8][15];
    /**
     * Every pool scan stops here, so it must not exceed the 8 rows of entities or the length of
     * spawnMode.
     */
    static int capacity = 8;
    /**
     * Shared counter: update and renderAll loop with it, and add and findAt also overwrite it, so
     * neither of those may be called from inside those loops.
     */
    static int slot;
    /**
     * Probe distance of the driven car's slide search, stepped 2, 4 ... 14.
     */
    static int searchRadius;
    /**
     * Probe offset from the blocked step, set from the heading pair in the slide search.
     */
    static int offsetX, offsetY;
    /**
     * Counts rows added with behaviour 1; update and spawnNearPlayer keep it at about two cars.
     */
    static int type1Count = 0;
    /**
     * Counts rows added with behaviour 4; remove lowers it through [3] or spawnMode.
     */
    static int type4Count = 0;
    /**
     * At its default of 0, update never spawns mode-4 cars and spawnNearPlayer draws the model
     * with randomInt(3); when it is positive, it uses randomInt(2).
     */
    static int type4Quota;
    /**
     * Behaviour each slot was added with, kept because [3] is rewritten as the car is driven,
     * knocked or wrecked.
     */
    private static final int[] spawnMode = new int[8];
    /**
     * Column offset, in tiles from the view edge, of the spawn scan.
     */
    static int scanIndexX;
    /**
     * Row offset, in tiles from the view edge, of the spawn scan.
     */
    static int scanIndexY;
    /**
     * Scratch tile frame; frames 4 and 5 are the only ones that accept a spawn.
     */
    static int tileType;
    /**
     * Scratch tile rotation read for spawning; add turns it into a heading.
     */
    static int tileHeight;
    /**
     * Model picked for the next spawn.
     */
    static int spawnType;
    // Unit vectors for the 16 headings, 16.16 fixed point
    static final int[][] DIRECTION_OFFSETS = {
            {0, -65536}, {25079, -60547}, {46341, -46341}, {60547, -25079},
            {65536, 0}, {60547, 25079}, {46341, 46341}, {25079, 60547},
            {0, 65536}, {-25079, 60547}, {-46341, 46341}, {-60547, 25079},
            {-65536, 0}, {-60547, -25079}, {-46341, -46341}, {-25079, -60547}
    };
    // Hull corner points for each of the 16 headings, relative to the top-left of a 30x30 box
    static final int[][][] SHAPE_POINTS = {
        {{10, 1}, {10, 27}, {20, 27}, {20, 1}},
        {{10, 1}, {10, 27}, {20, 27}, {20, 1}},
        {{20, 1}, {1, 20}, {10, 27}, {27, 10}},
        {{20, 1}, {1, 20}, {10, 27}, {27, 10}},
        {{27, 10}, {1, 10}, {1, 20}, {27, 20}},
        {{27, 10}, {1, 10}, {1, 20}, {27, 20}},
        {{10, 1}, {27, 20}, {20, 27}, {1, 10}},
        {{10, 1}, {27, 20}, {20, 27}, {1, 10}},
        {{10, 1}, {10, 27}, {20, 27}, {20, 1}},
        {{10, 1}, {10, 27}, {20, 27}, {20, 1}},
        {{20, 1}, {1, 20}, {10, 27}, {27, 10}},
        {{20, 1}, {1, 20}, {10, 27}, {27, 10}},
        {{27, 10}, {1, 10}, {1, 20}, {27, 20}},
        {{27, 10}, {1, 10}, {1, 20}, {27, 20}},
        {{10, 1}, {27, 20}, {20, 27}, {1, 10}},
        {{10, 1}, {27, 20}, {20, 27}, {1, 10}}
    };
    /**
     * Raw value from getTile for the tile ahead of a traffic car, decoded into the three fields
     * below.
     */
    static int tileCode;
    static int tileFlags;
    /**
     * Bits 4-7 of tileCode; only its top two bits (tileGroup >> 2) are used, as the frameTable
     * page.
     */
    static int tileGroup;
    static int tileSub;
    /**
     * Frame looked up for a tile; 4 to 11 count as road for traffic.
     */
    static int tileKind;
    /**
     * Candidate centre for this step, committed to [1]/[2] only when the move is allowed.
     */
    static int nextX, nextY;
    /**
     * Heading under test for the driven car; it indexes DIRECTION_OFFSETS, where 0 is (0,-1), 4 is
     * (1,0), 8 is (0,1) and 12 is (-1,0), each scaled by 65536.
     */
    static int moveDir;
    /**
     * 16.16 position of the driven row only, set by select. State 0 moves this value and copies
     * its whole-pixel part (>> 16) back into [1]/[2].
     */
    static int fixedX, fixedY;
    /**
     * 16.16 position after the full step of the driven car, before any blocking test.
     */
    static int targetFixedX, targetFixedY;
    static int pointIndex;
    /**
     * Shared result of the four-corner tile tests; each test clears it first.
     */
    static boolean blocked;
    /**
     * Shared loop counter of isFree, overlapsOther and hitByShot.
     */
    static int loopIndex;
    static boolean hitAny;
    /**
     * Squared distance in isFree; overlapsOther reuses it as the absolute x gap.
     */
    static int distSq;
    /**
     * Squared y gap in isFree; overlapsOther reuses it as the absolute y gap.
     */
    static int dySq;
    /**
     * Exclusive bounds of the struck car's box in hitByShot.
     */
    static int minX;
    static int maxX;
    static int minY;
    static int maxY;
    /**
     * Hull corner, or centre, tested against the box in hitByShot.
     */
    static int pointX, pointY;
    /**
     * Half-length of a struck car's box along its heading.
     */
    static int rangeHalf;
    /**
     * Centre gap used by the diagonal circle test in hitByShot.
     */
    static int dxTemp, dyTemp;

    /**
     * Claims the first row whose live flag [4] is zero, fills it, and returns its index, or -1
     * when all capacity rows are live. For behaviour 1 or 4, the position is snapped to a tile
     * centre and the heading comes from the tile, so shape is ignored. Any other behaviour keeps
     * x, y and shape as given.
     */
    public final int add(int type, int x, int y, int behaviour, int shape, int speed) {
        slot = 0;

        while (slot < capacity && entities[slot][4] != 0) {
            slot++;
        }

        // A -1 from here or from the tile test below leaves [4] at zero, so the row stays free
        // even though columns 0 to 2 may already have been overwritten.
        if (slot == capacity) {
            return -1;
        }

        entities[slot][0] = type;
        entities[slot][1] = x;
        entities[slot][2] = y;

        // (x * 2731) >> 16 divides by about 24, since 2731/65536 is close to 1/24. For x = 95:
        // 259445 >> 16 = 3, so the centre becomes 3 * 24 + 12 = 84.
        if (behaviour == 1 || behaviour == 4) {
            // Snap to the centre of the 24px tile
            entities[slot][1] = ((x * 2731) >> 16) * 24 + 12;
            entities[slot][2] = ((y * 2731) >> 16) * 24 + 12;

            tileType = GameView.tileMap.getTileFrame(entities[slot][1], entities[slot][2]);

            // Only tile frames 4 and 5 accept a car here; any other frame refuses the spawn.
            if (tileType < 4 || tileType > 5) {
                return -1;
            }

            // A rotation r gives the provisional value 2r. The switch swaps it four values round
            // (0 with 4, 2 with 6) when the tile 24 px away on the tested side is also frame 4 or
            // 5, and the final shift doubles the value into an axis heading. For r = 1 with road
            // below, 2 becomes 6 and then heading 12.
            tileHeight = GameView.tileMap.getTileRotation(entities[slot][1], entities[slot][2]);

            entities[slot][5] = tileHeight << 1;

            switch (entities[slot][5]) {
                case 0 -> {
                    tileType = GameView.tileMap.getTileFrame(entities[slot][1] + 24, entities[slot][2]);
                    if (tileType >= 4 && tileType <= 5) {
                        entities[slot][5] = 4;
                    }
                }
                case 2 -> {
                    tileType = GameView.tileMap.getTileFrame(entities[slot][1], entities[slot][2] + 24);
                    if (tileType >= 4 && tileType <= 5) {
                        entities[slot][5] = 6;
                    }
                }
                case 4 -> {
                    tileType = GameView.tileMap.getTileFrame(entities[slot][1] - 24, entities[slot][2]);
                    if (tileType >= 4 && tileType <= 5) {
                        entities[slot][5] = 0;
                    }
                }
                case 6 -> {
                    tileType = GameView.tileMap.getTileFrame(entities[slot][1], entities[slot][2] - 24);
                    if (tileType >= 4 && tileType <= 5) {
                        entities[slot][5] = 2;
                    }
                }
            }

            entities[slot][5] = entities[slot][5] << 1;
        } else {
            entities[slot][1] = x;
            entities[slot][2] = y;
            entities[slot][5] = shape;
        }

        entities[slot][3] = behaviour;
        // spawnMode keeps this value after [3] changes, so remove can still tell that the row was
        // spawned in mode 4.
        spawnMode[slot] = behaviour;

        // Only behaviours 1 and 4 raise a counter; update compares these counts against 2 and
        // type4Quota to decide whether to spawn.
        if (entities[slot][3] == 1) {
            type1Count++;
        }

        if (entities[slot][3] == 4) {
            type4Count++;
        }

        // 255 marks the row live; every pool scan treats any nonzero [4] as live.
        entities[slot][4] = 255;
        entities[slot][6] = speed;
        entities[slot][7] = 20;  // Despawn timer for npc cars
        entities[slot][8] = 0;
        // -1 matches no tile kind, so the first junction tile a traffic car reaches is always
        // acted on.
        entities[slot][9] = -1;
        // Full health. Hits subtract 2 or 4, below 32 the car smokes, and below 0 it turns into a
        // wreck.
        entities[slot][12] = 255;
        // -1 tells state 5 that the wreck countdown has not started yet.
        entities[slot][13] = -1;
        // Deceleration timer starts at 0, so a car that starts coasting at once loses its first
        // speed step on its first coasting update.
        entities[slot][14] = 0;

        return slot;
    }

    /**
     * Tries to place one car of a random model on a free road tile just outside the visible
     * window, and stops at the first success; it may place none. A coin flip picks the scan order.
     * One order scans the rows above and below the view, then the left and right columns. The
     * other scans the right and left columns bottom-up, then the rows below and above from right
     * to left.
     */
    public final void spawnNearPlayer(int mode) {
        // More than two counted cars pulls the count back to 2 and spawns nothing this call.
        if (type1Count > 2) {
            type1Count = 2;
            return;
        }

        if (type4Quota > 0) {
            spawnType = GameView.randomInt(2);
        } else {
            spawnType = GameView.randomInt(3);
        }

        // Draws of 50 and above take the first scan order.
        if (GameView.randomInt(100) > 49) {
            // Seven columns from viewLeft are tried, alternating between the row one tile above
            // the view and the row one tile below it.
            for (scanIndexX = 0; scanIndexX < 7; scanIndexX++) {
                tileType = GameView.tileMap.getTileFrame(scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft + 12, com.torvato.NovusX.TileMapRenderer.viewTop - 24 + 12);

                // isFree keeps a new car at least 36 px from the centre of every live one.
                if (tileType >= 4 && tileType <= 5 && isFree(scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft + 12, com.torvato.NovusX.TileMapRenderer.viewTop - 24 + 12)) {
                    tileHeight = GameView.tileMap.getTileRotation(scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft + 12, com.torvato.NovusX.TileMapRenderer.viewTop - 24 + 12);
                    // Every car spawned here starts at speed 2. For modes 1 and 4, add snaps the
                    // point to a tile centre and derives its own heading, so the heading passed
                    // here is discarded.
                    add(spawnType, scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft + 12, com.torvato.NovusX.TileMapRenderer.viewTop - 24 + 12, mode, tileHeight << 1, 2);
                    return;
                }

                tileType = GameView.tileMap.getTileFrame(scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft, com.torvato.NovusX.TileMapRenderer.viewBottom + 24);

                if (tileType >= 4 && tileType <= 5 && isFree(scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft, com.torvato.NovusX.TileMapRenderer.viewBottom + 24)) {
                    tileHeight = GameView.tileMap.getTileRotation(scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft, com.torvato.NovusX.TileMapRenderer.viewBottom + 24);
                    add(spawnType, scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft + 12, com.torvato.NovusX.TileMapRenderer.viewBottom + 24 + 12, mode, tileHeight << 1, 2);
                    return;
                }
            }
            // Then seven rows from viewTop are tried, alternating between the column one tile left
            // of the view and the column one tile right of it.
            for (scanIndexY = 0; scanIndexY < 7; scanIndexY++) {
                tileType = GameView.tileMap.getTileFrame(com.torvato.NovusX.TileMapRenderer.viewLeft - 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12);

                if (tileType >= 4 && tileType <= 5 && isFree(com.torvato.NovusX.TileMapRenderer.viewLeft - 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12)) {
                    tileHeight = GameView.tileMap.getTileRotation(com.torvato.NovusX.TileMapRenderer.viewLeft - 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12);
                    add(spawnType, com.torvato.NovusX.TileMapRenderer.viewLeft - 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12, mode, tileHeight << 1, 2);
                    return;
                }

                tileType = GameView.tileMap.getTileFrame(com.torvato.NovusX.TileMapRenderer.viewRight + 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12);

                if (tileType >= 4 && tileType <= 5 && isFree(com.torvato.NovusX.TileMapRenderer.viewRight + 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12)) {
                    tileHeight = GameView.tileMap.getTileRotation(com.torvato.NovusX.TileMapRenderer.viewRight + 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12);
                    add(spawnType, com.torvato.NovusX.TileMapRenderer.viewRight + 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12, mode, tileHeight << 1, 2);
                    return;
                }
            }
        } else {
            // The second order runs eight rows, from index 7 down to 0, trying the right column
            // before the left, then eight columns from right to left, trying the row below before
            // the row above.
            for (scanIndexY = 7; scanIndexY >= 0; scanIndexY--) {
                tileType = GameView.tileMap.getTileFrame(com.torvato.NovusX.TileMapRenderer.viewRight + 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12);

                if (tileType >= 4 && tileType <= 5 && isFree(com.torvato.NovusX.TileMapRenderer.viewRight + 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12)) {
                    tileHeight = GameView.tileMap.getTileRotation(com.torvato.NovusX.TileMapRenderer.viewRight + 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12);
                    add(spawnType, com.torvato.NovusX.TileMapRenderer.viewRight + 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12, mode, tileHeight << 1, 2);
                    return;
                }

                tileType = GameView.tileMap.getTileFrame(com.torvato.NovusX.TileMapRenderer.viewLeft - 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12);

                if (tileType >= 4 && tileType <= 5 && isFree(com.torvato.NovusX.TileMapRenderer.viewLeft - 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12)) {
                    tileHeight = GameView.tileMap.getTileRotation(com.torvato.NovusX.TileMapRenderer.viewLeft - 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12);
                    add(spawnType, com.torvato.NovusX.TileMapRenderer.viewLeft - 24 + 12, com.torvato.NovusX.TileMapRenderer.viewTop + scanIndexY * 24 + 12, mode, tileHeight << 1, 2);
                    return;
                }
            }

            for (scanIndexX = 7; scanIndexX >= 0; scanIndexX--) {
                tileType = GameView.tileMap.getTileFrame(scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft + 12, com.torvato.NovusX.TileMapRenderer.viewBottom + 24 + 12);

                if (tileType >= 4 && tileType <= 5 && isFree(scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft + 12, com.torvato.NovusX.TileMapRenderer.viewBottom + 24 + 12)) {
                    tileHeight = GameView.tileMap.getTileRotation(scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft + 12, com.torvato.NovusX.TileMapRenderer.viewBottom + 24 + 12);
                    add(spawnType, scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft + 12, com.torvato.NovusX.TileMapRenderer.viewBottom + 24 + 12, mode, tileHeight << 1, 2);
                    return;
                }

                tileType = GameView.tileMap.getTileFrame(scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft, com.torvato.NovusX.TileMapRenderer.viewTop - 24);

                if (tileType >= 4 && tileType <= 5 && isFree(scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft, com.torvato.NovusX.TileMapRenderer.viewTop - 24)) {
                    tileHeight = GameView.tileMap.getTileRotation(scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft, com.torvato.NovusX.TileMapRenderer.viewTop - 24);
                    add(spawnType, scanIndexX * 24 + com.torvato.NovusX.TileMapRenderer.viewLeft + 12, com.torvato.NovusX.TileMapRenderer.viewTop - 24 + 12, mode, tileHeight << 1, 2);
                    return;
                }
            }
        }
    }

    /**
     * Frees a row by zeroing [4] and keeps the counters in step. States 1, 3 and 5 all lower
     * type1Count, because a counted traffic car may since have been knocked into state 3 or
     * wrecked into state 5. The floor at zero absorbs rows in those states that were never
     * counted.
     */
    public final void remove(int index) {
        if (entities[index][3] == 1 || entities[index][3] == 3 || entities[index][3] == 5) {
            type1Count--;

            if (type1Count < 0) {
                type1Count = 0;
            }
        }

        // spawnMode is checked as well as [3] because a mode-4 car's state may have changed since
        // add.
        if (entities[index][3] == 4 || spawnMode[index] == 4) {
            type4Count--;

            if (type4Count < 0) {
                type4Count = 0;
            }
        }

        entities[index][4] = 0;

        // Removing the driven row puts the player back on foot beside it and clears the selection;
        // the getSelected methods must not be called after that until select runs again, since
        // they would index with -1.
        if (index == selectedIndex) {
            ActorPool.placePlayerNear(entities[index][1], entities[index][2]);
            selectedIndex = -1;
        }
    }

    /**
     * Frees every row and zeroes both counters and the selection without touching the row data;
     * cooldown, targetIndex and type4Quota keep their values.
     */
    public final void reset() {
        type4Count = 0;
        type1Count = 0;
        selectedIndex = -1;
        for (int index = 0; index < capacity; index++) {
            entities[index][4] = 0;
        }
    }

    /**
     * Runs one simulation step: refreshes the highlight target, steps every live row in slot
     * order, then spawns at most one mode-1 and one mode-4 car. Because rows go in slot order, a
     * knock that hitByShot gives to a later row takes effect in this same pass, and one given to
     * an earlier row takes effect on the next.
     */
    public final void update() {
        if (selectedIndex == -1) {
            // The first live row within 10 px of the world's selection point on both axes becomes
            // the highlight target.
            targetIndex = findAt(GameView.worldState.getSelectedX(), GameView.worldState.getSelectedY(), 10);
        } else {
            targetIndex = -1;
        }
        // slot is a field, so nothing reached from this loop may call add or findAt, which reuse
        // it.
        for (slot = 0; slot < capacity; slot++) {
            if (entities[slot][4] != 0) {
                updateEntity(slot);
            }
        }

        // Each call adds at most one car, so the traffic count climbs back by one per update.
        if (type1Count < 2) {
            spawnNearPlayer(1);
        }

        if (type4Count < type4Quota) {
            spawnNearPlayer(4);
        }
    }

    /**
     * Draws every live row. It shares the slot counter with update, so the two must not run
     * nested.
     */
    public final void renderAll() {
        for (slot = 0; slot < capacity; slot++) {
            if (entities[slot][4] != 0) {
                render(slot);
            }
        }
    }

    /**
     * Hands a row to the player: its position is copied into the shared 16.16 fixedX/fixedY, which
     * state 0 moves instead of [1]/[2], and its state becomes 0. A previously driven row is not
     * released here; on its next update it finds it is no longer selected and drops to state 3.
     */
    public final void select(int index) {
        selectedIndex = index;
        fixedX = entities[index][1] << 16;
        fixedY = entities[index][2] << 16;
        entities[index][3] = 0;
        entities[index][7] = 20;  // Set despawn timer for if player leaves the vehicle
        entities[index][14] = 4;  // Deceleration timer
    }

    /**
     * No counter is adjusted, so moving a row into or out of state 1 or 4 here leaves type1Count
     * and type4Count unchanged.
     */
    public final void setState(int index, int state) {
        entities[index][3] = state;
    }

    /**
     * Valid only while selectedIndex is 0 or more; at -1 the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int getSelectedX() {
        return entities[selectedIndex][1];
    }

    public final int getSelectedY() {
        return entities[selectedIndex][2];
    }

    public final int getSelectedShape() {
        return entities[selectedIndex][5];
    }

    /**
     * Returns the lowest live slot whose centre lies strictly inside a square of half-width radius
     * around (x, y), or -1. With radius 10, a car 9 px off on both axes matches and one 10 px off
     * on either axis does not; on diagonals the square reaches farther than a circle would.
     */
    public final int findAt(int x, int y, int radius) {
        slot = 0;

        while (slot < capacity) {
            if (entities[slot][4] != 0 && Math.abs(entities[slot][1] - x) < radius && Math.abs(entities[slot][2] - y) < radius) {
                return slot;
            }

            slot++;
        }

        return -1;
    }

    /**
     * Advances one row by one step according to its state [3]: 0 is driven by the player, 1
     * follows road tiles, 3 coasts and slows down, and 5 burns out and is removed. Any other state
     * value runs only the smoke check.
     */
    public final void updateEntity(int index) {
        // Rows with health under 32 smoke on about half of their updates. Because - binds tighter
        // than <<, each velocity is (r - 8) << 14, a quarter pixel in 16.16 per unit of r - 8.
        if (entities[index][12] < 32 && GameView.randomInt(100) > 49) {
            GameView.tileMap.spawnParticle(GameView.iconSprite, entities[index][1], entities[index][2], GameView.randomInt(16) - 8 << 14, GameView.randomInt(16) - 8 << 14, 8, 0);
        }

        // The driven row always runs state 0, whatever a collision has written into [3].
        if (index == selectedIndex && entities[index][3] != 0) {
            entities[index][3] = 0;
        }

        switch (entities[index][3]) {
            case 0 -> {
                // A row still in state 0 after the player has left it, for example after select
                // picked another row, starts coasting instead.
                if (index != selectedIndex) {
                    entities[index][3] = 3;

                    return;
                }

                // A destroyed driven car becomes a wreck; since this row is the selected one, the
                // player is put back beside it and the selection is cleared. The return skips the
                // rest of the step, including the cooldown countdown.
                if (entities[index][12] < 0) {
                    GameView.saveData.onButton(index);
                    ActorPool.actors[0][10] -= 200;

                    entities[index][3] = 5;

                    if (selectedIndex != -1) {
                        cooldown = cooldownReset;
                        ActorPool.placePlayerNear(getSelectedX(), getSelectedY());
                        entities[index][7] = 20;
                        selectedIndex = -1;

                        return;
                    }
                }

                // Each of the four hull corners of the current heading, shifted by -15 from the
                // 30x30 box to the car centre, is passed to alertNearby with radius 64 and the
                // current speed.
                for (int pointIdx = 0; pointIdx < 4; pointIdx++) {
                    GameView.worldState.alertNearby(entities[index][1] + SHAPE_POINTS[entities[index][5]][pointIdx][0] - 15, entities[index][2] + SHAPE_POINTS[entities[index][5]][pointIdx][1] - 15, 64, 0, entities[index][6]);
                }

                // moveDir starts as the current heading and changes only on a left or right press.
                // It becomes the stored heading only in the branches that commit a move with it.
                moveDir = entities[index][5];

                // Keys are read only while cooldown is negative, and at most one acts per read, in
                // the order up, down, left, right, fire, 7, 9, 1. While fire is held, keys 7, 9
                // and 1 are not read, since the fire branch comes first.
                if (cooldown < 0) {
                    if (GameView.upPressed) {
                        cooldown = cooldownReset;
                        // Speed is a signed count from -7 in reverse to 7. Each unit adds one
                        // 65536 unit vector, one pixel per update along the heading.
                        entities[index][6]++;

                        if (entities[index][6] > 7) {
                            entities[index][6] = 7;
                        }
                    } else if (GameView.downPressed) {
                        cooldown = cooldownReset;
                        entities[index][6]--;

                        if (entities[index][6] < -7) {
                            entities[index][6] = -7;
                        }
                    } else if (GameView.leftPressed) {
                        cooldown = cooldownReset;

                        // Steering needs a nonzero speed and is mirrored in reverse. Moving
                        // forward, left lowers the heading by one of the 16 steps and right raises
                        // it, with 0 and 15 wrapping onto each other.
                        if (entities[index][6] != 0) {
                            if (entities[index][6] < 0) {
                                moveDir = entities[index][5] + 1;

                                if (moveDir > 15) {
                                    moveDir = 0;
                                }
                            } else {
                                moveDir = entities[index][5] - 1;

                                if (moveDir < 0) {
                                    moveDir = 15;
                                }
                            }
                        }
                    } else if (GameView.rightPressed) {
                        cooldown = cooldownReset;

                        if (entities[index][6] != 0) {
                            if (entities[index][6] < 0) {
                                moveDir = entities[index][5] - 1;

                                if (moveDir < 0) {
                                    moveDir = 15;
                                }
                            } else {
                                moveDir = entities[index][5] + 1;

                                if (moveDir > 15) {
                                    moveDir = 0;
                                }
                            }
                        }
                    } else if (GameView.firePressed) {

                    } else if (GameView.key7Pressed) {
                        // Key 7 passes a heading four steps from the current one, adding 4 below
                        // heading 4 and subtracting 4 otherwise, so 2 gives 6 and 10 gives 6. Keys
                        // 7 and 9 leave cooldown alone, so they act on every update while held.
                        if (entities[index][5] < 4) {
                            GameView.worldState.applyAreaDamageAt(0, entities[index][1], entities[index][2], entities[index][5] + 4);
                        } else {
                            GameView.worldState.applyAreaDamageAt(0, entities[index][1], entities[index][2], entities[index][5] - 4);
                        }
                    } else if (GameView.key9Pressed) {
                        GameView.worldState.applyAreaDamageAt(0, entities[index][1], entities[index][2], entities[index][5]);
                    } else if (GameView.key1Pressed && selectedIndex != -1) {
                        // Key 1 leaves the car: the row coasts in state 3 with fresh despawn and
                        // deceleration timers, and the key flag is cleared so the same press is
                        // not read twice.
                        cooldown = cooldownReset;

                        ActorPool.placePlayerNear(getSelectedX(), getSelectedY());
                        setState(selectedIndex, 3);
                        entities[index][7] = 20;
                        entities[index][14] = 4;
                        selectedIndex = -1;
                        GameView.key1Pressed = false;

                        return;
                    }
                }

                // The step is taken on the 16.16 position so fractional motion on diagonals
                // accumulates. Heading 2 at speed 3 adds 3 * 46341 = 139023 to x and subtracts it
                // from y, about 2.12 px each, while [1]/[2] keep only whole pixels.
                targetFixedX = fixedX + DIRECTION_OFFSETS[moveDir][0] * entities[index][6];
                targetFixedY = fixedY + DIRECTION_OFFSETS[moveDir][1] * entities[index][6];

                nextX = targetFixedX >> 16;
                nextY = targetFixedY >> 16;

                blocked = false;

                // Any corner on a tile with a nonzero attribute blocks the move, and each such
                // corner throws a spark at the point it would reach.
                for (pointIndex = 0; pointIndex < 4; pointIndex++) {
                    if (GameView.tileMap.getTileAttribute(nextX + (SHAPE_POINTS[moveDir][pointIndex][0] - 15), nextY + (SHAPE_POINTS[moveDir][pointIndex][1] - 15)) != 0) {
                        blocked = true;
                        GameView.tileMap.spawnParticle(GameView.markerSprite, nextX + (SHAPE_POINTS[moveDir][pointIndex][0] - 15), nextY + (SHAPE_POINTS[moveDir][pointIndex][1] - 15), GameView.randomInt(16) - 8 << 15, GameView.randomInt(16) - 8 << 15, 8, 0);
                    }
                }

                // A car hit is handled before tiles. The car loses 2 health, then tries the x-only
                // part of the step and then the y-only part, each tested against cars alone; if
                // both still hit, it stays put. Each of up to three hitByShot calls damages and
                // pushes the struck car again.
                if (hitByShot(nextX, nextY, moveDir, selectedIndex)) {
                    entities[index][12] -= 2;

                    if (!hitByShot(nextX, entities[index][2], moveDir, selectedIndex)) {
                        fixedX = targetFixedX;
                        entities[index][1] = fixedX >> 16;
                        entities[index][5] = moveDir;
                    } else if (!hitByShot(entities[index][1], nextY, moveDir, selectedIndex)) {
                        fixedY = targetFixedY;
                        entities[index][2] = fixedY >> 16;
                        entities[index][5] = moveDir;
                    }
                } else if (!blocked) {
                    fixedX = targetFixedX;
                    fixedY = targetFixedY;

                    entities[index][1] = fixedX >> 16;
                    entities[index][2] = fixedY >> 16;
                    entities[index][5] = moveDir;
                } else {
                    // Blocked by tiles: the car loses 2 health, then tries the x part of the step
                    // alone, keeping its current y.
                    entities[index][12] -= 2;
                    blocked = false;

                    for (pointIndex = 0; pointIndex < 4; pointIndex++) {
                        if (GameView.tileMap.getTileAttribute(nextX + (SHAPE_POINTS[moveDir][pointIndex][0] - 15), entities[index][2] + (SHAPE_POINTS[moveDir][pointIndex][1] - 15)) != 0) {
                            blocked = true;
                        }
                    }

                    // If x alone is blocked, y alone is tried. Only when both are blocked does the
                    // probe search run, which costs another 2 health.
                    if (blocked) {
                        blocked = false;

                        for (pointIndex = 0; pointIndex < 4; pointIndex++) {
                            if (GameView.tileMap.getTileAttribute(entities[index][1] + (SHAPE_POINTS[moveDir][pointIndex][0] - 15), nextY + (SHAPE_POINTS[moveDir][pointIndex][1] - 15)) != 0) {
                                blocked = true;
                            }
                        }

                        if (blocked) {
                            entities[index][12] -= 2;
                            searchRadius = 2;

                            // Try sliding sideways out of the obstacle
                            while (searchRadius < 16) {
                                // The offset follows the heading pair's compass direction: (0,-r)
                                // for headings 0-1, (r,-r) for 2-3, (r,0) for 4-5 and so on round
                                // the table. For heading 4, the tries add (2,0), (4,0) ... (14,0)
                                // to the full step.
                                switch (moveDir) {
                                    case 0, 1 -> {
                                        offsetX = 0;
                                        offsetY = -searchRadius;
                                    }
                                    case 2, 3 -> {
                                        offsetX = searchRadius;
                                        offsetY = -searchRadius;
                                    }
                                    case 4, 5 -> {
                                        offsetX = searchRadius;
                                        offsetY = 0;
                                    }
                                    case 6, 7 -> {
                                        offsetX = searchRadius;
                                        offsetY = searchRadius;
                                    }
                                    case 8, 9 -> {
                                        offsetX = 0;
                                        offsetY = searchRadius;
                                    }
                                    case 10, 11 -> {
                                        offsetX = -searchRadius;
                                        offsetY = searchRadius;
                                    }
                                    case 12, 13 -> {
                                        offsetX = -searchRadius;
                                        offsetY = 0;
                                    }
                                    case 14, 15 -> {
                                        offsetX = -searchRadius;
                                        offsetY = -searchRadius;
                                    }
                                }

                                blocked = false;

                                for (pointIndex = 0; pointIndex < 4; pointIndex++) {
                                    if (GameView.tileMap.getTileAttribute(nextX + (SHAPE_POINTS[moveDir][pointIndex][0] - 15) + offsetX, nextY + (SHAPE_POINTS[moveDir][pointIndex][1] - 15) + offsetY) != 0) {
                                        blocked = true;
                                    }
                                }

                                // The first clear probe commits the offset position and returns,
                                // which also skips the cooldown countdown for this update.
                                if (!blocked) {
                                    fixedX = targetFixedX + (offsetX << 16);
                                    fixedY = targetFixedY + (offsetY << 16);
                                    entities[index][1] = fixedX >> 16;
                                    entities[index][2] = fixedY >> 16;
                                    entities[index][5] = moveDir;
                                    return;
                                }

                                searchRadius += 2;
                            }

                            // When no probe fits, the single-axis moves are retried with the
                            // stored heading [5] rather than moveDir, and either one is committed
                            // without changing the heading. If both fail, the car loses another 2
                            // health, 6 in all this update.
                            blocked = false;

                            for ( pointIndex = 0; pointIndex < 4; pointIndex++) {
                                if (GameView.tileMap.getTileAttribute(nextX + (SHAPE_POINTS[entities[index][5]][pointIndex][0] - 15), entities[index][2] + (SHAPE_POINTS[entities[index][5]][pointIndex][1] - 15)) != 0) {
                                    blocked = true;
                                }
                            }

                            if (blocked) {
                                blocked = false;

                                for (pointIndex = 0; pointIndex < 4; pointIndex++) {
                                    if (GameView.tileMap.getTileAttribute(entities[index][1] + (SHAPE_POINTS[entities[index][5]][pointIndex][0] - 15), nextY + (SHAPE_POINTS[entities[index][5]][pointIndex][1] - 15)) != 0) {
                                        blocked = true;
                                    }
                                }

                                if (blocked) {
                                    entities[index][12] -= 2;
                                } else {
                                    fixedY = targetFixedY;
                                    entities[index][2] = fixedY >> 16;
                                }
                            } else {
                                fixedX = targetFixedX;
                                entities[index][1] = fixedX >> 16;
                            }
                        } else {
                            fixedY = targetFixedY;
                            entities[index][2] = fixedY >> 16;
                            entities[index][5] = moveDir;
                        }
                    } else {
                        fixedX = targetFixedX;
                        entities[index][1] = fixedX >> 16;
                        entities[index][5] = moveDir;
                    }
                }

                // Counts down to -1, where the next key read is allowed.
                if (cooldown >= 0) {
                    cooldown--;
                }
            }
            case 1 -> {
                // A traffic car destroyed this update is marked as a wreck but still finishes this
                // step as traffic.
                if (entities[index][12] < 0) {
                    entities[index][3] = 5;
                }

                // The off-view countdown restarts at 20 on each update the car is within 24 px of
                // the view. The 21st straight update out of view takes it from 0 to -1 and removes
                // the row.
                if (!GameView.tileMap.isInView(entities[index][1], entities[index][2], 24)) {
                    entities[index][7]--;
                } else {
                    entities[index][7] = 20;
                }

                if (entities[index][7] < 0) {
                    remove(index);

                    return;
                }

                // Frames 4 to 11 count as road; a traffic car standing on anything else is removed
                // at once.
                tileKind = GameView.tileMap.getTileFrame(entities[index][1], entities[index][2]);

                if (tileKind < 4 || tileKind > 11) {
                    switch (entities[index][5]) {
                        case 0 -> entities[index][5] = 1;
                        case 2 -> entities[index][5] = 3;
                        case 4 -> entities[index][5] = 5;
                        case 6 -> entities[index][5] = 7;
                    }

                    remove(index);

                    return;
                }

                // Look-ahead by one step: the product is shifted, not the offset, so heading 4 at
                // speed 2 moves 131072 >> 16 = 2 px. On diagonals the arithmetic shift rounds
                // down, so heading 2 at speed 2 gives 92682 >> 16 = 1 on x but -92682 >> 16 = -2
                // on y.
                nextX = entities[index][1] + (DIRECTION_OFFSETS[entities[index][5]][0] * entities[index][6] >> 16);
                nextY = entities[index][2] + (DIRECTION_OFFSETS[entities[index][5]][1] * entities[index][6] >> 16);
                tileCode = GameView.tileMap.getTile(nextX, nextY);

                // Bits 4-5 are the flags, bits 6-7 pick the frameTable page and bits 0-3 the
                // entry. For tile code 181 that gives flags 3, page 2 and entry 5.
                tileFlags = tileCode >> 4 & 3;
                tileGroup = tileCode >> 4 & 15;
                tileSub = tileCode & 15;

                tileKind = com.torvato.NovusX.TileMapRenderer.frameTable[tileGroup >> 2][tileSub][0];

                // If the tile ahead is not road, the heading drops by four, wrapping (0 becomes
                // 12, 4 becomes 0), and the look-ahead is taken again. The new tile is used even
                // if it is not road either.
                if (tileKind < 4 || tileKind > 11) {
                    entities[index][5] -= 4;

                    if (entities[index][5] < 0) {
                        entities[index][5] += 16;
                    }

                    nextX = entities[index][1] + (DIRECTION_OFFSETS[entities[index][5]][0] * entities[index][6] >> 16);
                    nextY = entities[index][2] + (DIRECTION_OFFSETS[entities[index][5]][1] * entities[index][6] >> 16);
                    tileCode = GameView.tileMap.getTile(nextX, nextY);

                    tileFlags = tileCode >> 4 & 3;
                    tileGroup = tileCode >> 4 & 15;
                    tileSub = tileCode & 15;

                    tileKind = com.torvato.NovusX.TileMapRenderer.frameTable[tileGroup >> 2][tileSub][0];
                }

                // Kinds 6 and 7 stop the car, and nothing in this state ever raises its speed
                // again.
                switch (tileKind) {
                    case 6 -> entities[index][6] = 0;
                    case 7 -> entities[index][6] = 0;
                    case 8 -> {
                        // Kinds 8 and 9 act only on the update the car enters them, while [9]
                        // still holds the previous kind, and the tile flags pick the new axis
                        // heading. Flags 0 or 2 swap 0 with 4 and 8 with 12. Flags 1 send 0 to 12,
                        // 4 to 8, 8 to 12 and 12 to 8. Flags 3 send 0 and 12 to 0, and 4 and 8 to
                        // 4. Diagonal headings pass unchanged.
                        if (entities[index][9] != tileKind) {
                            switch (tileFlags) {
                                case 0, 2 -> {
                                    switch (entities[index][5]) {
                                        case 0 -> entities[index][5] = 4;
                                        case 4 -> entities[index][5] = 0;
                                        case 8 -> entities[index][5] = 12;
                                        case 12 -> entities[index][5] = 8;
                                    }
                                }
                                case 1 -> {
                                    switch (entities[index][5]) {
                                        case 0 -> entities[index][5] = 12;
                                        case 4 -> entities[index][5] = 8;
                                        case 8 -> entities[index][5] = 12;
                                        case 12 -> entities[index][5] = 8;
                                    }
                                }
                                case 3 -> {
                                    switch (entities[index][5]) {
                                        case 0 -> entities[index][5] = 0;
                                        case 4 -> entities[index][5] = 4;
                                        case 8 -> entities[index][5] = 4;
                                        case 12 -> entities[index][5] = 0;
                                    }
                                }
                            }
                        }
                    }
                    case 9 -> {
                        // Same turn table as kind 8.
                        if (entities[index][9] != tileKind) {
                            switch (tileFlags) {
                                case 0, 2 -> {
                                    switch (entities[index][5]) {
                                        case 0 -> entities[index][5] = 4;
                                        case 4 -> entities[index][5] = 0;
                                        case 8 -> entities[index][5] = 12;
                                        case 12 -> entities[index][5] = 8;
                                    }
                                }
                                case 1 -> {
                                    switch (entities[index][5]) {
                                        case 0 -> entities[index][5] = 12;
                                        case 4 -> entities[index][5] = 8;
                                        case 8 -> entities[index][5] = 12;
                                        case 12 -> entities[index][5] = 8;
                                    }
                                }
                                case 3 -> {
                                    switch (entities[index][5]) {
                                        case 0 -> entities[index][5] = 0;
                                        case 4 -> entities[index][5] = 4;
                                        case 8 -> entities[index][5] = 4;
                                        case 12 -> entities[index][5] = 0;
                                    }
                                }
                            }
                        }
                    }
                }

                // Stored so that a junction turn is applied once per entry rather than on every
                // update spent on the tile.
                entities[index][9] = tileKind;

                // Axis headings are pulled onto the centre line of their tile column or row; nextX
                // = 50 with heading 0 or 8 gives (136550 >> 16) * 24 + 12 = 60. Diagonal headings
                // are not aligned.
                switch (entities[index][5]) {
                    case 0, 8 -> nextX = ((nextX * 2731) >> 16) * 24 + 12;
                    case 4, 12 -> nextY = ((nextY * 2731) >> 16) * 24 + 12;
                }

                entities[index][1] = nextX;
                entities[index][2] = nextY;

                // The move is kept even when it overlaps another car, and the car then stops with
                // speed 0.
                if (overlapsOther(index)) {
                    entities[index][6] = 0;
                }
            }
            case 3 -> {
                // A coasting car destroyed this update is marked as a wreck but still moves as a
                // coasting car this update.
                if (entities[index][12] < 0) {
                    entities[index][3] = 5;
                }

                nextX = entities[index][1] + (DIRECTION_OFFSETS[entities[index][5]][0] * entities[index][6] >> 16);
                nextY = entities[index][2] + (DIRECTION_OFFSETS[entities[index][5]][1] * entities[index][6] >> 16);

                // [14] counts updates between speed steps. Each time it reaches 0, the speed moves
                // one step toward 0 and the timer restarts at 4, so speed 7 after leaving the car
                // is gone in 28 updates. At speed 0 the timer keeps falling and is not reset.
                if (--entities[index][14] <= 0) {
                    if (entities[index][6] > 0) {
                        entities[index][6]--;
                        entities[index][14] = 4;
                    } else if (entities[index][6] < 0) {
                        entities[index][6]++;
                        entities[index][14] = 4;
                    }
                }

                // Knockback from hitByShot is added in full, then halved. Halving by shift rounds
                // down, so -1 >> 1 stays -1 for ever; the square test clears any value smaller
                // than 2 in size. A push of 9 moves the car 9, 4 and 2 px on successive updates
                // before the 1 left over is cleared.
                nextX += entities[index][10];
                nextY += entities[index][11];

                entities[index][10] = entities[index][10] >> 1;
                entities[index][11] = entities[index][11] >> 1;

                if (entities[index][10] * entities[index][10] < 4) {
                    entities[index][10] = 0;
                }

                if (entities[index][11] * entities[index][11] < 4) {
                    entities[index][11] = 0;
                }

                if (!GameView.tileMap.isInView(entities[index][1], entities[index][2], 24)) {
                    entities[index][7]--;
                } else {
                    entities[index][7] = 20;
                }

                if (entities[index][7] < 0) {
                    remove(index);
                    return;
                }

                // Tile corners are tested with the stored heading, which this state never changes.
                blocked = false;

                for (pointIndex = 0; pointIndex < 4; pointIndex++) {
                    if (GameView.tileMap.getTileAttribute(nextX + (SHAPE_POINTS[entities[index][5]][pointIndex][0] - 15), nextY + (SHAPE_POINTS[entities[index][5]][pointIndex][1] - 15)) != 0) {
                        blocked = true;
                    }
                }

                // Only a moving car tests other cars, passing itself as index so it is skipped.
                // Any hit blocks the whole move and costs 2 health, and the two further calls can
                // push and damage the struck car again.
                if (entities[index][6] != 0 && hitByShot(nextX, nextY, entities[index][5], index)) {
                    entities[index][12] -= 2;
                    blocked = true;

                    if (!hitByShot(nextX, entities[index][2], entities[index][5], index)) {
                        blocked = true;
                    } else if (!hitByShot(entities[index][1], nextY, entities[index][5], index)) {
                        blocked = true;
                    }
                }

                if (!blocked) {
                    entities[index][1] = nextX;
                    entities[index][2] = nextY;
                }
            }
            case 5 -> {
                // On its first wreck update the row finds [13] at -1, as add set it, throws two
                // flame particles and starts the countdown at 10. Each later update throws one
                // particle and counts down, and the row is removed once the countdown drops below
                // 2, nine updates later.
                if (entities[index][13] < 0) {
                    entities[index][3] = 5;
                    GameView.tileMap.spawnParticle(GameView.playerSprite, entities[index][1] + (GameView.randomInt(32) - 16), entities[index][2] + (GameView.randomInt(32) - 16), 0, 0, 8, 0);
                    GameView.tileMap.spawnParticle(GameView.playerSprite, entities[index][1] + (GameView.randomInt(32) - 16), entities[index][2] + (GameView.randomInt(32) - 16), 0, 0, 8, 0);
                    entities[index][13] = 10;
                } else {
                    entities[index][13]--;
                    GameView.tileMap.spawnParticle(GameView.playerSprite, entities[index][1] + (GameView.randomInt(32) - 16), entities[index][2] + (GameView.randomInt(32) - 16), 0, 0, 8, 0);

                    if (entities[index][13] < 2) {
                        remove(index);
                    }
                }

                // A wreck still coasts and slows like state 3, blocked only by tiles and not by
                // cars. The move is computed even in the update that removes the row.
                nextX = entities[index][1] + (DIRECTION_OFFSETS[entities[index][5]][0] * entities[index][6] >> 16);
                nextY = entities[index][2] + (DIRECTION_OFFSETS[entities[index][5]][1] * entities[index][6] >> 16);

                if (--entities[index][14] <= 0) {
                    if (entities[index][6] > 0) {
                        entities[index][6]--;
                        entities[index][14] = 4;
                    } else if (entities[index][6] < 0) {
                        entities[index][6]++;
                        entities[index][14] = 4;
                    }
                }

                blocked = false;

                for (pointIndex = 0; pointIndex < 4; pointIndex++) {
                    if (GameView.tileMap.getTileAttribute(nextX + (SHAPE_POINTS[entities[index][5]][pointIndex][0] - 15), nextY + (SHAPE_POINTS[entities[index][5]][pointIndex][1] - 15)) != 0) {
                        blocked = true;
                    }
                }

                if (!blocked) {
                    entities[index][1] = nextX;
                    entities[index][2] = nextY;
                }
            }
        }
    }

    /**
     * Draws models 0, 1 and 2 with the heading passed to setFrame2 as the frame; any other [0]
     * value draws no sprite but can still get the target circle.
     */
    public final void render(int index) {
        switch (entities[index][0]) {
            case 0 -> {
                com.torvato.NovusX.TileMapRenderer.setFrame2(GameView.sportsCarSprite, entities[index][5]);
                GameView.tileMap.drawSpriteAt(GameView.sportsCarSprite, entities[index][1], entities[index][2], 0);
            }
            case 1 -> {
                com.torvato.NovusX.TileMapRenderer.setFrame2(GameView.subamooCarSprite, entities[index][5]);
                GameView.tileMap.drawSpriteAt(GameView.subamooCarSprite, entities[index][1], entities[index][2], 0);
            }
            case 2 -> {
                com.torvato.NovusX.TileMapRenderer.setFrame2(GameView.oinkCarSprite, entities[index][5]);
                GameView.tileMap.drawSpriteAt(GameView.oinkCarSprite, entities[index][1], entities[index][2], 0);
            }
        }

        // The row found under the selection point in update is ringed by drawCircleOnMap at its
        // centre.
        if (targetIndex == index) {
            GameView.tileMap.drawCircleOnMap(entities[index][1], entities[index][2], 20, 65280);
        }
    }

    /**
     * True when no live row has its centre within 36 px of (x, y); squared distances are compared
     * with 1296 = 36 * 36. A car at dx 30, dy 20 gives 900 + 400 = 1300, so the point is free; at
     * dy 19 it gives 1261 and is not.
     */
    public final boolean isFree(int x, int y) {
        for (loopIndex = 0; loopIndex < capacity; loopIndex++) {
            if (entities[loopIndex][4] != 0) {
                distSq = entities[loopIndex][1] - x;
                distSq *= distSq;
                dySq = entities[loopIndex][2] - y;
                dySq *= dySq;
                distSq += dySq;

                if (distSq < 1296) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Tests the row against every other live row with a box set by its own heading. For headings 0
     * and 8, another centre overlaps when it is under 24 px across and under 36 px along; for 4
     * and 12 the axes swap. Diagonal headings match neither case, so they never report an overlap.
     */
    public final boolean overlapsOther(int index) {
        for (loopIndex = 0; loopIndex < capacity; loopIndex++) {
            if (loopIndex != index && entities[loopIndex][4] != 0) {
                switch (entities[index][5]) {
                    case 0, 8 -> {
                        distSq = Math.abs(entities[loopIndex][1] - entities[index][1]);

                        if (distSq < 24) {
                            dySq = Math.abs(entities[loopIndex][2] - entities[index][2]);

                            if (dySq < 36) {
                                return true;
                            }
                        }
                    }
                    case 4, 12 -> {
                        dySq = Math.abs(entities[loopIndex][2] - entities[index][2]);

                        if (dySq < 24) {
                            distSq = Math.abs(entities[loopIndex][1] - entities[index][1]);

                            if (distSq < 36) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Tests the car index, placed at (x, y) with hull heading dir, against every other live row,
     * and damages and pushes each row it touches; it returns whether any hit happened. An index
     * outside 0 to capacity - 1, such as selectedIndex at -1, returns false with no effects.
     */
    public final boolean hitByShot(int x, int y, int dir, int index) {
        if (index < 0 || index >= capacity) {
            return false;
        }

        hitAny = false;

        for (loopIndex = 0; loopIndex < capacity; loopIndex++) {
            if (loopIndex != index && entities[loopIndex][4] != 0) {
                // A struck car on an axis heading gets a box 7 px to each side and rangeHalf along
                // its heading: 20, or 14 for model 1. Bounds are exclusive, so a point exactly 7
                // px across is outside.
                rangeHalf = 20;

                if (entities[loopIndex][0] == 1) {
                    rangeHalf = 14;
                }

                switch (entities[loopIndex][5]) {
                    case 0, 8 -> {
                        minX = entities[loopIndex][1] - 7;
                        maxX = entities[loopIndex][1] + 7;
                        minY = entities[loopIndex][2] - rangeHalf;
                        maxY = entities[loopIndex][2] + rangeHalf;
                    }
                    case 4, 12 -> {
                        minX = entities[loopIndex][1] - rangeHalf;
                        maxX = entities[loopIndex][1] + rangeHalf;
                        minY = entities[loopIndex][2] - 7;
                        maxY = entities[loopIndex][2] + 7;
                    }
                    // A car with a diagonal heading is tested with a 16 px circle around both
                    // cars' current centres, not around (x, y). A hit there returns at once.
                    case 1, 2, 3, 5, 6, 7, 9, 10, 11, 13, 14, 15 -> {
                        dxTemp = entities[loopIndex][1] - entities[index][1];
                        dyTemp = entities[loopIndex][2] - entities[index][2];

                        if (dxTemp * dxTemp + dyTemp * dyTemp < 256) {
                            entities[loopIndex][3] = 3;
                            entities[loopIndex][12] -= 4;
                            // The push is the hitting car's own step per update; heading 4 at
                            // speed 6 gives [10] = 393216 >> 16 = 6 and [11] = 0.
                            entities[loopIndex][10] = DIRECTION_OFFSETS[entities[index][5]][0] * entities[index][6] >> 16;
                            entities[loopIndex][11] = DIRECTION_OFFSETS[entities[index][5]][1] * entities[index][6] >> 16;

                            return true;
                        }

                        continue;
                    }
                }

                // Each hull corner at (x, y) inside the box counts as a separate hit at 4 health
                // each, so together with the centre test below one call can take up to 20 from a
                // car.
                for (pointIndex = 0; pointIndex < 4; pointIndex++) {
                    pointX = x + (SHAPE_POINTS[dir][pointIndex][0] - 15);
                    pointY = y + (SHAPE_POINTS[dir][pointIndex][1] - 15);

                    if (pointX > minX && pointX < maxX && pointY > minY && pointY < maxY) {
                        hitAny = true;
                        GameView.tileMap.spawnParticle(GameView.markerSprite, pointX, pointY, GameView.randomInt(16) - 8 << 15, GameView.randomInt(16) - 8 << 15, 8, 0);
                        
                        // A model-2 car in traffic state 1 is not switched to coasting here; it
                        // stays in state 1 and ActorPool.fireShot is called for it.
                        if (entities[loopIndex][0] == 2 && entities[loopIndex][3] == 1) {
                            ActorPool.fireShot(loopIndex);
                        } else {
                            entities[loopIndex][3] = 3;
                        }
                        
                        entities[loopIndex][12] -= 4;
                        // The push uses the stored heading and speed of index, not dir, so a car
                        // steering this update pushes along its previous heading.
                        entities[loopIndex][10] = DIRECTION_OFFSETS[entities[index][5]][0] * entities[index][6] >> 16;
                        entities[loopIndex][11] = DIRECTION_OFFSETS[entities[index][5]][1] * entities[index][6] >> 16;
                    }
                }

                // The centre point is tested too, and a centre hit always switches the struck car
                // to state 3, even a model-2 car in traffic.
                pointX = x;
                pointY = y;

                if (pointX > minX && pointX < maxX && pointY > minY && pointY < maxY) {
                    hitAny = true;
                    GameView.tileMap.spawnParticle(GameView.markerSprite, pointX, pointY, GameView.randomInt(16) - 8 << 15, GameView.randomInt(16) - 8 << 15, 8, 0);
                    entities[loopIndex][3] = 3;
                    entities[loopIndex][12] -= 4;
                    entities[loopIndex][10] = DIRECTION_OFFSETS[entities[index][5]][0] * entities[index][6] >> 16;
                    entities[loopIndex][11] = DIRECTION_OFFSETS[entities[index][5]][1] * entities[index][6] >> 16;
                }
            }
        }

        return hitAny;
    }
}
