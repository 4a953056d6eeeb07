/*
 * Finish handler that, for action 0, sends an inviteFriend request to the user/friend API with the
 * target uid as fuid and request code 571. It hands the reply to an InviteResponseHandler for the
 * same target.
 */
package app.social.invite;

import app.config.ConfigNode;
import app.platform.Text;

import app.GameState;

import app.base.BaseState;


import app.village12.UserInfoApi;

import sprite.FinishHandler;

// InviteFriendCallback — 确认后向服务器发送加好友请求。
public final class InviteFriendCallback extends FinishHandler
{
	public int targetId;
	public int action;

	public InviteFriendCallback()
	{
	}

	@Override
	public final void detach(BaseState p_state)
	{
		// Any action other than 0 does nothing. As an int field, action starts at 0, so a new
		// instance sends the invite unless action is changed.
		switch (this.action)
		{
			case 0:
			{
				final GameState gameState = GameState.getInstance();
				final InviteResponseHandler inviteResponseCallback = new InviteResponseHandler();
				inviteResponseCallback.targetId = this.targetId;
				UserInfoApi userInfoApi = gameState.stateMachine.matchHandler;
				int friendId = this.targetId;
				GameState gameState1 = GameState.getInstance();
				Text moduleText = new Text("user");
				Text sectionText = new Text("friend");
				Text actionText = new Text("inviteFriend");
				ConfigNode params = new ConfigNode();
				Text key = new Text();
				key.setValue("fuid");
				params.put(key, friendId);
				gameState1.stateMachine.sendRequest(gameState1.stateMachine.apiHost, moduleText, sectionText, actionText, 571, params, false, true, true, inviteResponseCallback);
			}
			break;
			default:
				break;
		}
	}

}
