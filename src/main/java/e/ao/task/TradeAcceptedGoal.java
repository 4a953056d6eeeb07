/*
 * Accumulating counter toward target, saved and restored under totalCount; met when count reaches
 * target.
 */
package e.ao.task;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class TradeAcceptedGoal
        extends ConditionParser {
    public int count;
    public int target;

    public TradeAcceptedGoal() {
        this.index = 270;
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
     * Adds delta only while count is below target and clamps any overshoot: count 2, target 3 and
     * delta 4 end at 3 and return true. At target the call returns false. A negative delta is
     * added unchanged.
     */
    public final boolean addProgress(int delta) {
        if (this.count < this.target) {
            this.count += delta;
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
        return new Text("\u8DD1\u5546\u88AB\u597D\u53CB\u63A5\u5F85 ").appendInt(this.count).concat("/").appendInt(this.target);
    }
}
