package app.pet;

import app.base.BaseState;
import app.config.ConfigNode;
import app.data.DataArray;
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

    /**
     * Loads the pet template table, seed "pet" (ResourceNames.petName): one row per template with
     * ResId (id), Race (rank, 101 to 107), Star (slot), Power, Exp, Image (count: the 1-based
     * image of the pet's pak), Kind, Sort (sortIndex), Group, Level (player level needed) and
     * Price (shop cost); the same row gives the template's base data (LevelData.load) and its
     * entry in names (NameId, defaulting to the id, and Desc). Rows are added to what is already
     * loaded. A null table leaves everything as it is and returns false.
     */
    public final boolean loadTemplates(DataArray rows, PetNameTable names) {
        if (rows == null) {
            return false;
        }
        int count = rows.size();
        for (int i = 0; i < count; i++) {
            ConfigNode row = rows.get(i);
            PetSortEntry pet = new PetSortEntry();
            pet.id = row.getInt("ResId", 0);
            pet.rank = row.getInt("Race", 0);
            pet.slot = (byte) row.getInt("Star", 0);
            pet.power = row.getInt("Power", 0);
            pet.exp = row.getInt("Exp", 0);
            pet.count = row.getInt("Image", 1);
            pet.kind = (byte) row.getInt("Kind", 0);
            pet.sortIndex = row.getInt("Sort", i);
            pet.group = row.getInt("Group", 0);
            pet.level = row.getInt("Level", 0);
            pet.cost = row.getInt("Price", 0);
            pet.comparator.load(row);
            Text key = Text.fromInt(pet.id);
            this.byId.putEntry(key, pet);
            if (names != null) {
                PetNameEntry entry = new PetNameEntry();
                entry.nameId = row.getInt("NameId", pet.id);
                Text desc = new Text("Desc");
                entry.text = row.has(desc) ? row.getText(desc) : new Text();
                names.cache.putEntry(key, entry);
            }
        }
        this.loaded = true;
        return true;
    }

    /**
     * Loads the pets' production figures, seed "PetMoney" (ResourceNames.petMoneyName), as
     * PetStorage.calcPower and pet/manor/PetScreen read them: LevelRate (rowCount, the percent of
     * its Power a pet's output grows by each level), StarRate (sortedIds, a list of the percent
     * the output is taken at for each star level, from star 0) and RepeatRate (maxSize, the
     * percent each further working pet of the same template takes off). A null node returns false.
     */
    public final boolean loadIncome(ConfigNode node) {
        if (node == null) {
            return false;
        }
        this.rowCount = node.getInt("LevelRate", 0);
        this.maxSize = node.getInt("RepeatRate", 0);
        this.sortedIds = new IntList();
        Text key = new Text("StarRate");
        if (node.has(key)) {
            DataArray rates = node.getArray(key);
            for (int i = 0; i < rates.size(); i++) {
                this.sortedIds.add(rates.getText(i).toInt());
            }
        }
        return true;
    }

    /**
     * Loads the per-level feeding table, seed "petLevel" (ResourceNames.petLevelName), row n for
     * level n + 1: FeedExp (experience one feed gives), FeedFood (food one feed costs) and UpExp
     * (experience the level needs), read by getLevel as the first, second and third stat. The
     * table replaces the levels loaded before; a null table returns false.
     */
    public final boolean loadLevels(DataArray rows) {
        if (rows == null) {
            return false;
        }
        this.levels = new ObjectList();
        int count = rows.size();
        for (int i = 0; i < count; i++) {
            ConfigNode row = rows.get(i);
            PetAttributes attrs = new PetAttributes();
            attrs.values.setValue(0, row.getInt("FeedExp", 0));
            attrs.values.setValue(1, row.getInt("FeedFood", 0));
            attrs.values.setValue(2, row.getInt("UpExp", 0));
            this.levels.add(attrs);
        }
        return true;
    }
}
