/*
 * Runs the entries of an ActionFactory's finished list one at a time. Each entry is granted with a
 * SceneTaskRunnerStep whose detach calls runNext again. Once every entry is done, callback.detach
 * receives the ActionFactory.
 */
package game.flow;

import app.base.BaseState;
import app.platform.GameState;
import app.quest.Reward;
import game.scene.ActionFactory;
import sprite.FinishHandler;

public final class SceneTaskRunner extends BaseState {
    public FinishHandler callback;
    /**
     * Captured when the runner is built, so BaseState.current must be an ActionFactory at that
     * moment.
     */
    public ActionFactory scene = (ActionFactory) BaseState.current;

    // Starts the first action that is not done yet; its step calls back here once it finishes.
    public final void runNext() {
        GameState.disable();
        int count = this.scene.finished.size();
        for (int i = 0; i < count; i++) {
            Reward nextStep = (Reward) this.scene.finished.get(i);
            if (!nextStep.done) {
                SceneTaskRunnerStep runnerStep = new SceneTaskRunnerStep();
                runnerStep.owner = this;
                runnerStep.step = 0;
                nextStep.grant(runnerStep);
                return;
            }
        }
        if (this.callback != null) {
            this.callback.detach(this.scene);
        }
    }
}
