package battle.action.reward;

import app.base.BaseState;

/**
 * One reward of a treasure-map cell, as app.map2.TreasureManager.applyReward grants it: an item
 * when id is 0 or more (amount pieces of that item), otherwise a resource of the given type
 * (9-11 coins, 12-13 magic crystals, ...) of the given amount. source is the treasure map id the
 * reward is reported for (treasure/getReward).
 */
public final class RewardInfo extends BaseState {
    /** Item id, or -1 when the reward is a resource. */
    public int id = -1;
    /** Resource kind, read when id is negative. */
    public int type;
    public int amount;
    /** The treasure map (id) the reward comes from. */
    public int source;
}
