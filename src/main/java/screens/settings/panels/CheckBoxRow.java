package screens.settings.panels;

import app.layout.AnchoredNode;
import app.platform.Arrays;
import screens.settings.GameSettings;

/**
 * A settings row with a check box (node checkBox of its frame) bound to one on/off setting of
 * GameSettings; each row names the setting through checked/check.
 */
public abstract class CheckBoxRow extends FormRow {
    private final int checkBox;

    protected CheckBoxRow(int frameIndex, int checkBox) {
        super(frameIndex);
        this.checkBox = checkBox;
        // The initial tick comes from the setting.
        syncCheckBox();
    }

    /** The row's setting in settings. */
    abstract boolean checked(GameSettings settings);

    /** Stores the row's setting in settings. */
    abstract void check(GameSettings settings, boolean on);

    private void syncCheckBox() {
        ((AnchoredNode) form.nodeAt(checkBox)).secondaryMode = checked(GameSettings.get());
    }

    @Override
    public final void updateTree() {
        int clicked = form.processInput();
        if (app.platform.GameState.isFlicked()) {
            // The setting is flipped only on release. The check box is not touched here; it is
            // refreshed from the setting below.
            if (clicked == checkBox) {
                GameSettings settings = GameSettings.get();
                check(settings, Arrays.invert(checked(settings)));
            }
        }
        // Resyncing when the release is seen keeps the tick matching the stored setting.
        if (app.platform.GameState.isReleasedNow(134217728)) {
            syncCheckBox();
        }
    }
}
