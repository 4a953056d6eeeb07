package app;

import app.base.BaseState;
import engine.platform.Text;

/**
 * File name and key for the saved seed version, plus its two labels.
 */
public final class SaveKeys extends BaseState {
    public Text fileName = new Text("seedVersion.sav");
    public Text versionKey = new Text("key_seedVersion");
    public Text oldLabel = new Text("old");
    public Text newLabel = new Text("new");
}
