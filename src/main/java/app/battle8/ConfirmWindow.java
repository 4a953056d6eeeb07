package app.battle8;

import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Position;
import app.platform.Text;
import sprite.FinishHandler;
import sprite.Scene;

/**
 * The map editor's teleport target window: shows the target cell (gridX, gridY). The ok button
 * (node 0x37) hands the cell as a Position to callback and closes; cancel (node 0x38) only closes.
 */
public final class ConfirmWindow extends FormWindow {
    public FinishHandler callback;
    public int gridX;
    public int gridY;
    public PageList loader;
    public AnimationCursor view;
    public ButtonView okButton;
    public ButtonView cancelButton;

    public ConfirmWindow() {
        loader = game.buildRenderInfo();
        callback = null;
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        if (okButton != null) {
            okButton.text = Text.fromInt(gridX).concat(",").appendInt(gridY);
        }
        switch (view.processInput()) {
            case 0x37: {
                Position target = new Position();
                target.x = gridX;
                target.y = gridY;
                if (callback != null) {
                    callback.detach(target);
                }
                close();
                break;
            }
            case 0x38:
                close();
                break;
            default:
                break;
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
