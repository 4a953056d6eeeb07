/*
 * Condition met when reached is at least target. Nothing in the class sets reached, and neither
 * readState nor writeState keeps it.
 */
package e.ao.task;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class TradeProfitGoal
        extends ConditionParser {
    public int target;
    public int reached;

    public TradeProfitGoal() {
        this.index = 280;
    }

    @Override
    public final void readState(ConfigNode node) {
    }

    @Override
    public final boolean isSatisfied() {
        if (this.reached < this.target) return false;
        return true;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        GameState engine = GameState.getInstance();
        // $0 becomes target, the required multiple, so the text never shows reached.
        String template = "\u8DD1\u5546\u589E\u76CA\u8FBE\u5230$0\u500D";
        Text source = new Text(template);
        Text dollar0 = engine.tokenDollar0;
        Text factor = Text.fromInt(this.target);
        Text original = source.replaceAll(dollar0, factor);
        return original;
    }
}
