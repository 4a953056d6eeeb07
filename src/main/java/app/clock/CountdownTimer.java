/*
 * Tracks a repeating countdown: loadConfig sets the cycle length from the "Time" key, or to 86400
 * when no config is given, and getRemainingTime measures the gap between now and startTime plus
 * one cycle.
 */
package app.clock;

import app.GameState;
import app.config.ConfigNode;

import app.base.BaseState;
import app.platform.Text;

public final class CountdownTimer extends BaseState {
    public int startTime;
    public int cycleLength;

    public final int getRemainingTime() {
        // Example: startTime 1000, cycleLength 86400, now 50000 gives 37400; nothing clamps the
        // result, so it turns negative once the deadline has passed.
        return this.startTime + this.cycleLength - GameState.getInstance().mapHolder2.currentTime();
    }

    public final void loadConfig(ConfigNode config) {
        if (config != null) {
            Text key = new Text();
            key.setValue("Time");
            this.cycleLength = config.getInt(key);
        } else {
            this.cycleLength = 86400;
        }

    }
}
