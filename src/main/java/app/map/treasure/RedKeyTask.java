/*
 * A stateless type 8 task that, when used, adds one of item 606 to the shared gridLoader. It then
 * opens a MenuPanel showing a fixed message about obtaining a red key. Enabling sets cooldown to 0
 * and disabling sets it to 1, and isReady passes only when cooldown is 0 or below.
 */
package app.map.treasure;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Text;

import app.dialog.MenuPanel;

public final class RedKeyTask extends Skill {

    public RedKeyTask() {
        this.type = 8;
    }

    @Override
    public ConfigNode saveState() {
        ConfigNode node = new ConfigNode();
        return node;
    }

    @Override
    public void loadState(ConfigNode node) {}

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            this.cooldown = 0;
        } else {
            this.cooldown = 1;
        }
    }

    @Override
    public boolean isReady() {
        return this.cooldown <= 0;
    }

    @Override
    public boolean canUse() {
        return Skill.checkCondition(this.level);
    }

    @Override
    public void use() {
        GameState client = GameState.getInstance();
        // The item is added before the message panel is opened.
        client.magicSpaceData.gridLoader.addItem(606, 1, false);

        Text text = new Text("获得一把红色的钥匙。");
        new MenuPanel().openAt(text, 1, null);
    }
}
