/*
 * Counts shard events reported through advance, one per call, for shardKind, or for any kind when
 * shardKind is negative. The tally is saved and restored under totalCount, and the task is done at
 * target. The description shows a fixed label or the looked-up name, then the count over target.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.platform.Text;
import app.quest.ConditionParser;

public final class ShardTask extends ConditionParser {

    public int shardKind;
    public int target;
    public int count;
    public GameState game = (GameState) ConditionParser.current;

    public ShardTask() {
        super.index = 70;
        this.game = GameState.getInstance();
    }

    @Override
    public final void readState(ConfigNode config) {
        this.count = config.getInt(new Text("totalCount"));
    }

    @Override
    public final boolean isSatisfied() {
        return this.count >= this.target;
    }

    public final boolean advance(final int kind) {
        // Calls are ignored once the target is met or when the kind does not match; false tells
        // the caller nothing changed.
        if (this.count < this.target && (this.shardKind < 0 || this.shardKind == kind)) {
            ++this.count;
            if (this.count > this.target) {
                this.count = this.target;
            }
            return true;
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
        Text lookupName;
        if (this.shardKind < 0) {
            lookupName = new Text("\u602a\u517d\u788e\u7247");
        }
        else {
            lookupName = this.game.npcNameData.formatName(this.shardKind, this.game.palette.blueText);
        }
        return lookupName.concat(" ").appendInt(this.count).concat("/").appendInt(this.target);
    }
}
