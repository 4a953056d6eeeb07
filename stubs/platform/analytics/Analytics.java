// Stand-in for the analytics SDK the client reports to, which is not served: it keeps the events
// in memory (count and time of the last one) and writes them to the log, so a run can see that
// the shop catalog and purchase events are reported.
package platform.analytics;

import android.util.Log;

public final class Analytics {

    private static int count;
    private static long lastEventAt;

    private Analytics() {
    }

    /**
     * Reports that the shop's purchase catalog was (re)loaded or a purchase result came in.
     */
    public static synchronized void track() {
        count++;
        lastEventAt = System.currentTimeMillis();
        Log.i("Analytics", "track #" + count);
    }

    public static synchronized int getCount() {
        return count;
    }

    public static synchronized long getLastEventAt() {
        return lastEventAt;
    }
}
