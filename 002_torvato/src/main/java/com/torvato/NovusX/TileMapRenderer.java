package com.torvato.NovusX;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles tilemap management and graphics drawing.
 * 
 */
public final class TileMapRenderer {

    /**
     * touchX and touchY hold the screen width and height passed to setTarget.
     */
    static int touchX;

    static int touchY;

    static int fillColor;

    /**
     * Per-image info: [0] frame width, [1] frame height, [2] frame count, [4] current offset, [6]
     * and [7] x and y shift of the current frame, [8] loop count. Eight slots, shared by all
     * instances.
     */
    static int[][] imageInfo = new int[8][];

    static Image[] images = new Image[8];

    static int imageCount = 0;

    static int imageWidth;

    static int scaledSpan;

    static int frameIndex;

    static int frameRemainder;

    static int halfWidth;

    static int halfHeight;

    static int relX;

    static int relY;

    public static int viewMinX;

    public static int viewMinY;

    public static int viewMaxX;

    public static int viewMaxY;

    public static int centerX;

    public static int centerY;

    static boolean inView = false;

    public static int originX;

    public static int originY;

    static int mapWidth;

    static int mapHeight;

    static byte[][] tiles;

    int tilesWide;

    int tilesHigh;

    /**
     * 24 matches the cell sizes hard-coded in drawTiles and the divide-by-24 in the tile lookups,
     * so changing it alone leaves those out of step.
     */
    int tileWidth = 24;

    int tileHeight = 24;

    /**
     * graphics, the tile map and the view fields are static, so every renderer instance draws to
     * the last Graphics set and shares one view.
     */
    static Graphics graphics;

    /**
     * lightColor and darkColor are shared by kinds 4-11 in every tile set.
     */
    static int lightColor = 0xc0c0c0;

    static int darkColor = 0x808000;

    int col;

    int row;

    int screenX;

    int screenY;

    int tileValue;

    int tileType;

    int tileCol;

    int tileRow;

    int offsetX;

    int offsetY;

    int tileColor;

    int bgColor;

    /**
     * tileDefs[set][tile] holds [0] kind, [1] background color, [2] detail color and [3] auxiliary
     * value, for 6 sets of 16 tiles.
     */
    public static int[][][] tileDefs = new int[6][16][4];

    /*
     * Particle slots: [0] x and [1] y in 16.16 fixed point, [2] effect index,
     * [3] lifetime, [4] age in ticks, [6] x velocity, [7] y velocity,
     * [16] and [17] previous position, [18] animation.
     */

    int maxSprites;

    int[][] spriteData;

    boolean[] spriteActive;

    /*
     * Effect slots: [0] flags, [5] start size, [14] size step, [15] shape,
     * [9]-[11] start red, green, blue, [6]-[8] red, green, blue steps.
     */

    int index;

    int[][] effectData;

    int effectCount;

    int size;

    public TileMapRenderer() {
        int[] zeros = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

        maxSprites = 16;
        spriteData = new int[maxSprites][22];
        spriteActive = new boolean[maxSprites];

        // Eight effect rows exist. addEffect fills rows 1-7.
        effectData = new int[8][16];
        effectCount = 0;
    }

    /**
     * Sets the screen size and places the origin at its center.
     * 
     * @param widthVal
     *            the width of the screen
     * @param heightVal
     *            the height of the screen
     */
    public final void setTarget(int widthVal, int heightVal) {
        touchX = widthVal;
        touchY = heightVal;

        // The origin goes to the screen center, so 128x128 gives 64, 64.
        setOrigin(touchX >> 1, touchY >> 1);
    }

    /**
     * Sets the color used for filling rectangles and drawing text.
     * 
     * @param colorVal
     *            color to fill with in RGB format 0x00RRGGBB
     */
    public final void setFillColor(int colorVal) {
        fillColor = colorVal;
    }

    /**
     * Sets the clipping region.
     * 
     * @param xVal
     *            the x coordinate of the clipping rect
     * @param yVal
     *            the y coordinate of the clipping rect
     * @param widthVal
     *            the width of the clipping rect
     * @param heightVal
     *            the height of the clipping rect
     */
    public final void setClipRect(int xVal, int yVal, int widthVal,
            int heightVal) {
        graphics.setClip(xVal, yVal, widthVal, heightVal);
    }

    /**
     * Fills a rectangle with the fill color.
     * 
     * @param xVal
     *            the x coordinate of the rect
     * @param yVal
     *            the y coordinate of the rect
     * @param widthVal
     *            the width of the rect
     * @param heightVal
     *            the height of the rect
     */
    public final void fillRect(int xVal, int yVal, int widthVal, int heightVal) {
        // Any drawing exception is swallowed without output, unlike the circle methods, which
        // print it.
        try {
            graphics.setColor(fillColor);
            graphics.fillRect(xVal, yVal, widthVal, heightVal);
        } catch (Exception e) {
        }
    }

    /**
     * Fills a circle with a color.
     * 
     * @param xVal
     *            the x coordinate of the center of the circle
     * @param yVal
     *            the y coordinate of the center of the circle
     * @param radiusVal
     *            the radius of the circle
     * @param colorVal
     *            the color of the circle in RGB format 0x00RRGGBB
     */
    public final void fillCircle(int xVal, int yVal, int radiusVal, int colorVal) {
        try {
            graphics.setColor(colorVal);
            // The bounding box is radius << 1 wide, so the diameter is always even.
            graphics.fillArc(xVal - radiusVal, yVal - radiusVal, radiusVal << 1,
                    radiusVal << 1, 0, 360);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a circle with a color.
     * 
     * @param xVal
     *            the x coordinate of the center of the circle
     * @param yVal
     *            the y coordinate of the center of the circle
     * @param radiusVal
     *            the radius of the circle
     * @param colorVal
     *            the color of the circle in RGB format 0x00RRGGBB
     */
    public final void drawCircle(int xVal, int yVal, int radiusVal, int colorVal) {
        try {
            graphics.setColor(colorVal);
            graphics.drawArc(xVal - radiusVal, yVal - radiusVal, radiusVal << 1,
                    radiusVal << 1, 0, 360);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a circle relative to the center of the viewport.
     * 
     * @param worldX
     *            the x coordinate of the circle
     * @param worldY
     *            the y coordinate of the circle
     * @param radiusVal
     *            the radius of the circle
     * @param colorVal
     *            the color to draw the circle with in RGB format 0x00RRGGBB
     */
    public final void drawCircleWorld(int worldX, int worldY, int radiusVal,
            int colorVal) {
        // The screen position is the origin plus the offset from the view center. With the origin
        // at 64 for a 128-pixel view this equals world minus viewMinX, the mapping drawTiles and
        // drawSprites use.
        relX = worldX - centerX;
        relY = worldY - centerY;
        // The clip is reset because drawImageAt leaves it narrowed to a single frame.
        graphics.setClip(0, 0, 128, 128);
        drawCircle(originX + relX, originY + relY, radiusVal, colorVal);
    }

    /**
     * Fills a circle relative to the center of the viewport.
     * 
     * @param worldX
     *            the x coordinate of the circle
     * @param worldY
     *            the y coordinate of the circle
     * @param radiusVal
     *            the radius of the circle
     * @param colorVal
     *            the color to fill the circle with in RGB format 0x00RRGGBB
     */
    public final void fillCircleWorld(int worldX, int worldY, int radiusVal,
            int colorVal) {
        relX = worldX - centerX;
        relY = worldY - centerY;
        graphics.setClip(0, 0, 128, 128);
        fillCircle(originX + relX, originY + relY, radiusVal, colorVal);
    }

    /**
     * Fills a rectangle relative to the center of the viewport.
     * 
     * @param worldX
     *            the x coordinate of the rectangle
     * @param worldY
     *            the y coordinate of the rectangle
     * @param widthVal
     *            the width of the rectangle
     * @param heightVal
     *            the height of the rectangle
     */
    public final void fillRectWorld(int worldX, int worldY, int widthVal,
            int heightVal) {
        relX = worldX - centerX;
        relY = worldY - centerY;
        graphics.setClip(0, 0, 128, 128);
        fillRect(originX + relX, originY + relY, widthVal, heightVal);
    }

    /**
     * Loads an image into the next free slot and records its frame layout.
     * 
     * @param imgId
     *            unused
     * @param filename
     *            the resource path of the image
     * @param frameSize
     *            the width of one frame
     * @param width
     *            the height of one frame
     * @param frameCount
     *            stored in slot 2 of the image info
     * @param loopCount
     *            stored in slot 8 of the image info
     * @return the slot index of the image
     */
    public final int loadImage(int imgId, String filename, int frameSize,
            int width, int frameCount, int loopCount) {
        try {
            // A failed load is printed and the image slot stays null. The info is still recorded
            // and the index still returned.
            images[imageCount] = Image.createImage(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only eight slots exist. A ninth call fails here with an ArrayIndexOutOfBoundsException,
        // which is not caught.
        imageInfo[imageCount] = new int[9];

        imageInfo[imageCount][0] = frameSize;
        imageInfo[imageCount][1] = width;
        imageInfo[imageCount][2] = frameCount;
        imageInfo[imageCount][4] = 0;
        imageInfo[imageCount][8] = loopCount;

        imageCount++;

        return imageCount - 1;
    }

    /**
     * Sets the animation frame.
     * 
     * @param imgId
     *            the id of the image to modify
     * @param offset
     *            the number of the animation frame
     */
    public static final void setImageFrames(int imgId, int offset) {
        // imgId must name a slot whose image loaded. A null image makes getWidth throw
        // NullPointerException, and a zero image width would divide by zero.
        imageInfo[imgId][4] = offset;

        // frames are laid out in rows across the image
        imageWidth = images[imgId].getWidth();
        // Frames run left to right and wrap to the next row at the image edge. A frame width of 16
        // on a 64-wide sheet with offset 5 gives span 80, row 1 and remainder 16.
        scaledSpan = imageInfo[imgId][0] * offset;
        frameIndex = (scaledSpan) / (imageWidth);
        frameRemainder = scaledSpan - frameIndex * (imageWidth);

        // Slot 6 is the horizontal shift that brings the frame's column to the clip's left edge.
        imageInfo[imgId][6] = frameRemainder;
        // Slot 7 is the row times slot 1, the frame height. With a height of 16, this is 1 * 16 = 16.
        imageInfo[imgId][7] = frameIndex * imageInfo[imgId][1];
    }

    /**
     * Draws an image at a world position relative to the viewport center.
     * 
     * @param imgId
     *            the id of the image
     * @param worldX
     *            the x coordinate of the image
     * @param worldY
     *            the y coordinate of the image
     * @param halfWorldAlign
     *            passed on to drawImageAt
     */
    public final void drawImageWorld(int imgId, int worldX, int worldY,
            int halfWorldAlign) {
        relX = worldX - centerX;
        relY = worldY - centerY;

        // 64 is half of the 128-pixel view. originX is not used here, so this lines up with the
        // other world methods only while the origin is at 64, 64.
        drawImageAt(imgId, relX + 64, relY + 64, halfWorldAlign);
    }

    /**
     * Draws the current frame of an image centered on a screen coordinate.
     * 
     * @param imgId
     *            the id of the image
     * @param xVal
     *            the x coordinate of the image center
     * @param yVal
     *            the y coordinate of the image center
     * @param halfWidthAlign
     *            unused
     */
    public final void drawImageAt(int imgId, int xVal, int yVal,
            int halfWidthAlign) {
        halfWidth = imageInfo[imgId][0] >> 1;
        halfHeight = imageInfo[imgId][1] >> 1;

        // The clip is cut to one frame so only that frame of the sheet shows. It stays set after
        // the call, which is why the world draw methods and drawTiles reset it to 128x128.
        graphics.setClip(xVal - halfWidth, yVal - halfHeight,
                imageInfo[imgId][0], imageInfo[imgId][1]);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT. The whole sheet is drawn shifted left by slot
        // 6 and up by slot 7, so the chosen frame lands inside the clip.
        graphics.drawImage(images[imgId], xVal - halfWidth
                - imageInfo[imgId][6], yVal - halfHeight - imageInfo[imgId][7],
                20);
    }

    /**
     * Sets the bounds of the current viewport.
     * 
     * @param minX
     *            the minimum X coordinate of the viewport
     * @param minY
     *            the minimum Y coordinate of the viewport
     * @param maxX
     *            the maximum X coordinate of the viewport
     * @param maxY
     *            the maximum Y coordinate of the viewport
     */
    public final void setViewBounds(int minX, int minY, int maxX, int maxY) {
        // The clamps assume a 128-pixel window. A bound past an edge replaces the whole range with
        // the 128 pixels at that edge, so -10..118 becomes 0..128.
        if (minX < 0) {
            minX = 0;
            maxX = 128;
        }

        if (minY < 0) {
            minY = 0;
            maxY = 128;
        }

        // 3072 is the far map edge in pixels, 128 tiles of 24. A maxX of 3100 gives 2944..3072.
        // The far-edge tests run last, so they win when a range crosses both edges.
        if (maxX > 3072) {
            minX = 3072 - 128;
            maxX = 3072;
        }

        if (maxY > 3072) {
            minY = 3072 - 128;
            maxY = 3072;
        }

        viewMinX = minX;
        viewMinY = minY;
        viewMaxX = maxX;
        viewMaxY = maxY;

        // The center is the midpoint rounded down, so 100..228 gives 164.
        centerX = (minX + ((maxX - minX) >> 1));
        centerY = (minY + ((maxY - minY) >> 1));
    }

    /**
     * Tests if a point falls within the bounds of the viewport.
     * 
     * @param xVal
     *            the x coordinate of the point to test
     * @param yVal
     *            the y coordinate of the point to test
     * @param marginVal
     *            extra space added around the viewport
     * @return true if the point is within bounds
     */
    public final boolean isWithinBounds(int xVal, int yVal, int marginVal) {

        inView = false;

        // Bounds are inclusive, and the margin widens every side. A margin of 16 on a 0..128 view
        // accepts -16..144.
        if (xVal <= viewMaxX + marginVal && xVal >= viewMinX - marginVal
                && yVal <= viewMaxY + marginVal && yVal >= viewMinY - marginVal) {
            inView = true;
        }

        return inView;
    }

    /**
     * Determines if a point is visible inside the screen area.
     * 
     * @param xVal
     *            the x coordinate of the point
     * @param yVal
     *            the y coordinate of the point
     * @return true if the point is visible
     */
    public final boolean isPointVisible(int xVal, int yVal) {
        // The margin of 16 keeps objects that are partly off screen counted as visible.
        return isWithinBounds(xVal, yVal, 16);
    }

    /**
     * Sets the origin of the screen.
     * 
     * @param xVal
     *            the x coordinate of the origin
     * @param yVal
     *            the y coordinate of the origin
     */
    public final void setOrigin(int xVal, int yVal) {
        originX = xVal;
        originY = yVal;
    }

    /**
     * Sets the tile map being used by the renderer.
     * 
     * @param mapArray
     *            the tile map to set
     * @param widthVal
     *            the width of the tile map
     * @param heightVal
     *            the height of the tile map
     */
    public static final void setMap(byte[][] mapArray, int widthVal,
            int heightVal) {
        // The array is kept, not copied, so loadMap and the caller share one map, indexed [x][y].
        tiles = mapArray;

        mapWidth = widthVal;
        mapHeight = heightVal;
    }

    /**
     * Loads a tile map from a file.
     * 
     * @param filename
     *            the path and name of the file
     */
    public final void loadMap(String filename) {
        DataInputStream dataInput = null;
        try {
            // A missing resource yields a null stream, and the first read then throws into the
            // catch.
            InputStream is = getClass().getResourceAsStream(filename);
            dataInput = new DataInputStream(is);

            // header values are skipped
            dataInput.readInt();
            dataInput.readInt();
            dataInput.readInt();
            dataInput.readInt();
            dataInput.readInt();

            // After the 20-byte header, the tiles follow column by column, x outer, one byte each.
            // They are written into the array given to setMap, so setMap must run first with at
            // least mapWidth by mapHeight cells. A short file leaves the remaining tiles as they
            // were.
            for (int x = 0; x < mapWidth; x++) {
                for (int y = 0; y < mapHeight; y++) {
                    tiles[x][y] = dataInput.readByte();
                }
            }

            dataInput.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dataInput != null) {
                try {
                    dataInput.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Sets the renderers graphics object.
     * 
     * @param g
     *            the graphics object
     */
    public final void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * Draws text to the screen with a specified font.
     * 
     * @param str
     *            the string to draw
     * @param xVal
     *            the x coordinate
     * @param yVal
     *            the y coordinate
     * @param centered
     *            the anchor flags of the string
     * @param font
     *            the font to use
     */
    public final void drawTextWithFont(String str, int xVal, int yVal,
            int centered, Font font) {
        graphics.setFont(font);
        drawText(str, xVal, yVal, centered);
    }

    /**
     * Draws text to the screen.
     * 
     * @param str
     *            the string to draw
     * @param xVal
     *            the x coordinate
     * @param yVal
     *            the y coordinate
     * @param centered
     *            the anchor flags of the string
     */
    public final void drawText(String str, int xVal, int yVal, int centered) {
        // Text uses the same fill color as fillRect, set with setFillColor.
        graphics.setColor(fillColor);
        graphics.drawString(str, xVal, yVal, centered);
    }

    /**
     * Draws the tiles to the viewport.
     */

    public final void drawViewport() {
        drawTiles(viewMinX, viewMinY);
    }

    /**
     * Returns the kind of the tile at a world pixel coordinate.
     * 
     * @param xVal
     *            the world x coordinate
     * @param yVal
     *            the world y coordinate
     * @return the tile kind, or 18 outside the map
     */
    public final int getTileKind(int xVal, int yVal) {
        // multiplying by 2731 and shifting by 16 divides by 24
        tileCol = (xVal * 2731) >> 16;
        tileRow = (yVal * 2731) >> 16;

        // Any point off the map, including negative coordinates, throws here and returns 18.
        try {
            tileValue = tiles[tileCol][tileRow];
        } catch (Exception e) {
            tileValue = 0;

            return 18;
        }

        tileType = (tileValue >> 4) & 0xF; // Bit 4-7
        tileValue &= 0xF; // Bit 0-3

        // The kind comes from the set in bits 6-7 and the tile in bits 0-3. The rotation bits 4-5
        // are dropped by the shift.
        return tileDefs[tileType >> 2][tileValue][0];
    }

    /**
     * Returns the raw tile value at a world pixel coordinate.
     * 
     * @param xVal
     *            the world x coordinate
     * @param yVal
     *            the world y coordinate
     * @return the tile value, or 18 outside the map
     */
    public final int getTileValue(int xVal, int yVal) {
        tileCol = (xVal * 2731) >> 16;
        tileRow = (yVal * 2731) >> 16;

        try {
            // The byte is sign-extended, so a value with bit 7 set comes back negative: 0xC3 is
            // returned as -61.
            tileValue = tiles[tileCol][tileRow];
        } catch (Exception e) {
            tileValue = 0;
            return 18;
        }

        return tileValue;
    }

    /**
     * Returns the tile rotation at a world pixel coordinate.
     * 
     * @param xVal
     *            the world x coordinate
     * @param yVal
     *            the world y coordinate
     * @return the tile rotation
     */
    public final int getTileRotation(int xVal, int yVal) {
        tileCol = (xVal * 2731) >> 16;
        tileRow = (yVal * 2731) >> 16;

        try {
            tileValue = tiles[tileCol][tileRow];
        } catch (Exception e) {
            // Off the map the value becomes 0, so rotation 0 is returned here rather than 18.
            tileValue = 0;
        }

        tileType = (tileValue >> 4) & 0xF; // Bit 4-7
        tileType &= 3; // Rotation: bits 4-5

        return tileType;
    }

    /**
     * Returns the auxiliary value of the tile at a world pixel coordinate.
     * 
     * @param xVal
     *            the world x coordinate
     * @param yVal
     *            the world y coordinate
     * @return the auxiliary value of the tile, or 18 outside the map
     */
    public final int getTileAux(int xVal, int yVal) {

        tileCol = (xVal * 2731) >> 16;
        tileRow = (yVal * 2731) >> 16;

        // The whole lookup is inside the try, so any failure, in the map or in tileDefs, returns
        // 18.
        try {
            tileValue = tiles[tileCol][tileRow];

            tileType = (tileValue >> 4) & 0xF; // Bit 4-7
            tileValue &= 0xF; // Bit 0-3

            tileValue = tileDefs[tileType >> 2][tileValue][3];
        } catch (Exception e) {
            tileValue = 0;

            return 18;
        }

        return tileValue;
    }

    /**
     * Draws the tiles to the screen.
     * 
     * @param tileX
     *            the world x coordinate of the top left corner
     * @param tileY
     *            the world y coordinate of the top left corner
     */
    public final void drawTiles(int tileX, int tileY) {
        // Seven tiles of 24 span 168 pixels, enough to cover the 128-pixel view plus up to 23
        // pixels of offset into the first tile.
        tilesWide = 7;
        tilesHigh = 7;

        // For tileX 100 this gives column 4 and offset 4, so the first tile is drawn at x = -4.
        // drawViewport passes view bounds, which setViewBounds keeps at 0 or above.
        tileCol = tileX / tileWidth;
        tileRow = tileY / tileHeight;

        offsetX = tileX - ((tileX / tileWidth) * tileWidth);
        offsetY = tileY - ((tileY / tileHeight) * tileHeight);

        graphics.setClip(0, 0, 128, 128);

        screenY = -offsetY;

        for (row = 0; row < tilesHigh; row++) {

            screenX = -offsetX;

            for (col = 0; col < tilesWide; col++) {

                // Cells beyond the map read as value 0 and are drawn with the definition of tile 0
                // in set 0.
                try {
                    tileValue = tiles[col + tileCol][row + tileRow];
                } catch (Exception e) {
                    tileValue = 0;
                }

                // bits 6-7 select the tile set, bits 4-5 the rotation,
                // bits 0-3 the tile in the set
                tileType = (tileValue >> 4) & 0xF;
                tileValue &= 0xF;

                // Only sets 0-3 can be reached from a map byte, since bits 6-7 give at most 3.
                // Sets 4 and 5 of tileDefs are never drawn.
                tileColor = tileDefs[tileType >> 2][tileValue][2];
                bgColor = tileDefs[tileType >> 2][tileValue][1];

                // (tileColor & 0xfefefe) >> 1 is tileColor at half brightness
                switch (tileDefs[tileType >> 2][tileValue][0]) {
                // Every kind first paints the 24x24 cell with its background color. For rotating
                // kinds, bits 4-5 then pick which edges or corners get the detail.
                case 1:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX, screenY + 23, screenX, screenY);
                        graphics.drawLine(screenX, screenY, screenX + 23, screenY);
                        // Masking the low bit of each channel keeps the shift from carrying into
                        // the next channel, so 0xFF8040 becomes 0x7F4020.
                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX + 1, screenY + 23, screenX + 1, screenY + 1);
                        graphics.drawLine(screenX + 1, screenY + 1, screenX + 23, screenY + 1);
                        break;
                    case 1:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX + 23, screenY + 23, screenX + 23, screenY);
                        graphics.drawLine(screenX, screenY, screenX + 23, screenY);
                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX + 22, screenY + 23, screenX + 22, screenY + 1);
                        graphics.drawLine(screenX, screenY + 1, screenX + 22, screenY + 1);
                        break;
                    case 2:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX, screenY + 23, screenX + 23, screenY + 23);
                        graphics.drawLine(screenX + 23, screenY, screenX + 23, screenY + 23);
                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX, screenY + 22, screenX + 22, screenY + 22);
                        graphics.drawLine(screenX + 22, screenY, screenX + 22, screenY + 22);
                        break;
                    case 3:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX, screenY + 23, screenX + 23, screenY + 23);
                        graphics.drawLine(screenX, screenY, screenX, screenY + 23);
                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX, screenY + 22, screenX + 22, screenY + 22);
                        graphics.drawLine(screenX + 1, screenY, screenX + 1, screenY + 22);
                        break;
                    }
                    break;

                case 2:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX, screenY, screenX + 23, screenY);
                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX + 1, screenY + 1, screenX + 23, screenY + 1);
                        break;
                    case 1:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX + 23, screenY, screenX + 23, screenY + 23);
                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX + 22, screenY, screenX + 22, screenY + 23);
                        break;
                    case 2:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX, screenY + 23, screenX + 23, screenY + 23);
                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX, screenY + 22, screenX + 23, screenY + 22);
                        break;
                    case 3:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX, screenY, screenX, screenY + 23);
                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX + 1, screenY, screenX + 1, screenY + 23);
                        break;
                    }
                    break;

                case 3:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    graphics.setColor(tileColor);
                    graphics.fillArc(screenX, screenY, 23, 23, 0, 360);
                    break;

                case 4:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 23);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 2, screenY, screenX + 2, screenY + 23);
                        break;
                    case 1:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX, screenY + 21, screenX + 23, screenY + 21);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX, screenY + 2, screenX + 23, screenY + 2);
                        break;
                    case 2:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 2, screenY, screenX + 2, screenY + 23);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 23);
                        break;
                    case 3:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX, screenY + 2, screenX + 23, screenY + 2);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX, screenY + 21, screenX + 23, screenY + 21);
                        break;
                    }
                    break;

                case 5:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 2, screenY, screenX + 2, screenY + 23);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 23);
                        break;
                    case 1:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX, screenY + 2, screenX + 23, screenY + 2);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX, screenY + 21, screenX + 23, screenY + 21);
                        break;
                    case 2:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 23);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 2, screenY, screenX + 2, screenY + 23);
                        break;
                    case 3:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX, screenY + 21, screenX + 23, screenY + 21);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX, screenY + 2, screenX + 23, screenY + 2);
                        break;
                    }
                    break;

                case 6:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 21, screenY + 12, screenX + 21, screenY + 23);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 2, screenY, screenX + 2, screenY + 23);
                        graphics.drawLine(screenX + 2, screenY + 2, screenX + 23, screenY + 2);
                        graphics.drawLine(screenX + 2, screenY + 12, screenX + 23, screenY + 12);
                        break;
                    case 1:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX, screenY + 21, screenX + 12, screenY + 21);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX, screenY + 2, screenX + 23, screenY + 2);
                        graphics.drawLine(screenX + 21, screenY + 2, screenX + 21, screenY + 23);
                        graphics.drawLine(screenX + 12, screenY + 2, screenX + 12, screenY + 23);
                        break;
                    case 2:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 2, screenY, screenX + 2, screenY + 12);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 23);
                        graphics.drawLine(screenX, screenY + 12, screenX + 21, screenY + 12);
                        graphics.drawLine(screenX, screenY + 21, screenX + 21, screenY + 21);
                        break;
                    case 3:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 12, screenY + 2, screenX + 23, screenY + 2);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX, screenY + 21, screenX + 23, screenY + 21);
                        graphics.drawLine(screenX + 2, screenY, screenX + 2, screenY + 21);
                        graphics.drawLine(screenX + 12, screenY, screenX + 12, screenY + 21);
                        break;
                    }
                    break;

                case 7:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 2, screenY + 12, screenX + 2, screenY + 23);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 23);
                        graphics.drawLine(screenX, screenY + 2, screenX + 21, screenY + 2);
                        graphics.drawLine(screenX, screenY + 12, screenX + 21, screenY + 12);
                        break;
                    case 1:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX, screenY + 2, screenX + 12, screenY + 2);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX, screenY + 21, screenX + 23, screenY + 21);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 21);
                        graphics.drawLine(screenX + 12, screenY, screenX + 12, screenY + 21);
                        break;
                    case 2:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 12);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 2, screenY, screenX + 2, screenY + 23);
                        graphics.drawLine(screenX + 2, screenY + 12, screenX + 23, screenY + 12);
                        graphics.drawLine(screenX + 2, screenY + 21, screenX + 23, screenY + 21);
                        break;
                    case 3:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 12, screenY + 21, screenX + 23, screenY + 21);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX, screenY + 2, screenX + 23, screenY + 2);
                        graphics.drawLine(screenX + 2, screenY + 2, screenX + 2, screenY + 23);
                        graphics.drawLine(screenX + 12, screenY + 2, screenX + 12, screenY + 23);
                        break;
                    }
                    break;

                case 8:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 2, screenY + 2, screenX + 23, screenY + 2);
                        graphics.drawLine(screenX + 2, screenY + 2, screenX + 2, screenY + 23);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 21, screenY + 23, screenX + 21, screenY + 21);
                        graphics.drawLine(screenX + 21, screenY + 21, screenX + 23, screenY + 21);
                        break;
                    case 1:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 21, screenY + 2, screenX + 21, screenY + 23);
                        graphics.drawLine(screenX, screenY + 2, screenX + 21, screenY + 2);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 2, screenY + 23, screenX + 2, screenY + 21);
                        graphics.drawLine(screenX + 2, screenY + 21, screenX, screenY + 21);
                        break;
                    case 2:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 21);
                        graphics.drawLine(screenX, screenY + 21, screenX + 21, screenY + 21);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 2, screenY, screenX + 2, screenY + 2);
                        graphics.drawLine(screenX + 2, screenY + 2, screenX, screenY + 2);
                        break;
                    case 3:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 2, screenY + 21, screenX + 23, screenY + 21);
                        graphics.drawLine(screenX + 2, screenY, screenX + 2, screenY + 21);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 2);
                        graphics.drawLine(screenX + 21, screenY + 2, screenX + 23, screenY + 2);
                        break;
                    }
                    break;

                case 9:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 2, screenY + 2, screenX + 23, screenY + 2);
                        graphics.drawLine(screenX + 2, screenY + 2, screenX + 2, screenY + 23);
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 21, screenY + 23, screenX + 21, screenY + 21);
                        graphics.drawLine(screenX + 21, screenY + 21, screenX + 23, screenY + 21);
                        break;
                    case 1:
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 21, screenY + 2, screenX + 21, screenY + 23);
                        graphics.drawLine(screenX, screenY + 2, screenX + 21, screenY + 2);
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 2, screenY + 23, screenX + 2, screenY + 21);
                        graphics.drawLine(screenX + 2, screenY + 21, screenX, screenY + 21);
                        break;
                    case 2:
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 21);
                        graphics.drawLine(screenX, screenY + 21, screenX + 21, screenY + 21);
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 2, screenY, screenX + 2, screenY + 2);
                        graphics.drawLine(screenX + 2, screenY + 2, screenX, screenY + 2);
                        break;
                    case 3:
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 2, screenY + 21, screenX + 23, screenY + 21);
                        graphics.drawLine(screenX + 2, screenY, screenX + 2, screenY + 21);
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 2);
                        graphics.drawLine(screenX + 21, screenY + 2, screenX + 23, screenY + 2);
                        break;
                    }
                    break;

                case 10:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX, screenY + 2, screenX + 23, screenY + 2);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX, screenY + 21, screenX + 2, screenY + 21);
                        graphics.drawLine(screenX + 2, screenY + 21, screenX + 2, screenY + 23);
                        break;
                    case 1:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 23);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX, screenY + 2, screenX + 2, screenY + 2);
                        graphics.drawLine(screenX + 2, screenY + 2, screenX + 2, screenY);
                        break;
                    case 2:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX, screenY + 21, screenX + 23, screenY + 21);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 2);
                        graphics.drawLine(screenX + 21, screenY + 2, screenX + 23, screenY + 2);
                        break;
                    case 3:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 2, screenY, screenX + 2, screenY + 23);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 21, screenY + 21, screenX + 23, screenY + 21);
                        graphics.drawLine(screenX + 21, screenY + 23, screenX + 21, screenY + 21);
                        break;
                    }
                    break;

                case 11:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX, screenY + 2, screenX + 23, screenY + 2);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 21, screenY + 21, screenX + 23, screenY + 21);
                        graphics.drawLine(screenX + 21, screenY + 23, screenX + 21, screenY + 21);
                        break;
                    case 1:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 23);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX, screenY + 21, screenX + 2, screenY + 21);
                        graphics.drawLine(screenX + 2, screenY + 21, screenX + 2, screenY + 23);
                        break;
                    case 2:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX, screenY + 21, screenX + 23, screenY + 21);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX, screenY + 2, screenX + 2, screenY + 2);
                        graphics.drawLine(screenX + 2, screenY + 2, screenX + 2, screenY);
                        break;
                    case 3:
                        graphics.setColor(darkColor);
                        graphics.drawLine(screenX + 2, screenY, screenX + 2, screenY + 23);
                        graphics.setColor(lightColor);
                        graphics.drawLine(screenX + 21, screenY, screenX + 21, screenY + 2);
                        graphics.drawLine(screenX + 21, screenY + 2, screenX + 23, screenY + 2);
                        break;
                    }
                    break;

                case 12:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    graphics.setColor(0xb0b0b0);
                    graphics.drawRect(screenX + 1, screenY + 1, 24, 24);
                    graphics.setColor(0x606060);
                    graphics.drawRect(screenX, screenY, 24, 24);
                    break;

                case 13:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);
                    break;

                case 14:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX, screenY, 6, 24);
                        graphics.fillRect(screenX, screenY, 24, 6);
                        graphics.setColor(0);
                        graphics.drawRect(screenX, screenY, 6, 24);
                        graphics.drawRect(screenX, screenY, 24, 6);
                        break;
                    case 1:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX + 18, screenY, 6, 24);
                        graphics.fillRect(screenX, screenY, 24, 6);
                        graphics.setColor(0);
                        graphics.drawRect(screenX + 18, screenY, 6, 24);
                        graphics.drawRect(screenX, screenY, 24, 6);
                        break;
                    case 2:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX + 18, screenY, 6, 24);
                        graphics.fillRect(screenX, screenY + 18, 24, 6);
                        graphics.setColor(0);
                        graphics.drawRect(screenX + 18, screenY, 6, 24);
                        graphics.drawRect(screenX, screenY + 18, 24, 6);
                        break;
                    case 3:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX, screenY, 6, 24);
                        graphics.fillRect(screenX, screenY + 18, 24, 6);
                        graphics.setColor(0);
                        graphics.drawRect(screenX, screenY, 6, 24);
                        graphics.drawRect(screenX, screenY + 18, 24, 6);
                        break;
                    }
                    break;

                case 15:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX, screenY, 6, 24);
                        graphics.setColor(0);
                        graphics.drawRect(screenX, screenY, 6, 24);
                        break;
                    case 1:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX, screenY, 24, 6);
                        graphics.setColor(0);
                        graphics.drawRect(screenX, screenY, 24, 6);
                        break;
                    case 2:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX + 18, screenY, 6, 24);
                        graphics.setColor(0);
                        graphics.drawRect(screenX + 18, screenY, 6, 24);
                        break;
                    case 3:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX, screenY + 18, 24, 6);
                        graphics.setColor(0);
                        graphics.drawRect(screenX, screenY + 18, 24, 6);
                        break;
                    }
                    break;

                case 16:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    graphics.setColor(tileColor);
                    graphics.fillArc(screenX + 4, screenY + 4, 8, 8, 0, 360);
                    graphics.fillArc(screenX + 16, screenY + 4, 8, 8, 0, 360);
                    graphics.fillArc(screenX + 16, screenY + 16, 8, 8, 0, 360);
                    graphics.fillArc(screenX + 4, screenY + 16, 8, 8, 0, 360);

                    graphics.fillArc(screenX + 7, screenY + 7, 10, 10, 0, 360);

                    break;

                case 17:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    graphics.setColor(tileColor);
                    graphics.fillRect(screenX, screenY, 24, 6);
                    graphics.fillRect(screenX, screenY + 18, 24, 6);

                    graphics.setColor(0);
                    graphics.drawRect(screenX, screenY, 24, 6);
                    graphics.drawRect(screenX, screenY + 18, 24, 6);

                    break;

                case 18:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    graphics.setColor(tileColor);
                    graphics.fillRect(screenX, screenY, 6, 24);
                    graphics.fillRect(screenX + 18, screenY, 6, 24);

                    graphics.setColor(0);
                    graphics.drawRect(screenX, screenY, 6, 24);
                    graphics.drawRect(screenX + 18, screenY, 6, 24);

                    break;

                case 19:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX, screenY, 6, 24);
                        graphics.fillRect(screenX, screenY, 24, 6);
                        graphics.fillRect(screenX + 18, screenY + 18, 6, 6);

                        graphics.setColor(0);
                        graphics.drawRect(screenX, screenY, 6, 24);
                        graphics.drawRect(screenX, screenY, 24, 6);
                        graphics.drawRect(screenX + 18, screenY + 18, 6, 6);
                        break;
                    case 1:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX + 18, screenY, 6, 24);
                        graphics.fillRect(screenX, screenY, 24, 6);
                        graphics.fillRect(screenX, screenY + 18, 6, 6);

                        graphics.setColor(0);
                        graphics.drawRect(screenX + 18, screenY, 6, 24);
                        graphics.drawRect(screenX, screenY, 24, 6);
                        graphics.drawRect(screenX, screenY + 18, 6, 6);
                        break;
                    case 2:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX + 18, screenY, 6, 24);
                        graphics.fillRect(screenX, screenY + 18, 24, 6);
                        graphics.fillRect(screenX, screenY, 6, 6);

                        graphics.setColor(0);
                        graphics.drawRect(screenX + 18, screenY, 6, 24);
                        graphics.drawRect(screenX, screenY + 18, 24, 6);
                        graphics.drawRect(screenX, screenY, 6, 6);
                        break;
                    case 3:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX, screenY, 6, 24);
                        graphics.fillRect(screenX, screenY + 18, 24, 6);
                        graphics.fillRect(screenX + 18, screenY, 6, 6);

                        graphics.setColor(0);
                        graphics.drawRect(screenX, screenY, 6, 24);
                        graphics.drawRect(screenX, screenY + 18, 24, 6);
                        graphics.drawRect(screenX + 18, screenY, 6, 6);
                        break;
                    }
                    break;

                case 20:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX + 23, screenY + 23, screenX + 23, screenY);
                        graphics.drawLine(screenX, screenY, screenX + 23, screenY);

                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX + 22, screenY + 23, screenX + 22, screenY + 1);
                        graphics.drawLine(screenX, screenY + 1, screenX + 22, screenY + 1);
                        break;
                    case 1:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX, screenY + 23, screenX + 23, screenY + 23);
                        graphics.drawLine(screenX + 23, screenY, screenX + 23, screenY + 23);

                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX, screenY + 22, screenX + 22, screenY + 22);
                        graphics.drawLine(screenX + 22, screenY, screenX + 22, screenY + 22);
                        break;
                    case 2:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX, screenY + 23, screenX + 23, screenY + 23);
                        graphics.drawLine(screenX, screenY, screenX, screenY + 23);

                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX, screenY + 22, screenX + 22, screenY + 22);
                        graphics.drawLine(screenX + 1, screenY, screenX + 1, screenY + 22);
                        break;
                    case 3:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX, screenY + 23, screenX, screenY);
                        graphics.drawLine(screenX, screenY, screenX + 23, screenY);

                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX + 1, screenY + 23, screenX + 1, screenY + 1);
                        graphics.drawLine(screenX + 1, screenY + 1, screenX + 23, screenY + 1);
                        break;
                    }

                    break;

                case 21:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX, screenY, screenX + 23, screenY);

                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX + 1, screenY + 1, screenX + 23, screenY + 1);
                        break;
                    case 1:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX + 23, screenY, screenX + 23, screenY + 23);

                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX + 22, screenY, screenX + 22, screenY + 23);
                        break;
                    case 2:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX, screenY + 23, screenX + 23, screenY + 23);

                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX, screenY + 22, screenX + 23, screenY + 22);
                        break;
                    case 3:
                        graphics.setColor(tileColor);
                        graphics.drawLine(screenX, screenY, screenX, screenY + 23);

                        graphics.setColor((tileColor & 0xfefefe) >> 1);
                        graphics.drawLine(screenX + 1, screenY, screenX + 1, screenY + 23);
                        break;
                    }

                    break;

                case 24:
                    graphics.setColor(bgColor);
                    graphics.fillRect(screenX, screenY, 24, 24);

                    switch (tileType & 3) {
                    case 0:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX, screenY + 18, 6, 6);

                        graphics.setColor(0);
                        graphics.drawRect(screenX, screenY + 18, 6, 6);
                        break;
                    case 1:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX, screenY, 6, 6);

                        graphics.setColor(0);
                        graphics.drawRect(screenX, screenY, 6, 6);
                        break;
                    case 2:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX + 18, screenY, 6, 6);

                        graphics.setColor(0);
                        graphics.drawRect(screenX + 18, screenY, 6, 6);
                        break;
                    case 3:
                        graphics.setColor(tileColor);
                        graphics.fillRect(screenX + 18, screenY + 18, 6, 6);

                        graphics.setColor(0);
                        graphics.drawRect(screenX + 18, screenY + 18, 6, 6);
                        break;
                    }

                    break;

                // Kind 0 and any kind without a case, such as 22 and 23, draw a black cell.
                default:
                    graphics.setColor(0);
                    graphics.fillRect(screenX, screenY, 24, 24);
                    break;
                }

                screenX += tileWidth;
            }

            screenY += tileHeight;
        }
    }

    /**
     * Sets a tile definition.
     * 
     * @param tileSet
     *            the id of the tile set
     * @param tileType
     *            the id of the tile in the tile set
     * @param properties
     *            the kind of the tile, selecting how it is drawn
     * @param bgColor
     *            the background color of the tile in RGB format 0x00RRGGBB
     * @param fillColor
     *            the color of the tile detail in RGB format 0x00RRGGBB
     * @param tileValue
     *            an auxiliary number set for the tile
     */
    public final void setTileDef(int tileSet, int tileType, int properties,
            int bgColor, int fillColor, int tileValue) {
        // tileSet must be 0-5 and tileType 0-15. The kind in slot 0 chooses the drawing in
        // drawTiles and is what getTileKind returns.
        tileDefs[tileSet][tileType][0] = properties;
        tileDefs[tileSet][tileType][1] = bgColor;
        tileDefs[tileSet][tileType][2] = fillColor;
        tileDefs[tileSet][tileType][3] = tileValue;
    }

    /**
     * Deactivates all particles.
     * 
     */
    public final void clearSprites() {
        // Only the active flags are cleared. The slot data stays until addSprite overwrites it.
        for (index = 0; index < maxSprites; index++) {
            spriteActive[index] = false;
        }
    }

    /**
     * Adds a particle effect.
     * 
     * @param properties
     *            the movement flags of the effect
     * @param sizeVal
     *            the shape of the particle
     * @param sizeIncr
     *            the start size of the particle
     * @param alphaIncr
     *            the end size of the particle
     * @param fromColor
     *            the start red component
     * @param toColor
     *            the start green component
     * @param lifetime
     *            the start blue component
     * @param color0
     *            the end red component
     * @param color1
     *            the end green component
     * @param color2
     *            the end blue component
     * @param value0
     *            the number of steps from start to end values
     * @return the index of the effect, or -1 if no slot is free
     */
    public final int addEffect(int properties, int sizeVal, int sizeIncr,
            int alphaIncr, int fromColor, int toColor, int lifetime,
            int color0, int color1, int color2, int value0) {
        // Slot 0 is never filled because the count is raised before use. Effects occupy rows 1-7
        // and the eighth call returns -1.
        if (effectCount < effectData.length - 1) {
            effectCount++;
            effectData[effectCount][0] = properties;
            // Steps are 16.16 fixed point spread over value0 + 1 ticks, so value0 must not be -1,
            // which would divide by zero. For start size 2 and end size 10 with value0 7, the step
            // is (8 << 16) / 8 = 65536, one pixel per tick.
            effectData[effectCount][14] = ((alphaIncr - sizeIncr) << 16)
                    / (value0 + 1);
            effectData[effectCount][15] = sizeVal;
            effectData[effectCount][5] = sizeIncr << 16;
            // Color steps follow the same rule. Start red 255, end red 0 and value0 254 give (-255
            // << 16) / 255 = -65536, one level down per tick. The division truncates, so a value
            // can stop a fraction short of its end.
            effectData[effectCount][6] = ((color0 - fromColor) << 16)
                    / (value0 + 1);
            effectData[effectCount][7] = ((color1 - toColor) << 16)
                    / (value0 + 1);
            effectData[effectCount][8] = ((color2 - lifetime) << 16)
                    / (value0 + 1);
            // Start colors and start size are stored shifted into 16.16 to match the steps.
            effectData[effectCount][9] = fromColor << 16;
            effectData[effectCount][10] = toColor << 16;
            effectData[effectCount][11] = lifetime << 16;

            return effectCount;
        } else {
            return -1;
        }
    }

    /**
     * Adds a particle.
     * 
     * @param effectIndex
     *            the index of the particle properties
     * @param startX
     *            the start x coordinate of the particle
     * @param startY
     *            the start y coordinate of the particle
     * @param forceX
     *            the x velocity in 16.16 fixed format
     * @param forceY
     *            the y velocity in 16.16 fixed format
     * @param lifetime
     *            the lifetime of the particle in ticks
     * @param animation
     *            stored in slot 18 of the particle
     */
    public final void addSprite(int effectIndex, int startX, int startY,
            int forceX, int forceY, int lifetime, int animation) {
        try {
            // Scans for the first inactive slot. The active test runs before the bound test, so
            // when all 16 slots are active the scan reads past the array, the catch ends the call,
            // and the particle is not added.
            for (index = 0; spriteActive[index] == true
                    && index < maxSprites; index++) {
                /* Do nothing */
            }

            if (index < maxSprites) {
                spriteActive[index] = true;
                // Positions are kept in 16.16 fixed point, so start coordinates must stay within
                // -32768..32767 to survive the shift. The 3072-pixel map fits within that range.
                spriteData[index][0] = startX << 16;
                spriteData[index][1] = startY << 16;
                // The previous position starts equal to the current one, so a line-shaped particle
                // draws as a single point until it first moves.
                spriteData[index][16] = startX << 16;
                spriteData[index][17] = startY << 16;
                spriteData[index][2] = effectIndex;
                spriteData[index][3] = lifetime;
                // Age starts at 0, and updateSprites raises it before testing it against the
                // lifetime in slot 3.
                spriteData[index][4] = 0;
                spriteData[index][6] = forceX;
                spriteData[index][7] = forceY;

                spriteData[index][18] = animation;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Updates all the particles.
     * 
     */
    public final void updateSprites() {
        for (index = 0; index < maxSprites; index++) {
            if (spriteActive[index]) {
                // The previous position is saved before moving, so shape 4 draws exactly the step
                // taken in this update.
                spriteData[index][16] = spriteData[index][0];
                spriteData[index][17] = spriteData[index][1];

                // Age is raised before the test, so a particle with lifetime L survives L updates
                // and is cleared on update L + 1. A lifetime of 0 clears it on the first update.
                // The movement below still runs on the clearing update, but the particle is no
                // longer drawn.
                spriteData[index][4]++;

                if (spriteData[index][4] > spriteData[index][3]) {
                    spriteActive[index] = false;
                }

                // Effect flag bit 0 enables x motion, bit 1 enables y motion and bit 2 enables
                // gravity. The effect index in particle slot 2 must lie in 0-7, or this lookup
                // throws out of the update.
                if ((effectData[spriteData[index][2]][0] & 0x01) > 0) {
                    spriteData[index][0] += spriteData[index][6];
                }

                if ((effectData[spriteData[index][2]][0] & 0x02) > 0) {
                    spriteData[index][1] += spriteData[index][7];
                }

                // gravity of half a pixel per tick
                if ((effectData[spriteData[index][2]][0] & 0x04) > 0) {
                    // 1 << 15 is 0.5 in 16.16, and it is added to the velocity after the move, so
                    // it takes effect next tick. A particle starting at rest falls 2 pixels per
                    // tick after 4 ticks.
                    spriteData[index][7] += (1 << 15);
                }
            }
        }
    }

    /**
     * Draws the active particles to the screen.
     * 
     */
    public final void drawSprites() {
        for (index = 0; index < maxSprites; index++) {
            if (spriteActive[index]) {
                // For start size 2, a step of 65536 and age 3, the size is (131072 + 196608) >> 16
                // = 5 pixels.
                size = (effectData[spriteData[index][2]][5] + effectData[spriteData[index][2]][14]
                        * spriteData[index][4]) >> 16;

                // Each channel is interpolated like the size: start plus step times age, in 16.16,
                // truncated. Graphics.setColor(int, int, int) throws IllegalArgumentException for
                // a component outside 0-255, so an effect's colors and step count must keep every
                // age a particle reaches inside that range.
                graphics.setColor(
                        (effectData[spriteData[index][2]][9] + effectData[spriteData[index][2]][6]
                                * spriteData[index][4]) >> 16,
                        (effectData[spriteData[index][2]][10] + effectData[spriteData[index][2]][7]
                                * spriteData[index][4]) >> 16,
                        (effectData[spriteData[index][2]][11] + effectData[spriteData[index][2]][8]
                                * spriteData[index][4]) >> 16);

                // Shapes outside 0-4 draw nothing.
                switch (effectData[spriteData[index][2]][15]) {
                case 0: // filled circle
                    // Particles map to the screen as world position minus viewMinX and viewMinY,
                    // the same mapping drawTiles uses, and are centered by subtracting half the
                    // size.
                    graphics.fillArc((spriteData[index][0] >> 16)
                            - TileMapRenderer.viewMinX - (size >> 1),
                            (spriteData[index][1] >> 16)
                                    - TileMapRenderer.viewMinY - (size >> 1),
                            size, size, 0, 360);
                    break;

                case 1: // filled square
                    graphics.fillRect((spriteData[index][0] >> 16)
                            - TileMapRenderer.viewMinX - (size >> 1),
                            (spriteData[index][1] >> 16)
                                    - TileMapRenderer.viewMinY - (size >> 1),
                            size, size);
                    break;

                case 2: // circle outline
                    graphics.drawArc((spriteData[index][0] >> 16)
                            - TileMapRenderer.viewMinX - (size >> 1),
                            (spriteData[index][1] >> 16)
                                    - TileMapRenderer.viewMinY - (size >> 1),
                            size, size, 0, 360);
                    break;

                case 3: // square outline
                    graphics.drawRect((spriteData[index][0] >> 16)
                            - TileMapRenderer.viewMinX - (size >> 1),
                            (spriteData[index][1] >> 16)
                                    - TileMapRenderer.viewMinY - (size >> 1),
                            size, size);
                    break;

                case 4: // line from the previous position
                    // Shape 4 ignores size and joins the current position to the one saved in
                    // slots 16 and 17.
                    graphics.drawLine((spriteData[index][0] >> 16)
                            - TileMapRenderer.viewMinX, (spriteData[index][1] >> 16)
                            - TileMapRenderer.viewMinY, (spriteData[index][16] >> 16)
                            - TileMapRenderer.viewMinX, (spriteData[index][17] >> 16)
                            - TileMapRenderer.viewMinY);
                    break;
                }
            }
        }
    }
}
