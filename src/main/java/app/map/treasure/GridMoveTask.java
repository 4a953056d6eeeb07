/*
 * Holds a grid position that is saved and loaded under "sendToGridX" and "sendToGridY". use does
 * not read that position: it steps magicSpaceData.spare up by one from the current layout's
 * extraB, capped at the last mapTable entry, then creates scene 17. isReady runs the level check,
 * and canUse always returns false.
 */
package app.map.treasure;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Text;


public final class GridMoveTask extends Skill {
    public int gridX;
    public int gridY;

    public GridMoveTask() {
        this.type = 2;
    }

    @Override
    public ConfigNode saveState() {
        Text key = new Text();
        ConfigNode node = new ConfigNode();
        key.setValue("sendToGridX"); node.put(key, this.gridX);
        key.setValue("sendToGridY"); node.put(key, this.gridY);
        return node;
    }

    @Override
    public void loadState(ConfigNode node) {
        Text key = new Text("sendToGridX");
        this.gridX = node.getInt(key);
        key.setValue("sendToGridY");
        this.gridY = node.getInt(key);
    }

    @Override
    public void setEnabled(boolean enabled) {}

    @Override
    public boolean isReady() {
        return Skill.checkCondition(this.level);
    }

    @Override
    public boolean canUse() {
        return false;
    }

    @Override
    public void use() {
        GameState client = GameState.getInstance();
        // This is the highest index in mapTable items; with 5 items, maxIndex is 4.
        int maxIndex = client.magicSpaceData.mapTable.items.size() + 0 - 1;

        // Stops at the last entry: with 5 items and extraB 4 nothing happens, while extraB 3 sets
        // spare to 4.
        if (client.magicSpaceData.currentMap.layout.extraB >= maxIndex) {
            return;
        }
        client.magicSpaceData.spare = client.magicSpaceData.currentMap.layout.extraB + 1;
        // ExitTask's step down clears initialized, but this step up sets it to true before the
        // scene is created.
        client.magicSpaceData.initialized = true;
        client.saveBase.createScene(17, 1, false);
    }
}
