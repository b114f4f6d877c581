package com.torvato.NovusX;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer {
    static int clipWidth;

    static int clipHeight;

    static int color;

    static int alpha;

    int scale;

    static int frames[][] = new int[64][];

    static Image imgs[] = new Image[64];

    static int imgID = 0;

    static boolean animations[] = new boolean[64];

    Image tiles[] = new Image[16];

    static int quadrant;

    static int frameOffset;

    static int w2;

    static int h2;

    static int x2;

    static int y2;

    DirectGraphics dg;

    static int centerX;

    static int centerY;

    static int offsetX;

    static int offsetY;

    static byte tileMap[][];

    int tiles_x;

    int tiles_y;

    int tile_w = 32;

    int tile_h = 32;

    static int scaleX;

    static long sclBase;

    static long sclRatio;

    public static Graphics g;

    int col;

    int row;

    int tileX;

    int tileY;

    int tile;

    int rot;

    int tileCol;

    int tileRow;

    int mapCol;

    int mapRow;

    int fineX;

    int fineY;

    /**
     * The constructor
     */
    public SpriteRenderer() {
        int g[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        // Fills the static sine and cosine tables shared by all instances.
        initTables();
    }

    /**
     * Sets the size in pixels of the drawing area. This function also sets the
     * origin of the coordinate system to the new centre of the drawing area.
     * 
     * @param width
     *            the width, in pixels, of the new drawing area.
     * @param height
     *            the height, in pixels, of the new drawing area.
     */
    public final void setSize(int width, int height) {
        clipWidth = width;
        clipHeight = height;
        // Places the origin at the middle; for example, 176x208 gives 88, 104.
        setOrigin(clipWidth >> 1, clipHeight >> 1);
    }

    /**
     * Sets the colour to be used by the various drawing operations. The colour
     * is specified as separate 8-bit red, green and blue components.
     * 
     * @param r
     *            the red component of the drawing colour
     * @param g
     *            the green component of the drawing colour
     * @param b
     *            the blue component of the drawing colour
     */
    public final void setColorRgb(int r, int g, int b) {
        // The components are added, not OR-ed, so each must be 0..255 or it carries into the next
        // one.
        color = (r << 16) + (g << 8) + b;
    }

    /**
     * Sets the colour to be used by the various drawing operations. The colour
     * is specified as a single 32-bit ARGB integer. The alpha component is
     * ignored.
     * 
     * @param rgb
     *            the 32-bit ARGB colour value
     */
    public final void setColor(int rgb) {
        color = rgb;
    }

    /**
     * Stores a default alpha value.
     * 
     * @param newAlpha
     *            the new default alpha
     */
    public final void setAlpha(int newAlpha) {
        alpha = newAlpha;
    }

    public final void fillRect(int x, int y, int w, int h) {
        try {

            // Any exception is dropped here, including the NullPointerException when setGraphics
            // has not been called.
            g.setClip(0, 0, 176, 208);
            g.setColor(color);
            g.fillRect(x, y, w, h);
        } catch (Exception e) {
        }
    }

    /**
     * Draws a filled circle of the given radius, centred at the given
     * coordinates, in the given colour.
     * 
     * @param x
     *            the x-coordinate of the centre of the circle
     * @param y
     *            the y-coordinate of the centre of the circle
     * @param r
     *            the radius, in pixels, of the circle
     * @param circleColor
     *            the colour of the circle
     */
    public final void fillCircle(int x, int y, int r, int circleColor) {
        g.setClip(0, 0, 176, 208);
        g.setColor(circleColor);
        g.fillArc(x - r, y - r, r << 1, r << 1, 0, 360);

    }

    public final void setScale(int size) {
        if (size > 0) {
            // 2097152 is 2^21, so size 65536 gives 32-pixel tiles and a factor of 1.0 (scaleX
            // 65536). Size 32768 gives 64-pixel tiles and doubles scaled values. A size above
            // 2097152 makes scale 0, which applyScale ignores, so the previous scale stays.
            scale = 2097152 / size;
            applyScale(size, scale);
        } else {
            // Sizes of zero or below reset to a factor of 1.0 and 32-pixel tiles.
            applyScale(0, 32);
        }
    }

    public final int addFrameImage(int UID, String imageName, int frmW,
            int frmH, int centerPoint, int orientation) {
        try {
            // A failed load is only printed; the id is still used up and its image stays null.
            // Only 64 ids exist.
            imgs[imgID] = Image.createImage("/" + imageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Layout: [0] frame width, [1] frame height, [2] centerPoint, [4] current frame, [6] and
        // [7] source offsets, [8] frames per rotation or orientation.
        frames[imgID] = new int[9];
        frames[imgID][0] = frmW;
        frames[imgID][1] = frmH;
        frames[imgID][2] = centerPoint;
        frames[imgID][4] = 0;
        frames[imgID][8] = orientation;
        imgID++;
        return (imgID - 1);
    }

    public final int addImage(int UID, String imageName, int frmW, int frmH,
            int centerPoint) {
        return addFrameImage(UID, imageName, frmW, frmH, centerPoint, 0);
    }

    public final int addAnimatedImage(int UID, String imageName, int frmW,
            int frmH, int centerPoint) {
        try {
            imgs[imgID] = Image.createImage("/" + imageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        frames[imgID] = new int[9];
        frames[imgID][0] = frmW;
        frames[imgID][1] = frmH;
        frames[imgID][2] = centerPoint;
        frames[imgID][4] = 0;
        // Frames per rotation is how many frmW-wide frames fit across the strip; for example, 128
        // pixels at width 16 gives 8.
        frames[imgID][8] = imgs[imgID].getWidth() / frmW;
        animations[imgID] = true;
        imgID++;
        return (imgID - 1);
    }

    public final void loadTileImage(int mapTileID, String imgName) {
        try {
            tiles[mapTileID] = Image.createImage("/" + imgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a frame number onto a strip of frames[id][8] frames that is drawn in four rotations.
     * The quotient picks the rotation and the remainder picks the frame. Rotations 2 and 3 count
     * back from the strip's end because the rotated strip is reversed. Example: with width 16, 8
     * frames and frame 19, the quadrant is 2 and the frame is 3, so the offset is 16*(8-3)-16 =
     * 64.
     */
    public static final void setFrame(int id, int frame) {
        frames[id][4] = frame;
        quadrant = 0;
        if (frames[id][8] != 0) {
            quadrant = frame / frames[id][8];
            frame %= frames[id][8];
        }
        if (quadrant > 1)
            frame = frames[id][8] - frame;
        frameOffset = frames[id][0] * frame;
        // Rotations 1 and 3 turn the horizontal strip upright, so the offset goes into the y slot
        // [7]. A quadrant above 3 matches no case and keeps the previous offsets.
        switch (quadrant) {
            case 0: {
                frames[id][6] = frameOffset;
                frames[id][7] = 0;
            }
                break;
            case 1: {
                frames[id][6] = 0;
                frames[id][7] = frameOffset;
            }
                break;
            case 2: {
                frames[id][6] = frameOffset - frames[id][0];
                frames[id][7] = 0;
            }
                break;
            case 3: {
                frames[id][6] = 0;
                frames[id][7] = frameOffset - frames[id][0];
            }
                break;
        }
    }

    public final void drawSprite(int id, int x, int y, int angle) {

        w2 = frames[id][0] >> 1;
        h2 = frames[id][1] >> 1;
        // Positions are taken relative to the camera centre and placed at the origin, but unlike
        // fillScaledRect they are not scaled.
        x2 = x - centerX;
        y2 = y - centerY;
        // The clip is one frame in size, so only the current frame of the strip shows. The image
        // is shifted back by the offsets from setFrame; until setFrame runs those offsets are 0.
        g.setClip(offsetX + x2 - w2, offsetY + y2 - h2, frames[id][0],
                frames[id][1]);

        if (frames[id][8] != 0) {
            // 20 is Graphics.TOP | Graphics.LEFT. Rotated draws go through DirectGraphics with the
            // angle in degrees.
            dg = DirectUtils.getDirectGraphics(g);
            switch (frames[id][4] / frames[id][8]) {
                case 0: {
                    g.drawImage(imgs[id], offsetX + x2 - w2 - frames[id][6],
                            offsetY + y2 - h2 - frames[id][7], 20);
                }
                    break;
                case 1: {
                    dg.drawImage(imgs[id], offsetX + x2 - w2 - frames[id][6],
                            offsetY + y2 - h2 - frames[id][7], 20, 270);
                }
                    break;
                case 2: {
                    dg.drawImage(imgs[id], offsetX + x2 - w2 - frames[id][6],
                            offsetY + y2 - h2 - frames[id][7], 20, 180);
                }
                    break;
                case 3: {
                    dg.drawImage(imgs[id], offsetX + x2 - w2 - frames[id][6],
                            offsetY + y2 - h2 - frames[id][7], 20, 90);
                }
                    break;
            }
        } else
            g.drawImage(imgs[id], offsetX + x2 - w2 - frames[id][6], offsetY
                    + y2 - h2 - frames[id][7], 20);

        // Restores the full 176x208 clip that the other draw calls expect.
        g.setClip(0, 0, 176, 208);
    }

    public final void fillScaledRect(int x, int y, int w, int h) {
        w2 = scaleValue(w);
        h2 = scaleValue(h);
        x2 = scaleValue(x - centerX);
        y2 = scaleValue(y - centerY);
        // x, y give the centre of the rectangle.
        fillRect(offsetX + x2 - (w2 >> 1), offsetY + y2 - (h2 >> 1), w2, h2);
    }

    public final void drawImageAt(int id, int x, int y, int angle) {
        w2 = frames[id][0] >> 1;
        h2 = frames[id][1] >> 1;
        x2 = x;
        y2 = y;
        // Works as drawSprite does, but x, y are screen coordinates of the sprite's centre.
        g.setClip(x2 - w2, y2 - h2, frames[id][0], frames[id][1]);
        if (frames[id][8] != 0) {
            dg = DirectUtils.getDirectGraphics(g);
            switch (frames[id][4] / frames[id][8]) {
                case 0: {

                    g.drawImage(imgs[id], x2 - w2 - frames[id][6], y2 - h2
                            - frames[id][7], 20);
                }
                    break;
                case 1: {
                    dg.drawImage(imgs[id], x2 - w2 - frames[id][6], y2 - h2
                            - frames[id][7], 20, 270);
                }
                    break;
                case 2: {
                    dg.drawImage(imgs[id], x2 - w2 - frames[id][6], y2 - h2
                            - frames[id][7], 20, 180);
                }
                    break;
                case 3: {
                    dg.drawImage(imgs[id], x2 - w2 - frames[id][6], y2 - h2
                            - frames[id][7], 20, 90);
                }
                    break;
            }
        } else
            g.drawImage(imgs[id], x2 - w2 - frames[id][6], y2 - h2
                    - frames[id][7], 20);

        g.setClip(0, 0, 176, 208);
    }

    /**
     * Sets the centre of this SpriteRenderer at the centre of the given
     * rectangle.
     * 
     * @param xMin
     *            the minimum x coordinate of the given rectangle
     * @param yMin
     *            the minimum y coordinate of the given rectangle
     * @param xMax
     *            the maximum x coordinate of the given rectangle
     * @param yMax
     *            the maximum y coordinate of the given rectangle
     */
    public final void setCenterFromRect(int xMin, int yMin, int xMax, int yMax) {
        // Halving the difference rather than the sum keeps large coordinates from overflowing; for
        // example, 10..21 gives 15.
        centerX = xMin + ((xMax - xMin) >> 1);
        centerY = yMin + ((yMax - yMin) >> 1);
    }

    /**
     * Sets the screen position of the origin of the coordinate system.
     * 
     * @param x
     *            the x-position of the 0-point in the coordinate system
     * @param y
     *            the y-position of the 0-point in the coordinate system
     */
    public final void setOrigin(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public static final void setTileMap(byte tileMapA[][], int mapW, int mapH) {
        tileMap = tileMapA;
    }

    private void applyScale(int size, int scaleFactor) {

        if (scaleFactor > 0) {
            sclBase = size;
            sclRatio = 1;
            if (sclBase > 0) {
                // 2^32 / size read as 16.16 equals 65536 / size. The int cast keeps only the low
                // 32 bits, so size must be at least 2.
                sclRatio = (sclRatio << 32) / sclBase;
            } else {
                sclRatio = 1 << 16;
            }
            scaleX = (int) sclRatio;
            tile_w = scaleFactor;
            tile_h = scaleFactor;
        }
    }

    /**
     * Returns the specified value multiplied by the 16.16 fixed-point scale
     * factor of this <tt>SpriteRenderer</tt> instance.
     * 
     * @param v
     *            the value in 'real-world' units which needs to be scaled for
     *            drawing on-screen
     * @return the scaled value
     */
    public final int scaleValue(int v) {
        // The product is an int, so at a factor of 1.0 (scaleX 65536) v must stay within ±32767.
        return ((v * scaleX) >> 16);
    }

    public final void setGraphics(Graphics gx) {
        g = gx;
    }

    public final void drawTileMap(int x, int y) {
        // Two extra rows and columns cover the partial tiles at both edges after the fine scroll.
        // With 32-pixel tiles that is 7 columns by 8 rows.
        tiles_y = (208 / tile_h) + 2;
        tiles_x = (176 / tile_w) + 2;
        mapCol = x / tile_w;
        mapRow = y / tile_h;
        // This is the pixel offset inside the first tile. For example, x = 70 with 32-pixel tiles
        // gives mapCol 2 and fineX 6, so drawing starts at -6.
        fineX = x - (x / tile_w) * tile_w;
        fineY = y - (y / tile_h) * tile_h;
        g.setClip(0, 0, 176, 208);
        tileY = -fineY;
        for (row = 0; row < tiles_y; row++) {
            tileX = -fineX;
            for (col = 0; col < tiles_x; col++) {
                try {
                    // tileMap is indexed [column][row]. Any lookup that fails, including a
                    // negative index or no map set, is drawn as tile 0.
                    tile = (int) tileMap[col + mapCol][row + mapRow];
                } catch (Exception e) {
                    tile = 0;
                }
                // upper nibble: tile image and rotation, lower nibble: cell
                // in the 4x4 tile sheet
                rot = ((tile >> 4) & 0xf);
                tile = (tile & 0xf);
                tileRow = tile >> 2;
                tileCol = tile - (tileRow << 2);
                if (tileCol < 0) {
                    tileCol = 3;
                    tileRow = tileRow - 1;
                }
                // The clip shows a single cell, and the whole sheet is drawn shifted so that cell
                // lands at tileX, tileY.
                g.setClip(tileX, tileY, tile_w, tile_h);
                // The low two bits of rot pick the rotation and rot & ~3 picks the image, so only
                // tiles[0], [4], [8] and [12] are ever drawn. Example: byte 0x26 draws cell 6 (row
                // 1, column 2) of tiles[0] turned 180 degrees.
                switch (rot & 3) {
                    case 0:
                        g.drawImage(tiles[rot & ~3], tileX - tile_w * tileCol,
                                tileY - tile_h * tileRow, 20);
                        break;
                    case 1:
                        // Each rotated case remaps the cell inside a 4x4 sheet; 180 degrees, for
                        // example, moves column c, row r to column 3-c, row 3-r. Sheets must
                        // therefore be 4 cells on each side.
                        dg = DirectUtils.getDirectGraphics(g);

                        dg.drawImage(tiles[rot & ~3], tileX - tile_w
                                * (3 - tileRow), tileY - tile_h * tileCol, 20,
                                270);

                        break;
                    case 2:
                        dg = DirectUtils.getDirectGraphics(g);

                        dg.drawImage(tiles[rot & ~3], tileX - tile_w
                                * (3 - tileCol), tileY - tile_h * (3 - tileRow),
                                20, 180);

                        break;
                    case 3:
                        dg = DirectUtils.getDirectGraphics(g);

                        dg.drawImage(tiles[rot & ~3], tileX - tile_w * tileRow,
                                tileY - tile_h * (3 - tileCol), 20, 90);
                        break;
                }
                tileX += tile_w;

            }

            tileY += tile_h;

        }
    }

    public static int[] sinTable = new int[4096];

    public static int[] cosTable = new int[4096];

    static int i;

    static int angleI = 25735; // (2 * PI / 4096) in 8.24 fixed point

    static int angle = 0;

    static int n = 5;

    static int term;

    static long sign;

    static long base;

    static long result;

    static int wIndex = 0;

    static long pow = 0;

    static long prod = 0;

    // Fills the 4096-step tables from one quadrant computed with series
    // expansions in 8.24 fixed point; entries are 16.16.
    private static void initTables() {
        angle = 0;
        for (i = 0; i < 1024; i++) {

            // Each step also fills the mirrored entries 2047-i, 2048+i and 4095-i, so 1024 steps
            // cover all 4096. The angle reaches about pi/2 by the last step.
            sinTable[i] = cosSeries(angle);
            cosTable[i] = sinSeries(angle);
            sinTable[2047 - i] = -sinTable[i];
            cosTable[2047 - i] = cosTable[i];
            sinTable[2048 + i] = -sinTable[i];
            cosTable[2048 + i] = -cosTable[i];
            sinTable[4095 - i] = sinTable[i];
            cosTable[4095 - i] = -cosTable[i];

            angle += angleI;

        }
    }

    private static int sinSeries(long l) {
        base = 3;
        sign = -1;
        result = l;
        for (term = 0; term < n; term++) {
            // fact works in plain integers, not 8.24. With n = 5 the largest call is fact(11) =
            // 39916800.
            result = result + sign * (pow(l, base) / fact(base));
            base += 2;
            sign *= -1;
        }
        return (int) (result >> 8);
    }

    private static int cosSeries(long l) {
        base = 2;
        sign = -1;
        // This is one unit below 1.0 in 8.24, so the angle-0 entry is 65535 after the shift to
        // 16.16.
        result = (1 << 24) - 1;
        for (term = 0; term < n; term++) {
            result = result + sign * (pow(l, base) / fact(base));
            base += 2;
            sign *= -1;
        }
        return (int) (result >> 8);
    }

    private static long fact(long l) {
        // fact shares prod and wIndex with pow. This works only because pow has returned before
        // fact runs in the series expressions.
        pow = l;
        prod = 1;
        for (wIndex = 0; wIndex < l; wIndex++) {
            prod *= pow;
            pow--;
        }
        return prod;
    }

    private static long pow(long l, long e) {
        prod = l;
        if (e > 1) {
            for (wIndex = 1; wIndex < e; wIndex++) {
                // This is an 8.24 multiply. l stays below about 2.7e7 (pi/2), so the product fits
                // in a long.
                prod = (prod * l) >> 24;
            }
        }
        return (prod);
    }

    public final void drawClippedLine(Graphics gx, int X1, int Y1, int X2,
            int Y2, int lineColor) {
        // Converts world to screen: each point is scaled about the camera centre, then moved to
        // the origin.
        lineX1 = offsetX + scaleValue((X1 - centerX));
        lineY1 = offsetY + scaleValue((Y1 - centerY));
        lineX2 = offsetX + scaleValue((X2 - centerX));
        lineY2 = offsetY + scaleValue((Y2 - centerY));
        // The line is dropped only when both ends lie past the same edge. Otherwise each
        // coordinate is clamped on its own to 0..clipWidth or 0..clipHeight rather than cut at the
        // edge. Both limits are 0 until setSize runs.
        if (lineX1 > clipWidth && lineX2 > clipWidth)
            return;
        if (lineY1 > clipHeight && lineY2 > clipHeight)
            return;
        if (lineX1 < 0 && lineX2 < 0)
            return;
        if (lineY1 < 0 && lineY2 < 0)
            return;
        if (lineX1 < 0)
            lineX1 = 0;
        if (lineY1 < 0)
            lineY1 = 0;
        if (lineX2 < 0)
            lineX2 = 0;
        if (lineY2 < 0)
            lineY2 = 0;

        if (lineX1 > clipWidth)
            lineX1 = clipWidth;
        if (lineY1 > clipHeight)
            lineY1 = clipHeight;
        if (lineX2 > clipWidth)
            lineX2 = clipWidth;
        if (lineY2 > clipHeight)
            lineY2 = clipHeight;
        gx.setColor(lineColor);
        gx.drawLine(lineX1, lineY1, lineX2, lineY2);
    }

    public final void drawLine(Graphics gx, int lineX1, int lineY1, int lineX2,
            int lineY2, int lineColor) {
        gx.setColor(lineColor);
        gx.drawLine(lineX1, lineY1, lineX2, lineY2);

    }

    /**
     * These fields are shared by drawClippedLine and clipAndDrawLine; drawLine's parameters of the
     * same names shadow them.
     */
    int lineX1, lineY1, lineX2, lineY2;

    public final void drawRect(int x, int y, int w, int h, int lineColor, int l) {
        clipAndDrawLine(x, y, x + w, y, lineColor, l);
        clipAndDrawLine(x + w, y, x + w, y + h, lineColor, l);
        clipAndDrawLine(x + w, y + h, x, y + h, lineColor, l);
        clipAndDrawLine(x, y + h, x, y, lineColor, l);
    }

    public final void clipAndDrawLine(int X1, int Y1, int X2, int Y2,
            int lineColor, int l) {
        lineX1 = X1;
        lineY1 = Y1;
        lineX2 = X2;
        lineY2 = Y2;

        // Applies the same rejection and clamping as drawClippedLine, but to unscaled screen
        // coordinates.
        if (lineX1 > SpriteRenderer.clipWidth && lineX2 > SpriteRenderer.clipWidth)
            return;
        if (lineY1 > SpriteRenderer.clipHeight && lineY2 > SpriteRenderer.clipHeight)
            return;
        if (lineX1 < 0 && lineX2 < 0)
            return;
        if (lineY1 < 0 && lineY2 < 0)
            return;
        if (lineX1 < 0)
            lineX1 = 0;
        if (lineY1 < 0)
            lineY1 = 0;
        if (lineX2 < 0)
            lineX2 = 0;
        if (lineY2 < 0)
            lineY2 = 0;

        if (lineX1 > SpriteRenderer.clipWidth)
            lineX1 = SpriteRenderer.clipWidth;
        if (lineY1 > SpriteRenderer.clipHeight)
            lineY1 = SpriteRenderer.clipHeight;
        if (lineX2 > SpriteRenderer.clipWidth)
            lineX2 = SpriteRenderer.clipWidth;
        if (lineY2 > SpriteRenderer.clipHeight)
            lineY2 = SpriteRenderer.clipHeight;
        drawLine(g, lineX1, lineY1, lineX2, lineY2, lineColor);
    }
}
