/*
 * One-shot boolean condition: markDone sets done once and isSatisfied reports it. Nothing is
 * persisted through readState or writeState.
 */
package e.ao.task;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class FlagGoal
        extends ConditionParser {
    public boolean done;

    public FlagGoal() {
        this.index = 215;
    }

    @Override
    public final void readState(ConfigNode node) {
    }

    @Override
    public final boolean isSatisfied() {
        if (!this.done) return false;
        return true;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        return null;
    }

    /**
     * Returns true only on the call that flips done; later calls return false and change nothing.
     */
    public final boolean markDone() {
        if (this.done) return false;
        this.done = true;
        return true;
    }
}
