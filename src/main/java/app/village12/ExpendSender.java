/*
 * Sends one user expend request carrying Amt, FBAmt, a reason text and the current time as opdate.
 */
package app.village12;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;
import app.protocol.Callback;

public final class ExpendSender {

    /**
     * Both amounts are sent exactly as given, zero included; none of the fields is optional.
     */
    public static void sendExpend(Callback callback, int amount, int fbAmount, Text reason) {
        GameState client = GameState.getInstance();
        Text villagecp = new Text("villagecp");
        Text user = new Text("user");
        Text expend = new Text("expend");
        ConfigNode root = new ConfigNode();

        Text key = new Text();
        key.setValue("Amt");
        root.put(key, amount);
        key.setValue("FBAmt");
        root.put(key, fbAmount);
        key.setValue("reason");
        root.put(key, reason);

        client = GameState.getInstance();
        // opdate is taken from mapHolder2.currentTime() at the moment of sending.
        root.put(new Text("opdate"), client.mapHolder2.currentTime());
        client.stateMachine.sendRequest(client.stateMachine.apiHost, villagecp, user, expend, 6010, root, true, true, true, callback);
    }
}
