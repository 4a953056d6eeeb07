/*
 * Finish handler tied to the scene that is current when it is built. When its `state` is 0 and the
 * detached item's `mode` is 0, it sets up the worship page.
 */
package game.view;

import app.base.BaseState;
import app.worship.WorshipScreen;
import sprite.FinishHandler;

public final class ActionHandler extends FinishHandler
{
    public ActionHandler()
    {
        // `current` must be a `PlayScene` here or the cast throws.
        this.scene = (PlayScene)current;
    }

    @Override
    public final void detach(BaseState item)
    {
        switch (this.state)
        {
            case 0:
                // The detached item must be a `SceneState`; every other combination of `state` and
                // `mode` does nothing.
                switch (((SceneState)item).mode)
                {
                    case 0:
                        new WorshipScreen().setUpWorshipPage();
                        break;
                }
                break;
        }
    }

    public PlayScene scene;

    public int state;
}
