/*
 * Sorts PetSortEntry templates ascending by rank, then by id; the subtraction gives the sign, so
 * rank 103 against 101 returns 2.
 */
package app.pet;

import app.base.BaseState;
import app.ordered.ListSorter;

/**
 * Orders pet templates by rank, then by id.
 */
public final class PetComparator extends ListSorter {
    @Override
    public final int compare(BaseState p1, BaseState p2) {
        PetSortEntry a = (PetSortEntry) p1;
        PetSortEntry b = (PetSortEntry) p2;
        int r = a.rank - b.rank;
        if (r == 0) {
            r = a.id - b.id;
        }
        return r;
    }
}
