/*
 * Wraps a list of VisitRequest objects that sortEntries sorts in place with a FriendComparator, so
 * callers add to pending and then call sortEntries.
 */
package app.social.friends;

import app.base.BaseState;

import app.ordered.ListSorter;

import app.platform.ObjectList;

// SortedFriendList — 按时间戳排序的私信列表。
public final class SortedFriendList extends BaseState
{
	public ObjectList pending;

	public SortedFriendList()
	{
		pending = null;
		pending = new ObjectList();
	}

    public final void sortEntries()
    {
        FriendComparator stpComparator = new FriendComparator();
        ListSorter.sort(pending, stpComparator, false);
    }
}
