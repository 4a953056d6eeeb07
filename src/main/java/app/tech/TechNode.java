package app.tech;

import app.base.BaseState;
import app.platform.KeyedIntArray;

/**
 * One tech node on the tree — pairs a TechEntry with a levels vector and
 * exposes a single-index get/set over the first level slot.
 */
public final class TechNode extends BaseState {

    /** Static definition of this tech. */
    public TechEntry tech;
    /** Levels vector, sized to 5; only slot 0 is used. */
    public KeyedIntArray levels = new KeyedIntArray();

    public TechNode() {
        // Five slots are allocated, but getLevel and setLevel only ever touch slot 0.
        levels.setSize(5);
    }

    /** Current level of this tech (reads levels[0]). */
    public final int getLevel() {
        return levels.getValue(0);
    }

    /** Set the tech's level — writes levels[0]. */
    public final void setLevel(int level) {
        levels.setValue(0, level);
    }
}
