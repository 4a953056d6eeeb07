/*
 * Handles the code 574 reply for a player: it removes that friendId from the pending list only,
 * leaving the sent list, and shows any non-empty server message. setIndex and other codes do
 * nothing.
 */
package app.social.removal;

import app.GameState;

import app.dialog.MenuPanel;

import app.protocol.Callback;
import app.protocol.Response;

// FriendRemoveHandler — 请求 574 的响应处理器：从待处理列表移除该玩家。
public final class FriendRemoveHandler extends Callback
{
	public int friendId;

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
			case 574:
				gameState.arenaData.removeFromPending(this.friendId);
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
