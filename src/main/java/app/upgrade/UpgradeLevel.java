/*
 * The record getUpgradeInfo returns: a byte level plus total and cost values.
 */
package app.upgrade;

import app.base.BaseState;

public final class UpgradeLevel extends BaseState {
   public byte level;
   public int total;
   public int cost;
}
