/*
 * Counts collected items from mingGeData whose level index reaches minLevel, optionally limited to
 * one config id, and checks that count against a target. The scan repeats on every isSatisfied and
 * getDescription call, and nothing is saved. The description fills a template with minLevel and
 * either a fixed label or a name looked up for gemKind.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.platform.ObjectList;
import app.platform.Text;
import app.quest.ConditionParser;
import game.role.Hero;

public final class GemTask extends ConditionParser {

    public int gemKind;
    public int minLevel;
    public int target;
    public GameState game = (GameState) ConditionParser.current;

    public GemTask() {
        super.index = 90;
        this.game = GameState.getInstance();
    }

    private int currentCount() {
        final ObjectList heroList = this.game.mingGeData.getAllCollected();
        final int size = heroList.size();
        int matched = 0;
        for (int i = 0; i < size; ++i) {
            final Hero hero = (Hero) heroList.get(i);
            // A negative gemKind matches every item; otherwise config.mId must equal gemKind. Both
            // paths use the same level test.
            if (this.gemKind < 0) {
                if (hero.getLevelIndex() >= this.minLevel) {
                    ++matched;
                }
            }
            else if (hero.getConfig().mId == this.gemKind && hero.getLevelIndex() >= this.minLevel) {
                ++matched;
            }
        }
        // With target 3 and five matches the result is 3, so the text reads 3/3.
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
        final Text format = new Text("$0\u7ea7$1 ");
        final Text levelText = Text.fromInt(this.minLevel);
        final Text withLevel = format.replaceAll(this.game.tokenDollar0, levelText);
        Text lookupName;
        // The wildcard uses a fixed label; otherwise the name is looked up for gemKind.
        if (this.gemKind < 0) {
            lookupName = new Text("\u5b9d\u77f3");
        }
        else {
            lookupName = this.game.npcNameData.formatName(this.gemKind, this.game.palette.blueText);
        }
        return withLevel.replaceAll(this.game.tokenDollar1, lookupName).concat(" ").appendInt(currentCount).concat("/").appendInt(this.target);
    }
}
