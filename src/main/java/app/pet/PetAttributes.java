/*
 * Three-slot int array that PetIndex.loadLevels fills with a level's feed experience, feed food
 * and needed experience; the getters read slots 0 to 2.
 */
package app.pet;

import app.base.BaseState;
import app.platform.KeyedIntArray;

/**
 * Three per-level pet values.
 */
public final class PetAttributes extends BaseState {
    public KeyedIntArray values = new KeyedIntArray();

    public PetAttributes() {
        this.values.setSize(3);
    }

    public final int getFirstStat() {
        return values.getValue(0);
    }

    public final int getSecondStat() {
        return values.getValue(1);
    }

    public final int getThirdStat() {
        return values.getValue(2);
    }
}
