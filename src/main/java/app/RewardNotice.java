package app;

import app.base.BaseState;

/**
 * The heartbeat's reward flag (2502 "reward"): set when the server has a reward waiting for the
 * player, cleared by the screen that shows it.
 */
public final class RewardNotice extends BaseState {
    /** A reward is waiting to be claimed. */
    public boolean pending;
}
