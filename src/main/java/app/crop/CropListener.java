/*
 * Routes a finished event back to a CropScene by mode. Mode 0 makes the scene act on its menu
 * selection. Mode 1 treats the finished state as the chosen crop and, unless it is below its level
 * threshold, forwards it to the scene's observer and closes the scene.
 */
package app.crop;

import app.base.BaseState;
import app.village.VillageState;
import sprite.FinishHandler;

public final class CropListener extends FinishHandler {
    /**
     * Starts from the current handler cast to a scene; setup replaces it.
     */
    public CropScene scene = (CropScene)CropListener.current;
    public int mode;

    @Override
    public final void detach(BaseState state) {
        switch (mode) {
        case 0:
            scene.selectCrop();
            break;
        case 1:
            VillageState crop = (VillageState)state;
            if (!crop.isBelowThreshold()) {
                if (scene.observer != null) {
                    scene.observer.detach(crop);
                }
                scene.openHarvestDialog();
            }
            break;
        default:
            break;
        }
    }

    public final void setup(CropScene scene, int mode) {
        this.scene = scene;
        this.mode = mode;
    }
}
