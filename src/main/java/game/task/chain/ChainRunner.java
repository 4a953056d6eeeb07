/*
 * Grants a mission's rewards one at a time. runNext finds the first entry in tasks.timers not
 * marked done and passes it a ChainContinuation, which calls runNext again when notified. Once no
 * entries remain, listener is notified with the mission.
 */
package game.task.chain;

import app.platform.GameState;

import app.base.BaseState;
import app.quest.Mission;
import app.quest.Reward;
import sprite.FinishHandler;

public final class ChainRunner extends BaseState {

    public Mission tasks;
    public FinishHandler listener;

    public ChainRunner() {
        this.tasks = (Mission) ChainRunner.current;
    }

    public final void runNext() {
        // disable runs on every step of the chain, including the final pass that notifies the
        // listener.
        GameState.disable();
        int runningLevel = this.tasks.timers.size();
        for (int i = 0; i < runningLevel; i++) {
            Reward task = (Reward) this.tasks.timers.get(i);
            if (task.done) continue;
            ChainContinuation continuation = new ChainContinuation();
            continuation.owner = this;
            continuation.state = 0;
            task.grant(continuation);
            // Returns right after starting one grant, so only one reward is in flight at a time.
            // The next scan starts over from index 0 and skips entries already done.
            return;
        }
        // With no listener set, the chain simply ends.
        if (this.listener == null) return;
        this.listener.detach(this.tasks);
    }
}
