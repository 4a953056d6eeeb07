package app.platform;

import app.base.BaseState;

/**
 * The device screen. width and height are its size in pixels, set once at start; the game draws
 * and reads touches in a logical space of getCellCount() by getTileSize() units (800 by 480),
 * scaled to the pixels.
 */
public final class Screen extends BaseState
{
    public static int width = 800;

    public static int height = 480;

    private static final int LOGICAL_WIDTH = 800;

    private static final int LOGICAL_HEIGHT = 480;

    private Screen()
    {
    }

    public static void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    public static int getWidth()
    {
        return width;
    }

    public static int getHeight()
    {
        return height;
    }

    /**
     * Logical width the game lays out and draws in.
     */
    public static int getCellCount()
    {
        return LOGICAL_WIDTH;
    }

    /**
     * Logical height the game lays out and draws in.
     */
    public static int getTileSize()
    {
        return LOGICAL_HEIGHT;
    }
}
