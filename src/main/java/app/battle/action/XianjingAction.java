/*
 * Grid action for type 7. On execute it builds a chase effect owned by the treasure-map stage
 * screen and gives it the tmeffect_xianjing asset and the map view's current position as its
 * target. The effect is then queued with save. Enablement is kept in the state field, with 0 for
 * enabled and 1 for disabled.
 */
package app.battle.action;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Text;

import game.battle.action.ActionHandler;
import game.battle.action.StageScreen;
import app.effect3.ChaseEffect;
import app.platform.Position;
import sprite.Scene;

public final class XianjingAction extends BaseAction {

    public XianjingAction() {
        gridType = 7;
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
        ActionHandler callback = new ActionHandler();
        callback.action = 5;

        ChaseEffect effect = new ChaseEffect();
        GameState engine = GameState.getInstance();
        // The owner must be set first, because the asset below is loaded through the owner's game.
        // If no stage screen is found, the getPak call fails with NullPointerException.
        effect.owner = (StageScreen) Scene.findSprite(engine.saveBase, engine.subScreenTreasureMap, false);
        effect.finishHandler = callback;

        Text assetId = new Text("tmeffect_xianjing");
        effect.sprite = effect.owner.game.serverLogic.getPak(assetId, null);

        // The target is a new Position filled from the map view's posX and posY as they stand when
        // execute runs.
        effect.target = new Position();
        effect.target.x = effect.owner.mapView.posX;
        effect.target.y = effect.owner.mapView.posY;
        // Queued only after owner, finish handler, sprite and target are all set, so the effect is
        // complete when the stage receives it.
        save(effect);
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }
}
