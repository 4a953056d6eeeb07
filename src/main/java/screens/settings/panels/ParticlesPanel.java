package screens.settings.panels;

import screens.settings.GameSettings;

/**
 * Option row with a check box bound to the particles setting.
 */
public final class ParticlesPanel extends CheckBoxRow {
    public ParticlesPanel() {
        super(14, 53);
    }

    @Override
    boolean checked(GameSettings settings) {
        return settings.particles;
    }

    @Override
    void check(GameSettings settings, boolean on) {
        settings.particles = on;
    }
}
