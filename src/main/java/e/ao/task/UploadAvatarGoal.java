/*
 * One-shot condition: markDone sets uploaded once and isSatisfied reports it. Nothing is
 * persisted, and the description is a fixed label.
 */
package e.ao.task;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class UploadAvatarGoal
        extends ConditionParser {
    public boolean uploaded;

    public UploadAvatarGoal() {
        this.index = 30;
    }

    @Override
    public final void readState(ConfigNode node) {
    }

    @Override
    public final boolean isSatisfied() {
        if (!this.uploaded) return false;
        return true;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        return new Text("\u4E0A\u4F20\u5934\u50CF");
    }

    /**
     * Returns true only on the first call; afterwards it returns false and leaves the flag set.
     */
    public final boolean markDone() {
        if (this.uploaded) return false;
        this.uploaded = true;
        return true;
    }
}
