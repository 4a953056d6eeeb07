package screens.settings.panels;

import screens.settings.GameSettings;

/**
 * Option row with a check box bound to the autoUpdate setting.
 */
public final class UpdatePanel extends CheckBoxRow {
    public UpdatePanel() {
        super(2, 56);
    }

    @Override
    boolean checked(GameSettings settings) {
        return settings.autoUpdate;
    }

    @Override
    void check(GameSettings settings, boolean on) {
        settings.autoUpdate = on;
    }
}
