/*
 * Reward that, when granted, marks itself done, keeps the handler as owner and puts a new
 * ApproachNpcTask carrying that handler onto the UI engine.
 */
package app.battle.anim;

import app.quest.Reward;
import app.platform.Text;
import sprite.FinishHandler;

public final class ApproachNpcStarter extends Reward {
    public ApproachNpcStarter() {
        kind = 13;
    }

    @Override
    public final Text describe() {
        return null;
    }

    @Override
    public final void grant(FinishHandler handler) {
        done = true;
        this.owner = handler;
        ApproachNpcTask task = new ApproachNpcTask();
        task.npc = handler;
        task.client.uiEngine.addSprite(task, null);
    }
}
