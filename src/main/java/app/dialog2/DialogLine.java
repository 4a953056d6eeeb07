/*
 * One parsed script line with its speaker condition, body text and pane side; isBlack tests the
 * condition against "black".
 */
package app.dialog2;

import app.base.BaseState;
import app.platform.Text;

public final class DialogLine extends BaseState {

    public Text text;
    public Text condition;
    public boolean firstPane;

    public final boolean isBlack() {
        Text black = new Text("black");
        return this.condition.equalsText(black);
    }
}
