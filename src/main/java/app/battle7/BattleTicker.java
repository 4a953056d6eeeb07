/*
 * Forwards a finish notification to its owning BattleScreen's onStateChanged only while state is
 * 0; the owner is taken from current at construction.
 */
package app.battle7;

import app.base.BaseState;
import sprite.FinishHandler;

public final class BattleTicker extends FinishHandler {
	@Override
	public final void detach(BaseState sprite) {
		switch (this.state) {
		case 0:
			this.owner.onStateChanged();
			break;
		default:
		}
	}

	public int state;
	public BattleScreen owner;

	public BattleTicker() {
		this.owner = (BattleScreen) this.current;
	}
}
