/*
 * Drives a mission through completion in steps chosen by action, each branch getting its mission
 * as d. Action 1 runs the mission's tasks through an ObjectTaskRunner whose callback is a new
 * action 2. Action 2 reports finishMission to the server and files the mission as pending. Action
 * 0 marks the mission completed, shows a QuestRewardView and hands it a new action 3, which
 * re-enables the manager and unlocks features. The constructor only reads target from the shared
 * current value and leaves action at 0, so setup is what picks the step.
 */
package app.quest;

import app.config.ConfigNode;

import app.GameState;
import app.base.BaseState;
import app.feature.FeatureFlags;
import app.platform.Text;
import app.quest3.QuestRewardView;
import app.reward2.FeatureReward;
import app.village12.MissionSync;
import game.flow.ObjectTaskRunner;
import sprite.FinishHandler;

public final class MissionStepAction extends FinishHandler {
    public QuestManager target;
    public int action;

    public MissionStepAction() {
        this.target = (QuestManager) current;
    }

    @Override
    public final void detach(BaseState d) {
        Mission mission;
        switch(action) {
            case 0:
                mission = (Mission) d;
                QuestManager heroQuest = this.target;
                // The mission is flagged completed before it joins tasks and dispatchAll runs over
                // that list.
                mission.completed = true;
                heroQuest.tasks.add(mission);
                heroQuest.hasViewTask = true;
                QuestManager.dispatchAll(heroQuest.tasks);
                mission.applyToggles(false);
                MissionStepAction nextAction = new MissionStepAction();
                nextAction.setup(heroQuest, 3);
                QuestRewardView view = new QuestRewardView();
                view.bindTask(3, mission, nextAction);
                // Node 7 of the view is visible only while hasPendingCondition finds an open
                // condition.
                view.page.nodeAt(7).visible = mission.hasPendingCondition();
                return;
            case 1:
                mission = (Mission) d;
                MissionStepAction runner = new MissionStepAction();
                runner.setup(this.target, 2);
                ObjectTaskRunner run = new ObjectTaskRunner();
                run.scene = mission;
                run.callback = runner;
                run.runNext();
                return;
            case 2:
                mission = (Mission) d;
                QuestManager manager = this.target;
                MissionSync sending = manager.player.stateMachine.guildHandler;
                GameState gS = GameState.getInstance();
                // Farm points are read before the request so that a change by the time it returns
                // triggers refreshCity.
                int preEXP = gS.getFarmPoints();
                ConfigNode jsonObj = new ConfigNode();
                Text key = new Text("mid");
                jsonObj.put(key, mission.level);
                // The bundle is sent only for unclaimed rewards, while feature keys below are
                // always gathered from the same list.
                if (!mission.rewardClaimed) {
                    ConfigNode obj = MissionSync.buildItemBundle(mission.rewards);
                    key.setValue("reward");
                    jsonObj.put(key, obj);
                }

                int nFeatures = mission.rewards.size();
                Text featureKey = null;
                for(int i = 0; i < nFeatures; i++) {
                    Reward reward = (Reward) mission.rewards.get(i);
                    if (reward.kind == 8) {
                        Text fkey = FeatureFlags.getKey(((FeatureReward) reward).featureId);
                        featureKey = featureKey == null ? new Text() : featureKey.concat(",");
                        featureKey = featureKey.concatText(fkey);
                    }
                }

                if (featureKey != null) {
                    key.setValue("enable");
                    jsonObj.put(key, featureKey);
                }

                Text serverMsg = new Text("villagecp");
                Text label = new Text("mission");
                Text funcName = new Text("finishMission");
                gS.stateMachine.sendRequest(gS.stateMachine.apiHost, serverMsg, label, funcName, 5001, jsonObj, true, true, false, null);
                if (preEXP != gS.getFarmPoints()) {
                    gS.refreshCity();
                }

                // After the report the mission joins pendingTasks, and the manager is dispatched,
                // described, refreshed and re-enabled in that order.
                manager.pendingTasks.add(mission);
                QuestManager.dispatchAll(manager.pendingTasks);
                manager.describe();
                manager.collectDoneViews();
                manager.setEnabled(true);
                return;
            case 3:
                this.target.setEnabled(true);
                this.target.unlockFeature();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the two fields detach reads; every chained action here is built with new and then
     * setup.
     */
    public final void setup(QuestManager manager, int action) {
        this.target = manager;
        this.action = action;
    }
}
