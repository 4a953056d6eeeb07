/*
 * Counts games played through advance, one per call, up to maxCount. The count is saved and
 * restored under totalCount, and the task is done when it reaches maxCount.
 */
package e.ao.task;

import app.config.ConfigNode;

import app.platform.Text;
import app.quest.ConditionParser;

public final class PlayGameTask extends ConditionParser {

    public int maxCount;
    public int count;

    public PlayGameTask() {
        super.index = 190;
    }

    @Override
    public final void readState(final ConfigNode configNode) {
        this.count = configNode.getInt(new Text("totalCount"));
    }

    @Override
    public final boolean isSatisfied() {
        return this.count >= this.maxCount;
    }

    @Override
    public final ConfigNode writeState() {
        final ConfigNode node = new ConfigNode();
        node.put(new Text("totalCount"), this.count);
        return node;
    }

    @Override
    public final Text getDescription() {
        return new Text("\u73a9\u6e38\u620f ").appendInt(this.count).concat("/").appendInt(this.maxCount);
    }

    public final boolean advance() {
        // Once count reaches maxCount, advance returns false and leaves it unchanged; the clamp
        // after the increment keeps count within maxCount.
        if (this.count < this.maxCount) {
            ++this.count;
            if (this.count > this.maxCount) {
                this.count = this.maxCount;
            }
            return true;
        }
        return false;
    }
}
