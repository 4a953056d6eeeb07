package app.melledor;

import app.base.BaseState;
import app.platform.KeyedIntArray;

/**
 * Pet-skill id with a one-slot value array.
 */
public final class MelleDorSlot extends BaseState {
    public int petId;
    public KeyedIntArray values;

    public MelleDorSlot() {
        this.values = new KeyedIntArray();
        // Exactly one entry; MelleDorStore reads and writes only index 0.
        this.values.setSize(1);
    }
}
