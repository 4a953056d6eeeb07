/*
 * Holds one reward option: gem cost (yueLi), diamond cost (fbAmount), blessing count, reputation,
 * experience, icon kind and label.
 */
package app.worship;

import app.base.BaseState;
import app.platform.Text;

public final class WorshipReward extends BaseState {

    public int reputation;
    public int fbAmount;
    public int dunTimes;
    public int kind;
    public Text label;
    public int yueLi;
    public int exp;
}
