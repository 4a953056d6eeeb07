/*
 * Tracks a resource count from vipGiftData for resourceKind against a target, reading it live and
 * capping it at target. getDescription names the resource through npcNameData. collectableId gives
 * -1 once done and otherwise defers to Inventory.findOwnedSeed for the same kind. No progress is
 * saved.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.Inventory;
import app.platform.Text;
import app.quest.ConditionParser;

public final class CollectTask extends ConditionParser {

    public int resourceKind;
    public int target;
    public GameState game = (GameState) ConditionParser.current;

    public CollectTask() {
        super.index = 110;
        this.game = GameState.getInstance();
    }

    private int currentCount() {
        // With target 4 and a count of 6, currentCount returns 4, so isSatisfied holds and the
        // text shows 4/4.
        final int count = this.game.vipGiftData.getCount(this.resourceKind);
        int result = count;
        if (count > this.target) {
            result = this.target;
        }
        return result;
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
        final Text lookupName = this.game.npcNameData.formatName(this.resourceKind, this.game.palette.blueText);
        final int currentCount = this.currentCount();
        return new Text("\u6536\u96c6$0").replaceAll(this.game.tokenDollar0, lookupName).concat(" ").appendInt(currentCount).concat("/").appendInt(this.target);
    }

    /** Returns -1 once the task is done. */
    public final int collectableId() {
        int findOwnedSeed;
        // isSatisfied recounts from live data, so the result switches as soon as the count reaches
        // target.
        if (this.isSatisfied()) {
            findOwnedSeed = -1;
        }
        else {
            findOwnedSeed = Inventory.findOwnedSeed(this.resourceKind);
        }
        return findOwnedSeed;
    }
}
