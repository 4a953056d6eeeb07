// Stand-in for the statistics SDK's client API (network.client), which is not served:
// app.action.VillageScene calls flush() when input mask 128 goes down (GameView maps no key to
// that mask), to send the events gathered so far. It records each flush (count and time) and writes it to the log.
package network.client;

import android.util.Log;

public final class StatsApi {

    private static int flushCount;
    private static long lastFlushAt;

    private StatsApi() {
    }

    /** Sends the gathered statistics events. */
    public static synchronized void flush() {
        flushCount++;
        lastFlushAt = System.currentTimeMillis();
        Log.i("StatsApi", "flush #" + flushCount);
    }

    public static synchronized int getFlushCount() {
        return flushCount;
    }

    public static synchronized long getLastFlushAt() {
        return lastFlushAt;
    }
}
