package app.platform;

import app.base.BaseState;

/**
 * Two ints, such as a width and height in cells.
 */
public class IntPair extends BaseState
{
    public int first;

    public int second;

    public IntPair()
    {
    }
}
