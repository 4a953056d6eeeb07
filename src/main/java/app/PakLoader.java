package app;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;
import app.sprite.Sprite;
import app.sprite.TileMap;

/**
 * Caches tile maps in a stack of scopes, and lookups check the newest scope first.
 */
public final class PakLoader extends BaseState {
    public ObjectList pakStack;

    public PakLoader() {
        pakStack = new ObjectList();
    }

    /**
     * Search pak stack for a pak map, return sprite.
     */
    public Sprite getPak(int nameHash, Sprite arg) {
        // The hash is turned into its text form and used as the name, for both the cache key and
        // the file loaded.
        Text nameKey = Text.fromInt(nameHash);
        TileMap pak = findPak(nameKey, arg, false);
        Sprite result = Sprite.create(pak);
        return result;
    }

    /**
     * Search pak stack, load if needed, return sprite.
     */
    public Sprite getPak(Text name, Sprite arg) {
        TileMap pak = findPak(name, arg, false);
        Sprite result = Sprite.create(pak);
        return result;
    }

    /**
     * Search pak stack, load by name if needed.
     */
    public TileMap getPak(Text name) {
        return findPak(name, null, true);
    }

    /**
     * Pop the top pak map scope.
     */
    public void popPak() {
        // Requires a non-empty stack. Removing the top scope also drops every map cached in it.
        int top = pakStack.size() - 1;
        pakStack.removeAt(top);
    }

    /**
     * Push a new empty pak map scope.
     */
    public void pushPak() {
        ObjectMap scope = new ObjectMap();
        pakStack.add(scope);
    }

    /**
     * Search stack from top for name. If not found, load into top scope.
     * 
     * @param name Pak file name
     * @param arg  Optional argument
     * @param byName true for getPak(Text) path, false for the getPak(..., Sprite) paths
     */
    private TileMap findPak(Text name, Sprite arg, boolean byName) {
        // Search from top of stack
        TileMap result = null;
        // Searching from the top down means a name in a newer scope shadows the same name in older
        // ones.
        int i = pakStack.size();
        for (;;) {
            i--;
            if (i < 0) {
                break;
            }
            ObjectMap scope = (ObjectMap) pakStack.get(i);
            if (scope.hasKey(name)) {
                result = (TileMap) scope.getEntry(name);
                break;
            }
        }

        // On a miss the map is cached only in the top scope, so the next popPak discards it. At
        // least one pushPak must have happened first.
        if (result == null) {
            int topIdx = pakStack.size() - 1;
            ObjectMap top = (ObjectMap) pakStack.get(topIdx);

            // The cache key is the bare name, and ".pak" is added only for loading, so "town"
            // loads "town.pak".
            Text fullName = name.concat(".pak");
            TileMap newMap = new TileMap();
            result = newMap;

            // byName only picks the load method on a miss; a cached map is returned however it was
            // first loaded.
            if (byName) {
                newMap.loadByName(fullName);
            } else {
                newMap.startLoad(fullName, arg);
            }

            top.putEntry(name, newMap);
        }

        return result;
    }
}
