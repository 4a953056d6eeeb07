/*
 * Tracks barrier removals reported through removeOne against a target, saving the tally under
 * totalCount. isSatisfied also scans the map's farm objects, so the task counts as done when no
 * object of the wanted kind remains, even if the tally is short. A negative barrierKind acts as a
 * wildcard in both the scan and removeOne.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.object.MapObject;
import app.platform.ObjectList;
import app.platform.Text;
import app.quest.ConditionParser;

public final class RemoveBarrierTask extends ConditionParser {

    public int barrierKind;
    public int target;
    public int count;
    public GameState game = (GameState) ConditionParser.current;

    public RemoveBarrierTask() {
        super.index = 210;
        this.game = GameState.getInstance();
    }

    @Override
    public final void readState(final ConfigNode configNode) {
        this.count = configNode.getInt(new Text("totalCount"));
    }

    /** Also done when no matching barrier is left on the map. */
    @Override
    public final boolean isSatisfied() {
        // A tally that has reached target ends the check at once, without scanning.
        if (this.count < this.target) {
            final ObjectList objects = this.game.farmNpcs.objects;
            final int size = objects.size();
            for (int i = 0; i < size; ++i) {
                final MapObject mapObject = (MapObject) objects.get(i);
                // Only objects with config kind 0 are checked. With the wildcard, any such object
                // keeps the task open; otherwise only one whose index equals barrierKind does.
                // Example: barrierKind 5, count 1 of 3, and kind-0 objects with index 4 and 7
                // only, gives true.
                if (mapObject.config.kind == 0) {
                    if (this.barrierKind < 0) {
                        return false;
                    }
                    if (this.barrierKind == mapObject.config.index) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public final boolean removeOne(final int kind) {
        if (this.count < this.target) {
            // Any kind is accepted under the wildcard; the return value tells the caller whether
            // the tally moved.
            final boolean matches = this.barrierKind < 0 || this.barrierKind == kind;
            if (matches) {
                ++this.count;
                if (this.count > this.target) {
                    this.count = this.target;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final ConfigNode writeState() {
        final ConfigNode node = new ConfigNode();
        node.put(new Text("totalCount"), this.count);
        return node;
    }

    @Override
    public final Text getDescription() {
        final Text format = new Text("\u79fb\u9664$0");
        Text lookupName;
        if (this.barrierKind < 0) {
            lookupName = new Text("\u969c\u788d");
        }
        else {
            lookupName = this.game.npcNameData.formatName(this.barrierKind, this.game.palette.blueText);
        }
        return format.replaceAll(this.game.tokenDollar0, lookupName).concat(" ").appendInt(this.count).concat("/").appendInt(this.target);
    }
}
