/*
 * Finish handler that calls back into a ProfileLoadScreen: mode 0 reruns loadProfile, mode 1
 * reruns scheduleTasks, and any other mode does nothing.
 */
package app.profile.load;

import app.base.BaseState;
import sprite.FinishHandler;

public final class LoadTask extends FinishHandler {
    public int mode;

    public ProfileLoadScreen owner;

    public LoadTask() {
        // Owner defaults to the current handler context; init replaces both owner and mode.
        this.owner = (ProfileLoadScreen) LoadTask.current;
    }

    @Override
    public void detach(BaseState task) {
        switch (this.mode) {
            case 0:
                this.owner.loadProfile();
                return;
            case 1:
                this.owner.scheduleTasks();
                return;
            default:
                return;
        }
    }

    public void init(ProfileLoadScreen screen, int i) {
        this.owner = screen;
        this.mode = i;
    }
}
