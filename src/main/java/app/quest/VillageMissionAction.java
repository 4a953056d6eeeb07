/*
 * Completes a quest chain in two steps selected by action. Action 1 runs the chain's pending tasks
 * through a PendingTaskRunner whose callback is a new action 2. Action 2 reports finishMission
 * with the chain's rewardCount as mid, its full reward bundle and any feature keys, then updates
 * the QuestManager. target starts from the shared current value, so setup is used to set both
 * target and action, and any other action value does nothing.
 */
package app.quest;

import app.config.ConfigNode;

import app.GameState;
import app.base.BaseState;
import app.feature.FeatureFlags;
import app.platform.Text;
import app.quest2.QuestChain;
import app.reward2.FeatureReward;
import app.village12.MissionSync;
import game.flow.PendingTaskRunner;
import sprite.FinishHandler;

public final class VillageMissionAction extends FinishHandler {
    public QuestManager target;
    public int action;

    public VillageMissionAction() {
        this.target = (QuestManager) current;
    }

    @Override
    public final void detach(BaseState d) {
        switch(action) {
            case 1: {
                QuestChain chain = (QuestChain) d;
                VillageMissionAction missionAction = new VillageMissionAction();
                missionAction.setup(this.target, 2);
                PendingTaskRunner runner = new PendingTaskRunner();
                runner.stage = chain;
                runner.callback = missionAction;
                runner.runNext();
                return;
            }
            case 2: {
                QuestChain missionState = (QuestChain) d;
                QuestManager manager = this.target;

                MissionSync sending = manager.player.stateMachine.guildHandler;
                GameState gS = GameState.getInstance();
                ConfigNode jsonObj = new ConfigNode();
                Text key = new Text("mid");
                // Unlike MissionStepAction, mid here is rewardCount, and the reward bundle goes in
                // with no claimed check.
                jsonObj.put(key, missionState.rewardCount);
                ConfigNode obj = MissionSync.buildItemBundle(missionState.rewards);
                key.setValue("reward");
                jsonObj.put(key, obj);
                int nFeatures = missionState.rewards.size();
                Text featureKey = null;
                for(int i = 0; i < nFeatures; i++) {
                    Reward reward = (Reward) missionState.rewards.get(i);
                    if (reward.kind == 8) {
                        Text fkey = FeatureFlags.getKey(((FeatureReward) reward).featureId);
                        // Feature keys of kind 8 rewards join as "k1,k2"; with none, enable is
                        // omitted.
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
                // Request code 5003 keeps this report apart from the 5001 and 5002 ones.
                gS.stateMachine.sendRequest(gS.stateMachine.apiHost, serverMsg, label, funcName, 5003, jsonObj, true, true, false, null);
                // The chain is marked started and kept among the rewarded chains only after the
                // request call, then the next ready chain is shown.
                missionState.started = true;
                manager.rewardTasks.add(missionState);
                manager.showReadyDialog();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Sets the manager and step read by detach.
     */
    public final void setup(QuestManager manager, int action) {
        this.target = manager;
        this.action = action;
    }
}
