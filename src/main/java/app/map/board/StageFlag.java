/*
 * Holds a counter and an on/off flag, which start at zero and false.
 */
package app.map.board;

import app.base.BaseState;

public final class StageFlag extends BaseState {
	public int count;
	public boolean enabled;

	public StageFlag() {
	}
}
