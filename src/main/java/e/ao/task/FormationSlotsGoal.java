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
        // Satisfied once the formation's slot count reaches target.
        if (engine.battle.formation.slots.count() < this.target) return false;
        return true;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        GameState engine = this.client;
        // The count shown comes from residenceInfoData.info.count, followed by target after the
        // slash.
        int count = engine.residenceInfoData.info.count;
        return new Text("\u9635\u5F62\u4E0A\u573A\u6570 ").appendInt(count).concat("/").appendInt(this.target);
    }
}
