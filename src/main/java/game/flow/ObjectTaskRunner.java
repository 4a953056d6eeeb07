/*
 * Runs the rewards of the Mission that is current at construction one at a time, in list order.
 * runNext grants the first reward not yet done with a fresh ObjectTaskRunnerStep, whose detach
 * calls runNext again. When no reward is left to run, callback.detach receives the mission.
 */
package game.flow;

import app.base.BaseState;
import app.platform.GameState;
import app.quest.Mission;
import app.quest.Reward;
import sprite.FinishHandler;

public final class ObjectTaskRunner extends BaseState {
    public FinishHandler callback;
    public Mission scene = (Mission) BaseState.current;

    public final void runNext() {
        GameState.disable();
        int count = this.scene.rewards.size();
        for (int i = 0; i < count; i++) {
            // Example: with rewardClaimed set and undone rewards of kind 13 then kind 0, the kind
            // 13 reward is passed over and the kind 0 one is granted.
            Reward nextTask = (Reward) this.scene.rewards.get(i);
            if (!nextTask.done) {
                // Once the reward is claimed, only kinds 0 and 8 still run.
                if (this.scene.rewardClaimed) {
                    switch (nextTask.kind) {
                        case 0:
                        case 8:
                            break;
                        default:
                            continue;
                    }
                }
                ObjectTaskRunnerStep runnerStep = new ObjectTaskRunnerStep();
                runnerStep.owner = this;
                runnerStep.step = 0;
                nextTask.grant(runnerStep);
                return;
            }
        }
        if (this.callback != null) {
            this.callback.detach(this.scene);
        }
    }
}
