/*
 * Tracks a streak of consecutive login days, capped at maxDays. checkIn turns the current time
 * into a local day number, restarts the streak after a gap, and recomputes daysDone from firstDate
 * and lastDate. Only those two dates pass through readState and writeState; daysDone is not saved
 * and is rebuilt by checkIn.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.platform.DateTime;
import app.platform.Text;
import app.quest.ConditionParser;

public final class DailyLoginTask extends ConditionParser {

    public int maxDays;
    public int daysDone;
    public int firstDate;
    public int lastDate;

    public DailyLoginTask() {
        super.index = 150;
    }

    @Override
    public final void readState(final ConfigNode configNode) {
        this.firstDate = configNode.getInt(new Text("firstDate"));
        this.lastDate = configNode.getInt(new Text("lastDate"));
    }

    @Override
    public final boolean isSatisfied() {
        return this.daysDone >= this.maxDays;
    }

    @Override
    public final ConfigNode writeState() {
        final ConfigNode configNode = new ConfigNode();
        configNode.put(new Text("firstDate"), this.firstDate);
        configNode.put(new Text("lastDate"), this.lastDate);
        return configNode;
    }

    @Override
    public final Text getDescription() {
        return new Text("\u6bcf\u5929\u767b\u5f55 ").appendInt(this.daysDone).concat("/").appendInt(this.maxDays);
    }

    public final boolean checkIn() {
        if (this.daysDone < this.maxDays) {
            final GameState instance = GameState.getInstance();
            final int offsetHours = DateTime.getTimezoneOffsetHours();
            // The timezone offset shifts seconds to local time before dividing by 86400, so today
            // is a local day number.
            final int today = (instance.mapHolder2.currentTime() + offsetHours * 3600) / 86400;
            // Computed before lastDate is overwritten. While lastDate is still 0, lastDay is 0, so
            // the first check-in restarts the streak and daysDone becomes 1.
            final int lastDay = (offsetHours * 3600 + this.lastDate) / 86400;
            this.lastDate = today * 24 * 3600;
            // a missed day restarts the streak
            if (today > lastDay + 1) {
                this.firstDate = this.lastDate;
            }
            // Days in the streak including today, so the first check-in after a reset counts 1.
            // Starting on day 10 and checking in on day 12 gives 3.
            this.daysDone = (this.lastDate - this.firstDate) / 86400 + 1;
            // Keeps the shown streak within maxDays; once daysDone reaches it, later checkIn calls
            // return false without touching the dates.
            if (this.daysDone > this.maxDays) {
                this.daysDone = this.maxDays;
            }
            return true;
        }
        return false;
    }
}
