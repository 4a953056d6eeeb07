/*
 * Orders player entries by ascending level.
 */
package app.trade;

import app.base.BaseState;
import app.ordered.ListSorter;
import app.player.PlayerEntry;

/**
 * Comparator that sorts PlayerEntry objects by their sortKey.
 */
public final class SlotComparator extends ListSorter {

    @Override
    public final int compare(BaseState a, BaseState b) {
        PlayerEntry entryA = (PlayerEntry) a;
        PlayerEntry entryB = (PlayerEntry) b;
        // Level 3 against level 7 gives -4, so the first entry sorts first.
        return entryA.level - entryB.level;
    }
}
