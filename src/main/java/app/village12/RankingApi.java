/*
 * Handles response code 8500 by copying the integer myRanking from the config into the shared
 * level-rush rank state. It returns null for every code, 8500 included, so callers get no Response
 * object from it.
 */
package app.village12;

import app.GameState;
import app.config.ConfigNode;

import app.platform.Text;
import app.protocol.Response;

/**
 * Response Id 8500
 */
public final class RankingApi {

    public static Response handleRanking(int nError, ConfigNode config) {
        Response result = null;
        switch (nError) {
            case 0x2134: { // 8500
                GameState client = GameState.getInstance();
                Text key = new Text("myRanking");
                client.levelRushRank.myRanking = config.getInt(key);
                break;
            }
        }
        return result;
    }
}
