package app.ui.menu;

import app.GameState;
import app.base.BaseState;
import game.stage.DungeonStage;
import sprite.FinishHandler;

/** Step handler bound to a MenuController; stores the selected dungeon's index in it. */
public final class MenuStepHandler extends FinishHandler {

    public int mode;
    /**
     * owner must be set before detach runs, since nothing in this class assigns it.
     */
    public MenuController owner;

    /* selection callback: stores the selected stage's index */
    @Override
    public final void detach(BaseState state) {
        GameState.getInstance();
        switch (mode) {
            case 1:
                DungeonStage stage = (DungeonStage) state;
                // The dungeon's dunId, read through toInt, becomes the menu's selectedIndex. Other
                // modes change nothing.
                owner.selectedIndex = stage.dunId.toInt();
                break;
        }
    }
}
