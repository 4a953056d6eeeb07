/*
 * Reward of kind 13 that, when granted, marks itself done and adds a TargetSelectTask to the UI
 * engine, passing on the same finish handler.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class FightStarter
        extends Reward {
    @Override
    public final Text describe() {
        return null;
    }

    @Override
    public final void grant(FinishHandler handler) {
        this.done = true;
        this.owner = handler;
        TargetSelectTask task = new TargetSelectTask();
        task.owner = handler;
        task.world.uiEngine.addSprite(task, null);
    }

    public FightStarter() {
        this.kind = 13;
    }
}
