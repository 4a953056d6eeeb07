package screens.settings.panels;

import screens.settings.GameSettings;

/**
 * Option row with a check box bound to the shadows setting.
 */
public final class ShadowsPanel extends CheckBoxRow {
    public ShadowsPanel() {
        super(13, 52);
    }

    @Override
    boolean checked(GameSettings settings) {
        return settings.shadows;
    }

    @Override
    void check(GameSettings settings, boolean on) {
        settings.shadows = on;
    }
}
