/*
 * Queues a ReviveEffect with action code 7 when used, loading the tmeffect_qianxihp pak through
 * serverLogic and placing the effect at half of Screen.getCellCount and half of
 * Screen.getTileSize. Unlike QianxiBuffSkill, it records no reward and opens no panel. Readiness
 * follows cooldown: setEnabled(true) sets 0, setEnabled(false) sets 1, and isReady needs 0 or
 * below.
 */
package app.map.treasure;

import app.GameState;
import app.battle8.BattleActionHandler;
import app.battle8.effect.ReviveEffect;
import app.config.ConfigNode;
import app.platform.Screen;
import app.platform.Text;

public final class QianxiHpSkill extends Skill {
    public QianxiHpSkill() {
        type = 14;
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
        BattleActionHandler action = new BattleActionHandler();
        action.action = 7;
        ReviveEffect effect = new ReviveEffect();
        int spriteX = Screen.getCellCount() / 2;
        int spriteY = Screen.getTileSize() / 2;
        Text effectPath = new Text("tmeffect_qianxihp");
        effect.init(action, state.serverLogic.getPak(effectPath, null), spriteX, spriteY, 56);
        Skill.sendMessage(effect);
    }
}
