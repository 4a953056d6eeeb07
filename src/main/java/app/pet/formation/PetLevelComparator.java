/*
 * Orders fusion slots by their pets' createTime ascending, and by level ascending when createTime
 * is equal.
 */
package app.pet.formation;

import app.base.BaseState;
import app.ordered.ListSorter;

public final class PetLevelComparator extends ListSorter {
	   @Override
	   public final int compare(BaseState first, BaseState second) {
	      FusionSlot firstSlot = (FusionSlot)first;
	      FusionSlot secondSlot = (FusionSlot)second;
	      // Example: equal createTime with levels 5 and 3 gives 2, so the first slot sorts after
	      // the second.
	      int result = firstSlot.pet.createTime - secondSlot.pet.createTime;
	      return result == 0 ? firstSlot.pet.getLevel() - secondSlot.pet.getLevel() : result;
	   }
	}
