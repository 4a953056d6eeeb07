/*
 * Plain data for one reward cell: its kind, its amount, and whether the cell is shown empty.
 */
package app.battle4;

import app.base.BaseState;

public final class RewardEntry extends BaseState {

	public int kind;
	public int amount;
	public boolean hidden;
}
