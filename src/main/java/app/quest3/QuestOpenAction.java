/*
 * Routes a finished action back to its QuestScreen: action code 0 calls the screen's startTask,
 * and any other code does nothing.
 */
package app.quest3;

import app.base.BaseState;
import sprite.FinishHandler;

public final class QuestOpenAction extends FinishHandler {

	public int action;
	public QuestScreen screen = (QuestScreen) null;
	
	/**
	 * The screen field must be set before this runs when action is 0.
	 */
	public final void detach(BaseState unused) {
        switch (this.action) {
            case 0:
                this.screen.startTask();
                break;
            default:
                break;
        }
	}
}
