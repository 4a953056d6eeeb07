/*
 * Tap handler for lottery grid cells: in mode 1, a tap claims the tapped slot only while a fresh
 * grid is dealt (state 0) and VIP mode is off, since VIP mode claims automatically.
 */
package app.scene3;

import app.base.BaseState;
import sprite.FinishHandler;

public final class VillageTapListener
        extends FinishHandler {

    public VillageScene village = (VillageScene) FinishHandler.current;

    public int mode;

    @Override
    public final void detach(BaseState data) {
        switch (mode) {
        case 1:
            if (village.userData == 0) {
                if (village.vipMode) {
                    break;
                }
                RewardEntry villageReward = (RewardEntry) data;
                village.applyReward(villageReward);
            }
            break;
        }
    }

}
