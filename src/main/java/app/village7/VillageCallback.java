/*
 * Passed along with a training spend; when the reply carries code 6010 it switches the scene it
 * holds, by default the current base state, to the result view.
 */
package app.village7;

import app.base.BaseState;
import app.protocol.Callback;
import app.protocol.Response;

public final class VillageCallback extends Callback {
    public VillageScene scene;

    public VillageCallback() {
        scene = (VillageScene) BaseState.current;
    }

    @Override
    public final void setIndex(int index) {}

    @Override
    public final void setResponse(Response rsp) {
        switch (rsp.code) {
            case 6010:
                scene.selectMode(2);
                break;
        }
    }
}
