package screens.settings.panels;

/**
 * The text row at the top of the efficiency page that explains its options; it has no input.
 */
public final class EfficiencyIntroPanel extends FormRow {
    public EfficiencyIntroPanel() {
        super(5);
    }
}
