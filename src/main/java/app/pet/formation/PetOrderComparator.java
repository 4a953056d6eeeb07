/*
 * Orders fusion slots by handing their pets to a PetSortComparator, so slot order follows that
 * comparator's pet order.
 */
package app.pet.formation;

import app.base.BaseState;
import app.ordered.ListSorter;
import app.pet5.PetSortComparator;

public final class PetOrderComparator extends ListSorter {
   /**
    * One comparator instance is reused for every comparison this sorter makes.
    */
   public PetSortComparator comparator = new PetSortComparator();


   @Override
   public final int compare(BaseState first, BaseState second) {
      FusionSlot firstSlot = (FusionSlot)first;
      FusionSlot secondSlot = (FusionSlot)second;
      return this.comparator.compare(firstSlot.pet, secondSlot.pet);
   }
}
