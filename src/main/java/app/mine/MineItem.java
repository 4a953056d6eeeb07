package app.mine;

import app.base.BaseState;

/**
 * A mine entry: its id, amount and required level.
 */
public final class MineItem extends BaseState {

	/**
	 * findItem in MineConfig matches on this id.
	 */
	public int mineId;

	public int num;

	/**
	 * MineItemComparator sorts on this value.
	 */
	public int level;
}
