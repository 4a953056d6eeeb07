/*
 * Receives the outcome of the manor scene's two requests, told apart by id: 1000 for the index
 * request and 1006 for the pet request. Success moves the owning ManorScene to its next state
 * through userFlags. An error reported through setIndex, or a negative reply type, opens a dialog
 * whose RetryAction sends the scene back to the state that issued the request.
 */
package game.manor;

import app.platform.Text;

import app.GameState;
import app.dialog.DialogBox;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;

public final class NetErrorHandler extends Callback {

    /**
     * The constructor replaces this initial value with GameState.getInstance().
     */
    public GameState client = (GameState) NetErrorHandler.current;
    /**
     * ManorScene assigns itself here right after construction, and every branch below writes
     * through it.
     */
    public ManorScene owner = (ManorScene) NetErrorHandler.current;

    public NetErrorHandler() {
        this.client = GameState.getInstance();
    }

    @Override
    public void setIndex(int index) {
        switch (index) {
            case 1000: {
                RetryAction retry = new RetryAction();
                retry.setup(owner, 0);
                Text title = new Text("读取游戏数据");
                Text message = new Text("网络异常，请重试。");
                DialogBox dialog = new DialogBox();
                dialog.open(title, message, 0, retry);
            }
            break;
            case 1006: {
                RetryAction retry = new RetryAction();
                retry.setup(owner, 1);
                Text title = new Text("读取种子数据");
                Text message = new Text("网络异常，请重试。");
                DialogBox dialog = new DialogBox();
                dialog.open(title, message, 0, retry);
            }
            break;
        }
    }

    @Override
    public void setResponse(Response resp) {
        switch (resp.code) {
            case 1000: {
                DataResponse reply = (DataResponse) resp;
                // A non-negative type counts as success; data2 is kept in result for state 10.
                if (reply.type >= 0) {
                    ManorScene dest = this.owner;
                    dest.result = reply.data2;
                    dest.userFlags = 3;
                } else {
                    // On failure the reply's own message is shown instead of the fixed text used
                    // in setIndex.
                    RetryAction retry = new RetryAction();
                    retry.setup(owner, 0);
                    Text title = new Text("读取游戏数据");
                    Text message = reply.message;
                    DialogBox dialog = new DialogBox();
                    dialog.open(title, message, 0, retry);
                }
            }
            break;
            case 1006: {
                if (resp.type >= 0) {
                    owner.userFlags = 10;
                } else {
                    RetryAction retry = new RetryAction();
                    retry.setup(owner, 1);
                    Text title = new Text("读取种子数据");
                    Text message = resp.message;
                    DialogBox dialog = new DialogBox();
                    dialog.open(title, message, 0, retry);
                }
            }
            break;
        }
    }
}
