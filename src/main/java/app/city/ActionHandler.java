/*
 * A finish handler whose detach, when its type is 3, reads the integer carried by an IntHolder
 * state; for any other type it does nothing.
 */
package app.city;

import app.base.BaseState;
import app.platform.IntHolder;
import sprite.FinishHandler;

public final class ActionHandler extends FinishHandler {
	public LevelScene handler;
	public int type;

	public ActionHandler() {
		this.handler = null;
	}

	@Override
	public final void detach(BaseState state) {
		switch (this.type) {
			case 3: {
				int value = ((IntHolder) state).value;
				break;
			}
			default:
				break;
		}

	}
}
