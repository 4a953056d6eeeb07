/*
 * Checks the radar level in residenceInfoData against a target, reading it live on each call with
 * nothing saved.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.platform.Text;
import app.quest.ConditionParser;

public final class ThunderLevelTask extends ConditionParser {

    public int target;
    public GameState game = (GameState) ConditionParser.current;

    public ThunderLevelTask() {
        super.index = 200;
        this.game = GameState.getInstance();
    }

    @Override
    public final void readState(ConfigNode configNode) {
    }

    @Override
    public final boolean isSatisfied() {
        // Reaching the target exactly is enough, and a higher level also satisfies it.
        return this.game.residenceInfoData.radar.level >= this.target;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        // The level is shown uncapped, so level 7 with target 5 reads 7/5, unlike the count-based
        // tasks.
        final int level = this.game.residenceInfoData.radar.level;
        return new Text("\u96f7\u8fbe\u7ea7\u522b ").appendInt(level).concat("/").appendInt(this.target);
    }
}
