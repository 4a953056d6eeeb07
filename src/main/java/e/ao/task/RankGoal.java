/*
 * Tracks the best, meaning lowest, rank seen and is met when best is at or below the required
 * rank. best starts at 65535, so any real rank below that improves it.
 */
package e.ao.task;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class RankGoal
        extends ConditionParser {
    public int rank;
    public int best;

    public RankGoal() {
        this.index = 20;
        this.best = 65535;
    }

    @Override
    public final void readState(ConfigNode node) {
    }

    @Override
    public final boolean isSatisfied() {
        if (this.best <= this.rank) return true;
        return false;
    }

    /**
     * Stops updating once the goal is met and accepts only strictly lower numbers. With rank 10
     * and best 50, improveRank(30) sets 30 and returns true, and a second improveRank(30) returns
     * false.
     */
    public final boolean improveRank(int newRank) {
        if (this.best <= this.rank) return false;
        if (this.best <= newRank) return false;
        this.best = newRank;
        return true;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        return new Text("\u7ADE\u6280\u573A\u6392\u540D\u8FBE\u5230 ").appendInt(this.rank);
    }
}
