package app;

import app.config.ConfigNode;
import app.platform.Text;

/**
 * The bounty of the current bounty window (GameState.timeWindows.bountyWindow): done once the
 * player has claimed it, which hides HUD entry 26. load reads "done" (0 or 1) of the manor reply's
 * "myBounty".
 */
public final class Bounty {
    public boolean done;

    public final void load(ConfigNode node) {
        if (node == null) {
            return;
        }
        Text key = new Text("done");
        if (node.has(key)) {
            done = node.getInt(key) != 0;
        }
    }
}
