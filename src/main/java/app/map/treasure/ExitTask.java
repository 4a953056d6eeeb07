package app.map.treasure;

import app.GameState;
import app.config.ConfigNode;

import game.MapProgress;

/**
 * Type 1 task that moves back one map position; always ready.
 */
public final class ExitTask extends Skill {

    public ExitTask() {
        this.type = 1;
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
        return true;
    }

    @Override
    public boolean canUse() {
        return Skill.checkCondition(this.level);
    }

    @Override
    public void use() {
        // Index 0 has no earlier position, so nothing is sent; e.g. index 3 targets 2.
        if (MapProgress.currentIndex > 0) {
            GameState client = GameState.getInstance();
            client.magicSpaceData.targetIndex = MapProgress.currentIndex - 1;
            client.magicSpaceData.forward = false;
            client.saveBase.createScene(17, 1, false);
        }
    }
}
