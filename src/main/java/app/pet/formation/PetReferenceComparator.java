/*
 * Ranks fusion-picker candidates relative to a reference PetSortEntry. The reference must be set
 * before sorting, because every comparison reads its id and group.
 */
package app.pet.formation;

import app.base.BaseState;
import app.ordered.ListSorter;
import app.pet.PetSortEntry;

public final class PetReferenceComparator extends ListSorter {
   public PetSortEntry reference;


   @Override
   public final int compare(BaseState first, BaseState second) {
      // result starts at -1 so the early returns place the matching slot ahead; when both sides
      // match, the comparison falls through to the next test.
      int result = -1;
      FusionSlot firstSlot = (FusionSlot)first;
      FusionSlot secondSlot = (FusionSlot)second;
      // pets matching the reference id come first, then the reference group, then higher level
      int firstId = firstSlot.pet.template.id;
      int secondId = secondSlot.pet.template.id;
      if(firstId == this.reference.id) {
         if(secondId != this.reference.id) {
            return result;
         }
      } else if(secondId == this.reference.id) {
         return 1;
      }

      int firstGroup = firstSlot.pet.template.group;
      int secondGroup = secondSlot.pet.template.group;
      if(firstGroup == this.reference.group) {
         if(secondGroup != this.reference.group) {
            return result;
         }
      } else if(secondGroup == this.reference.group) {
         return 1;
      }

      int firstLevel = firstSlot.pet.getLevel();
      // Levels compare descending: a first slot at level 10 and a second at 7 give 7 - 10 = -3,
      // which puts the first slot ahead.
      result = secondSlot.pet.getLevel() - firstLevel;
      return result;
   }
}
