/*
 * For type 7305, stores FBMoney in the player's resource slot 0; the handler always returns null.
 */
package app.village12;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;
import app.protocol.Response;

public final class FBMoneyHandler {

    public static Response handleFBMoney(int type, ConfigNode node) {
        switch (type) {
            case 7305:
                GameState client = GameState.getInstance();
                int fbMoney = node.getInt(new Text("FBMoney"));
                client.player.resources.setValue(0, fbMoney);
                break;
        }
        return null;
    }
}
