/*
 * Reward of kind 13 whose grant marks it done, records the handler, and adds a new
 * ProjectileMoveTask owned by that handler to the UI engine.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class IntroStarter
extends Reward {
    @Override
    public final Text describe() {
        return null;
    }

    @Override
    public final void grant(FinishHandler handler) {
        this.done = true;
        this.owner = handler;
        ProjectileMoveTask task = new ProjectileMoveTask();
        task.owner = handler;
        task.world.uiEngine.addSprite(task, null);
    }

    public IntroStarter() {
        this.kind = 13;
    }
}
