package app.map.state;

import app.base.BaseState;
import app.battle.action.BaseAction;

/** Target cell of a move and the direction taken. */
public final class TileRef extends BaseState {
   public BaseAction cell;
   public int direction;
}
