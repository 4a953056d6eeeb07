package app.battle8.ui.result;

import app.battle8.FormWindow;
import app.dialog.ScrollGridView;
import app.layout.AnimationCursor;
import app.layout.PageList;
import sprite.FinishHandler;
import sprite.Scene;

/**
 * The magic tower's floor list (layout 137, frame 32): a grid of the tower's maps in which picking
 * one enters it (ResultTopPopup); any button of the panel closes it. menu, when set, runs once the
 * panel is gone.
 */
public final class ResultScene extends FormWindow {
    public FinishHandler menu;
    public PageList pages;
    public AnimationCursor cursor;
    public ScrollGridView grid;

    public ResultScene() {
        pages = game.buildRenderInfo();
        menu = null;
        grid = null;
    }

    /** Closes the panel with a fade. */
    @Override
    public final void close() {
        fadeOut();
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        if (cursor.processInput() > 0) {
            game.playerStats.playSound(0);
            close();
        }
        handleInput(this);
    }

    @Override
    protected AnimationCursor form() {
        return cursor;
    }

    @Override
    protected PageList pages() {
        return pages;
    }

    @Override
    protected void closed() {
        if (menu != null) {
            FinishHandler h = menu;
            menu = null;
            h.detach(null);
        }
    }
}
