/*
 * Looks up the StageConfig that magicSpaceData returns for this skill's config.layout.extraB and
 * its type 18, wraps it in a BattleAction with action code 20, and queues it through
 * Skill.sendMessage. Readiness follows cooldown: setEnabled(true) sets it to 0, setEnabled(false)
 * sets it to 1, and isReady holds only at 0 or below. Nothing is saved or loaded.
 */
package app.map.treasure;

import app.GameState;
import app.battle8.BattleActionHandler;
import scene.battle.action.BattleAction;
import app.config.ConfigNode;
import app.map3.StageConfig;

public final class AuraEffectSkill extends Skill {
    public AuraEffectSkill() {
        type = 18;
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
        StageConfig stageConfig = state.magicSpaceData.findReward(config.layout.extraB, type);
        BattleActionHandler action = new BattleActionHandler();
        action.action = 20;
        BattleAction effect = new BattleAction();
        effect.start(action, stageConfig);
        Skill.sendMessage(effect);
    }
}
