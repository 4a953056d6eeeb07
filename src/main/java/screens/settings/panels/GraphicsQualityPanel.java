package screens.settings.panels;

import screens.settings.GameSettings;

/**
 * Option row with a check box bound to the highQuality setting (full graphics detail).
 */
public final class GraphicsQualityPanel extends CheckBoxRow {
    public GraphicsQualityPanel() {
        super(10, 48);
    }

    @Override
    boolean checked(GameSettings settings) {
        return settings.highQuality;
    }

    @Override
    void check(GameSettings settings, boolean on) {
        settings.highQuality = on;
    }
}
