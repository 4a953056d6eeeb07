/*
 * Orders stored-pet slots so that a smaller createTime comes first; every slot must hold a pet.
 */
package app.pet.scene;

import app.base.BaseState;
import app.ordered.ListSorter;

public final class PetSlotOrder extends ListSorter {

    @Override
    public final int compare(BaseState left, BaseState right) {
        PetSlot a = (PetSlot) left;
        PetSlot b = (PetSlot) right;
        int timeA = a.pet.createTime;
        int timeB = b.pet.createTime;
        return timeA - timeB;
    }
}
