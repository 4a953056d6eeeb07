/*
 * Finish handler that, in state 1, stores the model passed to detach as the reward target of the
 * EventScreen read from current when the handler is created; every other state ignores the call.
 */
package app.monster;

import app.base.BaseState;
import sprite.FinishHandler;

public final class MonsterScreenHandler extends FinishHandler {

	public EventScreen screen = (EventScreen) MonsterScreenHandler.current;
	public int state;

	@Override
	public final void detach(BaseState eventStatsModel) {
		switch (state) {
			case 1: {
				screen.rewardTarget = (MonsterTarget) eventStatsModel;
				EventScreen eventScreen = screen;
				break;
			}

			default:
				break;

		}
	}
}
