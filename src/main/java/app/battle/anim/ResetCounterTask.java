/*
 * Reward of kind 13 that, when granted, sets selectedSlot to 0 on the VillageScene found under
 * menuView and then reports completion straight away.
 */
package app.battle.anim;

import app.GameState;

import app.action.VillageScene;
import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;
import sprite.Scene;

public final class ResetCounterTask extends Reward {

    public ResetCounterTask() {
        this.kind = 13;
    }

    @Override
    public final Text describe() {
        return null;
    }

    @Override
    public final void grant(FinishHandler onFinish) {
        done = true;
        GameState client = GameState.getInstance();
        VillageScene actionScene = (VillageScene) Scene.findSprite(client.saveBase, client.menuView, true);
        actionScene.selectedSlot = 0;
        // Completion is signalled at once, in the same call; a null handler is skipped.
        if (onFinish != null)
            onFinish.detach(null);
    }
}
