/*
 * Maps template ids to name entries. The static lookups read the table held in GameState, not the
 * instance they are called on. getPetName resolves the entry's nameId through npcNameData and
 * returns a fixed default text when no name is found.
 */
package app.pet;

import app.GameState;
import app.base.BaseState;
import app.platform.ObjectMap;
import app.platform.Text;

/**
 * Pet-id to name entry table.
 */
public final class PetNameTable extends BaseState {
    public ObjectMap cache = null;

    public PetNameTable() {
        this.cache = new ObjectMap();
    }

    public static Text getPetName(int id) {
        PetNameEntry entry = findEntry(id);
        Text name = GameState.getInstance().npcNameData.getName(entry.nameId);
        return name == null ? new Text("没有名字") : name;
    }

    public static Text getPetText(int id) {
        return findEntry(id).text;
    }

    private static PetNameEntry findEntry(int id) {
        ObjectMap table = GameState.getInstance().petNames.cache;
        Text key = Text.fromInt(id);
        return (PetNameEntry) table.getEntry(key);
    }
}
