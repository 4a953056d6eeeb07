/*
 * Stores per-friend FightRecord values (money and reputation) keyed by the friend's id as text,
 * loaded from the child nodes of a config node.
 */
package app;

import app.config.ConfigNode;
import app.platform.Text;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import game.logic.fight.FightRecord;

public final class FriendStore extends BaseState {
    public ObjectMap friends = null;

    public FriendStore() {
        this.friends = new ObjectMap();
    }

    public final FightRecord getFriend(int i) {
        // Id 42 is looked up under the key "42".
        Text key = Text.fromInt(i);
        return (FightRecord) this.friends.getEntry(key);
    }

    /**
     * Each key of node names a child holding money and reputation; records are added to friends
     * without clearing it. Returns true whether node is null or not.
     */
    public final boolean loadFriends(ConfigNode node) {
        if (node != null) {
            ObjectList keys = node.keys();
            int count = keys.size();
            for (int i = 0; i < count; ++i) {
                Text key = (Text) keys.get(i);
                ConfigNode child = node.getNode(key);
                FightRecord record = new FightRecord();
                Text field = new Text();
                field.setValue("money");
                record.money = child.getInt(field);
                field.setValue("reputation");
                record.reputation = child.getInt(field);
                this.friends.putEntry(key, record);
            }
            return true;
        }
        return true;
    }
}
