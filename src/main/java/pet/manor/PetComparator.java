package pet.manor;

import app.base.BaseState;
import app.pet.scene.PetSlot;
import app.ordered.ListSorter;

public final class PetComparator extends ListSorter {
   // Higher star level first; on a tie, higher pet level first.
   @Override
   public final int compare(BaseState lhs, BaseState rhs) {
      PetSlot left = (PetSlot) lhs;
      PetSlot right = (PetSlot) rhs;
      int diff = left.pet.getStarLevel() - right.pet.getStarLevel();
      // Sorts in descending order: star 3 level 10 comes before star 3 level 8, which comes before
      // star 2 level 40.
      return diff == 0 ? right.pet.getLevel() - left.pet.getLevel() : -diff;
   }
}
