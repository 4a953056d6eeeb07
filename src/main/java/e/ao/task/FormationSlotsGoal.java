/*
 * Condition met when the number of occupied entries in the pets bag's tempBag reaches target,
 * computed live from the stored client on each call; nothing is saved.
 */
package e.ao.task;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;

public final class FormationSlotsGoal
        extends ConditionParser {

    public int target;
    public GameState client;

    public FormationSlotsGoal() {
        this.client = (GameState) FormationSlotsGoal.current;
        this.index = 65;
        this.client = GameState.getInstance();
    }

    @Override
    public final void readState(ConfigNode node) {
    }

    @Override
    public final boolean isSatisfied() {
        GameState engine = this.client;
        // Entries equal to 0 count as empty, so the occupied count is size minus zeros: size 6
        // with two zeros gives 4, which meets a target of 4.
        if (engine.pets.bag.tempBag.size() - engine.pets.bag.tempBag.countOf(0) < this.target) return false;
        return true;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        GameState engine = this.client;
        // The count shown is the formation's deployed pets (slots not empty), followed by target
        // after the slash.
        int count = engine.pets.bag.tempBag.size() - engine.pets.bag.tempBag.countOf(0);
        return new Text("\u9635\u5F62\u4E0A\u573A\u6570 ").appendInt(count).concat("/").appendInt(this.target);
    }
}
