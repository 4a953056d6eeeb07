package screen.board;

import app.GameState;
import app.dialog.MenuPanel;
import app.platform.Text;
import app.social.FriendStore;

/**
 * The message board the village HUD opens (button 9, lit by feature 19, messages): a panel with
 * the friend requests waiting for the player and the ones the player sent.
 */
public final class BoardScreen {

    public final void open() {
        GameState game = GameState.getInstance();
        game.playerStats.playSound(0);
        FriendStore requests = game.arenaData;
        int waiting = requests == null ? 0 : requests.pendingList.size();
        int sent = requests == null ? 0 : requests.sentList.size();
        Text message = new Text("留言板|待处理的好友请求：").appendInt(waiting)
                .concat("|已发出的好友请求：").appendInt(sent);
        new MenuPanel().openAt(message, 1, null);
    }
}
