/*
 * Accumulates kills reported through addKills for one kind2 and subKind pair, and is done once the
 * tally reaches target. The tally is saved and restored under the key totalCount, and the
 * description names subKind.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.platform.Text;
import app.quest.ConditionParser;

public final class KillTask extends ConditionParser {

    public int kind2;
    public int subKind;
    public int target;
    public int count;
    public GameState game = (GameState) ConditionParser.current;

    public KillTask() {
        super.index = 160;
        this.game = GameState.getInstance();
    }

    @Override
    public final void readState(final ConfigNode configNode) {
        this.count = configNode.getInt(new Text("totalCount"));
    }

    @Override
    public final boolean isSatisfied() {
        return this.count >= this.target;
    }

    public final boolean addKills(final int kind, final int sub, final int kills) {
        // Reports are accepted only while the task is unfinished and only when both kind and sub
        // match; a false return means the report was ignored.
        if (this.count < this.target && this.kind2 == kind && this.subKind == sub) {
            this.count += kills;
            // Clamp: with target 10 and count 8, adding 5 leaves count at 10.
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
        final Text lookupName = this.game.npcNameData.formatName(this.subKind, this.game.palette.blueText);
        return new Text("\u5e72\u6389").concatText(lookupName).concat(" ").appendInt(this.count).concat("/").appendInt(this.target);
    }
}
