/*
 * Orders bag slots by state. Only two state-0 slots go on to compare their pets with
 * PetSortComparator; two equal non-zero states compare as 0.
 */
package app.pet.scene;

import app.base.BaseState;
import app.ordered.ListSorter;
import app.pet5.PetSortComparator;

public final class PetSlotComparator extends ListSorter {
    public PetSortComparator sorter = new PetSortComparator();

    @Override
    public final int compare(BaseState left, BaseState right) {
        PetSlot petLeft = (PetSlot) left;
        PetSlot petRight = (PetSlot) right;
        int result = petLeft.state - petRight.state;
        return (result != 0 || petLeft.state != 0) ? result : this.sorter.compare(petLeft.pet, petRight.pet);
    }
}
