/*
 * Counts events of a single type toward target and persists the count under totalCount, so
 * progress survives a reload.
 */
package e.ao.task;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class CultivationGoal
        extends ConditionParser {

    public int type;
    public int target;
    public int count;

    public CultivationGoal() {
        this.index = 290;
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
     * Adds one only when level equals type and count is still below target; the clamp keeps count
     * at most target. Returns true only when count changed: with type 3, count 4 and target 4, the
     * call returns false.
     */
    public final boolean addProgressFor(int level) {
        if (level == this.type) {
            if (this.count < this.target) {
                ++this.count;
                if (this.count > this.target) {
                    this.count = this.target;
                }
                return true;
            }
            return false;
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
        // The label begins with the numeric type itself: type 2, count 1 and target 5 give 2, a
        // fixed suffix, then 1/5.
        return new Text(String.valueOf(this.type) + "\u57F9\u517B ").appendInt(this.count).concat("/").appendInt(this.target);
    }
}
