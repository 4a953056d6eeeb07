/*
 * Reward step that marks itself done, records the finish handler as owner, and adds a FishingTask
 * for objectId, carrying the same handler, to the game's UI engine; kind is 13.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class FishTask extends Reward {
    public int objectId;

    @Override
    public final void grant(FinishHandler finishHandler) {
        done = true;
        owner = finishHandler;

        FishingTask fTask = new FishingTask();
        fTask.objectId = objectId;
        fTask.callback = finishHandler;
        fTask.game.uiEngine.addSprite(fTask, null);
    }

    @Override
    public final Text describe() {
        return null;
    }

    public FishTask() {
        super.kind = 13;
    }
}
