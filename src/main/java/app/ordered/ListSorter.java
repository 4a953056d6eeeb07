/*
 * Sorts an ObjectList in place with an exchange sort. Each slot i is compared with every later
 * slot and swapped whenever the comparator's result calls for it; subclasses supply compare.
 */
package app.ordered;

import app.base.BaseState;
import app.platform.ObjectList;

public class ListSorter {

    public static void sort(ObjectList list, ListSorter cmp, boolean isMax) {
        int size = list.size();
        for (int i = 0; i < size - 1; i++) {
            BaseState base = list.get(i);
            for (int j = i + 1; j < size; j++) {
                BaseState curr = list.get(j);
                int r = cmp.compare(base, curr);
                boolean swap;
                // With isMax, a pair swaps when base is not greater, which gives descending order
                // and also swaps equal pairs. Otherwise a pair swaps when base is greater, which
                // gives ascending order.
                if (isMax) {
                    swap = r <= 0;
                } else {
                    swap = r > 0;
                }
                if (swap) {
                    list.setAt(i, curr);
                    list.setAt(j, base);
                    base = curr;
                }
            }
        }
    }

    public int compare(BaseState a, BaseState b) {
        return 0;
    }

}
