/*
 * Reward of kind 13 that adds an InteractObjectTask for position (x, y) to uiEngine, with the
 * grant handler as its completion target.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class StartClickTask extends Reward {
    /**
     * Position copied into the task at grant time.
     */
    public int x;
    public int y;

    public StartClickTask() {
        this.kind = 13;
    }

    @Override
    public final void grant(FinishHandler onFinish) {
        done = true;
        this.owner = onFinish;
        InteractObjectTask action = new InteractObjectTask();
        action.x = this.x;
        action.y = this.y;
        action.target = onFinish;
        action.client.uiEngine.addSprite(action, null);
    }

    @Override
    public final Text describe() {
        return null;
    }
}
