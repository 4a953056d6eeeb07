/*
 * Applies escort replies to the shared escort data and sends two escort requests, finishRob and
 * refreshNPC. handleEscort returns a DataResponse only for type 6607; the other handled types
 * change GameState in place and return null.
 */
package app.village12;

import app.GameState;
import app.data.DataArray;

import app.config.ConfigNode;
import app.escort.EscortRecord;
import app.platform.ObjectList;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;

public final class EscortHandler {
    public static Response handleEscort(int type, ConfigNode node) {
        DataResponse response = null;
        switch (type) {
            // Rebuilds the procession list. The player's own record goes into escortRecord
            // whatever its money, while the list keeps only records whose money is above 0.
            case 6603:
                GameState client = GameState.getInstance();
                DataArray processionArray = node.getArray(new Text("escortProcession"));
                ObjectList procession = new ObjectList();
                int size = processionArray.size();
                for (int i = 0; i < size; i++) {
                    ConfigNode entry = processionArray.get(i);
                    EscortRecord record = new EscortRecord();
                    record.load(entry);
                    // If no record carries the player's uid, escortRecord keeps whatever it held
                    // before.
                    if (record.uid == client.player.uid) {
                        client.escortData.escortRecord = record;
                    }
                    if (record.money > 0) {
                        procession.add(record);
                    }
                }
                // The list is replaced by a new object rather than being cleared.
                client.escortData.escortList = procession;
                break;
            // The leftover money and reputation are credited through addCoins and addGold.
            case 6606:
                client = GameState.getInstance();
                ConfigNode myEscort = node.getNode(new Text("myEscort"));
                client.addCoins(myEscort.getInt(new Text("moneyRemnant")));
                client.addGold(myEscort.getInt(new Text("reputationRemnant")));
                break;
            case 6607:
                response = new DataResponse();
                response.data2 = node;
                break;
            // myEscort is optional here; without it the escort state is left as it was.
            case 6609:
                Text myEscortKey = new Text("myEscort");
                if (node.has(myEscortKey)) {
                    GameState client2 = GameState.getInstance();
                    ConfigNode myEscort2 = node.getNode(myEscortKey);
                    client2.escortData.loadState(myEscort2);
                }
                break;
        }
        return response;
    }

    /**
     * All five fields are always sent, and the callback is null, so no caller receives the reply.
     */
    public static void sendFinishRob(int opDate, int oppUid, int amount, int reputation, int status) {
        GameState client = GameState.getInstance();
        Text villagecp = new Text("villagecp");
        Text escort = new Text("escort");
        Text finishRob = new Text("finishRob");
        ConfigNode root = new ConfigNode();
        Text key = new Text();
        key.setValue("opdate");
        root.put(key, opDate);
        key.setValue("oppuId");
        root.put(key, oppUid);
        key.setValue("Amt");
        root.put(key, amount);
        key.setValue("reputation");
        root.put(key, reputation);
        key.setValue("status");
        root.put(key, status);
        client.stateMachine.sendRequest(client.stateMachine.apiHost, villagecp, escort, finishRob, 6608, root, true, true, false, null);
    }

    /**
     * Sends FBAmt and NPCId to the escort refreshNPC action, with the caller's callback.
     */
    public static void sendRefreshNPC(Callback callback, int fbAmount, int npcId) {
        GameState client = GameState.getInstance();
        Text villagecp = new Text("villagecp");
        Text escort = new Text("escort");
        Text refreshNpc = new Text("refreshNPC");
        ConfigNode root = new ConfigNode();
        Text key = new Text();
        key.setValue("FBAmt");
        root.put(key, fbAmount);
        key.setValue("NPCId");
        root.put(key, npcId);
        client.stateMachine.sendRequest(client.stateMachine.apiHost, villagecp, escort, refreshNpc, 6601, root, true, true, true, callback);
    }
}
