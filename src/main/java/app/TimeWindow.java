package app;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.Text;

/**
 * A half-open span of server seconds, [start, end): an activity's period as the server reports
 * it ("start" and "end" in seconds). Both 0 until reported, so an unreported window holds no time.
 */
public final class TimeWindow extends BaseState {
    public int start;
    public int end;

    /** Reads "start" and "end" (server seconds); a missing key reads as 0. */
    public final void load(ConfigNode node) {
        if (node == null) {
            return;
        }
        start = node.getInt(new Text("start"));
        end = node.getInt(new Text("end"));
    }

    /** Whether now (server seconds) lies in [start, end). */
    public final boolean contains(int now) {
        return now >= start && now < end;
    }
}
