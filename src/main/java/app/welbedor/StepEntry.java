package app.welbedor;

import app.base.BaseState;

/**
 * 一天的条目.
 *  day    : int - 第几天 (1-30)
 *  state  : int - 1=今天之前 / 0=今天 / 3=今天之后
 */
public final class StepEntry extends BaseState {
    /**
     * Set to 1..30 by WelbeDor and stored at steps index day - 1.
     */
    public int day;
    public int state;
}
