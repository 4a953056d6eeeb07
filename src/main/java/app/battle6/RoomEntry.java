/*
 * One revealed sweep round: its loot and 1-based display index.
 */
package app.battle6;

import app.base.BaseState;

public final class RoomEntry extends BaseState {
    public RoomLoot room;
    public int index;
}
