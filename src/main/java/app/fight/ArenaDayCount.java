package app.fight;

import app.GameState;
import app.base.BaseState;

/**
 * Arena challenges fought today (WorldState.cityInfo): FightResultHandler adds one for each
 * finished challenge (updateoutcome 2005), the manor load sets today's (arenaTimes), and the daily
 * target "arena" reads getCount. The count starts again at 0 on a new day (GameState.dayOfTime:
 * local days).
 */
public final class ArenaDayCount extends BaseState {

    /** Challenges counted on day. */
    public int count;

    /** The server day the count belongs to. */
    public int day;

    /** Counts one challenge fought now. */
    public final void add() {
        int today = GameState.getInstance().dayOfTime(GameState.getInstance().mapHolder2.currentTime());
        if (today != this.day) {
            this.day = today;
            this.count = 0;
        }
        this.count++;
    }

    /** Sets the challenges fought today, as the server keeps them. */
    public final void load(int count) {
        this.day = GameState.getInstance().dayOfTime(GameState.getInstance().mapHolder2.currentTime());
        this.count = count;
    }

    /** Challenges fought today; 0 when the last one was on an earlier day. */
    public final int getCount() {
        int today = GameState.getInstance().dayOfTime(GameState.getInstance().mapHolder2.currentTime());
        return today == this.day ? this.count : 0;
    }
}
