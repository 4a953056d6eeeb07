package screens.settings;

import event.Event;

import ui.Listener;

/**
 * Switches the settings page when another tab is picked.
 */
public final class SettingsTabListener extends Listener {
    public int action;
    public SettingsScreen screen = (SettingsScreen) SettingsTabListener.NONE;

    @Override
    public final void onEvent(Event event) {
        // Only action 0 does anything. screen must be set before the first event arrives.
        switch (action) {
            case 0:
                screen.showSelectedTab();
                break;
            default:
                break;
        }
    }
}
