/*
 * A plain data record of a rectangle (x, y, width, height), a kind value and two other shorts.
 */
package app.sprite;

import app.base.GameContext;

public final class Box extends GameContext {
    public short width;
    public short pad;
    public int kind;
    public short extra;
    public short height;
    public short x;
    public short y;

}
