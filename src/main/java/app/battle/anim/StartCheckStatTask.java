/*
 * Reward of kind 13 that starts a CheckStatTask on uiEngine. Its callback is the grant handler,
 * and resource 7 is recorded as the value the task waits to see change.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class StartCheckStatTask extends Reward {

    public StartCheckStatTask() {
        this.kind = 13;
    }

    @Override
    public final void grant(FinishHandler onFinish) {
        done = true;
        this.owner = onFinish;
        CheckStatTask action = new CheckStatTask();
        action.callback = onFinish;
        action.client.uiEngine.addSprite(action, null);
        // startStat is filled in after the task is added; the task reads it in step 3.
        action.startStat = action.client.player.resources.getValue(7);
    }

    @Override
    public final Text describe() {
        return null;
    }
}
