/*
 * Reward step that marks itself done, keeps the finish handler as owner, and queues a ProduceTask
 * for targetId on the game's UI engine with the same handler.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class CraftTask extends Reward {
    public int targetId;

    @Override
    public final void grant(FinishHandler callback) {
        done = true;
        this.owner = callback;

        ProduceTask pt = new ProduceTask();
        pt.targetId = this.targetId;
        pt.callback = callback;
        pt.game.uiEngine.addSprite(pt, null);
    }

    @Override
    public final Text describe() {
        return null;
    }

    public CraftTask() {
        super.kind = 13;
    }
}
