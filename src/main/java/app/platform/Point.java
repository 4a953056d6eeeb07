package app.platform;

import app.base.BaseState;

/**
 * One touch pointer: its id and position in screen pixels.
 */
public class Point extends BaseState
{
    public int id;

    public int x;

    public int y;

    public Point(int id, int x, int y)
    {
        this.id = id;
        this.x = x;
        this.y = y;
    }
}
