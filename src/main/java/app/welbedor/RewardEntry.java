package app.welbedor;

import app.base.BaseState;
import app.platform.ObjectMap;

/**
 * 一组奖励.
 */
public final class RewardEntry extends BaseState {
    public int count;
    public ObjectMap gift = null;

    public RewardEntry() {
        // gift is non-null after construction; WelbeDor sets only count.
        this.gift = new ObjectMap();
    }
}
