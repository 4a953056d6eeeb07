/*
 * Orders treasure entries by map layers, returning second minus first, so 3 against 5 gives 2.
 */
package app.ui.treasure;

import app.base.BaseState;
import app.ordered.ListSorter;

public final class TreasureEntryComparator extends ListSorter {

   public int compare(BaseState first, BaseState second) {
      TreasureEntry entry = (TreasureEntry)first;
      return ((TreasureEntry)second).item.layers - entry.item.layers;
   }

}
