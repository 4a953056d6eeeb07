package app.fight;

import app.GameState;
import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * One row of the arena's daily rank award table: every rank up to maxRank (and below the previous
 * row's) earns gold and prestige. The table comes with the arena data (ArenaData.parse).
 */
public final class ArenaRewards extends BaseState {
    public int maxRank;
    public int gold;
    public int prestige;

    /**
     * The award for a rank: the first row of the table whose maxRank is at least the rank. A rank
     * beyond the table, or no table yet, earns nothing.
     */
    public static ArenaRewards forRank(int rank) {
        ArenaData data = GameState.getInstance().residenceData.arenaData;
        if (data != null && data.rewardTable != null && rank > 0) {
            ObjectList table = data.rewardTable;
            int count = table.size();
            for (int i = 0; i < count; i++) {
                ArenaRewards row = (ArenaRewards) table.get(i);
                if (rank <= row.maxRank) {
                    return row;
                }
            }
        }
        return new ArenaRewards();
    }

    /** The word shown for a fight's result. */
    public static Text resultFor(boolean won) {
        return new Text(won ? "胜利" : "失败");
    }
}
