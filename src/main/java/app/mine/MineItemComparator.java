/*
 * Orders MineItem objects for ListSorter by level; it returns a negative value when the left
 * item's level is lower.
 */
package app.mine;

import app.base.BaseState;
import app.ordered.ListSorter;

public final class MineItemComparator extends ListSorter {

	@Override
	public final int compare(BaseState left, BaseState right) {
		final MineItem a = (MineItem) left;
		final MineItem b = (MineItem) right;
		return a.level - b.level;
	}
}
