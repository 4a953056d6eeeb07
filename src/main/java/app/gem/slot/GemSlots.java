package app.gem.slot;

import app.base.BaseState;
import app.platform.ObjectMap;
import app.platform.Text;

/**
 * A pet's inlaid gems (app.pet.Pet.gems) are kept in a map keyed by the slot number as text.
 * These read and change one slot of such a map.
 */
public final class GemSlots extends BaseState {

    /** The gem in the slot, or null when the slot is empty. */
    public static BaseState get(ObjectMap gems, int slot) {
        return gems.getEntry(Text.fromInt(slot));
    }

    /** Puts the gem into the slot, replacing any gem there. */
    public static void put(ObjectMap gems, int slot, BaseState gem) {
        gems.putEntry(Text.fromInt(slot), gem);
    }

    /** Empties the slot. */
    public static void remove(ObjectMap gems, int slot) {
        gems.removeEntry(Text.fromInt(slot));
    }
}
