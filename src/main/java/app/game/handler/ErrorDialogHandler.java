/*
 * Callback that acts on a BattleScene according to mode. In mode 1 it treats the data as a
 * ServerInfo and either hands it to the scene and closes the scene, or, for status 3, opens a
 * MenuPanel with a fixed message instead. Mode 2 switches the scene's page, and other modes do
 * nothing. setup must set the scene and mode before detach is called.
 */
package app.game.handler;

import app.dialog.MenuPanel;
import app.platform.Text;
import app.server.ServerInfo;
import sprite.FinishHandler;
import app.base.BaseState;

/**
 * 服务器选择场景的回调处理器
 */
public final class ErrorDialogHandler extends FinishHandler {

    public int mode;
    public BattleScene scene;

    public ErrorDialogHandler() {
        // Takes the scene from the inherited current reference, and setup replaces it.
        scene = (BattleScene) current;
    }

    @Override
    public final void detach(BaseState data) {
        switch (mode) {
            case 1:
                ServerInfo svr = (ServerInfo) data;
                int status = svr.status;
                // Status 3 blocks selection: the scene stays open and only the message appears.
                if (status != 3) {
                    scene.server = (ServerInfo) data;
                    scene.showMessage();
                } else {
                    Text message = new Text("\u8be5\u670d\u52a1\u5668\u6b63\u5728\u7ef4\u62a4\u4e2d\u3002");
                    MenuPanel dialog = new MenuPanel();
                    dialog.openAt(message, 1, null);
                }
                break;
            case 2:
                scene.switchTo();
                break;
            default:
                break;
        }
    }

    public final void setup(BattleScene scene, int newMode) {
        this.scene = scene;
        mode = newMode;
    }
}
