/*
 * Handles the reply to the friend-profile request made by FriendEntry.loadAvatar. It stores the
 * first returned player as the target's avatar and tells the caller's success or failure handler.
 */
package app.social.friends;

import app.player.PlayerEntry;

import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.ListResponse;

import sprite.FinishHandler;

// FriendQueryHandler — 好友资料请求的响应处理器：
// 成功时设置好友的玩家资料，失败时通知 onFailure。
public final class FriendQueryHandler extends Callback
{
	public FriendEntry target;
	public FinishHandler onSuccess;
	public FinishHandler onFailure;

	public FriendQueryHandler()
	{
		super();
	}

	@Override
	public final void setIndex(int p_code)
	{
		switch (p_code)
		{
			// Only code 561 reports failure here; other codes are ignored.
			case 561:
				if (this.onFailure != null)
					this.onFailure.detach(null);
				break;
			default:
				break;
		}
	}

	@Override
	public final void setResponse(Response p_datas)
	{
		if (p_datas.type >= 0)
		{
			switch(p_datas.code)
			{
				case 561:
				{
					ListResponse listResponse = (ListResponse) p_datas;
					// An empty list with a non-negative type returns without calling either
					// handler.
					if (listResponse.list.size() > 0)
					{
						FriendEntry friendItem = this.target;
						this.target.avatar = (PlayerEntry)listResponse.list.get(0);
						if (this.onSuccess != null)
							this.onSuccess.detach(null);
					}
				}
				return;
				default:
					break;
			}
		}
		// Reached only when the type is negative or the code is not 561; only code 561 then calls
		// onFailure.
		switch (p_datas.code)
		{
			default:
				break;
			case 561:
				if (this.onFailure != null)
					this.onFailure.detach(null);
			break;
		}
	}

}
