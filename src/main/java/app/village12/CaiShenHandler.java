/*
 * Handles CaiShen replies by type. Type 7900 replaces the stored records with ones parsed from
 * CaiShenHistory, type 7901 wraps the raw node in a DataResponse, and any other type returns null.
 */
package app.village12;

import app.GameState;
import app.data.DataArray;

import app.config.ConfigNode;
import app.festival.FbRecord;
import app.platform.Text;
import app.protocol.Response;
import game.replydata.DataResponse;

public final class CaiShenHandler {
    public static Response handleCaiShen(int type, ConfigNode node) {
        DataResponse response = null;
        switch (type) {
            case 7900:
                GameState client = GameState.getInstance();
                // The list is cleared first, so it holds only the records from the latest reply.
                client.caiShenData.records.clear();
                DataArray history = node.getArray(new Text("CaiShenHistory"));
                int size = history.size();
                for (int i = 0; i < size; i++) {
                    ConfigNode entry = history.get(i);
                    FbRecord record = new FbRecord();
                    record.loadRecord(entry);
                    client.caiShenData.records.add(record);
                }
                break;
            case 7901:
                response = new DataResponse();
                response.data2 = node;
                break;
        }
        return response;
    }
}
