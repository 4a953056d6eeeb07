/*
 * A reward of kind 13 whose grant queues a WalkTask on the UI engine, copying useAlternate,
 * variant, limit and the finish handler into it.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class WalkStarter extends Reward {

    public boolean useAlternate;

    public int variant;

    public int limit;

    public WalkStarter() {
        kind = 13;
    }

    @Override
    public final void grant(FinishHandler handler) {
        done = true;
        owner = handler;
        WalkTask task = new WalkTask();
        task.useAlternate = useAlternate;
        task.variant = variant;
        task.limit = limit;
        task.callback = handler;
        task.client.uiEngine.addSprite(task, null);
    }

    /**
     * Resets variant to 0, so the task highlights pet list entry 2000 unless variant is changed
     * afterwards.
     */
    public final void configure(boolean useAlternate_, int limit_) {
        useAlternate = useAlternate_;
        variant = 0;
        limit = limit_;
    }

    @Override
    public final Text describe() {
        return null;
    }
}
