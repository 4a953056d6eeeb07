package app.state.village;

import app.base.BaseState;
import app.platform.Painter;
import app.platform.Rect2;

// Base for the per-frame behaviors of village sprites.
public class Behavior extends BaseState {
    public int type;

    public boolean finished;

    /**
     * Per-frame update hook; the base does nothing.
     */
    public void canAct() {

    }

    public void paint(Painter painter, int alpha) {
        
    }

    /**
     * The base never reports a hit.
     */
    public boolean hitTest(Rect2 r) {
        return false;
    }

}
