/*
 * Orders VisitRequest objects by stamp difference: stamps 100 and 130 give -30, so the first
 * compares as smaller.
 */
package app.social.friends;

import app.base.BaseState;

import app.ordered.ListSorter;

// FriendComparator — 按时间戳比较两条私信。
public final class FriendComparator extends ListSorter
{
	@Override
	public final int compare(BaseState p_first, BaseState p_second)
	{
		VisitRequest first = (VisitRequest) p_first;
		VisitRequest second = (VisitRequest) p_second;
		return first.stamp - second.stamp;
	}
}
