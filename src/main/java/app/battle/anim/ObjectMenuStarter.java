/*
 * Reward that, when granted, marks itself done, keeps the handler as owner and puts an
 * ObjectMenuTask, given this objectId and handler, onto the UI engine. objectId must be set before
 * grant is called.
 */
package app.battle.anim;

import app.quest.Reward;
import app.platform.Text;
import sprite.FinishHandler;

public final class ObjectMenuStarter extends Reward {
    public int objectId;

    public ObjectMenuStarter() {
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
        ObjectMenuTask task = new ObjectMenuTask();
        task.objectId = objectId;
        task.handler = handler;
        task.client.uiEngine.addSprite(task, null);
    }
}
