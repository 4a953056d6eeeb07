package app.battle2.state;

import app.base.BaseState;

/**
 * One effect of a buff in the battle simulator. type picks the rule (1 stun, 2 silence, 3
 * confusion, 4 hp loss each turn, 5 to 8 fixed block, critical and dodge raises, 11 to 16 flat
 * attack and defence changes held in extra, 17 to 24 rate changes held in amount).
 */
public final class Effect extends BaseState {
    public int type;
    public int amount;
    public int extra;
}
