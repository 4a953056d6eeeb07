package app;

import app.base.BaseState;
import app.platform.Text;

/**
 * The save-format marker file the title screen checks: it holds the int 1; a missing or different
 * file makes the title screen clear the cached ".sav" files and write it again.
 */
public final class SaveSlot extends BaseState {
    public Text path = new Text("savever.sav");
}
