package app.battle8.ui.revive;

import app.battle8.FormWindow;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Text;
import sprite.FinishHandler;
import sprite.Scene;

/**
 * The map editor's event window for a dialogue cell (type 12): stageList lists the script's event
 * keys (the dialogue), optionList the event kinds. Picking a key shows it in layer; picking a kind
 * then hands [dialogue, event] to callback and closes the window (ReviveWindowHandler).
 */
public final class ReviveWindow extends FormWindow {
    public FinishHandler callback;
    public PageList loader;
    public AnimationCursor view;
    public GameLayer layer;
    public ScrollableList stageList;
    public ScrollableList optionList;
    /** The event key picked in stageList, or null. */
    public Text dialogue;

    public ReviveWindow() {
        loader = game.buildRenderInfo();
        callback = null;
        dialogue = null;
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        if (view.processInput() > 0) {
            // Any button of the window itself cancels it.
            close();
        }
        handleInput(this);
    }

    @Override
    protected AnimationCursor form() {
        return view;
    }

    @Override
    protected PageList pages() {
        return loader;
    }
}
