/*
 * Draws one frame of a sheet image by clipping to a frame-sized rectangle at the draw position and
 * shifting the whole image so the chosen frame lands under it. Callers set the frame, row and
 * position, then call draw, and that state stays in place between draws.
 */
package com.torvato.NovusX;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
    private boolean animated;
    private Image image = null;
    private int frameWidth;
    private int frameHeight;
    private int drawX = 0;
    private int drawY = 0;
    int frameCount;
    int frameIndex = 0;
    int rowIndex = 0;

    /**
     * Grid-layout sheets are treated as 16 frames in a 4x4 block, while strips count their frames
     * as image width divided by frameWidth.
     */
    public Sprite(Image image, int frameWidth, int frameHeight, boolean gridLayout)
    {
        animated = gridLayout;
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        if (animated)
        {
            frameCount = 16;
        }
        else
        {
            frameCount = (image.getWidth() / frameWidth);
        }
    }

    public final int getFrameCount()
    {
        return frameCount;
    }

    public final void setFrame(int index)
    {
        frameIndex = index;
    }

    public final void setRow(int row)
    {
        rowIndex = row;
    }

    public final void setPosition(int x, int y)
    {
        drawX = x;
        drawY = y;
    }

    public final void draw(Graphics g)
    {
        int imageOffsetX = 0;
        int imageOffsetY = 0;

        if (animated)
        {
            // 4x4 frame blocks; the row selects one of four blocks in a 2x2 arrangement
            imageOffsetX = drawX - (frameIndex % 4) * frameWidth;
            // Example with 32-pixel frames: frameIndex 5 and row 3 give an x offset of drawX - 32
            // - 128 and a y offset of drawY - 32 - 128.
            if (rowIndex == 1 || rowIndex == 3)
            {
                imageOffsetX -= 4 * frameWidth;
            }

            imageOffsetY = drawY - (frameIndex / 4) * frameHeight;
            if (rowIndex == 2 || rowIndex == 3)
            {
                imageOffsetY -= 4 * frameHeight;
            }
        }
        else
        {
            imageOffsetX = drawX - frameWidth * frameIndex;
            imageOffsetY = drawY - rowIndex * frameHeight;
        }

        g.setClip(drawX, drawY, frameWidth, frameHeight);
        g.drawImage(image, imageOffsetX, imageOffsetY, Graphics.TOP | Graphics.LEFT);
        // Resets the clip to a fixed 352 by 416 area rather than to the previous clip.
        g.setClip(0, 0, 352, 416);
    }
}
