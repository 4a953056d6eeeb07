/*
 * A reward of kind 13 whose grant queues a MoveTask on the UI engine. It passes target as the view
 * name, posX as the view index, and posY as the countdown before highlighting.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class MoveStarter extends Reward {

    public Text target;

    public int posX;

    public int posY;

    public MoveStarter() {
        kind = 13;
    }

    @Override
    public final void grant(FinishHandler handler) {
        done = true;
        owner = handler;
        MoveTask task = new MoveTask();
        task.destination = target;
        task.destX = posX;
        task.destY = posY;
        task.callback = handler;
        task.client.uiEngine.addSprite(task, null);
    }

    @Override
    public final Text describe() {
        return null;
    }
}
