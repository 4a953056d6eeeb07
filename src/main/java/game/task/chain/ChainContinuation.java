/*
 * Callback given to each reward in a chain. In state 0 it tells its ChainRunner to grant the next
 * pending reward and then drops the reference; other states do nothing.
 */
package game.task.chain;

import app.base.BaseState;
import sprite.FinishHandler;

public final class ChainContinuation extends FinishHandler {
    public int state;
    public ChainRunner owner;

    @Override
    public final void detach(BaseState base) {
        switch (this.state) {
            case 0: {
                this.owner.runNext();
                this.owner = null;
                return;
            }
        }
    }
}
