/*
 * Counter condition advanced one step at a time and saved under totalCount; met when count reaches
 * target.
 */
package e.ao.task;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class ShareGoal
        extends ConditionParser {
    public int count;
    public int target;

    public ShareGoal() {
        this.index = 240;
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
     * Returns true only when count actually grows. With count 2 and target 3, the first call
     * returns true and leaves 3, and the next call returns false.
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
        return new Text("\u5206\u4EAB ").appendInt(this.count).concat("/").appendInt(this.target);
    }
}
