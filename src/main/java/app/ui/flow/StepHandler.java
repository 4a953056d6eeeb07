package app.ui.flow;

import app.GameState;
import app.base.BaseState;
import game.stage.DungeonStage;
import game.stage.MapInfo;
import sprite.FinishHandler;

/** Routes a player selection to the next panel, storing the IDs in the session.
 *  mode 1 = selection of an area, mode 2 = selection of a dungeon. */
public final class StepHandler extends FinishHandler {

    public int mode;
    public ScreenController owner;

    /* selection callback: given a game object passes the information to the session */
    @Override
    public final void detach(BaseState state) {
        GameState.getInstance();
        // Mode values other than 1 and 2 are ignored.
        switch (mode) {
            case 1:
                MapInfo map = (MapInfo) state;
                // startSession runs before first is stored, so a mode 1 pick also builds the
                // dungeon grid.
                owner.startSession(map.areaId);
                owner.session.first = map.areaId;
                break;
            case 2:
                // state must be a DungeonStage here, or the cast throws.
                DungeonStage stage = (DungeonStage) state;
                owner.session.second = stage.dunId;
                break;
        }
    }

    /* binds owner screen and the step to be executed */
    public final void configure(ScreenController own, int step) {
        owner = own;
        mode = step;
    }
}
