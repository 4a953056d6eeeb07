/*
 * Orders slot entries by their sprite's cellZ, ascending, so cellZ 3 sorts before 7 because 3 - 7
 * is negative. A pair where either sprite is null compares equal.
 */
package app.breed;

import app.base.BaseState;
import app.ordered.ListSorter;

/**
 * 按槽位精灵的 cellZ 排序领养槽位；任一精灵为空时视为相等。
 */
public final class SlotComparator
        extends ListSorter {

    public SlotComparator() {
    }

    @Override
    public final int compare(BaseState a, BaseState b) {
        VillageSlotData va = (VillageSlotData) a;
        VillageSlotData vb = (VillageSlotData) b;
        if ((va.sprite == null) || (vb.sprite == null)) {
            return 0;
        }
        return va.sprite.cellZ - vb.sprite.cellZ;
    }
}
