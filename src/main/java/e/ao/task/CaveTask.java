/*
 * Counts map objects among the farm NPCs that match a kind and reach a minimum stage, and reports
 * that count against a target. currentCount walks the farm object list on every call, so
 * isSatisfied and getDescription both read live map state rather than stored progress. Nothing is
 * persisted: readState ignores its node and writeState returns null.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.object.MapObject;
import app.platform.ObjectList;
import app.platform.Text;
import app.quest.ConditionParser;

public final class CaveTask extends ConditionParser {

    public int caveKind;
    public int minLevel;
    public int target;
    /**
     * Replaced in the constructor by GameState.getInstance(), so every method reads the singleton.
     */
    public GameState game = (GameState) ConditionParser.current;

    public CaveTask() {
        super.index = 130;
        this.game = GameState.getInstance();
    }

    private int currentCount() {
        final ObjectList objects = this.game.farmNpcs.objects;
        final int size = objects.size();
        int matched = 0;
        for (int i = 0; i < size; ++i) {
            final MapObject mapObject = (MapObject) objects.get(i);
            // A negative caveKind acts as a wildcard; otherwise the config index must equal
            // caveKind exactly, and both paths apply the same stage test.
            if (this.caveKind < 0) {
                // without a kind, any type id from 2000 to 2999 counts
                final int typeId = mapObject.config.index;
                if (typeId >= 2000 && typeId < 3000 && mapObject.getStage() >= this.minLevel) {
                    ++matched;
                }
            }
            else if (mapObject.config.index == this.caveKind && mapObject.getStage() >= this.minLevel) {
                ++matched;
            }
        }
        // Capped at target, so with target 5 and seven matches the result is 5 and the description
        // reads 5/5.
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
        // Fills $0 with minLevel first; $1 is filled with the name in the return statement.
        final Text withLevel = format.replaceAll(this.game.tokenDollar0, levelText);
        Text lookupName;
        if (this.caveKind < 0) {
            lookupName = new Text("\u5de2\u7a74");
        }
        else {
            lookupName = this.game.npcNameData.formatName(this.caveKind, this.game.palette.blueText);
        }
        return withLevel.replaceAll(this.game.tokenDollar1, lookupName).concat(" ").appendInt(currentCount).concat("/").appendInt(this.target);
    }
}
