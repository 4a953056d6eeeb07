/*
 * Orders TaskSlot entries ascending by index; a negative result places a before b.
 */
package app.menu;

import app.activity2.TaskSlot;
import app.base.BaseState;
import app.ordered.ListSorter;

public final class SlotOrderComparator extends ListSorter {
   @Override
   public final int compare(BaseState a, BaseState b) {
      TaskSlot itemA = (TaskSlot)a;
      TaskSlot itemB = (TaskSlot)b;
      return itemA.index - itemB.index;
   }
}
