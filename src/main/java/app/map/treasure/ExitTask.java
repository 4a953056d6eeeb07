/*
 * A stateless type 1 task that, when used, steps the shared magicSpaceData.spare down to one less
 * than the current layout's extraB. It also clears initialized and asks saveBase to create scene
 * 17. isReady always returns true, and usability rests on the level check.
 */
package app.map.treasure;

import app.GameState;
import app.config.ConfigNode;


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
        GameState client = GameState.getInstance();
        // Acts only when extraB is positive, so spare never goes below 0; for extraB 3, spare
        // becomes 2.
        if (client.magicSpaceData.currentMap.layout.extraB > 0) {
            client.magicSpaceData.spare = client.magicSpaceData.currentMap.layout.extraB - 1;
            client.magicSpaceData.initialized = false;
            client.saveBase.createScene(17, 1, false);
        }
    }
}
