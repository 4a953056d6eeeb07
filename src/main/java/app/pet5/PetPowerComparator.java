/*
 * Orders PetSlots by surplus, the held count minus spiritCost, so slots with the smaller surplus
 * come first.
 */
package app.pet5;

import app.GameState;
import app.base.BaseState;
import app.ordered.ListSorter;

/**
 * 宠物数量比较器。
 * 按持有数量与所需数量之差决定排序顺序。
 */
public final class PetPowerComparator extends ListSorter {

    /**
     * 比较两个槽位的持有数量与所需数量之差。
     *
     * @param a 第一个BaseState（期望为PetSlot）
     * @param b 第二个BaseState（期望为PetSlot）
     * @return 两个差值之差
     */
    @Override
    public final int compare(BaseState a, BaseState b) {
        GameState g = GameState.getInstance();
        PetSlot ps1 = (PetSlot) a;
        PetSlot ps2 = (PetSlot) b;
        int v1 = g.vipGiftData.getCount(ps1.petIndex);
        int v2 = g.vipGiftData.getCount(ps2.petIndex);
        // Example: 3 held of 5 gives -2 and 10 held of 4 gives 6, so the result is -8.
        return (v1 - ps1.spiritCost) - (v2 - ps2.spiritCost);
    }
}
