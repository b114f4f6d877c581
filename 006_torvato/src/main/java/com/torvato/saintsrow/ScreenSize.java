package com.torvato.saintsrow;

/**
 * The screen the menus lay themselves out in: this program's 128x160 canvas.
 */
public final class ScreenSize
{
    public static int width = 128;
    public static int height = 160;
}
