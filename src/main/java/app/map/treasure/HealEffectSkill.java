/*
 * Looks up the StageConfig that magicSpaceData returns for config.layout.extraB and type 5, starts
 * a BattleAction with action code 33 on it, and queues it through Skill.sendMessage.
 * setEnabled(true) sets cooldown to 0 and setEnabled(false) sets it to 1, and isReady needs
 * cooldown at 0 or below. Nothing is saved.
 */
package app.map.treasure;

import app.GameState;
import app.battle8.BattleActionHandler;
import scene.battle.action.BattleAction;
import app.config.ConfigNode;
import app.map3.StageConfig;

public final class HealEffectSkill extends Skill {
    public HealEffectSkill() {
        type = 5;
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
        // This returns true whenever cooldown is 0 or less, even if the condition for level fails;
        // for example, level 1 with cooldown 0 still gives true.
        return Skill.checkCondition(level) || isReady();
    }

    @Override
    public final void use() {
        GameState state = GameState.getInstance();
        StageConfig stageConfig = state.magicSpaceData.findReward(config.layout.extraB, type);
        BattleActionHandler action = new BattleActionHandler();
        action.action = 33;
        BattleAction effect = new BattleAction();
        effect.start(action, stageConfig);
        Skill.sendMessage(effect);
    }
}
