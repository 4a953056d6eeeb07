/*
 * Reward step that sets done, keeps the finish handler as owner, and queues a SmeltTask for
 * objectId on the game's UI engine with the same handler; kind is 13.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class MineTask extends Reward {
    public int objectId;

    @Override
    public final void grant(FinishHandler callback) {
        done = true;
        this.owner = callback;

        SmeltTask eTask = new SmeltTask();
        eTask.objectId = this.objectId;
        eTask.callback = callback;
        eTask.game.uiEngine.addSprite(eTask, null);
    }

    @Override
    public final Text describe() {
        return null;
    }

    public MineTask() {
        super.kind = 13;
    }
}
