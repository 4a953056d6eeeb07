/*
 * A level band from minLevel to maxLevel with a value; UpgradeRangeList treats a maxLevel of 0 as
 * having no upper bound.
 */
package app.upgrade;

import app.base.BaseState;

public final class UpgradeRange extends BaseState {
   public int minLevel;
   public int maxLevel;
   public int value;
}
