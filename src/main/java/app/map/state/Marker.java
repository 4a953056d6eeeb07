package app.map.state;

import app.base.BaseState;
import app.battle.action.BaseAction;
import app.sprite.Sprite;

/**
 * The player's marker on the grid — a position, the cell it stands on,
 * a sprite and an id.
 */
public final class Marker extends BaseState {
   public int x;
   public int y;
   public BaseAction action;
   public Sprite sprite;
   public int id;

   {
      // id stays -1 until the marker is assigned.
      this.sprite = null;
      this.id = -1;
   }

   /**
    * Updates x and y only; action, which saveState writes, is left unchanged.
    */
   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }
}
