/*
 * One parsed reward: a type code (0 to 3, set by parseRewards) and an amount.
 */
package meditation;

import app.base.BaseState;

public final class MeditationRewardSlot extends BaseState {
    public int rewardType;
    public int rewardAmount;
}
