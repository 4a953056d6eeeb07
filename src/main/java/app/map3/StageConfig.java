/*
 * Holds one stage's id, cell and row counts, difficulty and reward count, with a keyed cell map
 * that starts null.
 */
package app.map3;

import app.base.BaseState;
import app.ordered.KeyedList;

public final class StageConfig extends BaseState {
	public int stageId;
	public int cellCount;
	public int rowCount;
	public int difficulty;
	public int rewardCount;
	public KeyedList cellMap = null;

	public StageConfig() {
	}
}
