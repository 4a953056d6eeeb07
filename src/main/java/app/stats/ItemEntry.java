/*
 * Plain value holder for an item's name, rank and quantity, with no behavior.
 */
package app.stats;

import app.base.BaseState;
import app.platform.Text;

/** 物品条目值对象:名称 + 档次 + 数量.*/
public final class ItemEntry extends BaseState {
    public Text name;
    public int rank;
    public int quantity;
}
