/*
 * Grid action created for grid types 12 and 13. On execute it looks up the current chapter's
 * reward for its grid type and starts a box effect for it, queued on the treasure-map stage
 * through save. The state field holds enablement: 0 means enabled and 1 means disabled.
 */
package app.battle.action;

import app.GameState;
import app.config.ConfigNode;

import app.map2.MapCell;
import game.battle.action.ActionHandler;
import app.effect3.QianxiBoxEffect;

public final class DodgeAction extends BaseAction {
    public DodgeAction() {
        gridType = 12;
    }

    @Override
    public final ConfigNode createState() {
        return new ConfigNode();
    }

    @Override
    public final void applyState(ConfigNode node) {
    }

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
        // The constructor's type 12 is replaced by create for type 13, so the two grid types can
        // fetch different rewards here.
        MapCell reward = engine.treasureData.findReward(game.map.chapter, gridType);

        ActionHandler callback = new ActionHandler();
        callback.action = 21;

        QianxiBoxEffect effect = new QianxiBoxEffect();
        effect.start(callback, reward);
        save(effect);
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }
}
