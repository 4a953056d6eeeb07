/*
 * Queues a toast effect built on action code 6, with 0 as its second argument, through
 * Skill.sendMessage when used. Nothing is saved or loaded.
 */
package app.map.treasure;

import app.battle8.BattleActionHandler;
import app.battle8.effect.ToastEffect;
import app.config.ConfigNode;
import app.platform.Arrays;

public final class ComboSkill extends Skill {
    public boolean locked;

    public ComboSkill() {
        type = 9;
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
        // Passing true clears locked, so isReady returns true; passing false locks it. This is the
        // reverse of AreaSkill's setEnabled.
        locked = !Arrays.isTrue(active);
    }

    @Override
    public final boolean isReady() {
        return !locked;
    }

    @Override
    public final boolean canUse() {
        return Skill.checkCondition(level);
    }

    @Override
    public final void use() {
        BattleActionHandler action = new BattleActionHandler();
        action.action = 6;
        ToastEffect effect = new ToastEffect();
        effect.init(action, 0);
        Skill.sendMessage(effect);
    }
}
