/*
 * A reward of kind 13 whose grant marks it done, keeps the handler as owner, and queues an
 * ObjectInteractTask2 on the UI engine for the tile given by level.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class ClickStarter extends Reward {

    public int level;

    public ClickStarter() {
        kind = 13;
    }

    @Override
    public final void grant(FinishHandler handler) {
        done = true;
        owner = handler;
        ObjectInteractTask2 task = new ObjectInteractTask2();
        // The level is used as the task's tileIndex.
        task.tileIndex = level;
        task.callback = handler;
        task.client.uiEngine.addSprite(task, null);
    }

    @Override
    public final Text describe() {
        return null;
    }
}
