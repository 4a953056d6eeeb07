package screens.settings.panels;

import app.base.GameContext;
import app.layout.ButtonView;
import app.platform.Text;

/**
 * Row that shows the installed version of the game (the package's versionName) in label 57.
 */
public final class VersionPanel extends FormRow {
    public VersionPanel() {
        super(1);
        ((ButtonView) form.nodeAt(57)).text = new Text(versionName());
    }

    /** The versionName of the installed package, or an empty text when it cannot be read. */
    public static String versionName() {
        try {
            android.app.Activity activity = GameContext.getActivity();
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception unknown) {
            return "";
        }
    }
}
