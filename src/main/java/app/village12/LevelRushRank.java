package app.village12;

import app.base.BaseState;

/**
 * The player's place in the level rush (job 82, GameState.levelRushRank): set from
 * activities/getMyLevelRushRank (8500) by RankingApi and shown on the skill page (SkillTip).
 */
public final class LevelRushRank extends BaseState {
    /** The player's rank in the level rush; 0 until the server has answered. */
    public int myRanking;
}
