// Stand-in for the analytics SDK the client reports to, which is not served: it counts the events
// and writes each to the log, so a run can see that the shop catalog and purchase events are
// reported.
package platform.analytics;

import android.util.Log;

public final class Analytics {

    private static int count;

    private Analytics() {
    }

    /**
     * Reports that the shop's purchase catalog was (re)loaded or a purchase result came in.
     */
    public static synchronized void track() {
        count++;
        Log.i("Analytics", "track #" + count);
    }
}
