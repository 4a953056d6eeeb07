/*
 * A reward of kind 13 whose grant marks it done, keeps the handler as owner, and queues an
 * AttackNpcTask on the UI engine with that handler as callback.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class FightStarter2 extends Reward {

    public FightStarter2() {
        kind = 13;
    }

    @Override
    public final void grant(FinishHandler handler) {
        done = true;
        owner = handler;
        AttackNpcTask task = new AttackNpcTask();
        task.callback = handler;
        task.client.uiEngine.addSprite(task, null);
    }

    @Override
    public final Text describe() {
        return null;
    }
}
