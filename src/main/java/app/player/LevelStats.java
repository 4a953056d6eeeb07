package app.player;

import app.base.BaseState;

/**
 * One caravan level of the trade ("TradeNPC" entry). The income rates are percentages, so 100
 * leaves the base income unchanged.
 */
public final class LevelStats extends BaseState {
    /** The level's id ("Id", 161 to 165): its name text and its sprite. */
    public int hpRate;
    /** Chance in percent that a refresh moves to the next level ("probability"). */
    public int mpRate;
    /** Coin income rate ("incomeRatio_money"). */
    public int attackRate;
    /** Reputation income rate ("incomeRatio_rep"). */
    public int defenseRate;
}
