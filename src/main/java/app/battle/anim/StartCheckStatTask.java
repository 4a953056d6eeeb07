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
        started = true;
        this.finishHandler = onFinish;
        CheckStatTask action = new CheckStatTask();
        action.callback = onFinish;
        action.client.battleState.addSprite(action, null);
        // Snapshot of stat 7 at grant time; the task leaves state 3 once the stat differs from it.
        action.startStat = action.client.player.resources.getValue(7);
    }

    @Override
    public final Text describe() {
        return null;
    }
}
