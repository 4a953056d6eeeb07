/*
 * Finish callback for the popup menu's list: in mode 1 it forwards the finished state to the
 * menu's handler, if there is one, then closes the menu if shown is still set.
 */
package app.panel;

import app.base.BaseState;
import sprite.FinishHandler;

public final class MenuListener extends FinishHandler
{
    public int mode;
    public MenuScene scene;

    public MenuListener()
    {
        scene = null;
    }

    @Override
    public final void detach(BaseState basestate)
    {
        switch(mode)
        {
        case 1: // '\001'
            if(scene.handler != null)
                scene.handler.detach(basestate);
            if(scene.shown)
                scene.showDetail();
            break;
        }
    }
}
