package app.formation;

import app.base.BaseState;
import app.platform.IntList;
import app.platform.Text;

/**
 * The player's battle formation: the pet id placed in each of the nine slots (0 for an empty
 * slot). Slot % 3 is the column and slot / 3 the row, as in a fight team.
 */
public final class Formation extends BaseState {

    // Player level at which each slot opens, as the formation screen shows it on a closed slot.
    private static final int[] OPEN_LEVEL = {14, 75, 30, 55, 1, 65, 100, 9, 100};

    public IntList ids;

    public Formation() {
        ids = new IntList();
        ids.setSize(9);
    }

    public final int size() {
        return ids.size();
    }

    /** The pet id in the slot, 0 when empty. */
    public final int get(int slot) {
        return ids.get(slot);
    }

    public final void set(int slot, int petId) {
        ids.setValue(slot, petId);
    }

    /** How many slots hold this pet id. */
    public final int countOf(int petId) {
        int n = 0;
        int count = ids.size();
        for (int i = 0; i < count; i++) {
            if (ids.get(i) == petId) {
                n++;
            }
        }
        return n;
    }

    /** The nine ids joined with commas, as the server keeps the formation. */
    public final Text toText() {
        StringBuilder sb = new StringBuilder();
        int count = ids.size();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(ids.get(i));
        }
        return new Text(sb.toString());
    }

    /** Reads the form toText writes; missing or bad entries are 0. */
    public final void parse(Text text) {
        ids = new IntList();
        ids.setSize(9);
        if (text == null || text.value == null) {
            return;
        }
        String[] parts = text.value.split(",");
        for (int i = 0; i < parts.length && i < 9; i++) {
            try {
                ids.setValue(i, Integer.parseInt(parts[i].trim()));
            } catch (NumberFormatException e) {
                ids.setValue(i, 0);
            }
        }
    }

    /** For each of the nine slots, 1 when it is open at the player level, else 0. */
    public static IntList slotIds(int level) {
        IntList open = new IntList();
        for (int i = 0; i < 9; i++) {
            open.add(level >= OPEN_LEVEL[i] ? 1 : 0);
        }
        return open;
    }
}
