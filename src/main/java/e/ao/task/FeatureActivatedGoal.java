/*
 * Condition tied to one numbered feature flag, met whenever the client's feature set has that flag
 * on. It keeps no saved progress: readState ignores its node and writeState returns null. The
 * answer is read fresh from the GameState singleton on each isSatisfied call, so the condition
 * turns false again if the flag is cleared. getDescription asks FeatureFlags for the flag's
 * display name and appends a fixed suffix.
 */
package e.ao.task;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;
import app.feature.FeatureFlags;
import app.quest.ConditionParser;

public final class FeatureActivatedGoal
        extends ConditionParser {
    /**
     * The flag number to test; the same number is the key passed to FeatureFlags.getDisplayName
     * for the label.
     */
    public int flag;

    public FeatureActivatedGoal() {
        this.index = 60;
    }

    @Override
    public final void readState(ConfigNode node) {
    }

    /**
     * Flag values 1 to 35 select the field of the client's features with the same number. Any
     * other value yields false, so a new flag needs its own case here.
     */
    @Override
    public final boolean isSatisfied() {
        // The singleton is fetched on each call rather than stored in a field.
        GameState engine = GameState.getInstance();
        FeatureFlags flags = engine.features;
        // Each case maps the flag number straight to the field with the same number, and no range
        // check precedes the switch.
        switch (this.flag) {
            case 1: {
                return flags.feature1;
            }
            case 2: {
                return flags.feature2;
            }
            case 3: {
                return flags.feature3;
            }
            case 4: {
                return flags.feature4;
            }
            case 5: {
                return flags.feature5;
            }
            case 6: {
                return flags.feature6;
            }
            case 7: {
                return flags.feature7;
            }
            case 8: {
                return flags.feature8;
            }
            case 9: {
                return flags.feature9;
            }
            case 10: {
                return flags.feature10;
            }
            case 11: {
                return flags.feature11;
            }
            case 12: {
                return flags.feature12;
            }
            case 13: {
                return flags.feature13;
            }
            case 14: {
                return flags.feature14;
            }
            case 15: {
                return flags.feature15;
            }
            case 16: {
                return flags.feature16;
            }
            case 17: {
                return flags.feature17;
            }
            case 18: {
                return flags.feature18;
            }
            case 19: {
                return flags.feature19;
            }
            case 20: {
                return flags.feature20;
            }
            case 21: {
                return flags.feature21;
            }
            case 22: {
                return flags.feature22;
            }
            case 23: {
                return flags.feature23;
            }
            case 24: {
                return flags.feature24;
            }
            case 25: {
                return flags.feature25;
            }
            case 26: {
                return flags.feature26;
            }
            case 27: {
                return flags.feature27;
            }
            case 28: {
                return flags.feature28;
            }
            case 29: {
                return flags.feature29;
            }
            case 30: {
                return flags.feature30;
            }
            case 31: {
                return flags.feature31;
            }
            case 32: {
                return flags.feature32;
            }
            case 33: {
                return flags.feature33;
            }
            case 34: {
                return flags.feature34;
            }
            case 35: {
                return flags.feature35;
            }
        }
        // Zero, negative numbers and numbers above 35 all end here, so a goal with such a flag is
        // never met.
        return false;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        // The name comes from FeatureFlags for the same flag number that isSatisfied tests, so the
        // label and the check stay in step.
        Text source = FeatureFlags.getDisplayName(this.flag);
        Text concat = source.concat("\u6FC0\u6D3B\u4E4B\u540E");
        return concat;
    }
}
