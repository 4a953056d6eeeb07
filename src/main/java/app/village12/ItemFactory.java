/*
 * Maps a response type to a Response: type 8400 gives a new DataResponse that carries the given
 * config, and any other type gives null.
 */
package app.village12;

import app.config.ConfigNode;

import app.protocol.Response;
import game.replydata.DataResponse;

public final class ItemFactory {

    public static Response createByType(int type, ConfigNode config) {
        Response result = null;
        switch (type) {
            case 0x20D0: { // 8400
                result = new DataResponse();
                ((DataResponse)result).data2 = config;
                break;
            }
        }
        return result;
    }
}
