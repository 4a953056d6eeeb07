/*
 * Carries a mode and an id; a negative id hides LevelScene's marker.
 */
package game.view;

import app.base.BaseState;

public final class SceneState extends BaseState
{
    public SceneState() {}

    public int mode = 0;
    public int id = -1;
}
