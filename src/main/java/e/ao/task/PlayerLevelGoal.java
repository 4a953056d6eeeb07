/*
 * Condition met once the value returned by GameState.getFarmPoints reaches level. It is checked
 * live and never saved.
 */
package e.ao.task;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class PlayerLevelGoal extends ConditionParser {

    public int level;

    public PlayerLevelGoal() {
        this.index = 400;
    }

    @Override
    public final void readState(ConfigNode node) {
    }

    @Override
    public final boolean isSatisfied() {
        GameState engine = GameState.getInstance();
        int level = engine.getFarmPoints();
        // The comparison is inclusive, so 20 against a required level of 20 passes.
        if (level < this.level) return false;
        return true;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        GameState engine = GameState.getInstance();
        // $0 becomes the required level, not the player's current value.
        String template = "\u4E3B\u89D2\u7B49\u7EA7\u8FBE\u5230$0";
        Text source = new Text(template);
        Text dollar0 = engine.tokenDollar0;
        Text level = Text.fromInt(this.level);
        Text original = source.replaceAll(dollar0, level);
        return original;
    }
}
