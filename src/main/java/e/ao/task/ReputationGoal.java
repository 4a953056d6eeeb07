/*
 * Condition met when the player's resource value at index 6 reaches target, read through the
 * GameState stored at construction. No progress is persisted.
 */
package e.ao.task;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class ReputationGoal extends ConditionParser {

    public int target;
    public GameState game;

    public ReputationGoal() {
        this.game = (GameState) ReputationGoal.current;
        this.index = 220;
        this.game = GameState.getInstance();
    }

    @Override
    public final void readState(ConfigNode node) {
    }

    @Override
    public final boolean isSatisfied() {
        GameState engine = this.game;
        int milestone = engine.player.resources.getValue(6);
        // The comparison is inclusive, so 300 against a target of 300 passes.
        if (milestone < this.target) return false;
        return true;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    /**
     * The text shows target, not the current value from the table.
     */
    @Override
    public final Text getDescription() {
        Text text = new Text("\u58F0\u671B\u8FBE\u5230 ");
        text = text.appendInt(this.target);
        return text;
    }
}
