package app;

import app.base.BaseState;

/**
 * Layout arithmetic shared by the manor's walk tasks (app.state.walk UpgradeTask centres its
 * effect on a building's box).
 */
public final class ScreenLayout extends BaseState {
    /** The middle of the span [from, to]; for example 100 and 180 give 140. */
    public final int toCenter(int from, int to) {
        return from + (to - from) / 2;
    }
}
