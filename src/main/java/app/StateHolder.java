package app;

/**
 * Switch for the manor's walking units (app.state.walk.WalkBehavior): while enabled is false, a
 * unit in mode 0 does not count as done, so its walk goes on waiting.
 */
public final class StateHolder {
    public boolean enabled = true;
}
