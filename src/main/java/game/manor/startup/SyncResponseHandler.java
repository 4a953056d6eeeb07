/*
 * Callback for the login requests that turns each outcome into the LoginScene's next userFlags
 * value or into a dialog. setIndex handles code 14 by opening a fixed dialog whose mode 0 handler
 * sends the save to scene 13. setResponse treats codes 12 and 14 as the sync step and 15 as the
 * base-info step. A non-negative type counts as success, and a negative type shows the response's
 * message with the same mode 0 handler. LoginScene assigns the scene field before it queues the
 * request.
 */
package game.manor.startup;

import app.GameSession;
import app.GameState;
import app.dialog.DialogBox;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import app.geo.LocationHelper;

/**
 * 处理登录场景所发请求的响应
 */
public final class SyncResponseHandler extends Callback {

    public GameState game = (GameState) current;
    public LoginScene scene = (LoginScene) current;

    @Override
    public final void setIndex(int code) {
        switch (code) {
            case 14: {
                StartupHandler handler = new StartupHandler();
                handler.setup(scene, 0);
                Text title = new Text("\u7528\u6237\u4fe1\u606f\u540c\u6b65");
                Text message = new Text("\u540c\u6b65\u7528\u6237\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                DialogBox dialog = new DialogBox();
                dialog.open(title, message, 0, handler);
                break;
            }
        }
    }

    @Override
    public final void setResponse(Response response) {
        int index = response.code;
        switch (index) {
            case 12:
            case 14: {
                // On success the sync state is updated, a location check starts if location is
                // ready, and then the next step is chosen.
                int type = response.type;
                if (type >= 0) {
                    var syncState = game.syncState;
                    syncState.update();
                    boolean locationReady = LocationHelper.isLocationReady();
                    if (locationReady) {
                        new LocationHelper().checkLocation();
                    }
                    GameSession session = GameSession.getInstance();
                    int cfgSize = session.setting.entries.size();
                    // Flag 2 (server selection) is chosen only when the session has no setting
                    // entries and pendingData is set. Otherwise flag 1 requests the base info
                    // directly, so for example zero entries with a null pendingData gives 1.
                    if (cfgSize == 0) {
                        if (game.pendingData != null) {
                            scene.userFlags = 2;
                            break;
                        }
                    }
                    scene.userFlags = 1;
                } else {
                    StartupHandler handler = new StartupHandler();
                    handler.setup(scene, 0);
                    Text title = new Text("\u7528\u6237\u4fe1\u606f\u540c\u6b65");
                    Text message = response.message;
                    DialogBox dialog = new DialogBox();
                    dialog.open(title, message, 0, handler);
                }
                break;
            }
            case 15: {
                int type = response.type;
                if (type >= 0) {
                    // With location off (no position search started at the sync), action 3
                    // explains GPS first; its handler starts the search and moves the save to 3.
                    if (!LocationHelper.isLocationReady()) {
                        scene.userFlags = 3;
                        break;
                    }
                    // When location is ready, a successful base-info reply has the save create
                    // scene 3 with argument 0. The GPS path instead reaches scene 3 with argument
                    // 1 through StartupHandler mode 2.
                    var save = game.saveBase;
                    save.createScene(3, 0, true);
                } else {
                    StartupHandler handler = new StartupHandler();
                    handler.setup(scene, 0);
                    Text title = new Text("\u83b7\u53d6\u6211\u7684\u7528\u6237\u57fa\u672c\u4fe1\u606f");
                    Text message = response.message;
                    DialogBox dialog = new DialogBox();
                    dialog.open(title, message, 0, handler);
                }
                break;
            }
        }
    }

    public SyncResponseHandler() {
        // game is replaced with the GameState singleton, overriding its field initializer, while
        // scene keeps its initializer value until LoginScene assigns it.
        this.game = GameState.getInstance();
    }
}
