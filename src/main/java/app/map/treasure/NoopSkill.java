/*
 * Does nothing when used except fetch the GameState instance. canUse is true when
 * Skill.checkCondition(level) passes or when cooldown is 0 or less. setEnabled switches cooldown
 * between 0 and 1, and saveState returns an empty node.
 */
package app.map.treasure;

import app.GameState;
import app.config.ConfigNode;

public final class NoopSkill extends Skill {
    public NoopSkill() {
        type = 3;
    }

    @Override
    public final ConfigNode saveState() {
        return new ConfigNode();
    }

    @Override
    public final void loadState(ConfigNode state) {
    }

    @Override
    public final void setEnabled(boolean active) {
        if (active) {
            cooldown = 0;
        } else {
            cooldown = 1;
        }
    }

    @Override
    public final boolean isReady() {
        return cooldown <= 0;
    }

    @Override
    public final boolean canUse() {
        return Skill.checkCondition(level) || isReady();
    }

    @Override
    public final void use() {
        GameState.getInstance();
    }
}
