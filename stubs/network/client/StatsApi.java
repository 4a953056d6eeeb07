// Stand-in for the statistics SDK's client API (network.client), which is not served:
// app.action.VillageScene calls flush() when input mask 128 goes down (GameView maps no key to
// that mask), to send the events gathered so far. It counts the flushes and writes each to the log.
package network.client;

import android.util.Log;

public final class StatsApi {

    private static int flushCount;

    private StatsApi() {
    }

    /** Sends the gathered statistics events. */
    public static synchronized void flush() {
        flushCount++;
        Log.i("StatsApi", "flush #" + flushCount);
    }
}
