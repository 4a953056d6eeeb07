/*
 * Compares escort records by roll, returning the first record's roll minus the second's.
 */
package game.escort;

import app.escort.EscortRecord;
import app.base.BaseState;
import app.ordered.ListSorter;

public final class SortByKeyComparator extends ListSorter {
	public final int compare(BaseState obj1, BaseState obj2) {
		EscortRecord route1 = (EscortRecord)obj1;
		EscortRecord route2 = (EscortRecord)obj2;
		return route1.roll - route2.roll;
	}
}
