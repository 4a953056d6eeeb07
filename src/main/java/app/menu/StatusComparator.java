/*
 * Puts unfinished TaskSlots, those whose progress is below timesMax, before finished ones. The
 * result is always -1, 0 or 1.
 */
package app.menu;

import app.activity2.TaskSlot;
import app.base.BaseState;
import app.ordered.ListSorter;

public final class StatusComparator extends ListSorter {
   @Override
   public final int compare(BaseState a, BaseState b) {
      TaskSlot taskA = (TaskSlot)a;
      TaskSlot taskB = (TaskSlot)b;
      return (taskA.progress >= taskA.timesMax?1:0) - (taskB.progress >= taskB.timesMax?1:0);
   }
}
