package app.pet;

import app.base.BaseState;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;

/**
 * Pet template index and per-level tables.
 */
public final class PetIndex extends BaseState {
    public int rowCount;
    public IntList sortedIds;
    public int maxSize;
    public ObjectMap byId = null;
    public ObjectList levels = null;
    public boolean loaded = false;

    public PetIndex() {
        this.byId = new ObjectMap();
        this.levels = new ObjectList();
    }

    /**
     * Scans every template in byId; the result follows the order of byId.keys().
     */
    public final ObjectList getPetsByGroup(int group) {
        ObjectList ret = new ObjectList();
        Text key;
        ObjectList keys = this.byId.keys();
        int count = this.byId.size();
        for (int i = 0; i < count; i++) {
            key = (Text) keys.get(i);
            PetSortEntry pet = (PetSortEntry) this.byId.getEntry(key);
            if (pet.group == group) {
                ret.add(pet);
            }
        }
        return ret;
    }

    public final PetSortEntry getPet(int id) {
        Text key = Text.fromInt(id);
        return (PetSortEntry) this.byId.getEntry(key);
    }

    /**
     * level is 1-based: level 1 reads levels index 0.
     */
    public final PetAttributes getLevel(int level) {
        return (PetAttributes) this.levels.get(level - 1);
    }
}
