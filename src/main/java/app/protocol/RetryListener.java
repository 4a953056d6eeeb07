/*
 * Handles the two buttons of the disconnect dialog built by NetworkRetry. bind stores the owner
 * and the mode, and detach acts on that mode.
 */
package app.protocol;

import app.GameState;

import app.base.BaseState;
import app.platform.Text;
import sprite.FinishHandler;

public final class RetryListener extends FinishHandler {
    public NetworkRetry owner = (NetworkRetry) current;

    public int mode;

    @Override
    public final void detach(BaseState state) {
        NetworkRetry network;
        
        switch (this.mode) {
            case 1:
                // Confirm: restores ready, resets retryCount to zero, then calls handleDisconnect
                // again so that a silent reconnect is tried.
                network = this.owner;
                
                GameState.getInstance().stateMachine.ready = true;
                network.retryCount = 0;
                network.handleDisconnect();
                break;

            case 2:
                network = this.owner;
                
                // Cancel: restores ready, zeroes zoneOffset and stores an error message, without
                // reconnecting.
                GameState st = GameState.getInstance();
                st.stateMachine.ready = true;
                st.zoneOffset = 0;
                st.errorMessage = new Text("\u7f51\u7edc\u65e0\u54cd\u5e94\uff0c\u9700\u8981\u91cd\u65b0\u767b\u5f55\u3002");
                break;

            default:
                break;
        }
    }

    public final void bind(NetworkRetry self, int callback) {
        this.owner = self;
        this.mode = callback;
    }
}
