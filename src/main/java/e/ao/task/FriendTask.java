/*
 * Compares the size of the session's friend list with a target, reading GameSession afresh on each
 * call. Progress is not stored, and the description shows the capped count over target.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.GameSession;
import app.platform.Text;
import app.quest.ConditionParser;

public final class FriendTask extends ConditionParser {

    public int target;
    public GameState game = (GameState) ConditionParser.current;

    public FriendTask() {
        super.index = 80;
        this.game = GameState.getInstance();
    }

    private int currentCount() {
        // Friends come from GameSession rather than the game field. The count is capped, so with
        // target 3 and five friends it returns 3.
        final int size = GameSession.getInstance().resources.friends.items.size();
        int result = size;
        if (size > this.target) {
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
        return new Text("\u597d\u53cb ").appendInt(currentCount).concat("/").appendInt(this.target);
    }
}
