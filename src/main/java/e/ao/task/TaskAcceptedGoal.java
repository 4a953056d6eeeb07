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
        this.conditionType = 251;
    }

    @Override
    public final void init(ConfigNode node) {
    }

    /**
     * Satisfied if taskId appears in either tasks or pendingTasks. Tasks is checked first, and
     * either match is enough.
     */
    @Override
    public final boolean describe() {
        GameState engine = GameState.getInstance();
        if (QuestManager.containsTaskId(engine.missionData.tasks, this.taskId)) {
            return true;
        }
        if (QuestManager.containsTaskId(engine.missionData.pendingTasks, this.taskId)) return true;
        return false;
    }

    @Override
    public final ConfigNode unlockFeature() {
        return null;
    }

    @Override
    public final Text getArgs() {
        return new Text("\u63A5\u53D7\u4EFB\u52A1 ").appendInt(this.taskId);
    }
}
