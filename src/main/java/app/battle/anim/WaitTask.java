/*
 * Reward step that marks itself done, records the finish handler as owner, and adds a
 * BankRoutineTask carrying that handler to its client's UI engine; kind is 13.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class WaitTask extends Reward {
    @Override
    public final void grant(FinishHandler finishHandler) {
        done = true;
        owner = finishHandler;

        BankRoutineTask brTask = new BankRoutineTask();
        brTask.callback = finishHandler;
        brTask.client.uiEngine.addSprite(brTask, null);
    }

    @Override
    public final Text describe() {
        return null;
    }

    public WaitTask() {
        super.kind = 13;
    }
}
