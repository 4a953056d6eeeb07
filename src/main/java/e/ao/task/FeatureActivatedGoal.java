package e.ao.task;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;
import app.feature.FeatureFlags;
import app.quest.ConditionParser;

public final class FeatureActivatedGoal
        extends ConditionParser {
    public int flag;

    public FeatureActivatedGoal() {
        this.conditionType = 60;
    }

    @Override
    public final void init(ConfigNode node) {
    }

    /**
     * Flag values 1 to 35 select the field of the client's nameData with the same number. Any
     * other value yields false, so a new flag needs its own case here.
     */
    @Override
    public final boolean describe() {
        GameState engine = GameState.getInstance();
        // The flags are read live on every call, so the result changes as soon as a field flips.
        // Nothing is cached in this goal, and init restores nothing.
        FeatureFlags flags = engine.nameData;
        switch (this.flag) {
            case 1: {
                return flags.flag1;
            }
            case 2: {
                return flags.flag2;
            }
            case 3: {
                return flags.flag3;
            }
            case 4: {
                return flags.flag4;
            }
            case 5: {
                return flags.flag5;
            }
            case 6: {
                return flags.flag6;
            }
            case 7: {
                return flags.flag7;
            }
            case 8: {
                return flags.flag8;
            }
            case 9: {
                return flags.flag9;
            }
            case 10: {
                return flags.flag10;
            }
            case 11: {
                return flags.flag11;
            }
            case 12: {
                return flags.flag12;
            }
            case 13: {
                return flags.flag13;
            }
            case 14: {
                return flags.flag14;
            }
            case 15: {
                return flags.flag15;
            }
            case 16: {
                return flags.flag16;
            }
            case 17: {
                return flags.flag17;
            }
            case 18: {
                return flags.flag18;
            }
            case 19: {
                return flags.flag19;
            }
            case 20: {
                return flags.flag20;
            }
            case 21: {
                return flags.flag21;
            }
            case 22: {
                return flags.flag22;
            }
            case 23: {
                return flags.flag23;
            }
            case 24: {
                return flags.flag24;
            }
            case 25: {
                return flags.flag25;
            }
            case 26: {
                return flags.flag26;
            }
            case 27: {
                return flags.flag27;
            }
            case 28: {
                return flags.flag28;
            }
            case 29: {
                return flags.flag29;
            }
            case 30: {
                return flags.flag30;
            }
            case 31: {
                return flags.flag31;
            }
            case 32: {
                return flags.flag32;
            }
            case 33: {
                return flags.flag33;
            }
            case 34: {
                return flags.flag34;
            }
            case 35: {
                return flags.flag35;
            }
        }
        return false;
    }

    @Override
    public final ConfigNode unlockFeature() {
        return null;
    }

    @Override
    public final Text getArgs() {
        // The label is the display name for flag followed by a fixed suffix. It shows no progress
        // count.
        Text source = FeatureFlags.getDisplayName(this.flag);
        Text concat = source.concat("\u6FC0\u6D3B\u4E4B\u540E");
        return concat;
    }
}
