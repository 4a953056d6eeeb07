/*
 * Stores a destination grid cell and, when used, queues a TeleportEffect toward that cell, then a
 * FadeEffect, both through Skill.sendMessage. The cell is persisted under sendToGridX and
 * sendToGridY. Unlike the cooldown-based skills, isReady comes from Skill.checkCondition(level),
 * canUse always returns false, and setEnabled does nothing.
 */
package app.map.treasure;

import app.GameState;
import app.battle8.BattleActionHandler;
import app.battle8.EditorScreen;
import app.battle8.effect.FadeEffect;
import app.battle8.effect.TeleportEffect;
import app.config.ConfigNode;
import app.platform.Text;
import sprite.Scene;

public final class GridTeleportSkill extends Skill {
    public int gridX;
    public int gridY;

    public GridTeleportSkill() {
        type = 15;
    }

    @Override
    public final ConfigNode saveState() {
        Text key = new Text();
        ConfigNode node = new ConfigNode();
        key.setValue("sendToGridX");
        node.put(key, gridX);
        key.setValue("sendToGridY");
        node.put(key, gridY);
        return node;
    }

    @Override
    public final void loadState(ConfigNode state) {
        Text key = new Text("sendToGridX");
        gridX = state.getInt(key);
        key.setValue("sendToGridY");
        gridY = state.getInt(key);
    }

    @Override
    public final void setEnabled(boolean active) {
    }

    @Override
    public final boolean isReady() {
        return Skill.checkCondition(level);
    }

    @Override
    public final boolean canUse() {
        return false;
    }

    @Override
    public final void use() {
        BattleActionHandler action = new BattleActionHandler();
        action.action = 44;
        TeleportEffect effect = new TeleportEffect();
        int gridX = this.gridX;
        int gridY = this.gridY;
        GameState state = GameState.getInstance();
        // The effect targets the same EditorScreen that Skill.sendMessage adds pending actors to.
        effect.screen = (EditorScreen) Scene.findSprite(state.saveBase, state.subScreenMagicJower, false);
        effect.action = action;
        effect.gridY = gridY;
        effect.gridX = gridX;
        Text effectName = new Text("tmeffect_chuansong");
        effect.effectSprite = state.serverLogic.getPak(effectName, null);
        // The teleport is handed to sendMessage before the fade, which then starts from 255 and
        // goes to 0.
        Skill.sendMessage(effect);
        FadeEffect fade = new FadeEffect();
        fade.start(255, 0);
        Skill.sendMessage(fade);
    }
}
