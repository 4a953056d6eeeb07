package app.battle2.util;

import app.base.BaseState;
import app.platform.IntList;

/**
 * Maps each of the nine battle positions (0-8) to the 1-based number of the unit standing there
 * (game.stage.DungeonStage fills it while loading a stage). A position never put reads as 0,
 * meaning empty. values holds one entry per position, so callers may walk values.size().
 */
public final class SlotMap extends BaseState {
    public final IntList values = new IntList();

    public SlotMap() {
        for (int pos = 0; pos < 9; pos++) {
            this.values.add(0);
        }
    }

    /** The number at pos, or 0 when nothing was put there or pos is off the grid. */
    public final int get(int pos) {
        return pos < 0 || pos >= this.values.size() ? 0 : this.values.get(pos);
    }

    /** Sets the number at pos, replacing any number put there before; the grid grows as needed. */
    public final void put(int pos, int value) {
        if (pos < 0) {
            return;
        }
        while (this.values.size() <= pos) {
            this.values.add(0);
        }
        this.values.setValue(pos, value);
    }
}
