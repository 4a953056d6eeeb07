package app.battle8.ui;

import app.battle8.FormWindow;
import app.GameState;
import app.layout.AnimationCursor;
import app.layout.PageList;
import sprite.FinishHandler;
import sprite.Scene;

/**
 * The magic tower's floor-cleared panel (layout 137, the frame the battle cell picks), listing the
 * rewards granted. Any button on it closes it with a fade; once it is gone handler runs (the battle
 * cell passes the save-and-leave action).
 */
public final class BattleEvent extends FormWindow {
    public GameState state;
    public FinishHandler handler;
    public PageList scene;
    public AnimationCursor view;

    public BattleEvent() {
        state = GameState.getInstance();
        scene = state.buildRenderInfo();
        handler = null;
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        if (view.processInput() > 0 && !removing) {
            state.playerStats.playSound(0);
            fadeOut();
        }
        handleInput(this);
    }

    @Override
    protected AnimationCursor form() {
        return view;
    }

    @Override
    protected PageList pages() {
        return scene;
    }

    @Override
    protected void closed() {
        if (handler != null) {
            FinishHandler h = handler;
            handler = null;
            h.detach(null);
        }
    }
}
