package app.map.state;

import app.base.BaseState;

/** A value with a boolean flag. */
public final class StateFlag extends BaseState {
   /**
    * Plain data holder; the fields start at 0 and false.
    */
   public int value;
   public boolean active;
}
