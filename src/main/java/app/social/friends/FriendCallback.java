/*
 * Finish handler that, in mode 0, re-sorts its owner's message list by stamp; other modes do
 * nothing.
 */
package app.social.friends;

import app.base.BaseState;

import sprite.FinishHandler;

// FriendCallback — mode 为 0 时重新排序所属好友的私信列表。
public final class FriendCallback extends FinishHandler
{
	public FriendEntry owner;
	public int mode;

	public FriendCallback()
	{
		// The owner comes from the static current at construction time, so current must hold a
		// FriendEntry when the callback is created.
		this.owner = (FriendEntry) FriendCallback.current;
	}

	@Override
	public final void detach(BaseState p_state)
	{
		switch (this.mode)
		{
			case 0:
			{
				this.owner.pendingSort.sortEntries();
				FriendEntry entry = this.owner;
			}
				break;
			default:
				break;
		}
	}
}
