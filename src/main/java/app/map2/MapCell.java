package app.map2;

import app.base.BaseState;
import app.ordered.KeyedList;

/** One cell of a map grid with a keyed list of items. */
public final class MapCell extends BaseState {
   /**
    * Plain data holder; items starts null and is not allocated here.
    */
   public int type;
   public int count;
   public int variant;
   public int state;
   public int flags;
   public KeyedList items = null;
}
