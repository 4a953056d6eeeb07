/*
 * Holds eight per-direction lists of frame parts in cells; applyFrame reads width as the part
 * count and height as the frame-sequence index.
 */
package app.sprite;

import app.base.GameContext;
import app.platform.ObjectList;

public final class Tile extends GameContext {
    public short width;
    public short height;
    public ObjectList cells;

    public Tile() {
        this.cells = new ObjectList(8);

        for (int i = 0; i < 8; ++i) {
            this.cells.items[i] = new ObjectList();
        }

    }
}
