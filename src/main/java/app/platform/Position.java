package app.platform;

import app.base.BaseState;

/**
 * A mutable x, y pair (cells or pixels, as the holder uses it).
 */
public class Position extends BaseState
{
    public int x;

    public int y;

    public Position()
    {
    }

    public Position(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
