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
 * The text row at the top of the efficiency page that explains its options; it has no input.
 */
public final class EfficiencyIntroPanel extends Sprite {
    public PageList layout;
    public AnimationCursor form;

    public EfficiencyIntroPanel() {
        locked = true;
        layout = GameState.getInstance().buildRenderInfo();
        layout.load(19, -1);
        form = layout.createView(19);
        form.frameIndex = 5;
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

    @Override
    public final void updateTree() {
        form.processInput();
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
