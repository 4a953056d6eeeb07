/*
 * Grid action for type 20. On execute it looks up the current chapter's reward for that grid type
 * and starts a box effect presenting it. The effect is queued on the treasure-map stage through
 * save.
 */
package app.battle.action;

import app.GameState;
import app.config.ConfigNode;

import app.map2.MapCell;
import game.battle.action.ActionHandler;
import app.effect3.QianxiBoxEffect;

public final class ShieldAction extends BaseAction {
    public ShieldAction() {
        gridType = 20;
    }

    @Override
    public final ConfigNode createState() {
        return new ConfigNode();
    }

    @Override
    public final void applyState(ConfigNode node) {
    }

    /**
     * Writes 0 for enabled and 1 for disabled; isEnabled accepts any value at or below zero.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        if (enabled) {
            state = 0;
        } else {
            state = 1;
        }
    }

    @Override
    public final boolean isEnabled() {
        return state <= 0;
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final void execute() {
        GameState engine = GameState.getInstance();
        // findReward takes the chapter from the map controller and this action's gridType, so the
        // reward follows whatever type create assigned.
        MapCell reward = engine.treasureData.findReward(game.map.chapter, gridType);

        ActionHandler callback = new ActionHandler();
        callback.action = 29;

        QianxiBoxEffect effect = new QianxiBoxEffect();
        effect.start(callback, reward);
        save(effect);
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }
}
