/*
 * Looks up the StageConfig that magicSpaceData returns for config.layout.extraB and type 24,
 * starts a BattleAction with action code 26 on it, and queues it through Skill.sendMessage.
 * Readiness follows cooldown: setEnabled(true) sets 0, setEnabled(false) sets 1, and isReady needs
 * 0 or below. Nothing is saved.
 */
package app.map.treasure;

import app.GameState;
import app.battle8.BattleActionHandler;
import scene.battle.action.BattleAction;
import app.config.ConfigNode;
import app.map3.StageConfig;

public final class TimedEffectSkill extends Skill {
    public TimedEffectSkill() {
        type = 24;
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
        action.action = 26;
        BattleAction effect = new BattleAction();
        effect.start(action, stageConfig);
        Skill.sendMessage(effect);
    }
}
