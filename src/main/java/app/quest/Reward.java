/*
 * Base of mission rewards with a kind tag, an owner callback and a done flag, plus a parser for
 * "name:amount" text. parse lowercases the name and returns the matching subclass with its amount
 * set, or logs the key and returns null. The base grant only sets done, and the base describe
 * returns null, which Mission.unlockFeature skips.
 */
package app.quest;

import app.base.BaseState;
import app.platform.AppUtil;
import app.platform.Text;
import app.reward2.CoinReward;
import app.reward2.DiamondReward;
import app.reward2.ExpReward;
import app.reward2.FoodReward;
import app.reward2.ReputationReward;
import app.reward2.StrengthReward;
import app.platform.ObjectList;
import sprite.FinishHandler;

public class Reward extends BaseState {
    public int kind;
    public FinishHandler owner;
    public boolean done;

    public static Reward parse(Text key) {
        ObjectList ops = key.split(':');
        // Example: "Gold:50" gives a CoinReward with amount 50, and "mana" maps to StrengthReward.
        Text reward = ((Text) ops.get(0)).toLowerCase();
        int amount = ((Text) ops.get(1)).toInt();
        if (reward.equalsText(new Text("exp"))) {
            ExpReward state = new ExpReward();
            state.amount = amount;
            return state;
        } else if (reward.equalsText(new Text("gold"))) {
            CoinReward state2 = new CoinReward();
            state2.amount = amount;
            return state2;
        } else if (reward.equalsText(new Text("diamond"))) {
            DiamondReward state4 = new DiamondReward();
            state4.amount = amount;
            return state4;
        } else if (reward.equalsText(new Text("food"))) {
            FoodReward state3 = new FoodReward();
            state3.amount = amount;
            return state3;
        } else if (reward.equalsText(new Text("mana"))) {
            StrengthReward state5 = new StrengthReward();
            state5.amount = amount;
            return state5;
        } else if (reward.equalsText(new Text("reputation"))) {
            ReputationReward state6 = new ReputationReward();
            state6.amount = amount;
            return state6;
        } else {
            AppUtil.logDebug(new Text("未识别动作 ").concatText(key));
            return null;
        }
    }

    /**
     * Sets done to true on each call.
     */
    public void grant(FinishHandler callback) {
        done = true;
    }

    public Text describe() {
        return null;
    }
}
