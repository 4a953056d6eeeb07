package game.logic.fight;

import app.base.BaseState;

/**
 * One friend's entry in app.FriendStore: the money and reputation a fight against that friend is
 * worth, as loadFriends reads them.
 */
public final class FightRecord extends BaseState {
    public int money;
    public int reputation;
}
