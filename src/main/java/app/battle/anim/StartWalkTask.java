package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

/**
 * Reward of kind 13 that adds a ClickNpcTask to uiEngine, with the grant handler as its completion
 * target. enabled becomes the task's stopOnFail, and level becomes its counter.
 */
public final class StartWalkTask extends Reward {
    public boolean enabled;
    public int level;

    public StartWalkTask() {
        this.kind = 13;
    }

    /**
     * Sets both options in one call; grant copies them, so they must be set before it runs.
     */
    public final void setOptions(boolean enabled, int level) {
        this.enabled = enabled;
        this.level = level;
    }

    @Override
    public final void grant(FinishHandler onFinish) {
        done = true;
        this.owner = onFinish;
        ClickNpcTask action = new ClickNpcTask();
        action.stopOnFail = this.enabled;
        action.counter = this.level;
        action.target = onFinish;
        action.client.uiEngine.addSprite(action, null);
    }

    @Override
    public final Text describe() {
        return null;
    }
}
