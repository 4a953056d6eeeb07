/*
 * Holds village values and tests whether GameState's farm points fall below threshold. For
 * example, threshold 50 with 49 points gives true. threshold is a byte, so it can only be -128 to
 * 127.
 */
package app.village;

import app.GameState;
import app.base.BaseState;

public final class VillageState extends BaseState {

    public final boolean isBelowThreshold() { return GameState.getInstance().getFarmPoints() < threshold; }

    public int minLevel;
    public int count;
    public int bonus;
    public short rank;
    public int maxCount;
    public byte threshold;
    public int slot;
}
