package lib.store;

import app.GameState;
import app.config.ConfigNode;
import app.crypto.Encryptor;
import app.data.DataArray;
import app.map.board.StageFlag;
import app.map3.GameSave;
import app.platform.Text;
import app.village12.ManorApi;

/**
 * Keeps the magic tower's progress with the game server: write builds the progress file that
 * GameSave.loadState reads back from the enter reply ("file": the encrypted {"state": [{"mapid",
 * "passed"}]} list of its stateTable) and uploads it (treasure/update, 1105).
 */
public final class Storage {
    private Storage() {
    }

    /** The encrypted progress file of save's stateTable. */
    public static Text toFile(GameSave save) {
        ConfigNode holder = new ConfigNode();
        DataArray list = new DataArray();
        Text key = new Text();
        int count = save.stateTable != null ? save.stateTable.items.size() : 0;
        for (int i = 0; i < count; i++) {
            StageFlag flag = (StageFlag) save.stateTable.get(i);
            ConfigNode entry = new ConfigNode();
            key.setValue("mapid");
            entry.put(key, flag.count);
            key.setValue("passed");
            entry.put(key, flag.enabled ? 1 : 0);
            list.add(entry);
        }
        key.setValue("state");
        holder.put(key, list);
        return Encryptor.encrypt(holder.toText().toByteBuffer());
    }

    /** Uploads the tower progress of save. */
    public static void write(GameSave save) {
        if (save == null) {
            return;
        }
        GameState state = GameState.getInstance();
        if (state.stateMachine == null) {
            return;
        }
        ManorApi.updateTreasureFile(toFile(save));
    }
}
