/*
 * Finishes a guide action's reward. On action 4 it reports the finished ActionFactory to the
 * server and then refreshes the owning QuestManager. target is read from the shared current value
 * at construction, and action must be set on the field before detach; any other value does
 * nothing. The report carries the scene type as mid, a bundle built from the finished rewards and,
 * when kind 8 rewards exist, their feature keys joined by commas.
 */
package app.quest;

import app.config.ConfigNode;

import app.GameState;
import app.base.BaseState;
import app.feature.FeatureFlags;
import app.platform.Text;
import app.reward2.FeatureReward;
import app.village12.MissionSync;
import game.scene.ActionFactory;
import sprite.FinishHandler;

public final class MissionRewardAction extends FinishHandler {
    public QuestManager target;
    public int action;

    public MissionRewardAction() {
        this.target = (QuestManager) current;
    }

    @Override
    public final void detach(BaseState d) {
        switch(this.action) {
            case 4:
                ActionFactory oAction = (ActionFactory) d;
                QuestManager manager = this.target;
                MissionSync sending = manager.player.stateMachine.guildHandler;
                GameState gameState = GameState.getInstance();
                ConfigNode jsonObj = new ConfigNode();
                // One key Text is renamed with setValue before each put, in the order mid, reward,
                // enable.
                Text key = new Text("mid");
                jsonObj.put(key, oAction.sceneType);
                ConfigNode obj = MissionSync.buildItemBundle(oAction.finished);
                key.setValue("reward");
                jsonObj.put(key, obj);
                int nFeatures = oAction.finished.size();
                Text featureKey = null;
                for(int i = 0; i < nFeatures; i++) {
                    Reward reward = (Reward) oAction.finished.get(i);
                    if (reward.kind == 8) {
                        Text fkey = FeatureFlags.getKey(((FeatureReward) reward).featureId);
                        // The first feature key starts from a fresh Text and each later one adds a
                        // comma first, so keys k1 and k2 give "k1,k2". With no kind 8 reward,
                        // enable is left out.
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
                // Sent with request code 5002, where the step and village actions use 5001 and
                // 5003.
                gameState.stateMachine.sendRequest(gameState.stateMachine.apiHost, serverMsg, label, funcName, 5002, jsonObj, true, true, false, null);
                // After the report, the guide task is recorded, views are refreshed, the farm's
                // building unlocks are refreshed and the manager is re-enabled.
                manager.guideTasks.add(oAction);
                manager.collectDoneViews();
                manager.describe();
                manager.player.farmNpcs.refreshUnlocks();
                // Building taps come back, off since the overlay started this reward.
                manager.player.farmNpcs.ready = true;
                manager.setEnabled(true);
                break;
            default:
                break;
        }
    }
}
