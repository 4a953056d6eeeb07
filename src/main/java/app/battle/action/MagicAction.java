/*
 * Grid action for type 18. On execute it looks up the chapter reward for that grid type and starts
 * a box effect with it, queued on the treasure-map stage. The action is never blocking and never
 * terminal.
 */
package app.battle.action;

import app.GameState;
import app.config.ConfigNode;

import app.map2.MapCell;
import game.battle.action.ActionHandler;
import app.effect3.QianxiBoxEffect;

public final class MagicAction extends BaseAction {
    public MagicAction() {
        gridType = 18;
    }

    @Override
    public final ConfigNode createState() {
        return new ConfigNode();
    }

    @Override
    public final void applyState(ConfigNode node) {
    }

    /**
     * Enabled stores 0 and disabled stores 1 in state; isEnabled reports enabled for any value at
     * or below zero.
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
        // The chapter comes from the map controller captured when the action was constructed.
        MapCell reward = engine.treasureData.findReward(game.map.chapter, gridType);

        ActionHandler callback = new ActionHandler();
        callback.action = 27;

        QianxiBoxEffect effect = new QianxiBoxEffect();
        effect.start(callback, reward);
        save(effect);
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }
}
