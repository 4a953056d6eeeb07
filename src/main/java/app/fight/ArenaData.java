package app.fight;

import app.GameState;
import app.base.BaseState;
import app.battle2.TimeSpan;
import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * The player's arena state from getmyarena (2002): rank, challenges left today, challenges bought
 * today, the cooldown end, the next rank award time and the award and outcome tables; history
 * (FightStatus) and opponents (FightData) are filled by ArenaScreen. Times are game seconds.
 */
public final class ArenaData extends BaseState {
    public GameState game = GameState.getInstance();
    public int rank;
    public int challengesLeft;
    public int buyCount;
    public int cooldownEnd;
    public int lastClearTime;
    public int rewardTime;
    // Rank of the last award still to be collected, 0 when none.
    public int awardRank;
    public ObjectList rewardTable = new ObjectList();
    public FightResult winOutcome = new FightResult();
    public FightResult loseOutcome = new FightResult();
    public ObjectList history = new ObjectList();
    public ObjectList opponents = new ObjectList();

    /**
     * Reads the "myArena" object: myRanking, times, buyTimes, cdEndTime, awardTime, awardRanking,
     * winAmt, winReputation, loseAmt, loseReputation and rankAward (rows of maxRank, amt,
     * reputation, best ranks first). Missing keys keep their value.
     */
    public final void parse(ConfigNode node) {
        if (node == null) {
            return;
        }
        rank = node.getInt("myRanking", rank);
        challengesLeft = node.getInt("times", challengesLeft);
        buyCount = node.getInt("buyTimes", buyCount);
        cooldownEnd = node.getInt("cdEndTime", cooldownEnd);
        rewardTime = node.getInt("awardTime", rewardTime);
        awardRank = node.getInt("awardRanking", awardRank);
        winOutcome.gold = node.getInt("winAmt", winOutcome.gold);
        winOutcome.reputation = node.getInt("winReputation", winOutcome.reputation);
        loseOutcome.gold = node.getInt("loseAmt", loseOutcome.gold);
        loseOutcome.reputation = node.getInt("loseReputation", loseOutcome.reputation);
        Text key = new Text("rankAward");
        if (node.has(key)) {
            DataArray rows = node.getArray(key);
            rewardTable = new ObjectList();
            int count = rows.size();
            for (int i = 0; i < count; i++) {
                ConfigNode row = rows.get(i);
                if (row == null) {
                    continue;
                }
                ArenaRewards reward = new ArenaRewards();
                reward.maxRank = row.getInt("maxRank", 0);
                reward.gold = row.getInt("amt", 0);
                reward.prestige = row.getInt("reputation", 0);
                rewardTable.add(reward);
            }
        }
    }

    /** Seconds of cooldown left before the next challenge, 0 when none. */
    public final int getCooldown() {
        int left = cooldownEnd - game.mapHolder2.currentTime();
        return left > 0 ? left : 0;
    }

    /** Whole days until the next rank award, 0 when it is due today or past. */
    public final int daysUntilReward() {
        TimeSpan span = TimeSpan.fromDifference(rewardTime, game.mapHolder2.currentTime());
        int days = span.days();
        return days > 0 ? days : 0;
    }

    /** The note on an award still to be collected, or null when there is none. */
    public final Text rewardNote() {
        if (awardRank <= 0) {
            return null;
        }
        return new Text("上期第").appendInt(awardRank).concat("名奖励可领取");
    }
}
