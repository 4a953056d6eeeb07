package app;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.Text;

/**
 * The time windows of the timed activities, as the server reports them under "activityTime" in
 * the manor reply (1000, 1109): each key holds {"start", "end"} in server seconds.
 * period: the reward calendar's settlement period; activity: the red packet activity (its day
 * count runs from start); rush: the level rush; buildWindow, bountyWindow, idleWindow: the village
 * HUD's build, bounty and idle-building offers. A window never reported stays [0, 0): closed.
 */
public final class ActivityTimes extends BaseState {
    public TimeWindow period = new TimeWindow();
    public TimeWindow activity = new TimeWindow();
    public TimeWindow rush = new TimeWindow();
    public TimeWindow buildWindow = new TimeWindow();
    public TimeWindow bountyWindow = new TimeWindow();
    public TimeWindow idleWindow = new TimeWindow();

    /** Reads the windows the node carries (keys period, activity, rush, build, bounty, idle). */
    public final void load(ConfigNode node) {
        if (node == null) {
            return;
        }
        read(node, "period", period);
        read(node, "activity", activity);
        read(node, "rush", rush);
        read(node, "build", buildWindow);
        read(node, "bounty", bountyWindow);
        read(node, "idle", idleWindow);
    }

    private static void read(ConfigNode node, String name, TimeWindow window) {
        Text key = new Text(name);
        if (node.has(key)) {
            window.load(node.getNode(key));
        }
    }
}
