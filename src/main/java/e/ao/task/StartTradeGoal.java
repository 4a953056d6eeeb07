/*
 * Counter condition advanced one step at a time and persisted under totalCount; met once count
 * reaches target.
 */
package e.ao.task;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class StartTradeGoal
        extends ConditionParser {
    public int target;
    public int count;

    public StartTradeGoal() {
        this.index = 260;
    }

    @Override
    public final void readState(ConfigNode node) {
        this.count = node.getInt(new Text("totalCount"));
    }

    @Override
    public final boolean isSatisfied() {
        if (this.count < this.target) return false;
        return true;
    }

    /**
     * Increments only below target and reports whether it did. At count equal to target, further
     * calls return false and leave the count unchanged.
     */
    public final boolean advance() {
        if (this.count < this.target) {
            ++this.count;
            if (this.count <= this.target) return true;
            this.count = this.target;
            return true;
        }
        return false;
    }

    @Override
    public final ConfigNode writeState() {
        ConfigNode node = new ConfigNode();
        node.put(new Text("totalCount"), this.count);
        return node;
    }

    @Override
    public final Text getDescription() {
        // A fixed label followed by count/target, e.g. 1/3.
        return new Text("\u53D1\u8D77\u8DD1\u5546 ").appendInt(this.count).concat("/").appendInt(this.target);
    }
}
