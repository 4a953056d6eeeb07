package app.player;

import app.base.BaseState;

/**
 * Level-based scaling rates. Each rate is an integer percentage applied
 * to the character's base stats.
 */
public final class LevelStats extends BaseState {
    /**
     * Each rate is a percentage divided by 100, so 100 leaves a stat unchanged.
     */
    public int hpRate;
    public int mpRate;
    public int attackRate;
    public int defenseRate;
}
