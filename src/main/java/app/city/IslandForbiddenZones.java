/*
 * Loads a list of forbidden tile coordinates from the resource named islandforbiddenzone and
 * answers whether a tile is free. The resource holds a short count followed by that many x, y
 * short pairs. If loading fails, the list stays empty and every position counts as free.
 */
package app.city;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.Position;
import app.platform.Text;
import app.resource.ResourceFile;

public final class IslandForbiddenZones extends BaseState {
    public ObjectList zones;

    public IslandForbiddenZones() {
        this.zones = null;
        Text text = new Text();
        text.setValue("islandforbiddenzone");
        this.zones = new ObjectList();
        ResourceFile file = new ResourceFile();
        file.mode = 0;
        boolean loaded = file.loadResource(text);
        if (!loaded) {
            return;
        }

        short count = file.readShort();
        // Sizes the list before filling it, so each index below count is set by the loop.
        this.zones.setSize(count);
        for (int i = 0; i < count; i++) {
            Position pos = new Position();
            pos.x = file.readShort();
            pos.y = file.readShort();
            this.zones.setAt(i, pos);
        }
    }

    /**
     * Returns false when (x, y) is one of the listed forbidden tiles, true otherwise.
     */
    public final boolean isPositionFree(int x, int y) {
        // Linear scan over every stored pair; the first exact match returns, so duplicate entries
        // change nothing.
        int count = this.zones.size();
        for (int i = 0; i < count; i++) {
            Position pos = (Position) this.zones.get(i);
            if (pos.x == x && pos.y == y) {
                return false;
            }
        }
        return true;
    }
}
