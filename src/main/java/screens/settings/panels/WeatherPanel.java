package screens.settings.panels;

import screens.settings.GameSettings;

/**
 * Option row with a check box bound to the weather setting.
 */
public final class WeatherPanel extends CheckBoxRow {
    public WeatherPanel() {
        super(17, 54);
    }

    @Override
    boolean checked(GameSettings settings) {
        return settings.weather;
    }

    @Override
    void check(GameSettings settings, boolean on) {
        settings.weather = on;
    }
}
