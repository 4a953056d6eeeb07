package app;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.Text;

/**
 * The player's timed task as the village HUD checks it: state 1 while it runs, until endTime
 * (server seconds); read from the manor reply's "myTimedTask" ({"state", "endTime"}).
 */
public final class TimedTask extends BaseState {
    public int state;
    public int endTime;

    public final void load(ConfigNode node) {
        if (node == null) {
            return;
        }
        state = node.getInt(new Text("state"));
        endTime = node.getInt(new Text("endTime"));
    }
}
