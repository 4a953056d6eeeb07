package app;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.Text;

/**
 * Game rules sent with the seed ("ManaRegen": {"Interval", "Amount"}): manaRegen is the mana the
 * village HUD adds for every full interval (seconds) since the player's manaTime. Until the seed
 * gives an interval, none passes, so nothing is added.
 */
public final class GameSettings extends BaseState {
    public ManaRegen manaRegen = new ManaRegen();
    /**
     * The reward text of the current trial floor's badge (app.fight2.BadgeView fills its label's
     * "$0" with it); seed "TrialReward" {Text}. Empty until loaded.
     */
    public Text rewardPattern = new Text();

    public final void loadRewardPattern(ConfigNode node) {
        if (node == null) {
            return;
        }
        Text key = new Text("Text");
        if (node.has(key)) {
            rewardPattern = node.getText(key);
        }
    }

    public static final class ManaRegen extends BaseState {
        /** Seconds per step; always positive (the HUD loops on it). */
        public int interval = Integer.MAX_VALUE;
        public int amount;

        public final void load(ConfigNode node) {
            if (node == null) {
                return;
            }
            int seconds = node.getInt(new Text("Interval"));
            interval = seconds > 0 ? seconds : Integer.MAX_VALUE;
            amount = node.getInt(new Text("Amount"));
        }
    }
}
