/*
 * Plain data holder tying a MineItem to a position and a quantity.
 */
package app.mine;

import app.base.BaseState;

public final class MineSlot extends BaseState {
	public int index;
	public int amount;
	public MineItem item;
}
