/*
 * Handles replies to the invite request. Code 561 caches each returned player through
 * session.resources.addFriend. Code 571 removes the target from the sent and pending lists for
 * types 13, 16, 29, 30 and 34, then shows any non-empty server message.
 */
package app.social.invite;

import app.GameSession;
import app.GameState;
import app.player.PlayerEntry;

import app.dialog.MenuPanel;

import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.ListResponse;

// InviteResponseHandler — 加好友请求（571）的响应处理器，
// 并缓存收到的好友玩家数据（561）。
public final class InviteResponseHandler extends Callback
{
	public int targetId;

	public InviteResponseHandler()
	{
	}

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
				ListResponse listResponse = (ListResponse) p_datas;
				final GameSession session = GameSession.getInstance();
				int numFriendPlayers = listResponse.list.size();
				for (int i = 0; i < numFriendPlayers; i++)
				{
					PlayerEntry friendPlayer = (PlayerEntry) listResponse.list.get(i);
					session.resources.addFriend(friendPlayer);
				}
			}
			break;
			case 571:
			switch (p_datas.type)
			{
				// Types 13 and 29 also request the target's profile again with a fresh handler
				// carrying the same id, so the 561 reply is cached by this class.
				case 13:
				case 29:
				{
					gameState.arenaData.removeFromSent(this.targetId);
					gameState.arenaData.removeFromPending(this.targetId);
					final InviteResponseHandler friendDataLoadedCallback = new InviteResponseHandler();
					friendDataLoadedCallback.targetId = this.targetId;
					gameState.stateMachine.matchHandler.requestFriendInfos(friendDataLoadedCallback, this.targetId);
				}
				break;
				case 16:
				case 30:
					gameState.arenaData.removeFromSent(this.targetId);
					gameState.arenaData.removeFromPending(this.targetId);
					break;
				case 34:
					gameState.arenaData.removeFromSent(this.targetId);
					gameState.arenaData.removeFromPending(this.targetId);
					break;
				// Other types leave both lists as they are but still show the message below.
				default:
					break;
			}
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
