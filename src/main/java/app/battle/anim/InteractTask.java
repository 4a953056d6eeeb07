/*
 * Reward step that marks itself done, stores the finish handler as owner, and adds a HarvestTask
 * for objectId, sharing that handler, to the game's UI engine; kind is 13.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class InteractTask extends Reward {
    public int objectId;

    @Override
    public final void grant(FinishHandler finishHandler) {
        done = true;
        owner = finishHandler;

        HarvestTask hTask = new HarvestTask();
        hTask.objectId = objectId;
        hTask.callback = finishHandler;
        hTask.game.uiEngine.addSprite(hTask, null);
    }

    @Override
    public final Text describe() {
        return null;
    }

    public InteractTask() {
        super.kind = 13;
    }
}
