/*
 * Condition met when taskId appears in either the mission data's tasks list or its pendingTasks
 * list, checked through QuestManager on each call. Nothing is saved.
 */
package e.ao.task;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;
import app.quest.ConditionParser;
import app.quest.QuestManager;

public final class TaskAcceptedGoal
        extends ConditionParser {
    public int taskId;

    public TaskAcceptedGoal() {
        this.index = 251;
    }

    @Override
    public final void readState(ConfigNode node) {
    }

    @Override
    public final boolean isSatisfied() {
        GameState engine = GameState.getInstance();
        // tasks is checked first, and pendingTasks is consulted only when the id is not found
        // there.
        if (QuestManager.containsTaskId(engine.missionData.tasks, this.taskId)) {
            return true;
        }
        if (QuestManager.containsTaskId(engine.missionData.pendingTasks, this.taskId)) return true;
        return false;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        // A fixed label followed by the task id.
        return new Text("\u63A5\u53D7\u4EFB\u52A1 ").appendInt(this.taskId);
    }
}
