/*
 * One pool item: its id and the rewards for 3, 4, 5 or 6 matching slots.
 */
package meditation;

import app.base.BaseState;

public final class MeditationItem extends BaseState {
    public int id;
    public MeditationRewardList reward3;
    public MeditationRewardList reward4;
    public MeditationRewardList reward5;
    public MeditationRewardList reward6;
}
