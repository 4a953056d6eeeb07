/*
 * Condition that is never met and keeps no state; its description is a fixed label.
 */
package e.ao.task;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class NeverSatisfiedGoal
        extends ConditionParser {
    public NeverSatisfiedGoal() {
        this.index = 1000;
    }

    @Override
    public final void readState(ConfigNode node) {
    }

    @Override
    public final boolean isSatisfied() {
        // Constant false, so a quest with this condition cannot complete through it.
        return false;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        return new Text("\u672A\u77E5\u6761\u4EF6");
    }
}
