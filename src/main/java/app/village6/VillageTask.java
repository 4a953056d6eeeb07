/*
 * Finish callback for the village tech list: with mode 1, detach refreshes the owning
 * VillageScreen's detail texts, and any other mode does nothing.
 */
package app.village6;

import app.base.BaseState;
import sprite.FinishHandler;

public final class VillageTask extends FinishHandler {
    public VillageScreen owner;
    public int mode;

    public VillageTask() {
        this.owner = (VillageScreen)current;
    }

    @Override
    public final void detach(BaseState cancelled) {
        switch (this.mode) {
        case 1:
            this.owner.refreshPanels();
            break;
        default:
            break;
        }
    }
}
