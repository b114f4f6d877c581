/*
 * Draws a scrolling scene on a MIDP Graphics: a grid of 24-pixel tiles, sprites centred on a
 * point, circles and rectangles placed in world space, text, and a small particle system that
 * works in 16.16 fixed point. Most state is static, so the Graphics target, the sprite cache, the
 * tile map and the view rectangle are shared by every instance. setGraphics must run before any
 * drawing call, and setTileMap must supply an array before loadTileMap fills it. A frame sets the
 * view with setViewport, paints the background with renderView, then draws sprites and particles
 * over it. Each tile-map byte keeps a frame number in its low nibble and a tileset and rotation
 * code in its high nibble.
 */
package com.torvato.NovusX;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.torvato.saintsrow.ScreenSize;

public final class SceneRenderer {

    // =========================================================================
    // Screen state and sprite cache
    // =========================================================================

    static int focusX;
    static int focusY;
    static int color;

    /**
     * Parallel arrays with 32 slots, indexed by sprite id; sizes holds the frame width and height
     * that drawSprite uses to centre the sprite, and loops marks the sprites whose frames value
     * also encodes a quarter-turn rotation.
     */
    static Sprite[]  sprites   = new Sprite[32];
    static Image[]   images    = new Image[32];
    static int[]     frames    = new int[32];
    static int[][]   sizes     = new int[32][2];
    static boolean[] loops     = new boolean[32];
    /**
     * Next free sprite id; addSprite hands out ids in order from here.
     */
    static int       spriteCount = 0;

    /**
     * Tile strips indexed by the high-nibble code with its rotation bits masked off, so
     * renderTiles only reads slots 0, 4, 8 and 12.
     */
    Sprite[] tileSprites = new Sprite[16];
    Image[]  tileImages  = new Image[16];

    // =========================================================================
    // Sprite rendering state
    // =========================================================================

    static int  spriteW, spriteH;
    static int  relX, relY;
    static int  frameIndex;
    static int  rotation;

    /**
     * World-space view rectangle set by setViewport; renderView and drawParticles subtract its
     * top-left corner to get screen positions.
     */
    public static int  viewLeft, viewTop;
    public static int  viewRight, viewBottom;
    /**
     * Midpoint of the view rectangle; the world-space draw methods measure from this point.
     */
    public static int  centerX, centerY;
    static boolean      visible = false;

    /**
     * Screen point where the view centre is drawn; setFocus sets it to half of the focus values.
     */
    public static int  offsetX, offsetY;

    // =========================================================================
    // Tile map
    // =========================================================================

    static int    mapCols, mapRows;
    static byte[][] tileMap;

    /**
     * Scratch fields for renderTiles and the tile queries; they are instance fields, so an
     * instance is not meant for overlapping calls.
     */
    int cols,  rows;
    int tileW = 24,  tileH = 24;

    // =========================================================================
    // Rendering
    // =========================================================================

    static Graphics graphics;

    int col, row;
    int drawX, drawY;
    int cellValue, cellFlags;
    int cellX, cellY;
    int remX, remY;

    // =========================================================================
    // Tile properties
    // =========================================================================

    public static int[][][] tileProps = new int[6][16][4];

    // =========================================================================
    // Particle system — 16 particle slots, 22 fields each
    // =========================================================================

    int     particleCap;
    /**
     * Per particle: 0 and 1 are the 16.16 position, 16 and 17 the position from before the last
     * update, 2 the definition index, 3 the lifetime, 4 the age in ticks, 6 and 7 the 16.16
     * velocity, and 18 the angle.
     */
    int[][] particles;
    boolean[] particleActive;
    int     particleIdx;

    // =========================================================================
    // Particle definitions — 16 fields each
    // =========================================================================

    int[][] particleDefs;
    int     particleDefCount;
    int     particleSize;

    // =========================================================================
    // Constructor
    // =========================================================================

    public SceneRenderer() {
        int[] padding = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        particleCap    = 16;
        particles      = new int[particleCap][22];
        particleActive = new boolean[particleCap];
        // Row 0 is never filled, because addParticleDef increments the count before it writes, so
        // valid definition indices start at 1.
        particleDefs   = new int[8][16];
        particleDefCount = 0;
    }

    // =========================================================================
    // Public API — setup
    // =========================================================================

    public final void setFocus(int x, int y) {
        focusX = x;
        focusY = y;
        // Example: setFocus(240, 320) makes offsetX 120 and offsetY 160, so the view centre is
        // drawn at screen point (120, 160).
        setOffset(focusX >> 1, focusY >> 1);
    }

    public final void setColor(int rgb) {
        color = rgb;
    }

    public final void setClipRect(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    /**
     * Any exception, such as a null graphics, is caught and the fill is skipped.
     */
    public final void fillRect(int x, int y, int w, int h) {
        try {
            graphics.setColor(color);
            graphics.fillRect(x, y, w, h);
        } catch (Exception e) {
            return;
        }
    }

    // =========================================================================
    // Sprite loading
    // =========================================================================

    public final void loadSprite(String path, int id, int width, int height) {
        try {
            images[id] = Image.createImage("/" + path);

            if (width  == 0) width  = images[id].getWidth();
            if (height == 0) height = images[id].getHeight();

            sprites[id] = new Sprite(images[id], width, height);
            frames[id]  = 0;
            sizes[id][0] = width;
            sizes[id][1] = height;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // =========================================================================
    // Public API — drawing primitives
    // =========================================================================

    public final void fillCircle(int x, int y, int radius, int argb) {
        try {
            graphics.setColor(argb);
            graphics.fillArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawCircle(int x, int y, int radius, int argb) {
        try {
            graphics.setColor(argb);
            graphics.drawArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts to screen space as offset + (world - centre). Example: with centreX 500 and offsetX
     * 120, world x 530 is drawn at screen x 150. The clip is reset to the full screen first,
     * because renderTiles leaves a wider clip.
     */
    public final void drawCircleWorld(int x, int y, int radius, int argb) {
        relX = x - centerX;
        relY = y - centerY;
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        drawCircle(offsetX + relX, offsetY + relY, radius, argb);
    }

    public final void fillCircleWorld(int x, int y, int radius, int argb) {
        relX = x - centerX;
        relY = y - centerY;
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        fillCircle(offsetX + relX, offsetY + relY, radius, argb);
    }

    public final void fillRectWorld(int x, int y, int w, int h) {
        relX = x - centerX;
        relY = y - centerY;
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        fillRect(offsetX + relX, offsetY + relY, w, h);
    }

    /**
     * The id comes from spriteCount and not from the slot argument. A nonzero loop marks the
     * sprite so that drawSprite reads its frames value as rotation and frame.
     */
    public final int addSprite(int slot, String path, int width, int height, int type, int loop) {
        loadSprite(path, spriteCount, width, height);

        if (loop != 0) {
            loops[spriteCount] = true;
        } else {
            loops[spriteCount] = false;
        }

        spriteCount++;
        return spriteCount - 1;
    }

    public final void loadTile(int id, String path) {
        try {
            tileImages[id] = Image.createImage("/" + path);
            // Tile images are always cut into 24x24 frames, to match tileW and tileH.
            tileSprites[id] = new Sprite(tileImages[id], 24, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // =========================================================================
    // Public API — sprite drawing
    // =========================================================================

    public static final void setSpriteFrame(int id, int frame) {
        // An id outside the cache is caught and ignored.
        try { frames[id] = frame; }
        catch (Exception e) {}
    }

    /**
     * Puts the view centre at the middle of the screen; the frame argument arrives in drawSprite's
     * flags parameter.
     */
    public final void drawSpriteWorld(int id, int worldX, int worldY, int frame) {
        relX = worldX - centerX;
        relY = worldY - centerY;
        drawSprite(id, relX + (ScreenSize.width >> 1), relY + (ScreenSize.height >> 1), frame);
    }

    /**
     * posX and posY mark the centre of the sprite. relX is taken away and then added back, so the
     * top-left corner ends up at posX - width/2, posY - height/2.
     */
    public final void drawSprite(int id, int posX, int posY, int flags) {
        spriteW = sizes[id][0];
        spriteH = sizes[id][1];

        relX = posX - offsetX;
        relY = posY - offsetY;

        if (loops[id]) {
            if (frames[id] == 0) {
                rotation = 0;
            } else {
                // frames[id] holds rotation * rawFrameCount + frame. Example: with 8 raw frames, a
                // value of 19 gives rotation 2 and frame 3, which is drawn turned 180 degrees.
                rotation = frames[id] / sprites[id].getRawFrameCount();
            }

            frameIndex = frames[id] - (rotation * sprites[id].getRawFrameCount());
            sprites[id].setFrame(frameIndex);
            // Putting the reference pixel at the centre makes the transform turn the sprite in
            // place.
            sprites[id].defineReferencePixel(spriteW >> 1, spriteH >> 1);

            // 5, 3 and 6 are the MIDP Sprite constants for turns of 90, 180 and 270 degrees; a
            // rotation above 3 leaves the previous transform in place.
            switch (rotation) {
                case 0: sprites[id].setTransform(0); break;
                case 1: sprites[id].setTransform(5); break;
                case 2: sprites[id].setTransform(3); break;
                case 3: sprites[id].setTransform(6); break;
            }
        } else {
            sprites[id].setFrame(frames[id]);
        }

        sprites[id].setPosition(
            offsetX + relX - (spriteW >> 1),
            offsetY + relY - (spriteH >> 1)
        );

        sprites[id].paint(graphics);
    }

    // =========================================================================
    // Public API — view management
    // =========================================================================

    public final void setViewport(int left, int top, int right, int bottom) {
        if (left < 0) {
            left  = 0;
            right = ScreenSize.width;
        }

        if (top < 0) {
            top    = 0;
            bottom = ScreenSize.height;
        }

        if (right > 3072) {
            left  = 3072 - ScreenSize.width;
            right = 3072;
        }

        if (bottom > 3072) {
            top    = 3072 - ScreenSize.height;
            bottom = 3072;
        }

        viewLeft   = left;
        viewTop    = top;
        viewRight  = right;
        viewBottom = bottom;
        centerX    = left + ((right - left) >> 1);
        centerY    = top  + ((bottom - top)  >> 1);
    }

    /**
     * The bounds are inclusive and widened by margin on every side, so a margin of 16 also accepts
     * points up to 16 pixels outside the view. The result is kept in the static visible field as
     * well as returned.
     */
    public final boolean isInViewWithMargin(int worldX, int worldY, int margin) {
        visible = false;

        if (worldX <= viewRight  + margin
         && worldX >= viewLeft   - margin
         && worldY <= viewBottom + margin
         && worldY >= viewTop    - margin) {
            visible = true;
        }

        return visible;
    }

    public final boolean isWithinView(int worldX, int worldY) {
        return isInViewWithMargin(worldX, worldY, 16);
    }

    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    // =========================================================================
    // Public API — tile map
    // =========================================================================

    public static final void setTileMap(byte[][] map, int cols, int rows) {
        tileMap    = map;
        mapCols    = cols;
        mapRows    = rows;
    }

    /**
     * Skips a header of five ints (20 bytes), then reads mapCols * mapRows bytes column by column
     * into the array already set by setTileMap. If the resource is missing or too short, the
     * exception is printed and the cells read so far stay in place.
     */
    public final void loadTileMap(String resourcePath) {
        DataInputStream dis = null;
        try {
            InputStream is = getClass().getResourceAsStream(resourcePath);
            dis = new DataInputStream(is);

            dis.readInt();
            dis.readInt();
            dis.readInt();
            dis.readInt();
            dis.readInt();

            for (int col = 0; col < mapCols; col++) {
                for (int row = 0; row < mapRows; row++) {
                    tileMap[col][row] = dis.readByte();
                }
            }

            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { dis.close(); } catch (Exception e) {}
        }
    }

    // =========================================================================
    // Public API — text
    // =========================================================================

    public final void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * The font stays set on the Graphics after the call.
     */
    public final void drawTextWithFont(String text, int x, int y, int alignment, Font font) {
        graphics.setFont(font);
        drawText(text, x, y, alignment);
    }

    public final void drawText(String text, int x, int y, int alignment) {
        graphics.setColor(color);
        graphics.drawString(text, x, y, alignment);
    }

    // =========================================================================
    // Public API — tile queries and rendering
    // =========================================================================

    public final void renderView() {
        renderTiles(viewLeft, viewTop);
    }

    /**
     * Multiplying by 2731 and shifting right by 16 divides by about 24, which turns world pixels
     * into a tile cell. Example: 48 gives 131088 >> 16 = 2, and 47 gives 1. Negative or out-of-map
     * coordinates fail the array access and return 18.
     */
    public final int getTileType(int worldX, int worldY) {
        cellX = (worldX * 2731) >> 16;
        cellY = (worldY * 2731) >> 16;

        try {
            cellValue = tileMap[cellX][cellY];
        } catch (Exception e) {
            cellValue = 0;
            return 18;
        }

        // The byte is signed, so the shift is masked to 4 bits; bits 2 and 3 of that nibble pick
        // the property group and the low nibble picks the frame.
        cellFlags = (cellValue >> 4) & 0xF;
        cellValue = cellValue & 0xF;

        return tileProps[cellFlags >> 2][cellValue][0];
    }

    /**
     * Returns the raw signed byte, so a cell with its high bit set comes back negative.
     */
    public final int getTileValue(int worldX, int worldY) {
        cellX = (worldX * 2731) >> 16;
        cellY = (worldY * 2731) >> 16;

        try {
            cellValue = tileMap[cellX][cellY];
        } catch (Exception e) {
            cellValue = 0;
            return 18;
        }

        return cellValue;
    }

    /**
     * Returns the low two bits of the high nibble, the quarter-turn count that renderTiles
     * applies; a cell outside the map is read as 0 and so gives 0.
     */
    public final int getTileRotation(int worldX, int worldY) {
        cellX = (worldX * 2731) >> 16;
        cellY = (worldY * 2731) >> 16;

        try {
            cellValue = tileMap[cellX][cellY];
        } catch (Exception e) {
            cellValue = 0;
        }

        cellFlags = (cellValue >> 4) & 0xF;
        cellFlags = cellFlags & 3;

        return cellFlags;
    }

    /**
     * The table lookup sits inside the try, so a group beyond the table also returns 18.
     */
    public final int getTileAttribute(int worldX, int worldY) {
        cellX = (worldX * 2731) >> 16;
        cellY = (worldY * 2731) >> 16;

        try {
            cellValue = tileMap[cellX][cellY];
            cellFlags = (cellValue >> 4) & 0xF;
            cellValue = cellValue & 0xF;
            cellValue = tileProps[cellFlags >> 2][cellValue][3];
        } catch (Exception e) {
            cellValue = 0;
            return 18;
        }

        return cellValue;
    }

    /**
     * Draws the screen size in tiles plus 2 more columns and rows, so that partial tiles at both
     * edges are covered. Example: viewX 50 starts at cell column 2 with remX 2, so the first
     * column is drawn at x = -2.
     */
    public final void renderTiles(int viewX, int viewY) {
        rows = (ScreenSize.height / tileH) + 2;
        cols = (ScreenSize.width  / tileW) + 2;

        cellX = viewX / tileW;
        cellY = viewY / tileH;

        remX = viewX - ((viewX / tileW) * tileW);
        remY = viewY - ((viewY / tileH) * tileH);

        // The clip reaches 24 pixels past the screen, one tile wider, so the overhanging last row
        // and column are drawn.
        graphics.setClip(0, 0, ScreenSize.width + 24, ScreenSize.height + 24);

        drawY = -remY;

        for (row = 0; row < rows; row++) {
            drawX = -remX;

            for (col = 0; col < cols; col++) {
                try {
                    cellValue = tileMap[col + cellX][row + cellY];
                } catch (Exception e) {
                    // Cells outside the map are drawn as byte 0, frame 0 of tileset slot 0 with no
                    // rotation.
                    cellValue = 0;
                }

                cellFlags = (cellValue >> 4) & 0xF;
                cellValue = cellValue & 0xF;

                try {
                    // cellFlags & ~3 keeps bits 2 and 3 of the high nibble and gives tileset slot
                    // 0, 4, 8 or 12; cellFlags & 3 below gives the quarter turns.
                    tileSprites[cellFlags & ~3].setFrame(cellValue);
                    tileSprites[cellFlags & ~3].defineReferencePixel(12, 12);

                    switch (cellFlags & 3) {
                        case 0: tileSprites[cellFlags & ~3].setTransform(0); break;
                        case 1: tileSprites[cellFlags & ~3].setTransform(5); break;
                        case 2: tileSprites[cellFlags & ~3].setTransform(3); break;
                        case 3: tileSprites[cellFlags & ~3].setTransform(6); break;
                    }

                    tileSprites[cellFlags & ~3].setPosition(drawX, drawY);
                    tileSprites[cellFlags & ~3].paint(graphics);
                } catch (Exception e) {
                    // A tileset slot that was never loaded throws here, and the cell is filled
                    // black instead.
                    graphics.setColor(0);
                    graphics.fillRect(drawX, drawY, 24, 24);
                }

                drawX += tileW;
            }

            drawY += tileH;
        }
    }

    /**
     * type is the property group, which the queries derive from the high nibble shifted right by
     * 2, and frame is the tile's low nibble.
     */
    public final void setTileProps(int type, int frame, int collision, int flags, int direction, int destructible) {
        tileProps[type][frame][0] = collision;
        tileProps[type][frame][1] = flags;
        tileProps[type][frame][2] = direction;
        tileProps[type][frame][3] = destructible;
    }

    // =========================================================================
    // Public API — particle system
    // =========================================================================

    public final void clearParticles() {
        // Only the active flags are cleared; slot data stays and is overwritten when the slot is
        // spawned again.
        particleIdx = 0;

        while (particleIdx < particleCap) {
            particleActive[particleIdx] = false;
            particleIdx++;
        }
    }

    public final void spawnParticle(int defIndex, int x, int y, int velX, int velY, int lifetime, int angle) {
        try {
            particleIdx = 0;

            // Finds the first free slot. When every slot is active, the scan runs past the array
            // and the catch returns without spawning anything.
            while (particleActive[particleIdx] && particleIdx < particleCap) {
                particleIdx++;
            }

            if (particleIdx < particleCap) {
                particleActive[particleIdx] = true;

                // Positions are stored in 16.16 fixed point, and the previous position starts
                // equal to the current one, so a line-shaped particle begins with zero length.
                particles[particleIdx][0]  = x     << 16;
                particles[particleIdx][1]  = y     << 16;
                particles[particleIdx][16] = x     << 16;
                particles[particleIdx][17] = y     << 16;
                particles[particleIdx][2]  = defIndex;
                particles[particleIdx][3]  = lifetime;
                particles[particleIdx][4]  = 0;
                particles[particleIdx][6]  = velX;
                particles[particleIdx][7]  = velY;
                particles[particleIdx][18] = angle;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Steps are computed as (end - start) << 16 / (lifetime + 1); shifting binds looser than
     * subtraction, so the difference is shifted. Example: size 2 to 10 over lifetime 15 gives (8
     * << 16) / 16 = 32768, half a pixel per tick. Lifetime is not stored, so the interpolation
     * only reaches its end values when spawnParticle gets a matching lifetime.
     */
    public final int addParticleDef(int flags, int shape, int startSize, int endSize,
                                    int startR, int startG, int startB,
                                    int endR,   int endG,   int endB,
                                    int lifetime) {
        // particleDefs has 8 rows and row 0 is skipped, so at most 7 definitions fit and later
        // calls return -1.
        if (particleDefCount < 32 && particleDefCount < particleDefs.length - 1) {
            particleDefCount++;

            particleDefs[particleDefCount][0]  = flags;
            particleDefs[particleDefCount][14] = (endSize - startSize << 16) / (lifetime + 1);
            particleDefs[particleDefCount][15] = shape;
            particleDefs[particleDefCount][5]  = startSize << 16;

            particleDefs[particleDefCount][6]  = (endR - startR << 16) / (lifetime + 1);
            particleDefs[particleDefCount][7]  = (endG - startG << 16) / (lifetime + 1);
            particleDefs[particleDefCount][8]  = (endB - startB << 16) / (lifetime + 1);

            particleDefs[particleDefCount][9]  = startR << 16;
            particleDefs[particleDefCount][10] = startG << 16;
            particleDefs[particleDefCount][11] = startB << 16;

            return particleDefCount;
        }

        return -1;
    }

    public final void updateParticles() {
        particleIdx = 0;

        while (particleIdx < particleCap) {
            if (particleActive[particleIdx]) {
                // Saves the position from before the move, for the line shape in drawParticles.
                particles[particleIdx][16] = particles[particleIdx][0];
                particles[particleIdx][17] = particles[particleIdx][1];

                particles[particleIdx][4]++;

                // The age check comes first, but a particle still moves on the tick it expires; it
                // just won't be drawn again.
                if (particles[particleIdx][4] > particles[particleIdx][3]) {
                    particleActive[particleIdx] = false;
                }

                // Flag bit 1 enables horizontal motion, bit 2 vertical motion, and bit 4 gravity,
                // which adds 32768 (half a pixel per tick) to the vertical velocity on every
                // update.
                if ((particleDefs[particles[particleIdx][2]][0] & 1) > 0) {
                    particles[particleIdx][0] += particles[particleIdx][6];
                }

                if ((particleDefs[particles[particleIdx][2]][0] & 2) > 0) {
                    particles[particleIdx][1] += particles[particleIdx][7];
                }

                if ((particleDefs[particles[particleIdx][2]][0] & 4) > 0) {
                    particles[particleIdx][7] += 32768;
                }
            }

            particleIdx++;
        }
    }

    public final void drawParticles() {
        particleIdx = 0;

        while (particleIdx < particleCap) {
            if (particleActive[particleIdx]) {
                // Size is start plus step times age, converted back from 16.16. Example: start 2
                // and step 32768 at age 4 give (131072 + 131072) >> 16 = 4 pixels.
                particleSize = (particleDefs[particles[particleIdx][2]][5]
                    + (particleDefs[particles[particleIdx][2]][14] * particles[particleIdx][4])) >> 16;

                // Each channel is interpolated the same way as the size; the Graphics needs each
                // channel to stay within 0 to 255.
                graphics.setColor(
                    ((particleDefs[particles[particleIdx][2]][9]  + particleDefs[particles[particleIdx][2]][6] * particles[particleIdx][4]) >> 16),
                    ((particleDefs[particles[particleIdx][2]][10] + particleDefs[particles[particleIdx][2]][7] * particles[particleIdx][4]) >> 16),
                    ((particleDefs[particles[particleIdx][2]][11] + particleDefs[particles[particleIdx][2]][8] * particles[particleIdx][4]) >> 16)
                );

                // Screen position is world minus the view's top-left corner, centred on the
                // particle. Shapes 0 to 3 are a filled circle, a filled square, a circle outline
                // and a square outline; other values draw nothing.
                switch (particleDefs[particles[particleIdx][2]][15]) {
                    case 0:
                        graphics.fillArc(
                            (particles[particleIdx][0] >> 16) - viewLeft - (particleSize >> 1),
                            (particles[particleIdx][1] >> 16) - viewTop  - (particleSize >> 1),
                            particleSize, particleSize, 0, 360
                        );
                        break;

                    case 1:
                        graphics.fillRect(
                            (particles[particleIdx][0] >> 16) - viewLeft - (particleSize >> 1),
                            (particles[particleIdx][1] >> 16) - viewTop  - (particleSize >> 1),
                            particleSize, particleSize
                        );
                        break;

                    case 2:
                        graphics.drawArc(
                            (particles[particleIdx][0] >> 16) - viewLeft - (particleSize >> 1),
                            (particles[particleIdx][1] >> 16) - viewTop  - (particleSize >> 1),
                            particleSize, particleSize, 0, 360
                        );
                        break;

                    case 3:
                        graphics.drawRect(
                            (particles[particleIdx][0] >> 16) - viewLeft - (particleSize >> 1),
                            (particles[particleIdx][1] >> 16) - viewTop  - (particleSize >> 1),
                            particleSize, particleSize
                        );
                        break;

                    // Draws a line from the current position to the one before the last update, so
                    // the particle shows as a trail along its latest movement.
                    case 4:
                        graphics.drawLine(
                            (particles[particleIdx][0] >> 16) - viewLeft,
                            (particles[particleIdx][1] >> 16) - viewTop,
                            (particles[particleIdx][16] >> 16) - viewLeft,
                            (particles[particleIdx][17] >> 16) - viewTop
                        );
                        break;
                }
            }

            particleIdx++;
        }
    }
}
