/*
 * Looks up dungeon stages by id in byGroup and selects the map entries of items that belong to one
 * map id.
 */
package app;

import app.platform.Text;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import game.logic.buff.BuffRules;
import game.stage.DungeonStage;
import game.stage.MapInfo;

public final class ItemCatalog extends BaseState {
    public ObjectMap items = null;
    public ObjectMap byId = null;
    public ObjectMap byGroup = null;
    public int size;

    public final DungeonStage findById(int i) {
        // Casts whatever byGroup holds for i to DungeonStage.
        return (DungeonStage) BuffRules.lookup(this.byGroup, i);
    }

    /**
     * Returns a new map sharing the matching MapInfo entries under their original keys; items
     * itself is unchanged.
     */
    public final ObjectMap filterByLevel(int i) {
        ObjectMap result = new ObjectMap();
        ObjectList keys = this.items.keys();
        int count = keys.size();
        for (int j = 0; j < count; ++j) {
            Text key = (Text) keys.get(j);
            MapInfo info = (MapInfo) this.items.getEntry(key);
            if (info.mapId == i) {
                result.putEntry(key, info);
            }
        }
        return result;
    }
}
