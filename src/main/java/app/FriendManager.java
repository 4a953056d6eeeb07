/*
 * Keeps the friend list keyed by uid text, with a cap of maxFriends; isFriendListFull is the check
 * that also tells the player when the cap is reached.
 */
package app;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.player.PlayerEntry;
import app.base.BaseState;
import app.dialog.MenuPanel;
import app.ordered.KeyedList;

public final class FriendManager extends BaseState {
    public KeyedList friends = null;
    /**
     * Starts at 100; only isFriendListFull compares against it, addFriend does not.
     */
    public int maxFriends;

    public FriendManager() {
        this.friends = new KeyedList();
        this.maxFriends = 100;
    }

    public final PlayerEntry findFriend(int i) {
        Text key = Text.fromInt(i);
        return (PlayerEntry) this.friends.getByKey(key);
    }

    public final void addFriend(PlayerEntry entry) {
        // Every entry added here is marked with flag set to true.
        entry.flag = true;
        Text key = Text.fromInt(entry.uid);
        this.friends.add(entry, key);
    }

    /**
     * Adds each node as a PlayerEntry through addFriend, without checking the cap.
     */
    public final void loadFriends(DataArray array) {
        int count = array.size();
        for (int i = 0; i < count; ++i) {
            ConfigNode node = array.get(i);
            PlayerEntry entry = new PlayerEntry();
            entry.load(node);
            this.addFriend(entry);
        }
    }

    public final boolean isFriendListFull() {
        // At or above the cap it shows the limit message, with $0 replaced by maxFriends such as
        // 100, and returns true.
        if (this.friends.items.size() >= this.maxFriends) {
            GameState state = GameState.getInstance();
            Text limit = Text.fromInt(this.maxFriends);
            Text template = new Text("好友数量不能超过$0。");
            Text message = template.replaceAll(state.tokenDollar0, limit);
            MenuPanel panel = new MenuPanel();
            panel.openAt(message, 1, null);
            return true;
        }
        return false;
    }

    public final boolean hasFriend(int i) {
        Text key = Text.fromInt(i);
        return this.friends.containsKey(key);
    }
}
