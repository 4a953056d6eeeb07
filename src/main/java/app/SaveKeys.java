/*
 * Names the save file and key that store the seed version, with the labels old and new.
 */
package app;

import app.platform.Text;

import app.base.BaseState;

public final class SaveKeys extends BaseState {
    public Text fileName = new Text("seedVersion.sav");
    public Text versionKey = new Text("key_seedVersion");
    public Text oldLabel = new Text("old");
    public Text newLabel = new Text("new");
}
