package screens.settings.panels;

import screens.settings.GameSettings;

/**
 * Option row with a check box bound to the highFrameRate setting.
 */
public final class FrameRatePanel extends CheckBoxRow {
    public FrameRatePanel() {
        super(18, 55);
    }

    @Override
    boolean checked(GameSettings settings) {
        return settings.highFrameRate;
    }

    @Override
    void check(GameSettings settings, boolean on) {
        settings.highFrameRate = on;
    }
}
