/*
 * Accumulating counter toward target, saved and restored under totalCount; met once count reaches
 * target.
 */
package e.ao.task;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class InviteFriendGoal
        extends ConditionParser {
    public int target;
    public int count;

    public InviteFriendGoal() {
        this.index = 230;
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
     * Adds delta only while count is below target and clamps any overshoot, so count 8, target 10
     * and delta 5 end at 10 and return true. Once count is at target the call returns false. A
     * negative delta is added unchanged.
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
        return new Text("\u77ED\u4FE1\u9080\u8BF7\u597D\u53CB ").appendInt(this.count).concat("/").appendInt(this.target);
    }
}
