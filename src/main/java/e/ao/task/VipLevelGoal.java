/*
 * Condition met once the player's resource value at index 12 reaches level, read from the
 * GameState singleton on each check. Nothing is saved.
 */
package e.ao.task;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class VipLevelGoal
        extends ConditionParser {

    public int level;

    public VipLevelGoal() {
        this.index = 500;
    }
    @Override public final void readState(ConfigNode node) { }

    @Override
    public final boolean isSatisfied() {
        GameState engine = GameState.getInstance();
        int level = engine.player.resources.getValue(12);
        // The comparison is inclusive, so a value of 5 meets a required level of 5.
        if (level < this.level) return false;
        return true;
    }
    @Override public final ConfigNode writeState() { return null; }

    @Override
    public final Text getDescription() {
        GameState engine = GameState.getInstance();
        // $0 becomes the required level, not the current value.
        Text source = new Text("VIP\u7B49\u7EA7\u8FBE\u5230$0");
        Text dollar0 = engine.tokenDollar0;
        Text level = Text.fromInt(this.level);
        Text original = source.replaceAll(dollar0, level);
        return original;
    }
}
