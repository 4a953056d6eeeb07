/*
 * Confirms a mission from a dialog: when its action code is 0, it marks the stage's mission as
 * reward-claimed and passes it to the QuestManager's startTask; any other code does nothing.
 */
package app.quest3;

import app.GameState;
import app.base.BaseState;
import app.quest.Mission;
import app.quest.QuestManager;
import sprite.FinishHandler;

public final class QuestFinishAction extends FinishHandler {

	public int action;
	public QuestStage stage = (QuestStage) null;

	/**
	 * The dialog argument is ignored; stage must be set before this runs, because the mission is
	 * read from stage.task.
	 */
	public final void detach(BaseState dialog) {
        switch (this.action) {
            case 0:
            	GameState game = GameState.getInstance();
            	QuestManager qm = game.missionData;
            	Mission t = this.stage.task;
            	t.rewardClaimed = true;
            	qm.startTask(t);
            	break;
            default:
                break;
        }
	}

}
