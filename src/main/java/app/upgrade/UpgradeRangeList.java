/*
 * Finds the first range, in list order, whose band contains the level after the player's resource
 * value at index 10, and returns null when no range does.
 */
package app.upgrade;

import app.GameState;

import app.base.BaseState;
import app.platform.ObjectList;

public final class UpgradeRangeList extends BaseState {
   public ObjectList ranges = null;

   public UpgradeRangeList() {
      this.ranges = new ObjectList();
   }

   public final UpgradeRange findRange() {
      int level = GameState.getInstance().player.resources.getValue(10);
      UpgradeRange range = null;
      int count = this.ranges.size();

      for(int index = 0; index < count; index++) {
         range = (UpgradeRange)this.ranges.get(index);
         // Ranges are matched against the next level, e.g. a current 4 checks 5, so a 5..9 range
         // matches; when ranges overlap, the earlier one wins.
         int nextLevel = level + 1;
         // a max level of 0 means the range is open-ended
         if(nextLevel >= range.minLevel && (nextLevel <= range.maxLevel || range.maxLevel == 0)) {
            return range;
         }
      }

      range = null;
      return range;
   }
}
