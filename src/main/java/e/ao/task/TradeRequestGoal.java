/*
 * Counter condition advanced one step at a time and persisted under totalCount; met once count
 * reaches target.
 */
package e.ao.task;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class TradeRequestGoal
        extends ConditionParser {
    public int target;
    public int count;

    public TradeRequestGoal() {
        this.index = 0;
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
     * Increments only below target and returns whether count changed. With count 4 and target 4,
     * the call returns false.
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
        // A fixed label followed by count/target.
        return new Text("\u63A5\u53D7\u8DD1\u5546\u8BF7\u6C42 ").appendInt(this.count).concat("/").appendInt(this.target);
    }
}
