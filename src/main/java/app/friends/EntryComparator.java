/*
 * Compares two player entries by subtracting b's resource value at index 9 from a's. A null on
 * either side compares as equal.
 */
package app.friends;

import app.base.BaseState;
import app.ordered.ListSorter;
import app.player.PlayerEntry;

public final class EntryComparator extends ListSorter {

	@Override
	public final int compare(BaseState a, BaseState b) {
		if (a == null || b == null) {
			return 0;
		}
		PlayerEntry ra = (PlayerEntry)a;
		PlayerEntry rb = (PlayerEntry)b;
		int result = ra.resources.getValue(9) - rb.resources.getValue(9);
		return result;
	}

}
