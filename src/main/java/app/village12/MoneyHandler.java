/*
 * For type 8200, stores FBMoney in resource slot 0 and Yellow in slot 18; every type returns null.
 */
package app.village12;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;
import app.protocol.Response;

public final class MoneyHandler {

    public static Response handleMoneyUpdate(int type, ConfigNode node) {
        switch (type) {
            case 8200:
                GameState client = GameState.getInstance();
                Text key = new Text("FBMoney");
                int fbMoney = node.getInt(key);
                client.player.resources.setValue(0, fbMoney);

                key.setValue("Yellow");
                int yellow = node.getInt(key);
                client.player.resources.setValue(18, yellow);
                break;
        }
        return null;
    }
}
