package app.fight;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.Text;

/**
 * Diamond price of one extra arena challenge (villagecp/arena/buy 2012): ArenaScreen and
 * ArenaCallback charge amount times (buyCount + 1). Held in UpgradeState.challengePrice.
 */
public final class ChallengePrice extends BaseState {

    /** Diamonds for the first purchase of the day; each later one costs one amount more. */
    public int amount;

    /** Reads "FBPrice" from the arena purchase node; a null node or a missing key changes nothing. */
    public final void load(ConfigNode node) {
        if (node == null) {
            return;
        }
        Text key = new Text("FBPrice");
        if (node.has(key)) {
            this.amount = node.getInt(key);
        }
    }
}
