package app.battle.action;

import app.GameState;
import app.config.ConfigNode;

import app.map2.MapCell;
import game.battle.action.ActionHandler;
import app.effect3.QianxiBoxEffect;

public final class BreakAction extends BaseAction {
    public BreakAction() {
        gridType = 14;
    }

    @Override
    public final ConfigNode createState() {
        return new ConfigNode();
    }

    @Override
    public final void applyState(ConfigNode node) {
    }

    /**
     * State 0 marks enabled and 1 disabled. isEnabled accepts any state at or below 0.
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

    /**
     * The reward comes from this map id and gridType. The box effect reports through handler
     * action 23 and is queued on the treasure-map screen.
     */
    @Override
    public final void execute() {
        GameState engine = GameState.getInstance();
        MapCell reward = engine.treasureData.findReward(game.map.chapter, gridType);

        ActionHandler callback = new ActionHandler();
        callback.action = 23;

        QianxiBoxEffect effect = new QianxiBoxEffect();
        effect.start(callback, reward);
        save(effect);
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }
}
