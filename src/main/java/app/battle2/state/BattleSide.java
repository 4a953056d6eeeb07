package app.battle2.state;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * One side of a simulated battle: nine slots (null where empty), laid out as three rows of three.
 * A slot's column is slot % 3 and its row slot / 3, row 0 being the front. cursor is the next slot
 * to act in the current round, key the side's name in the record and seat its initiative.
 */
public final class BattleSide extends BaseState {
    public ObjectList units = new ObjectList();
    public int cursor;
    public Text key;
    public int seat;

    private static boolean alive(BattleUnit unit) {
        return unit != null && unit.currentHp > 0;
    }

    /** True while at least one unit of the side is alive. */
    public final boolean hasUnits() {
        int count = units.size();
        for (int i = 0; i < count; i++) {
            if (alive((BattleUnit) units.get(i))) {
                return true;
            }
        }
        return false;
    }

    /** True when a living unit is left at or after the cursor, that is, one still to act. */
    public final boolean canAct() {
        int count = units.size();
        for (int i = cursor; i < count; i++) {
            if (alive((BattleUnit) units.get(i))) {
                return true;
            }
        }
        return false;
    }

    /** A new list of the side's living units, in slot order. */
    public final ObjectList getUnits() {
        ObjectList list = new ObjectList();
        int count = units.size();
        for (int i = 0; i < count; i++) {
            BattleUnit unit = (BattleUnit) units.get(i);
            if (alive(unit)) {
                list.add(unit);
            }
        }
        return list;
    }

    /** The slot (0 to 8) that holds the unit, or -1. */
    public final int slotOf(BattleUnit unit) {
        int count = units.size();
        for (int i = 0; i < count; i++) {
            if (units.get(i) == unit) {
                return i;
            }
        }
        return -1;
    }

    /** The column (0 to 2) of the unit's slot, or -1 when the unit is not on this side. */
    public final int indexOf(BattleUnit unit) {
        int slot = slotOf(unit);
        return slot < 0 ? -1 : slot % 3;
    }

    /**
     * The unit that faces the given column: the frontmost living unit of that column, else of the
     * next columns in turn. Null when the side has no living unit.
     */
    public final BattleUnit unitAt(int column) {
        if (column < 0) {
            column = 0;
        }
        int count = units.size();
        for (int c = 0; c < 3; c++) {
            int col = (column + c) % 3;
            for (int slot = col; slot < count; slot += 3) {
                BattleUnit unit = (BattleUnit) units.get(slot);
                if (alive(unit)) {
                    return unit;
                }
            }
        }
        return null;
    }
}
