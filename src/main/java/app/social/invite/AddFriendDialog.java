/*
 * Asks the player to confirm adding another player as a friend. The question text has $0 replaced
 * by that player's name, and the dialog is given an InviteFriendCallback with action 0 and the
 * player's uid; that callback's detach sends the invite.
 */
package app.social.invite;

import app.platform.Text;

import app.GameState;
import app.player.PlayerEntry;

import app.base.BaseState;

import app.dialog.DialogBox;


// AddFriendDialog — 加好友确认对话框。
public final class AddFriendDialog extends BaseState
{
	// MARK: - 加好友对话框
	public static void openAddFriendDialog(PlayerEntry p_playerprompt)
	{
		final GameState gameState = GameState.getInstance();

		final InviteFriendCallback inviteDialog = new InviteFriendCallback();
		inviteDialog.targetId = p_playerprompt.uid;
		inviteDialog.action = 0;

		Text text = new Text("加为好友");	// Add friend
		Text question = new Text("是否将$0加为好友？").replaceAll(gameState.tokenDollar0, p_playerprompt.name);	// Add $0 as a friend?
		gameState.avatarCache.loadEntry(p_playerprompt.avatarUrl, null).getImage();
		final DialogBox choiceDialog = new DialogBox();
		choiceDialog.open(text, question, 6, inviteDialog, null);
	}

}
