/*
 * Holds one text label on top of the base state.
 */
package app;

import app.base.BaseState;
import app.platform.Text;

public final class LabelHolder extends BaseState {
    public Text label;
}
