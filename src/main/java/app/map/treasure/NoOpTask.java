/*
 * A type 0 task with no state and no effect: saving yields an empty node, loading and enabling do
 * nothing, and isReady always returns false. use does nothing even when the level check in canUse
 * passes.
 */
package app.map.treasure;

import app.config.ConfigNode;


public final class NoOpTask extends Skill {

    public NoOpTask() {
        this.type = 0;
    }

    @Override
    public ConfigNode saveState() {
        ConfigNode node = new ConfigNode();
        return node;
    }

    @Override
    public void loadState(ConfigNode node) {}

    @Override
    public void setEnabled(boolean enabled) {}

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean canUse() {
        return Skill.checkCondition(this.level);
    }

    @Override
    public void use() {}
}
