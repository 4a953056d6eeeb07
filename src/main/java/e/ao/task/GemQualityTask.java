/*
 * Counts collected items from mingGeData whose config quality equals a given value, and checks
 * that count against a target. The list is rescanned on every isSatisfied and getDescription call,
 * and nothing is persisted.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.platform.ObjectList;
import app.platform.Text;
import app.quest.ConditionParser;
import game.role.Hero;

public final class GemQualityTask extends ConditionParser {

    public int quality;
    public int target;
    public GameState game = (GameState) ConditionParser.current;

    public GemQualityTask() {
        super.index = 100;
        this.game = GameState.getInstance();
    }

    private int currentCount() {
        final ObjectList heroList = this.game.mingGeData.getAllCollected();
        final int size = heroList.size();
        int matched = 0;
        for (int i = 0; i < size; ++i) {
            // The match is exact: a higher quality does not count, and there is no wildcard value.
            if (((Hero) heroList.get(i)).getConfig().quality == this.quality) {
                ++matched;
            }
        }
        // Capped at target so progress never shows above it; for example, 4 matches with target 2
        // gives 2/2.
        return matched > this.target ? this.target : matched;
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
        final Text format = new Text("\u54c1\u8d28$0\u5b9d\u77f3 ");
        final Text qualityText = Text.fromInt(this.quality);
        return format.replaceAll(this.game.tokenDollar0, qualityText).concat(" ").appendInt(currentCount).concat("/").appendInt(this.target);
    }
}
