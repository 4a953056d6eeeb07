/*
 * Sends a villagecp/pm/usernewpm request with id 3522 and no parameters through the shared state
 * machine, with no callback.
 */
package app.village12;

import app.GameState;
import app.config.ConfigNode;

import app.platform.Text;

public final class PrivateMessageApi {
    
    public static void sendNewPm() {
        GameState client = GameState.getInstance();
        client.stateMachine.sendRequest(
            client.stateMachine.apiHost, 
            new Text("villagecp"), 
            new Text("pm"), 
            new Text("usernewpm"), 
            3522, 
            new ConfigNode(), 
            false, true, false, 
            null);
    }

}
