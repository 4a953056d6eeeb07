/*
 * Holds a single joined flag that join sets once; the task is done when the flag is true. The flag
 * is not written to or read from the ConfigNode.
 */
package e.ao.task;

import app.config.ConfigNode;

import app.platform.Text;
import app.quest.ConditionParser;

public final class MembershipTask extends ConditionParser {

    public boolean joined;

    public MembershipTask() {
        super.index = 140;
    }

    @Override
    public final void readState(final ConfigNode configNode) {
    }

    @Override
    public final boolean isSatisfied() {
        return this.joined;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        return new Text("\u6210\u4e3aBrightleaf\u4f1a\u5458");
    }

    public final boolean join() {
        // Returns true only on the first call; later calls change nothing.
        if (!this.joined) {
            this.joined = true;
            return true;
        }
        return false;
    }
}
