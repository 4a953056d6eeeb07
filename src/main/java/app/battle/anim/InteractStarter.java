/*
 * A reward of kind 13 whose grant marks it done, keeps the handler as owner, and queues a
 * CastSpellTask on the UI engine with that handler as callback.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class InteractStarter extends Reward {

    public InteractStarter() {
        kind = 13;
    }

    @Override
    public final void grant(FinishHandler handler) {
        done = true;
        owner = handler;
        CastSpellTask task = new CastSpellTask();
        task.callback = handler;
        task.client.uiEngine.addSprite(task, null);
    }

    @Override
    public final Text describe() {
        return null;
    }
}
