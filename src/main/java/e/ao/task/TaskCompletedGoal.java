/*
 * Condition on a task id whose test depends on its range: ids below 60000 are looked up in
 * pendingTasks, ids from 60000 to 60999 are matched against the sceneType of guideTasks entries,
 * and any higher id counts as met. Nothing is persisted.
 */
package e.ao.task;

import app.GameState;

import app.config.ConfigNode;
import app.platform.ObjectList;
import app.platform.Text;
import app.quest.ConditionParser;
import app.quest.QuestManager;
import game.scene.ActionFactory;

public final class TaskCompletedGoal
        extends ConditionParser {
    public int taskId;

    public TaskCompletedGoal() {
        this.index = 250;
    }

    @Override
    public final void readState(ConfigNode node) {
    }

    @Override
    public final boolean isSatisfied() {
        boolean found=false;
        GameState engine = GameState.getInstance();
        // Below 60000 only pendingTasks is consulted, so id 12345 is met while it sits in that
        // list.
        if (this.taskId < 60000) {
            if (!QuestManager.containsTaskId(engine.missionData.pendingTasks, this.taskId)) return false;
            return true;
        }
        // In this range the id is compared with each guide entry's sceneType, and the loop stops
        // at the first match.
        if (this.taskId < 61000) {
            ObjectList guides = engine.missionData.guideTasks;
            int actionId = this.taskId;
            int size = guides.size();
            for (int i = 0; i < size; ++i) {
                ActionFactory actionFactory = (ActionFactory) guides.get(i);
                if (actionFactory.sceneType != actionId) continue;
                found = true;
                break;
            }
            if (!found) return false;
            return true;
        }
        // Ids of 61000 and above need no lookup and are always treated as met.
        return true;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        return new Text("\u5B8C\u6210\u4EFB\u52A1 ").appendInt(this.taskId);
    }
}
