package app.battle2.util;

import app.base.BaseState;
import app.platform.IntList;

/**
 * Maps a battle position to the 1-based number of the unit standing there (game.stage.DungeonStage
 * fills it while loading a stage). A position never put reads as 0, meaning empty.
 */
public final class SlotMap extends BaseState {
    private final IntList keys = new IntList();
    private final IntList values = new IntList();

    /** The number at pos, or 0 when nothing was put there. */
    public final int get(int pos) {
        int index = this.keys.indexOf(pos);
        return index < 0 ? 0 : this.values.get(index);
    }

    /** Sets the number at pos, replacing any number put there before. */
    public final void put(int pos, int value) {
        int index = this.keys.indexOf(pos);
        if (index < 0) {
            this.keys.add(pos);
            this.values.add(value);
        } else {
            this.values.setValue(index, value);
        }
    }
}
