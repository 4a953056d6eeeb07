/*
 * Grid action for type 22. On execute it looks up the current chapter's reward for its grid type
 * and starts a box effect that presents that reward. The effect is queued on the treasure-map
 * stage through save. The inherited state field holds whether the action is enabled.
 */
package app.battle.action;

import app.GameState;
import app.config.ConfigNode;

import app.map2.MapCell;
import game.battle.action.ActionHandler;
import app.effect3.QianxiBoxEffect;

public final class AgilityAction extends BaseAction {
    public AgilityAction() {
        gridType = 22;
    }

    @Override
    public final ConfigNode createState() {
        return new ConfigNode();
    }

    @Override
    public final void applyState(ConfigNode node) {
    }

    /**
     * Stores 0 when enabled and 1 when disabled; isEnabled treats any value at or below zero as
     * enabled.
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
        // The reward is keyed by the map controller's chapter and this action's gridType, so the
        // grid type passed to create decides which reward is shown.
        MapCell reward = engine.treasureData.findReward(game.map.chapter, gridType);

        ActionHandler callback = new ActionHandler();
        callback.action = 31;

        QianxiBoxEffect effect = new QianxiBoxEffect();
        effect.start(callback, reward);
        save(effect);
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }
}
