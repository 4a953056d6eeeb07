/*
 * Builds a 30-day table and five reward groups for a daily schedule. initialize always clears
 * steps, but only a null config rebuilds them; with a non-null config steps stays empty and
 * rewards keep their earlier entries.
 */
package app.welbedor;

import app.config.ConfigNode;

import app.GameState;
import app.base.BaseState;
import app.platform.DateTime;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * 奖励表.
 */
public final class WelbeDor extends BaseState {

    /** 30 天的条目 */
    public ObjectList steps = null;

    /** 奖励组 */
    public ObjectList rewards = null;

    public boolean started;

    public WelbeDor() {
        this.steps   = new ObjectList();
        this.rewards = new ObjectList();
    }

    public final void initialize(ConfigNode config) {
        this.steps.clear();

        if (config == null) {
            // The current time integer becomes text with "000" appended before DateTime parses it.
            DateTime date = DateTime.parse(Text.fromInt(GameState.getInstance().mapHolder2.currentTime()).concat("000"));
            int curYear  = date.year();
            int curMonth = date.month();
            int curDay   = date.dayOfMonth();

            // 按今天的日期给 30 天逐一标记状态
            this.steps.setSize(30);
            for(int day = 1; day <= 30; day++) {
                StepEntry entry = new StepEntry();
                entry.day = day;
                // State follows today's day of month: on the 12th, days 1–11 get 1, day 12 gets 0
                // and days 13–30 get 3; on the 31st every day gets 1.
                if (day < curDay) {
                    entry.state = 1;
                } else if (day == curDay) {
                    entry.state = 0;
                } else {
                    entry.state = 3;
                }
                this.steps.setAt(day - 1, entry);
            }

            this.started = false;

            // setAt fills fixed slots, so repeated calls overwrite the same five groups with
            // counts 2, 5, 10, 20 and 30.
            this.rewards.setSize(5);
            RewardEntry groupOne = new RewardEntry();
            groupOne.count = 2;
            this.rewards.setAt(0, groupOne);
            RewardEntry group2 = new RewardEntry();
            group2.count = 5;
            this.rewards.setAt(1, group2);
            RewardEntry group3 = new RewardEntry();
            group3.count = 10;
            this.rewards.setAt(2, group3);
            RewardEntry group4 = new RewardEntry();
            group4.count = 20;
            this.rewards.setAt(3, group4);
            RewardEntry group5 = new RewardEntry();
            group5.count = 30;
            this.rewards.setAt(4, group5);
        }
    }
}
