package app.player;

import app.base.BaseState;

/** A bonus to one attribute stat with a numeric range. */
public final class AttrBonus extends BaseState {
    /**
     * Plain data holder; nothing here checks value against min or max.
     */
    public int attr;
    public int value;
    public int min;
    public int max;
}
