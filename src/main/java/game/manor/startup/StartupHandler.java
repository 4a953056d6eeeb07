/*
 * Dialog and selection callback for the login flow that acts according to mode. Mode 0 has the
 * save create scene 13, mode 1 clears pendingData and sets the LoginScene's flag to 1, and mode 2
 * starts a location check and creates scene 3. Any other mode does nothing. setup must run before
 * detach, because it sets the scene, the mode and the GameState instance.
 */
package game.manor.startup;

import app.GameState;
import app.geo.LocationHelper;
import app.base.BaseState;
import sprite.FinishHandler;

/**
 * 推进事件 - 处理登录场景中各阶段的回调
 * Responsible for advancing events and handling user actions during login flow.
 */
public final class StartupHandler extends FinishHandler {

    public LoginScene scene;
    public GameState game;
    public int mode;

    public StartupHandler() {
        this.scene = (LoginScene) current;
        this.game = (GameState) current;
    }

    @Override
    public final void detach(BaseState data) {
        switch (mode) {
            case 0: {
                var save = game.saveBase;
                save.createScene(13, 0, true);
                break;
            }
            case 1:
                game.pendingData = null;
                scene.userFlags = 1;
                break;
            case 2: {
                new LocationHelper().checkLocation();
                var save = game.saveBase;
                save.createScene(3, 1, true);
                break;
            }
        }
    }

    public final void setup(LoginScene scene, int mode) {
        this.scene = scene;
        this.mode = mode;
        this.game = GameState.getInstance();
    }
}
