/*
 * Pairs a grid map with a claimed flag for one reward row.
 */
package app.ui.treasure;

import app.base.BaseState;
import app.map2.GridMap;

public final class TreasureEntry extends BaseState {

   public GridMap item;
   public boolean claimed;

}
