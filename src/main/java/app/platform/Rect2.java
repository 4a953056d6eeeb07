package app.platform;

import app.base.BaseState;

/**
 * A rectangle as its left x, top y, width and height.
 */
public class Rect2 extends BaseState
{
    public int x;

    public int y;

    public int width;

    public int height;

    public Rect2()
    {
    }

    public Rect2(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The left and top edges are inside, the right and bottom edges are not: (0,0,10,10) holds
     * (0,0) and (9,9) but not (10,5).
     */
    public static boolean contains(int left, int top, int width, int height, int px, int py)
    {
        return px >= left && px < left + width && py >= top && py < top + height;
    }

    public final boolean contains(int px, int py)
    {
        return contains(this.x, this.y, this.width, this.height, px, py);
    }
}
