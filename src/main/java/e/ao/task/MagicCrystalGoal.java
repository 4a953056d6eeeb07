/*
 * Threshold condition comparing the player's resource value at index 7 with target, read from the
 * GameState singleton on each check. Nothing is saved.
 */
package e.ao.task;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class MagicCrystalGoal
        extends ConditionParser {
    public int target;

    public MagicCrystalGoal() {
        this.index = 41;
    }

    @Override
    public final void readState(ConfigNode node) {
    }

    @Override
    public final boolean isSatisfied() {
        GameState engine = GameState.getInstance();
        int crystal = engine.player.resources.getValue(7);
        // Equal values pass, so a value of 50 meets a target of 50.
        if (crystal < this.target) return false;
        return true;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        GameState engine = GameState.getInstance();
        // $0 is replaced with target, so the text states only the goal value and not the current
        // amount.
        String template = "\u9B54\u6676\u6570\u91CF\u8FBE\u5230$0";
        Text source = new Text(template);
        Text dollar0 = engine.tokenDollar0;
        Text count = Text.fromInt(this.target);
        Text original = source.replaceAll(dollar0, count);
        return original;
    }
}
