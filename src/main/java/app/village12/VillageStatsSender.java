/*
 * Sends a villagecp/furnace/update request with id 7200. It holds the current map time, the four
 * door and floor values from the shared furnace data, and each reward amount that is above zero.
 * Amounts of zero or less are left out; for example, exp 10 with amt 0 sends exp but no Amt.
 */
package app.village12;

import app.GameState;
import app.config.ConfigNode;

import app.platform.Text;

public final class VillageStatsSender {

    public static void sendDoorStats(int exp, int amt, int fbAmt, int yueLi, int reputation) {
        GameState.getInstance();
        
        Text villageCp = new Text("villagecp");
        Text furnace = new Text("furnace");
        Text update = new Text("update");
        
        ConfigNode config = new ConfigNode();
        new Text();
        GameState client = GameState.getInstance();

        // One key object is reused for every entry
        Text key = new Text("opdate");
        // The opdate key and the four furnace ids are written unconditionally, so they are sent
        // even when no reward amount is positive.
        config.put(key, client.mapHolder2.currentTime());
        key.setValue("doorIdMax");
        config.put(key, client.furnaceData.doorIdMax);
        key.setValue("floorIdMax");
        config.put(key, client.furnaceData.floorIdMax);
        key.setValue("doorId");
        config.put(key, client.furnaceData.doorId);
        key.setValue("floorId");
        config.put(key, client.furnaceData.floorId);
        
        if (exp > 0) {
            key.setValue("exp");
            config.put(key, exp);
        }
        if (amt > 0) {
            key.setValue("Amt");
            config.put(key, amt);
        }
        if (fbAmt > 0) {
            key.setValue("FBAmt");
            config.put(key, fbAmt);
        }
        if (yueLi > 0) {
            key.setValue("YueLi");
            config.put(key, yueLi);
        }
        if (reputation > 0) {
            key.setValue("reputation");
            config.put(key, reputation);
        }
        
        client.stateMachine.sendRequest(
            client.stateMachine.apiHost, 
            villageCp, 
            furnace, 
            update, 
            7200, 
            config, 
            true, true, true, 
            null
        );
    }
}
