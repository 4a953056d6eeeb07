/*
 * Counter condition met when count reaches target. count is the only persisted state, saved under
 * totalCount. The won flag chooses between two description labels and also gates advanceIfAllowed.
 */
package e.ao.task;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class ContestGoal
        extends ConditionParser {

    public int target;
    public boolean won;
    public int count;

    public ContestGoal() {
        this.index = 10;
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
     * Increments only while count is below target, and while won is set only when force is true;
     * returns whether count changed. With won true, target 5 and count 2, a call with force false
     * returns false and leaves 2.
     */
    public final boolean advanceIfAllowed(boolean force) {
        if ((!this.won || force) && this.count < this.target) {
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
        Text prefix;
        // won selects which of two fixed labels precedes the count/target pair.
        if (this.won) {
            prefix = new Text("\u7ADE\u6280\u573A\u80DC\u5229 ");
        } else {
            prefix = new Text("\u53D1\u8D77\u7ADE\u6280\u573A\u6311\u6218 ");
        }
        Text original = prefix;
        original = original.appendInt(this.count);
        original = original.concat("/");
        original = original.appendInt(this.target);
        return original;
    }
}
