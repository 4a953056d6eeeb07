package app.escort;

import app.base.BaseState;

/**
 * The escort config's refresh and rob settings, filled by EscortData.loadConfig: the diamond
 * prices of refreshing the escort NPC ("refreshNPC": FBPrice, FBPriceSpan, FBPriceHighNPC), the
 * daily escort and robbed counts, and the rob rules ("rob": baseProfitRate, decreaseProfitRate,
 * levelSpan, Times, CD) that EscortRecord's calcMoney and calcReputation apply.
 */
public final class NpcRefreshConfig extends BaseState {
    /** Diamonds for the first refresh of the day. */
    public int fbPrice;
    /** Diamonds added for each refresh already made today. */
    public int fbPriceSpan;
    /** Diamonds to summon the highest escort NPC at once. */
    public int fbPriceHighNpc;
    public int escortTimes;
    public int robbedTimes;
    /** Percent of the escort's money and reputation a rob takes before the level penalty. */
    public int baseProfitRate;
    /** Percent taken off per levelSpan levels the robber is above the escort. */
    public int decreaseProfitRate;
    public int levelSpan;
    /** Robs allowed a day. */
    public int times;
    /** Seconds between robs. */
    public int cd;

    /**
     * Diamonds for the next refresh after refreshTimes refreshes today: fbPrice plus fbPriceSpan
     * for each one made, e.g. 10 and 5 after 2 refreshes give 20.
     */
    public final int getCost(int refreshTimes) {
        return this.fbPrice + this.fbPriceSpan * refreshTimes;
    }
}
