/*
 * Holds the friend-related state: a pending list and a sent list of PlayerEntry objects, plus a
 * FriendIndex of FriendEntry objects. Response handlers reach it through gameState.arenaData and
 * call the two removal methods when the server settles a friend request.
 */
package app.social;

import app.player.PlayerEntry;

import app.social.friends.FriendIndex;

import app.notice.NoticeStore;

import app.notice.order.NoticeBox;

import app.base.BaseState;

import app.platform.ObjectList;

// FriendStore — 好友相关数据：待处理列表、已发送列表和好友索引。
public final class FriendStore extends BaseState
{
	public int count;
	public int limit;

	public ObjectList pendingList;
	public ObjectList sentList;
	public NoticeBox friendSorter;
	public NoticeStore friendMap;
	public FriendIndex friendIndex;

	public FriendStore()
	{
		pendingList = null;
		sentList = null;
		friendSorter = new NoticeBox();
		friendMap = new NoticeStore();
		friendIndex = new FriendIndex();

		pendingList = new ObjectList();
		sentList = new ObjectList();
	}

	/**
	 * Walks from the end so removeAt never shifts an item that has not been visited yet. Every
	 * entry with that uid is dropped and nulls are skipped, so uids [5, 7, 5] with 5 become [7].
	 */
	public final void removeFromPending(int p_playerID)
	{
		for (int i = this.pendingList.size() - 1; i >= 0; i--)
		{
			PlayerEntry playerEntry = (PlayerEntry) this.pendingList.get(i);
			if (playerEntry != null && playerEntry.uid == p_playerID)
				this.pendingList.removeAt(i);
		}
	}

	public final void removeFromSent(int p_playerID)
	{
		for (int i = this.sentList.size() - 1; i >= 0; i--)
		{
			PlayerEntry playerEntry = (PlayerEntry) this.sentList.get(i);
			if (playerEntry != null && playerEntry.uid == p_playerID)
				this.sentList.removeAt(i);
		}
	}
}
