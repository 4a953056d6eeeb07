/*
 * Turns quest rewards into a payload node and credits them to the player at the same time, and
 * sends mission progress as a map keyed by mission id. buildItemBundle applies each reward as it
 * encodes it, so calling it twice on the same list credits the rewards twice.
 */
package app.village12;

import app.GameState;

import app.config.ConfigNode;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Text;
import app.reward2.CoinReward;
import app.reward2.DiamondReward;
import app.reward2.ExpReward;
import app.reward2.FoodReward;
import app.reward2.MonsterOrbReward;
import app.reward2.ReputationReward;
import app.reward2.StrengthReward;
import app.quest.Reward;

public final class MissionSync {

    public static ConfigNode buildItemBundle(ObjectList rewards) {
        GameState client = GameState.getInstance();
        ConfigNode result = new ConfigNode();
        int count = rewards.size();

        for (int i = 0; i < count; i++) {
            Reward reward = (Reward) rewards.get(i);
            // Each kind maps to one payload key and one GameState call: 1 exp/tryLevelUp, 2
            // Amt/addCoins, 3 goods/addWood, 4 FBAmt/addFarmPoints, 5 mana/addFood, 6
            // reputation/addGold, 7 monBall/addMana. Any other kind is skipped. The reward's class
            // must match its kind, or the cast throws ClassCastException.
            switch (reward.kind) {
                case 1:
                    ExpReward expReward = (ExpReward) reward;
                    result.put(new Text("exp"), expReward.amount);
                    client.tryLevelUp(expReward.amount);
                    break;
                case 2:
                    CoinReward coinReward = (CoinReward) reward;
                    result.put(new Text("Amt"), coinReward.amount);
                    client.addCoins(coinReward.amount);
                    break;
                case 3:
                    FoodReward foodReward = (FoodReward) reward;
                    result.put(new Text("goods"), foodReward.amount);
                    client.addWood(foodReward.amount);
                    break;
                case 4:
                    DiamondReward diamondReward = (DiamondReward) reward;
                    result.put(new Text("FBAmt"), diamondReward.amount);
                    client.addFarmPoints(diamondReward.amount);
                    break;
                case 5:
                    StrengthReward strengthReward = (StrengthReward) reward;
                    result.put(new Text("mana"), strengthReward.amount);
                    client.addFood(strengthReward.amount);
                    break;
                case 6:
                    ReputationReward reputationReward = (ReputationReward) reward;
                    result.put(new Text("reputation"), reputationReward.amount);
                    client.addGold(reputationReward.amount);
                    break;
                case 7:
                    MonsterOrbReward monsterOrbReward = (MonsterOrbReward) reward;
                    result.put(new Text("monBall"), monsterOrbReward.amount);
                    client.addMana(monsterOrbReward.amount);
                    break;
            }
        }

        return result;
    }

    /**
     * ids and nodes are paired by index, so nodes needs at least as many entries as ids. Each node
     * is stored inside myMission under its id as text; for example, id 12 goes under the key "12".
     */
    public static void sendMissionUpdate(IntList ids, ObjectList nodes) {
        GameState client = GameState.getInstance();
        ConfigNode root = new ConfigNode();
        Text missionKey = new Text("myMission");
        ConfigNode missions = new ConfigNode();

        int count = ids.size();
        for (int i = 0; i < count; i++) {
            missions.put(Text.fromInt(ids.get(i)), (ConfigNode) nodes.get(i));
        }

        root.put(missionKey, missions);
        Text villagecp = new Text("villagecp");
        Text mission = new Text("mission");
        Text updateMission = new Text("updateMission");
        // The callback is null, so the reply is not passed to any caller.
        client.stateMachine.sendRequest(client.stateMachine.apiHost, villagecp, mission, updateMission, 5000, root, true, true, false, null);
    }
}
