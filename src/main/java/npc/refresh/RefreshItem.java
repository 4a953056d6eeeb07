package npc.refresh;

import app.base.BaseState;

/**
 * One row of the magic space's "Items" table (NpcRefreshConfig.items): for players of level
 * levelStart to levelEnd, the exp a practice gives with NPC quality 1 to 5 (exp1 to exp5).
 */
public final class RefreshItem extends BaseState {
    public int id;
    public int levelStart;
    public int levelEnd;
    public int exp1;
    public int exp2;
    public int exp3;
    public int exp4;
    public int exp5;
}
