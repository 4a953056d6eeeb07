/*
 * Handles replies on the friend-request channel. Code 561 caches each returned player through
 * session.resources.addFriend. Code 573 clears the target from the pending and sent lists
 * according to the reply type and shows any server message.
 */
package app.social.handlers;

import app.GameSession;
import app.GameState;
import app.player.PlayerEntry;

import app.dialog.MenuPanel;

import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.ListResponse;

// FriendPacketHandler — 好友请求（573）的响应处理器，
// 并缓存收到的好友玩家数据（561）。
public final class FriendPacketHandler extends Callback
{
	public int targetId;

	@Override
	public final void setIndex(int p_code)
	{
	}

	@Override
	public final void setResponse(Response p_datas)
	{
		final GameState gameState = GameState.getInstance();
		switch (p_datas.code)
		{
			case 561:
			{
				final GameSession session = GameSession.getInstance();
				ListResponse listResponse = (ListResponse) p_datas;
				int numFriendPlayers = listResponse.list.size();
				for (int i = 0; i < numFriendPlayers; i++)
				{
					PlayerEntry friendPlayer = (PlayerEntry) listResponse.list.get(i);
					session.resources.addFriend(friendPlayer);
				}
			}
			break;
			case 573:
				switch(p_datas.type)
				{
					// For types 13 and 29 the target's profile is also requested again, with a new
					// handler for the same id, so the profile reply can reach the 561 branch and
					// be cached.
					case 13:
					case 29:
					{
						gameState.arenaData.removeFromSent(this.targetId);
						gameState.arenaData.removeFromPending(this.targetId);
						final FriendPacketHandler friendDataLoadedCallback = new FriendPacketHandler();
						friendDataLoadedCallback.targetId = this.targetId;
						gameState.stateMachine.matchHandler.requestFriendInfos(friendDataLoadedCallback, this.targetId);
					}
					break;
					case 34:
					{
						gameState.arenaData.removeFromSent(this.targetId);
						gameState.arenaData.removeFromPending(this.targetId);
					}
					break;
					default:
						break;
				}
				// Runs for every 573 reply, whatever its type, whenever the message is non-empty.
				if (p_datas.message.length() > 0)
				{
					final MenuPanel messageDialog = new MenuPanel();
					messageDialog.openAt(p_datas.message, 1, null);
				}
				break;
			default:
				break;
		}
	}

}
