package app.fight;

import app.GameState;
import app.base.BaseState;

/**
 * What a fight brought in, shown on the result page: gold and reputation.
 */
public final class FightResult extends BaseState {
    public int gold;
    public int reputation;

    /** What an arena challenge brings in when won or lost, from the arena data. */
    public static FightResult forResult(boolean won) {
        ArenaData data = GameState.getInstance().residenceData.arenaData;
        FightResult outcome = new FightResult();
        if (data != null) {
            FightResult from = won ? data.winOutcome : data.loseOutcome;
            outcome.gold = from.gold;
            outcome.reputation = from.reputation;
        }
        return outcome;
    }
}
