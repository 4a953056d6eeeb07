/*
 * Reward that, when granted, marks itself done, keeps the handler as owner and puts an
 * ObjectStateTask, given this objectId and handler, onto the UI engine. objectId must be set
 * before grant is called.
 */
package app.battle.anim;

import app.quest.Reward;
import app.platform.Text;
import sprite.FinishHandler;

public final class ObjectStateStarter extends Reward {
    public int objectId;

    public ObjectStateStarter() {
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
        ObjectStateTask task = new ObjectStateTask();
        task.objectId = objectId;
        task.handler = handler;
        task.client.uiEngine.addSprite(task, null);
    }
}
