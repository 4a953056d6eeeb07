/*
 * A stateless reward task of type 22. use asks magicSpaceData.findReward for a StageConfig that
 * matches the current layout's extraB and this type. It then starts a BattleAction with that stage
 * on a handler whose action code is 24 and sends it through Skill.sendMessage.
 */
package app.map.treasure;

import app.GameState;
import app.config.ConfigNode;

import app.map3.StageConfig;
import app.battle8.BattleActionHandler;
import scene.battle.action.BattleAction;

public final class ItemRewardTaskE extends Skill {

    public ItemRewardTaskE() {
        this.type = 22;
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
        StageConfig stage = client.magicSpaceData.findReward(client.magicSpaceData.currentMap.layout.extraB, this.type);
        BattleActionHandler handler = new BattleActionHandler();
        handler.action = 24;
        BattleAction action = new BattleAction();
        action.start(handler, stage);
        Skill.sendMessage(action);
    }
}
