/*
 * Completion handler for one quest chain reward: in step 0 its detach starts the runner's next
 * reward and then drops the owner link.
 */
package game.flow;

import app.base.BaseState;
import sprite.FinishHandler;

public final class PendingTaskRunnerStep extends FinishHandler {
    public PendingTaskRunner owner;
    public int step;

    @Override
    public final void detach(BaseState source) {
        switch (this.step) {
            case 0:
                this.owner.runNext();
                this.owner = null;
                break;
        }
    }
}
