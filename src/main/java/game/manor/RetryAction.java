/*
 * Finish handler for retry dialogs: on detach, mode 0 sends the owning ManorScene back to state 1
 * and mode 1 back to state 3, which reissue their requests; any other mode does nothing.
 */
package game.manor;

import app.base.BaseState;
import sprite.FinishHandler;

public final class RetryAction extends FinishHandler {

    public ManorScene owner = (ManorScene) RetryAction.current;
    public int mode;

    @Override
    public void detach(BaseState state) {
        switch (mode) {
            case 0:
                owner.userFlags = 1;
                break;
            case 1:
                owner.userFlags = 3;
                break;
        }
    }

    public void setup(ManorScene scene, int mode) {
        this.owner = scene;
        this.mode = mode;
    }
}
