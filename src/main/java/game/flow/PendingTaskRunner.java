/*
 * Runs the rewards of the QuestChain that is current at construction one after another in list
 * order. Each reward is granted with a PendingTaskRunnerStep that calls runNext on completion.
 * With no undone reward left, callback.detach receives the stage.
 */
package game.flow;

import app.base.BaseState;
import app.platform.GameState;
import app.quest.Reward;
import app.quest2.QuestChain;
import sprite.FinishHandler;

public final class PendingTaskRunner extends BaseState {
    /**
     * Captured when the runner is built, so BaseState.current must be a QuestChain at that moment.
     */
    public QuestChain stage = (QuestChain) BaseState.current;
    public FinishHandler callback;

    // Starts the first reward that is not done yet; its step calls back here once it finishes.
    public final void runNext() {
        GameState.disable();
        int count = this.stage.rewards.size();
        for (int i = 0; i < count; i++) {
            Reward nextTask = (Reward) this.stage.rewards.get(i);
            if (!nextTask.done) {
                PendingTaskRunnerStep runnerStep = new PendingTaskRunnerStep();
                runnerStep.owner = this;
                runnerStep.step = 0;
                nextTask.grant(runnerStep);
                return;
            }
        }
        if (this.callback != null) {
            this.callback.detach(this.stage);
        }
    }
}
