/*
 * A named duration price: CostTable charges perUnit for every started block of unitCount.
 */
package app.upgrade;

import app.base.BaseState;
import app.platform.Text;

public final class UpgradeCost extends BaseState {
   public Text name;
   public int unitCount;
   public int perUnit;
}
