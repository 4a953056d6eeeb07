/*
 * Keeps FriendEntry objects in a list where getOrCreate moves the touched entry to the front,
 * giving most-recently-used order. Lookups are linear by friendId, and onlineCount is only
 * refreshed when updateOnlineCount is called.
 */
package app.social.friends;

import app.base.BaseState;

import app.platform.ObjectList;

// FriendIndex — 好友条目列表，最近使用的条目排在最前。
public final class FriendIndex extends BaseState
{
	public int onlineCount;
	public ObjectList entries;

	public FriendIndex()
	{
		entries = null;
		entries = new ObjectList();
	}

	private void insertFirst(FriendEntry p_friendentry)
	{
		entries.insert(0, p_friendentry);
	}

	public final FriendEntry findById(int p_friendId)
	{
		int count = this.entries.size();
		for (int i = 0; i < count; i++)
		{
			FriendEntry friendentry = (FriendEntry)this.entries.get(i);
			if (friendentry.friendId == p_friendId)
				return friendentry;
		}
		return null;
	}

	public final void updateOnlineCount()
	{
		// Counts from scratch so repeated calls never double count; call it after any online flag
		// changes.
		this.onlineCount = 0;
		for (int i = this.entries.size() - 1; i >= 0; i--)
		{
			if (((FriendEntry)this.entries.get(i)).online)
				this.onlineCount++;
		}
	}

	public final FriendEntry getOrCreate(int p_friendId)
	{
		FriendEntry friendentry = this.findById(p_friendId);
		if (friendentry == null)
		{
			friendentry = new FriendEntry();
			friendentry.friendId = p_friendId;
			this.insertFirst(friendentry);
		}
		else
		{
			// An existing entry moves to the front unless it is already there: entries [A, B, C]
			// with C's id give [C, A, B].
			int index = this.entries.indexOf(friendentry);
			if (index != 0)
			{
				friendentry = (FriendEntry)this.entries.get(index);
				this.entries.removeAt(index);
				this.insertFirst(friendentry);
			}
		}
		return friendentry;
	}
}
