/*
 * Orders NoticeEntry objects for ListSorter by their order field; it returns a negative value when
 * the left entry's order is smaller.
 */
package app.notice.order;

import app.base.BaseState;
import app.ordered.ListSorter;

public final class NoticeComparator extends ListSorter {

	@Override
	public final int compare(BaseState left, BaseState right) {
		final NoticeEntry a = (NoticeEntry) left;
		final NoticeEntry b = (NoticeEntry) right;
		return a.order - b.order;
	}
}
