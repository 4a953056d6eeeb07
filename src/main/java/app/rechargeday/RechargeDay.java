package app.rechargeday;

import app.base.BaseState;

/**
 * One day of a day-by-day reward list: the recharge calendar (app.recharge.RechargeCalendar,
 * shown by app.village4) and the login rewards (screens.loginreward). dayIndex is the day's
 * place in the list, claimed whether its reward was taken, amount the recharge the calendar
 * asks for. The other fields are what the day grants.
 */
public final class RechargeDay extends BaseState {
    public int dayIndex;
    public boolean claimed;
    public int amount;
    public int coins;
    public int farmPoints;
    public int wood;
    public int food;
    public int mana;
    public int gold;
    public int exp;
}
