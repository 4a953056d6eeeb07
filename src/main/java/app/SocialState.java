package app;

import app.player.PlayerEntry;
import app.platform.ObjectList;
import app.social.FriendStore;

/**
 * The player's relations to other players, read from the player's own friend list
 * (GameSession.resources) and the friend requests in GameState.arenaData (a FriendStore): the dice
 * game (game.view.PlayScene) skips friends when it picks a stranger, and shows the visited
 * player's relation.
 */
public final class SocialState {

    /** statusOf: the player is a friend. */
    public static final int FRIEND = 0;
    /** statusOf: a friend request is under way between the two (sent or received). */
    public static final int REQUESTED = -5;
    /** statusOf: no relation. */
    public static final int NONE = 1;

    /** True when uid is on the player's friend list. */
    public final boolean isFriend(int uid) {
        return GameSession.getInstance().resources.hasFriend(uid);
    }

    /** FRIEND, REQUESTED or NONE for the player with this uid. */
    public final int statusOf(int uid) {
        if (isFriend(uid)) {
            return FRIEND;
        }
        FriendStore requests = GameState.getInstance().arenaData;
        if (requests != null && (contains(requests.pendingList, uid) || contains(requests.sentList, uid))) {
            return REQUESTED;
        }
        return NONE;
    }

    /** Number of friends on the player's list. */
    public final int count() {
        return GameSession.getInstance().resources.friends.items.size();
    }

    private static boolean contains(ObjectList list, int uid) {
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            PlayerEntry entry = (PlayerEntry) list.get(i);
            if (entry != null && entry.uid == uid) {
                return true;
            }
        }
        return false;
    }
}
