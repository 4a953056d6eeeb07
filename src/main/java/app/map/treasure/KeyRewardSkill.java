/*
 * Adds one item 605 to magicSpaceData.gridLoader when used, with false as the third argument, and
 * opens a MenuPanel showing a fixed message. Readiness follows the shared cooldown rule:
 * setEnabled(true) sets cooldown to 0, setEnabled(false) sets it to 1, and isReady needs 0 or
 * below. Nothing is saved.
 */
package app.map.treasure;

import app.GameState;
import app.config.ConfigNode;
import app.dialog.MenuPanel;
import app.platform.Text;

public final class KeyRewardSkill extends Skill {
    public KeyRewardSkill() {
        type = 7;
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
        return Skill.checkCondition(level);
    }

    @Override
    public final void use() {
        GameState state = GameState.getInstance();
        state.magicSpaceData.gridLoader.addItem(605, 1, false);
        Text message = new Text("\u83b7\u5f97\u4e00\u628a\u84dd\u8272\u7684\u94a5\u5319\u3002");
        MenuPanel menuPanel = new MenuPanel();
        menuPanel.openAt(message, 1, null);
    }
}
