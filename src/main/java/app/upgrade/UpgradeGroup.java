/*
 * Holds a level range, a count and a map of items; its only behavior is creating the empty map.
 */
package app.upgrade;

import app.base.BaseState;
import app.platform.ObjectMap;

public final class UpgradeGroup extends BaseState {
   public int startLevel;
   public int endLevel;
   public int count;
   public ObjectMap items = null;

   public UpgradeGroup() {
      this.items = new ObjectMap();
   }
}
