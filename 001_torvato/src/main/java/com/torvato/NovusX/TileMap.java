/*
 * Renders a scrolling tile map, sprites, filled shapes and lines onto one static Graphics that is
 * set through setGraphics, which must run before any draw call. World positions become screen
 * positions by subtracting the center from setCenter, scaling through the 16.16 factor that
 * setZoom sets, and adding the origin from setOrigin or setViewSize; until setZoom runs the factor
 * is 0, so every scaled offset collapses to the origin. Sprites live in static 64-slot tables
 * shared by all instances and filled by addSprite or addAnimatedSprite, and setFrame stores the
 * frame that the next sprite draw applies. The constructor also fills fixed-point sine and cosine
 * tables.
 */
package com.torvato.NovusX;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
    /**
     * View bounds used to reject and clamp lines in drawClippedLine and drawLineInView;
     * setViewSize sets them.
     */
    static int clipWidth;
    static int clipHeight;
    /**
     * Color for fillRect and fillScaledRect, packed as 0xRRGGBB by setRgbColor.
     */
    static int color;
    static int fillMode;
    int scale;
    /**
     * Sprite slot tables indexed by the id that addSprite returns; all of them are static, so
     * every TileMap shares them.
     */
    static Sprite[] sprites = new Sprite[64];
    static Image[] images = new Image[64];
    /**
     * Frame number per slot, split into a frame and a row at draw time according to the sprite's
     * frame count.
     */
    static int[] frameIndices = new int[64];
    /**
     * Drawn width and height per slot, used to center the sprite on its position; zoom does not
     * scale them.
     */
    static int[][] spriteSizes = new int[64][2];
    static boolean[] animated = new boolean[64];
    static int spriteCount = 0;
    /**
     * Tile sheets indexed by the tile type with its low two bits cleared, so drawTileMap only
     * reads slots 0, 4, 8 and 12.
     */
    Sprite[] tileSprites = new Sprite[16];
    Image[] tileImages = new Image[16];

    static int drawWidth;
    static int drawHeight;
    static int offsetX;
    static int offsetY;
    static int centerX;
    static int centerY;
    static int originX;
    static int originY;
    /**
     * Tile bytes indexed [column][row]; the high nibble is the tile type and the low nibble is the
     * frame.
     */
    static byte[][] tileMap;

    int colCount;
    int rowCount;
    /**
     * Screen size of one map cell in pixels, set by setZoom; drawTileMap advances by it.
     */
    int cellWidth = 32;
    int cellHeight = 32;
    /**
     * 16.16 factor applied by scaleValue; a value of 65536 leaves values unchanged.
     */
    static int fixedScale;
    static long cellSize;
    static long inverseScale;

    public static Graphics graphics;
    int col, row;
    int screenX, screenY;
    int tileId;
    int tileType;
    int startCol;
    int startRow;
    int tileOffsetX;
    int tileOffsetY;

    // Fixed-point cosine/sine lookup tables, filled by initTables()
    public static int[] cosTable = new int[4096];
    public static int[] sinTable = new int[4096];

    /**
     * Scratch fields shared by the series helpers; they are static, so one table computation must
     * finish before another starts.
     */
    static int index;
    /**
     * Angle added per table entry, in the 8.24 units that computeSin and computeCos take.
     */
    static int step = 25735;
    static int angle = 0;
    static int termCount = 5;
    static int termIndex;
    static long sign;
    static long exponent;
    static long sum;
    static int loopIndex = 0;
    static long counter = 0;
    static long accumulator = 0;

    /**
     * Endpoints after transform and clamping, kept in fields by the line methods.
     */
    int lineX1;
    int lineY1;
    int lineX2;
    int lineY2;

    public TileMap()
    {
        int[] values = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        // The tables are static, so each new TileMap refills them with the same values.
        initTables();
    }

    /**
     * Also moves the origin to the view center, so 352 by 416 gives an origin of (176, 208); a
     * later setOrigin call overrides it.
     */
    public final void setViewSize(int width, int height)
    {
        clipWidth = width;
        clipHeight = height;

        setOrigin(clipWidth >> 1, clipHeight >> 1);
    }

    /**
     * Example: r 255, g 128, b 0 packs to 0xFF8000.
     */
    public final void setRgbColor(int r, int g, int b)
    {
        color = (r << 16) + (g << 8) + b;
    }

    public final void setColor(int _color)
    {
        color = _color;
    }

    public final void setFillMode(int _fillMode)
    {
        fillMode = _fillMode;
    }

    /**
     * Any exception, such as a null graphics before setGraphics runs, is swallowed and nothing is
     * drawn.
     */
    public final void fillRect(int x, int y, int width, int height)
    {
        try
        {
            graphics.setColor(color);
            graphics.fillRect(x, y, width, height);

        }
        catch (Exception e)
        {

        }
    }

    /**
     * A width or height of 0 means the whole image in that direction. On a load failure the trace
     * is printed and the slot keeps its old contents.
     */
    public final void loadSprite(String spriteFileName, int spriteId, int width, int height)
    {
        try
        {
            images[spriteId] = Image.createImage("/" + spriteFileName);
            if (width == 0)
            {
                width = images[spriteId].getWidth();
            }
            if (height == 0)
            {
                height = images[spriteId].getHeight();
            }
            // Always built as a strip, so its frame count is the image width divided by width.
            sprites[spriteId] = new Sprite(images[spriteId], width, height, false);
            // Loading restarts the slot at frame 0.
            frameIndices[spriteId] = 0;
            spriteSizes[spriteId][0] = width;
            spriteSizes[spriteId][1] = height;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void fillCircle(int centerX, int centerY, int radius, int color)
    {
        graphics.setColor(color);
        graphics.fillArc(centerX - radius, centerY - radius, 2 * radius, 2 * radius, 0, 360);
    }

    public final void reset()
    {
    }

    /**
     * The argument works as a divisor: 65536 gives 32-pixel cells and a factor of 65536 with no
     * scaling, and 131072 gives 16-pixel cells and a factor of 32768, which halves offsets. Zero
     * or a negative value resets to 32-pixel cells and a factor of 65536.
     */
    public final void setZoom(int scalePercentage)
    {
        if (scalePercentage > 0)
        {
            scale = (64 << 15) / scalePercentage;
            // When the quotient is 0, for arguments above 2097152, setCellSize leaves the cell
            // size and factor unchanged, although scale has already been updated.
            setCellSize(scalePercentage, scale);
        }
        else
        {
            setCellSize(0, 32);
        }
    }

    /**
     * Takes the next free slot from the shared counter and returns its index.
     */
    public final int addSprite(int reserved, String spriteFileName, int width, int height, int reserved2)
    {
        loadSprite(spriteFileName, spriteCount, width, height);
        animated[spriteCount] = false;
        spriteCount++;
        return spriteCount - 1;
    }

    /**
     * Same as addSprite, but marks the slot so that drawSprite splits its frame number into a
     * column and a row.
     */
    public final int addAnimatedSprite(int reserved, String spriteFileName, int width, int height, int reserved2)
    {
        loadSprite(spriteFileName, spriteCount, width, height);
        animated[spriteCount] = true;
        spriteCount++;
        return spriteCount - 1;
    }

    /**
     * Tile sheets use the 4x4-block layout with fixed 32-pixel frames, independent of the zoom
     * cell size.
     */
    public final void loadTileImage(int tileIndex, String imageFileName)
    {
        try
        {
            tileImages[tileIndex] = Image.createImage("/" + imageFileName);
            tileSprites[tileIndex] = new Sprite(tileImages[tileIndex], 32, 32, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect on the next drawSprite or drawSpriteAt for that slot.
     */
    public static final void setFrame(int index, int frame)
    {
        frameIndices[index] = frame;
    }

    /**
     * x and y are world coordinates, transformed with the center, zoom and origin, and the sprite
     * is centered on the result at its unscaled size.
     */
    public final void drawSprite(int spriteIndex, int x, int y, int reserved)
    {
        drawWidth = spriteSizes[spriteIndex][0];
        drawHeight = spriteSizes[spriteIndex][1];
        offsetX = scaleValue(x - centerX);
        offsetY = scaleValue(y - centerY);
        if (animated[spriteIndex])
        {
            // Frame counts of 4 and 2 split the number into a column in the low bits and a row in
            // the remaining bits: with count 4, frame 6 gives column 2, row 1. Row values above 3
            // match no case and leave the row as it was.
            if (sprites[spriteIndex].getFrameCount() == 4)
            {
                sprites[spriteIndex].setFrame(frameIndices[spriteIndex] & 3);
                switch (frameIndices[spriteIndex] >> 2)
                {
                case 0:
                    sprites[spriteIndex].setRow(0);
                    break;
                case 1:
                    sprites[spriteIndex].setRow(1);
                    break;
                case 2:
                    sprites[spriteIndex].setRow(2);
                    break;
                case 3:
                    sprites[spriteIndex].setRow(3);
                    break;
                }
            }
            else if (sprites[spriteIndex].getFrameCount() == 2)
            {
                sprites[spriteIndex].setFrame(frameIndices[spriteIndex] & 1);
                switch (frameIndices[spriteIndex] >> 1)
                {
                case 0:
                    sprites[spriteIndex].setRow(0);
                    break;
                case 1:
                    sprites[spriteIndex].setRow(1);
                    break;
                case 2:
                    sprites[spriteIndex].setRow(2);
                    break;
                case 3:
                    sprites[spriteIndex].setRow(3);
                    break;
                }
            }
            else if (sprites[spriteIndex].getFrameCount() == 1)
            {
                // With one column the number is the row alone, and the frame index is left
                // unchanged.
                switch (frameIndices[spriteIndex])
                {
                case 0:
                    sprites[spriteIndex].setRow(0);
                    break;
                case 1:
                    sprites[spriteIndex].setRow(1);
                    break;
                case 2:
                    sprites[spriteIndex].setRow(2);
                    break;
                case 3:
                    sprites[spriteIndex].setRow(3);
                    break;
                }
            }
            else
            {
                // Any other count uses eight columns, so frame 19 gives column 3, row 2.
                sprites[spriteIndex].setFrame(frameIndices[spriteIndex] & 7);
                switch (frameIndices[spriteIndex] >> 3)
                {
                case 0:
                    sprites[spriteIndex].setRow(0);
                    break;
                case 1:
                    sprites[spriteIndex].setRow(1);
                    break;
                case 2:
                    sprites[spriteIndex].setRow(2);
                    break;
                case 3:
                    sprites[spriteIndex].setRow(3);
                    break;
                }
            }
        }
        else
        {
            sprites[spriteIndex].setFrame(frameIndices[spriteIndex]);
        }
        // Subtracting half the size centers the sprite: origin 176, offset 10 and width 32 put the
        // left edge at 170.
        sprites[spriteIndex].setPosition(originX + offsetX - (drawWidth >> 1), originY + offsetY - (drawHeight >> 1));
        sprites[spriteIndex].draw(graphics);
    }

    /**
     * Unlike drawSprite, this also scales the size, and it centers the rectangle on the
     * transformed point in the current color.
     */
    public final void fillScaledRect(int x, int y, int width, int height)
    {
        drawWidth = scaleValue(width);
        drawHeight = scaleValue(height);
        offsetX = scaleValue(x - centerX);
        offsetY = scaleValue(y - centerY);
        fillRect(originX + offsetX - (drawWidth >> 1), originY + offsetY - (drawHeight >> 1), drawWidth, drawHeight);
    }

    /**
     * x and y are screen coordinates used as given; the frame decoding matches drawSprite, and
     * drawing errors are swallowed.
     */
    public final void drawSpriteAt(int spriteIndex, int x, int y, int reserved)
    {
        drawWidth = spriteSizes[spriteIndex][0];
        drawHeight = spriteSizes[spriteIndex][1];

        if (animated[spriteIndex])
        {
            if (sprites[spriteIndex].getFrameCount() == 4)
            {
                sprites[spriteIndex].setFrame(frameIndices[spriteIndex] & 3);
                switch (frameIndices[spriteIndex] >> 2)
                {
                case 0:
                    sprites[spriteIndex].setRow(0);
                    break;
                case 1:
                    sprites[spriteIndex].setRow(1);
                    break;
                case 2:
                    sprites[spriteIndex].setRow(2);
                    break;
                case 3:
                    sprites[spriteIndex].setRow(3);
                    break;
                }
            }
            else if (sprites[spriteIndex].getFrameCount() == 2)
            {
                sprites[spriteIndex].setFrame(frameIndices[spriteIndex] & 1);
                switch (frameIndices[spriteIndex] >> 1)
                {
                case 0:
                    sprites[spriteIndex].setRow(0);
                    break;
                case 1:
                    sprites[spriteIndex].setRow(1);
                    break;
                case 2:
                    sprites[spriteIndex].setRow(2);
                    break;
                case 3:
                    sprites[spriteIndex].setRow(3);
                    break;
                }
            }
            else if (sprites[spriteIndex].getFrameCount() == 1)
            {
                switch (frameIndices[spriteIndex])
                {
                case 0:
                    sprites[spriteIndex].setRow(0);
                    break;
                case 1:
                    sprites[spriteIndex].setRow(1);
                    break;
                case 2:
                    sprites[spriteIndex].setRow(2);
                    break;
                case 3:
                    sprites[spriteIndex].setRow(3);
                    break;
                }
            }
            else
            {
                sprites[spriteIndex].setFrame(frameIndices[spriteIndex] & 7);
                switch (frameIndices[spriteIndex] >> 3)
                {
                case 0:
                    sprites[spriteIndex].setRow(0);
                    break;
                case 1:
                    sprites[spriteIndex].setRow(1);
                    break;
                case 2:
                    sprites[spriteIndex].setRow(2);
                    break;
                case 3:
                    sprites[spriteIndex].setRow(3);
                    break;
                }
            }
        }
        else
        {
            sprites[spriteIndex].setFrame(frameIndices[spriteIndex]);
        }
        try
        {
            sprites[spriteIndex].setPosition(x - (drawWidth >> 1), y - (drawHeight >> 1));
            sprites[spriteIndex].draw(graphics);
        }
        catch (Exception e)
        {
        }
    }

    public final void setCenter(int minX, int minY, int maxX, int maxY)
    {
        // The shift binds after the subtraction, so this is the midpoint: minX 10 and maxX 110
        // give a centerX of 60.
        centerX = minX + (maxX - minX >> 1);
        centerY = minY + (maxY - minY >> 1);
    }

    public final void setOrigin(int originXParam, int originYParam)
    {
        originX = originXParam;
        originY = originYParam;
    }

    /**
     * Stores the array by reference, so later changes to it appear on the next drawTileMap.
     */
    public static final void setTileMap(byte[][] tiles, int param1, int param2)
    {
        tileMap = tiles;
    }

    /**
     * width becomes the divisor of 2^32 and height the cell size, and a height that is not
     * positive leaves all values unchanged. Example: a width of 65536 gives an inverseScale of
     * 65536.
     */
    private void setCellSize(int width, int height)
    {
        if (height > 0)
        {
            cellSize = width;
            inverseScale = 1L;
            if (width > 0)
            {
                inverseScale = (inverseScale << 32) / cellSize;
            }
            else
            {
                inverseScale = 65536L;
            }
            fixedScale = (int)inverseScale;
            this.cellWidth = height;
            this.cellHeight = height;
        }
    }

    /**
     * 16.16 multiply: with a factor of 32768, 100 becomes 50. The product is an int, so a large
     * value times a large factor wraps.
     */
    public final int scaleValue(int value)
    {
        return value * fixedScale >> 16;
    }

    public final void setGraphics(Graphics g)
    {
        graphics = g;
    }

    /**
     * x and y are the world pixel at the screen's top-left corner; the map covers 352 by 416
     * pixels plus two extra cells each way, so partly visible cells at both edges are drawn.
     */
    public final void drawTileMap(int x, int y)
    {
        rowCount = 416 / cellHeight + 2;
        colCount = 352 / cellWidth + 2;
        startCol = x / cellWidth;
        startRow = y / cellHeight;
        // Remainder of x within its cell: x 70 with 32-pixel cells gives startCol 2 and offset 6,
        // so drawing starts 6 pixels left of the screen.
        tileOffsetX = x - x / cellWidth * cellWidth;
        tileOffsetY = y - y / cellHeight * cellHeight;
        graphics.setClip(0, 0, 352, 416);

        screenY = -tileOffsetY;
        for (row = 0; row < rowCount; row++)
        {
            screenX = -tileOffsetX;
            for (col = 0; col < colCount; col++)
            {
                try
                {
                    // Cells outside the array throw and are drawn as tile 0.
                    tileId = (tileMap[col + startCol][row + startRow]);
                }
                catch (Exception e)
                {
                    tileId = 0;
                }
                // Example: byte 0x5B gives type 5, which selects sheet 4 and block row 1, with
                // frame 11.
                tileType = (tileId >> 4) & 0xF;
                tileId &= 0xF;
                try
                {
                    // A missing sheet throws a NullPointerException here, which sends the cell to
                    // the flat-color fallback.
                    tileSprites[tileType & ~3].setFrame(tileId);
                    switch (tileType & 3)
                    {
                    case 0:
                        tileSprites[tileType & ~3].setRow(0);
                        break;
                    case 1:
                        tileSprites[tileType & ~3].setRow(1);
                        break;
                    case 2:
                        tileSprites[tileType & ~3].setRow(2);
                        break;
                    case 3:
                        tileSprites[tileType & ~3].setRow(3);
                        break;
                    }
                    tileSprites[tileType & ~3].setPosition(screenX, screenY);
                    tileSprites[tileType & ~3].draw(graphics);
                }
                catch (Exception e)
                {
                    // No tile image loaded: fill the cell with a flat color
                    graphics.setColor(0);
                    // Types other than 12 and 4 to 7, and ids without a case, stay black.
                    switch (tileType)
                    {
                    case 12:
                        switch (tileId)
                        {
                        case 0:
                            graphics.setColor(0xCCCCCC);
                            break;
                        case 2:
                            graphics.setColor(0x999999);
                            break;
                        case 4:
                            graphics.setColor(0xffff00);
                            break;
                        case 5:
                            graphics.setColor(0x0000ff);
                            break;
                        case 6:
                        case 7:
                            graphics.setColor(0x005500);
                            break;
                        case 8:
                        case 9:
                        case 12:
                        case 13:
                            graphics.setColor(0xDDDD99);
                            break;
                        case 10:
                        case 11:
                        case 14:
                        case 15:
                            graphics.setColor(0xDDDD99);
                            break;
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        switch (tileId)
                        {
                        case 0:
                        case 1:
                        case 4:
                        case 5:
                            graphics.setColor(0xff0000 + 0xff00);
                            break;
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                            graphics.setColor(0xff00);
                            break;
                        }
                        break;
                    }

                    // The fallback square is always 32 by 32 pixels, whatever the cell size.
                    graphics.fillRect(screenX, screenY, 32, 32);
                }
                screenX += cellWidth;
            }
            screenY += cellHeight;
        }
    }

    /**
     * Computes the first 1024 entries and fills the other three quarters by symmetry: entry 2047-i
     * negates cos and keeps sin, 2048+i negates both, and 4095-i keeps cos and negates sin.
     */
    private static void initTables()
    {
        index = 0;
        angle = 0;
        for (; index < 1024; index++)
        {
            cosTable[index] = computeCos(angle);
            sinTable[index] = computeSin(angle);

            cosTable[2047 - index] = -cosTable[index];
            sinTable[2047 - index] = sinTable[index];
            cosTable[2048 + index] = -cosTable[index];
            sinTable[2048 + index] = -sinTable[index];
            cosTable[4095 - index] = cosTable[index];
            sinTable[4095 - index] = -sinTable[index];

            angle += step;
        }
    }

    // Taylor series in 8.24 fixed point, result shifted to 16.16
    private static int computeSin(long angle)
    {
        // Starts from the x term and adds termCount alternating terms, from x^3/3! up to x^11/11!.
        // power finishes and its value is taken before factorial overwrites the shared
        // accumulator.
        exponent = 3L;
        sign = -1L;
        sum = angle;
        termIndex = 0;
        for (; termIndex < termCount;)
        {
            sum += (sign * (power(angle, exponent) / factorial(exponent)));
            exponent += 2L;
            sign *= -1L;
            termIndex++;
        }
        return (int)(sum >> 8);
    }

    /**
     * Same series for cosine, starting from the constant term and adding x^2/2! through x^10/10!.
     */
    private static int computeCos(long angle)
    {
        exponent = 2L;
        sign = -1L;
        sum = 16777215L;
        termIndex = 0;
        for (; termIndex < termCount;)
        {
            sum += (sign * (power(angle, exponent) / factorial(exponent)));
            exponent += 2L;
            sign *= -1L;
            termIndex++;
        }
        return (int)(sum >> 8);
    }

    /**
     * n! by repeated multiplication; 11!, the largest used, is 39916800.
     */
    private static long factorial(long n)
    {
        counter = n;
        accumulator = 1L;
        loopIndex = 0;
        for (; loopIndex < n;)
        {
            accumulator *= counter;
            counter--;
            loopIndex++;
        }
        return accumulator;
    }

    /**
     * Fixed-point power: each multiply shifts right by 24 to stay in 8.24, and a power of 1 or
     * less returns base.
     */
    private static long power(long base, long power)
    {
        accumulator = base;
        if (power > 1L)
        {
            loopIndex = 1;
            for (; loopIndex < power;)
            {
                accumulator = (accumulator * base >> 24);
                loopIndex++;
            }
        }
        return accumulator;
    }

    /**
     * Transforms world endpoints as drawSprite does and rejects lines lying wholly past one edge.
     * It then clamps each coordinate on its own, so (-10, 5) to (10, 15) becomes (0, 5) to (10,
     * 15).
     */
    public final void drawClippedLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        lineX1 = scaleValue(x1 - centerX) + originX;
        lineY1 = scaleValue(y1 - centerY) + originY;
        lineX2 = scaleValue(x2 - centerX) + originX;
        lineY2 = scaleValue(y2 - centerY) + originY;

        if ((lineX1 > clipWidth) && (lineX2 > clipWidth)) return;
        if ((lineY1 > clipHeight) && (lineY2 > clipHeight)) return;
        if ((lineX1 < 0) && (lineX2 < 0)) return;
        if ((lineY1 < 0) && (lineY2 < 0)) return;

        if (lineX1 < 0) lineX1 = 0;
        if (lineY1 < 0) lineY1 = 0;
        if (lineX2 < 0) lineX2 = 0;
        if (lineY2 < 0)  lineY2 = 0;

        if (lineX1 > clipWidth) lineX1 = clipWidth;
        if (lineY1 > clipHeight) lineY1 = clipHeight;
        if (lineX2 > clipWidth) lineX2 = clipWidth;
        if (lineY2 > clipHeight) lineY2 = clipHeight;

        g.setColor(color);
        g.drawLine(lineX1, lineY1, lineX2, lineY2);
    }

    /**
     * Draws on the given Graphics in screen coordinates, with no transform or clamping.
     */
    public final void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color)
    {
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Draws the four edges clockwise in screen coordinates through drawLineInView, so each edge is
     * clamped to the view on its own.
     */
    public final void drawRect(int x, int y, int width, int height, int color, int style)
    {
        drawLineInView(x, y, x + width, y, color, style);
        drawLineInView(x + width, y, x + width, y + height, color, style);
        drawLineInView(x + width, y + height, x, y + height, color, style);
        drawLineInView(x, y + height, x, y, color, style);
    }

    /**
     * Same rejection and clamping as drawClippedLine but on screen coordinates, drawing on the
     * Graphics from setGraphics.
     */
    public final void drawLineInView(int x, int y, int x2, int y2, int color, int style)
    {
        lineX1 = x;
        lineY1 = y;
        lineX2 = x2;
        lineY2 = y2;

        if ((lineX1 > clipWidth) && (lineX2 > clipWidth)) return;
        if ((lineY1 > clipHeight) && (lineY2 > clipHeight)) return;
        if ((lineX1 < 0) && (lineX2 < 0)) return;
        if ((lineY1 < 0) && (lineY2 < 0)) return;

        if (lineX1 < 0) lineX1 = 0;
        if (lineY1 < 0) lineY1 = 0;
        if (lineX2 < 0) lineX2 = 0;
        if (lineY2 < 0)  lineY2 = 0;

        if (lineX1 > clipWidth) lineX1 = clipWidth;
        if (lineY1 > clipHeight) lineY1 = clipHeight;
        if (lineX2 > clipWidth) lineX2 = clipWidth;
        if (lineY2 > clipHeight) lineY2 = clipHeight;

        drawLine(graphics, lineX1, lineY1, lineX2, lineY2, color);
    }
}
