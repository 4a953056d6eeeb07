/*
 * Keeps gem data: loadConfig fills cache with gem templates by id and collectionById with each
 * quality's per-level experience list, which findEntry returns. The gems themselves sit in
 * collection's two grids and on bag pets; getAllCollected gathers them from all three places, and
 * addEntry creates a new gem in the secondary grid.
 */
package app;

import app.platform.Text;

import app.config.ConfigNode;
import app.data.DataArray;
import game.role.HeroConfig;
import game.role.ItemTab;

import app.pet.Pet;
import app.base.BaseState;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import game.logic.buff.BuffRules;
import app.stage.lottery.LotteryDraw;
import game.role.Hero;

public final class CollectionBook extends BaseState {
    /**
     * Gem templates (HeroConfig) keyed by their id; loadConfig never clears it, only puts entries.
     */
    public ObjectMap cache = null;
    /**
     * Quality mapped to an IntList of experience values; null until loadConfig runs.
     */
    public ObjectMap collectionById = null;
    public LotteryDraw collection = new LotteryDraw();

    public CollectionBook() {
        this.cache = new ObjectMap();
    }

    /**
     * Reads the "Gem" seed: its "MingGe" rows are the gem templates (HeroConfig, cached by ResId),
     * its "MingGeExp" rows ({Quality, Exp}, in level order) the experience each level of a quality
     * needs. Returns false for a null node.
     */
    public final boolean loadConfig(ConfigNode node) {
        if (node == null) {
            return false;
        }
        DataArray rows = node.getArray(ItemTab.getMingGeTab());
        int count = rows.size();
        for (int i = 0; i < count; ++i) {
            HeroConfig config = new HeroConfig();
            config.load(rows.get(i));
            BuffRules.putByInt(this.cache, config.mId, config);
        }
        // Replaced on each load, so experience rows from an earlier load are dropped.
        this.collectionById = new ObjectMap();
        Text qualityKey = new Text("Quality");
        Text expKey = new Text("Exp");
        DataArray exps = node.getArray(new Text("MingGeExp"));
        count = exps.size();
        for (int i = 0; i < count; ++i) {
            ConfigNode row = exps.get(i);
            int quality = row.getInt(qualityKey);
            // The first row of a quality creates its list and later rows append; e.g. rows {2,
            // 100} and {2, 250} give quality 2 the list [100, 250].
            IntList list = (IntList) BuffRules.lookup(this.collectionById, quality);
            if (list == null) {
                list = new IntList();
                BuffRules.putByInt(this.collectionById, quality, list);
            }
            list.add(row.getInt(expKey));
        }
        return true;
    }

    public final IntList findEntry(int i) {
        return (IntList) BuffRules.lookup(this.collectionById, i);
    }

    /**
     * Order is secondary grid, then primary grid, then each bag pet's gems; empty grid slots are
     * skipped, but pet gem entries are added as found.
     */
    public final ObjectList getAllCollected() {
        ObjectList result = new ObjectList();
        int count = this.collection.secondaryGrid.size();
        for (int j = 0; j < count; ++j) {
            Hero hero = (Hero) this.collection.secondaryGrid.get(j);
            if (hero != null) {
                result.add(hero);
            }
        }
        count = this.collection.primaryGrid.size();
        int i;
        for (i = 0; i < count; ++i) {
            Hero hero = (Hero) this.collection.primaryGrid.get(i);
            if (hero != null) {
                result.add(hero);
            }
        }
        GameState state = GameState.getInstance();
        count = state.pets.bag.bagPets.items.size();
        for (i = 0; i < count; ++i) {
            Pet pet = (Pet) state.pets.bag.bagPets.get(i);
            ObjectMap gems = pet.gems;
            ObjectList keys = gems.keys();
            int gemCount = gems.size();
            for (int j = 0; j < gemCount; ++j) {
                Text key = (Text) keys.get(j);
                Hero hero = (Hero) gems.getEntry(key);
                result.add(hero);
            }
        }
        return result;
    }

    /**
     * Builds a gem of resource id i, gives it the next id from collection.nextMessage and places
     * it in the secondary grid.
     */
    public final void addEntry(int i) {
        Hero hero = new Hero();
        hero.setResIdAndReset(i);
        hero.id = this.collection.nextMessage();
        this.collection.addToSecondaryGrid(hero);
    }
}
