/*
 * Relays a finish notification back to a DialogScene: when detached in state 0, it moves that
 * scene's script to its next line.
 */
package app.dialog2;

import app.base.BaseState;
import sprite.FinishHandler;

public final class DialogHandler extends FinishHandler {

    public DialogScene script = (DialogScene) DialogHandler.current;
    public int state;

    @Override
    public final void detach(BaseState caller) {
        switch (this.state) {
            case 0: {
                    this.script.advanceLine();
                    break;
                }
        }
    }
}
