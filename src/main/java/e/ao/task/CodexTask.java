/*
 * Compares the number of owned pet ids against a target, reading the count live from the pet data
 * each time. readState and writeState keep nothing, and the description shows the capped count
 * over target.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.platform.Text;
import app.quest.ConditionParser;

public final class CodexTask extends ConditionParser {

    public int target;
    public GameState game = (GameState) ConditionParser.current;

    public CodexTask() {
        super.index = 188;
        this.game = GameState.getInstance();
    }

    private int currentCount() {
        final int count = this.game.pets.ownedIds.size();
        int result = count;
        // Capping keeps the shown progress at or below target; for example, 12 owned with target
        // 10 shows 10/10.
        if (count > this.target) {
            result = this.target;
        }
        return result;
    }

    @Override
    public final void readState(ConfigNode configNode) {
    }

    @Override
    public final boolean isSatisfied() {
        return this.currentCount() >= this.target;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        final int currentCount = this.currentCount();
        return new Text("\u602a\u517d\u56fe\u9274\u5b8c\u6210 ").appendInt(currentCount).concat("/").appendInt(this.target);
    }
}
