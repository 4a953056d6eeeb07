package app;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.Text;

public final class MoreSaveData extends BaseState {
    public ObjectList list;
    public Text saveName;
    public Text saveData;
    /** Folder the icons of the list are kept in. */
    public Text iconFolder;

    public MoreSaveData() {
        list = new ObjectList();
        // The save file name is fixed, and saveData starts empty.
        saveName = new Text("more.sav");
        saveData = new Text();
        iconFolder = new Text("more");
    }
}
