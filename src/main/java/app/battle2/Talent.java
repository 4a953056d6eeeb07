package app.battle2;

import app.base.BaseState;

/**
 * A bonus that a team carries into a fight (a treasure-map buff, a reward by type). The battle
 * simulator asks each talent of a unit for the amount of one bonus type; a talent answers only for
 * the type it holds and 0 for every other one. The types follow the buff table of
 * app.battle.action.BuffAction: 3 max hp, 4 to 9 normal, spell and skill attack and defence (all
 * three in hundredths of a percent), 10 momentum, 11 critical, 12 dodge, 13 block, 14 break, 15
 * toughness, 16 hit and 17 kill (levels).
 */
public abstract class Talent extends BaseState {

    /** Max hp rate, in hundredths of a percent. */
    public int rewardOfType3() {
        return 0;
    }

    /** Normal attack rate, in hundredths of a percent. */
    public int rewardOfType4() {
        return 0;
    }

    /** Spell attack rate, in hundredths of a percent. */
    public int rewardOfType5() {
        return 0;
    }

    /** Skill attack rate, in hundredths of a percent. */
    public int rewardOfType6() {
        return 0;
    }

    /** Normal defence rate, in hundredths of a percent. */
    public int rewardOfType7() {
        return 0;
    }

    /** Spell defence rate, in hundredths of a percent. */
    public int rewardOfType8() {
        return 0;
    }

    /** Skill defence rate, in hundredths of a percent. */
    public int rewardOfType9() {
        return 0;
    }

    /** Momentum added at the start of a fight. */
    public int rewardOfType10() {
        return 0;
    }

    /** Critical level. */
    public int rewardOfType11() {
        return 0;
    }

    /** Dodge level. */
    public int rewardOfType12() {
        return 0;
    }

    /** Block level. */
    public int rewardOfType13() {
        return 0;
    }

    /** Break (block piercing) level. */
    public int rewardOfType14() {
        return 0;
    }

    /** Toughness (critical resistance) level. */
    public int rewardOfType15() {
        return 0;
    }

    /** Hit level. */
    public int rewardOfType16() {
        return 0;
    }

    /** Kill (critical damage) level. */
    public int rewardOfType17() {
        return 0;
    }
}
