package screens.settings.panels;

import screens.settings.GameSettings;

/**
 * Option row with a check box bound to the notifications setting (the game's own system notices).
 */
public final class NotificationPanel extends CheckBoxRow {
    public NotificationPanel() {
        super(4, 47);
    }

    @Override
    boolean checked(GameSettings settings) {
        return settings.notifications;
    }

    @Override
    void check(GameSettings settings, boolean on) {
        settings.notifications = on;
    }
}
