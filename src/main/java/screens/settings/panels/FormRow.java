package screens.settings.panels;

import app.GameState;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import sprite.Actor;
import sprite.Sprite;
import app.platform.Text;

/**
 * A settings row drawn by one frame of layout 19 that follows the row's place, size and fade; the
 * rows built on it name only their frame and what their nodes do.
 */
public abstract class FormRow extends Sprite {
    public PageList layout;
    public AnimationCursor form;

    protected FormRow(int frameIndex) {
        locked = true;
        layout = GameState.getInstance().buildRenderInfo();
        layout.load(19, -1);
        form = layout.createView(19);
        form.frameIndex = (short) frameIndex;
        form.refreshSize();
        screenWidth = form.width;
        screenHeight = form.height;
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        layout.clear();
    }

    @Override
    public final void addChild(Actor animation) {
        Sprite.addPending(this, animation);
    }

    @Override
    public final void draw(Painter g) {
        // The form follows this component's position and size, so a resize by the parent takes
        // effect.
        form.offsetX = (short) Sprite.getGlobalX(this);
        form.offsetY = (short) Sprite.getGlobalY(this);
        form.scale = Painter.multiplyColor(zOrder, alpha);
        form.width = (short) screenWidth;
        form.height = (short) screenHeight;
        form.draw(g);
    }

    /** A row that only shows text takes no input of its own. */
    @Override
    public void updateTree() {
        form.processInput();
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
