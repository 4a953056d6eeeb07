/*
 * Handles all friends-screen callbacks with one handler class, where mode selects the reaction
 * that detach runs. Mode 0 switches the visible tab. Mode 1 opens a chat with the FriendEntry
 * passed as state. Mode 2, which is handed to that chat, clears the chat list selection. Mode 3
 * empties the pending request list and sends a reject-all request. configure must set screen
 * before detach runs, because every mode except the default dereferences it.
 */
package app.social2;

import app.config.ConfigNode;

import app.GameState;
import app.base.BaseState;
import app.platform.Text;
import app.profile.load.ChatScreen;
import app.social.friends.FriendEntry;
import app.village12.UserInfoApi;
import battle.ShowChangeEffect;
import sprite.FinishHandler;

public final class FriendsAction extends FinishHandler {

    public int mode;
    public FriendsScreen screen;

    @Override
    public final void detach(BaseState state) {
        switch (mode) {
            case 0: {
                screen.switchTab();
                break;
            }
            case 1: {
                // Mode 1 expects its state to be a FriendEntry; any other state fails this cast.
                FriendEntry friend = (FriendEntry) state;
                FriendsAction action = new FriendsAction();
                // The chat gets its own mode-2 handler bound to the same screen, so finishing the
                // chat resets chatTab's selection.
                action.configure(screen, 2);
                ChatScreen chat = new ChatScreen();
                chat.open(action, friend.friendId);
                ShowChangeEffect.start(screen, chat);
            } break;
            case 2: {
                screen.chatTab.lastSelected = -1;
            } break;
            case 3: {
                // The local pending list is emptied before the server request is sent, so the UI
                // clears whether or not the request succeeds.
                screen.game.arenaData.pendingList.clear();
                UserInfoApi userInfoApi = screen.game.stateMachine.matchHandler;
                GameState game = GameState.getInstance();
                Text user = new Text("user");
                Text friend = new Text("friend");
                Text rejectAll = new Text("rejectAllAddFriend");
                ConfigNode config = new ConfigNode();
                game.stateMachine.sendRequest(game.stateMachine.apiHost, user, friend, rejectAll, 578, config, false, true, true, null);
            } break;
            default:
                break;
        }
    }

    public final void configure(FriendsScreen screen, int mode) {
        this.screen = screen;
        this.mode = mode;
    }
}
