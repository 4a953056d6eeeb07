/*
 * Acts as the map screen's pick listener. With action 1 it finds the menu selector sprite in the
 * owning scene and hands it the result list, but only when the list holds at least one item; other
 * action values do nothing.
 */
package app.village13;

import app.platform.ObjectList;
import app.base.BaseState;
import sprite.FinishHandler;
import sprite.Scene;

public final class ResourceCheckTask extends FinishHandler {
    public int action;
    public VillageScene scene = null;

    @Override
    public final void detach(BaseState result) {
        app.action.VillageScene viewer;
        ObjectList data;
        switch (action) {
            case 1:
                viewer = (app.action.VillageScene)Scene.findSprite(scene, scene.game.menuView, false);
                data = (ObjectList)result;
                if (data.size() > 0)
                viewer.addChildSurface(data);
                break;
        }
    }
}
