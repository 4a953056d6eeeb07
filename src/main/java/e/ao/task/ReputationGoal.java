package e.ao.task;

import app.config.ConfigNode;
import app.platform.Text;
import game.Client;
import app.quest.ConditionParser;

public final class ReputationGoal extends ConditionParser {

    public int target;
    public Client game;

    public ReputationGoal() {
        this.game = (Client) ReputationGoal.current;
        this.conditionType = 220;
        this.game = Client.getInstance();
    }

    @Override
    public final void init(ConfigNode node) {
    }

    @Override
    public final boolean describe() {
        Client engine = this.game;
        // The value from levelOf(6) is read live on every call and compared against target.
        // Nothing is cached here.
        int milestone = engine.progress.table.levelOf(6);
        if (milestone < this.target) return false;
        return true;
    }

    @Override
    public final ConfigNode unlockFeature() {
        return null;
    }

    /**
     * The text shows the current value from the table, not target.
     */
    @Override
    public final Text getArgs() {
        Client engine = this.game;
        int milestone = engine.progress.table.levelOf(6);
        Text text = new Text("\u58F0\u671B\u8FBE\u5230 ");
        text = text.appendInt(milestone);
        return text;
    }
}
