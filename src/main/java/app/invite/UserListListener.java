/*
 * Finish callback that, in mode 0, makes the owning scene call showList so it shows the child
 * picked by its source selector; other modes do nothing.
 */
package app.invite;

import app.base.BaseState;
import sprite.FinishHandler;

public final class UserListListener extends FinishHandler
{
    public UserListScene scene;
    public int mode;

    public UserListListener()
    {
        scene = null;
    }

    @Override
    public final void detach(BaseState basestate)
    {
        switch(mode)
        {
        case 0: // '\0'
            scene.showList();
            break;
        }
    }
}
