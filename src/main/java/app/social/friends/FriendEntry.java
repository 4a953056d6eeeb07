/*
 * Represents one friend: its id, a PlayerEntry that loadAvatar loads lazily, an online flag that
 * FriendIndex counts, and a SortedFriendList of VisitRequest messages that addAndSort keeps in
 * stamp order.
 */
package app.social.friends;

import app.platform.Text;

import app.GameSession;
import app.GameState;
import app.player.PlayerEntry;

import app.base.BaseState;


import sprite.FinishHandler;

// FriendEntry — 好友条目：好友 ID、玩家资料、在线标志和与其的私信列表。
public final class FriendEntry extends BaseState
{
	public PlayerEntry avatar;
	public int friendId;
	public boolean online;
	public SortedFriendList pendingSort;

	public final Text getAvatarName() {
		// Falls back to the fixed text noavatar until loadAvatar has set avatar.
		return avatar == null ? new Text("noavatar") : avatar.avatarUrl;
	}

	public FriendEntry()
	{
		this.pendingSort = new SortedFriendList();
	}

	/**
	 * Appends the message, then re-sorts the whole list, so messages stay in stamp order whatever
	 * order they arrive in.
	 */
	public final void addAndSort(VisitRequest p_ht)
	{
		this.pendingSort.pending.add(p_ht);
		this.pendingSort.sortEntries();
	}

	// 依次从本地玩家、会话缓存和客户端查找资料，都没有时向服务器请求
	public final void loadAvatar(FinishHandler p_finishhandler, FinishHandler p_failhandler)
	{
		// The profile is cached in avatar, so once found every later call finishes at once. The
		// success handler is called synchronously with null when the profile is found locally; the
		// failure handler is only used on the server path.
		if (this.avatar != null)
		{
			if (p_finishhandler != null)
				p_finishhandler.detach(null);
		}
		else
		{
			final GameState gameState = GameState.getInstance();
			if (gameState.player.uid == this.friendId)
			{
				this.avatar = gameState.player;
				if (p_finishhandler != null)
					p_finishhandler.detach(null);
			}
			else
			{
				final GameSession session = GameSession.getInstance();
				PlayerEntry friendPlayer = session.resources.findFriend(this.friendId);
				if (friendPlayer != null)
				{
					this.avatar = friendPlayer;
					if (p_finishhandler != null)
						p_finishhandler.detach(null);
				}
				else
				{
					PlayerEntry friendPlayer1 = gameState.nearbyPlayers.findItemById(this.friendId);
					if (friendPlayer1 != null)
					{
						this.avatar = friendPlayer1;
						if (p_finishhandler != null)
							p_finishhandler.detach(null);
					}
					else
					{
						FriendQueryHandler friendRequestCallback = new FriendQueryHandler();
						friendRequestCallback.target = this;
						friendRequestCallback.onSuccess = p_finishhandler;
						friendRequestCallback.onFailure = p_failhandler;
						gameState.stateMachine.matchHandler.requestFriendInfos(friendRequestCallback, this.friendId);
					}
				}
			}
		}
	}

}
