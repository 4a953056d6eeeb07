/*
 * Pairs a board cell with a direction code, which is the form StageMap.getNextMove returns.
 */
package app.map.board;

import app.map.treasure.Skill;
import app.base.BaseState;

public final class CellRef extends BaseState {
	public Skill cell;
	public int direction;
}
