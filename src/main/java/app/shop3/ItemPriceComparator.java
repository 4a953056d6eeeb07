/*
 * Orders CounterHolder entries by ascending slot number, returning the difference of the two
 * slots.
 */
package app.shop3;

import app.base.BaseState;
import app.stats.CounterHolder;
import app.ordered.ListSorter;

public final class ItemPriceComparator extends ListSorter {
    @Override
    public final int compare(BaseState a, BaseState b) {
        CounterHolder item1 = (CounterHolder) a;
        CounterHolder item2 = (CounterHolder) b;
        return item1.slot - item2.slot;
    }
}
