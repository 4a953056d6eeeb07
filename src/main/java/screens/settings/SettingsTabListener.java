/*
 * Tab-change callback for SettingsScreen: with action 0 it makes the screen show the page of the
 * newly selected tab, and any other action does nothing.
 */
package screens.settings;

import app.base.BaseState;

import sprite.FinishHandler;

/**
 * Switches the settings page when another tab is picked.
 */
public final class SettingsTabListener extends FinishHandler {
    public int action;
    public SettingsScreen screen = null;

    @Override
    public final void detach(BaseState event) {
        switch (action) {
            case 0:
                screen.showSelectedTab();
                break;
            default:
                break;
        }
    }
}
