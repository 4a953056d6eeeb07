package app.battle8.ui.revive;

import app.base.BaseState;
import app.battle8.ViewItem;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Text;
import sprite.Scene;

/**
 * A list item of the map editor's event window: the layout view with a text label (an event key or
 * an event kind) written over it. The template loads the layout into loader.
 */
public abstract class ReviveLabelItem extends ViewItem {
    public PageList loader;
    public Text label;

    @Override
    public final void update() {
        if (loader != null) {
            loader.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        label = (Text) data;
    }

    @Override
    public final BaseState getItemData() {
        return label;
    }

    @Override
    public final void updateTree() {
        handleInput(this);
    }

    @Override
    public final void draw(Painter painter) {
        int x = getGlobalX(this);
        int y = getGlobalY(this);
        drawView(painter, x, y);
        if (label != null) {
            // Selected items are drawn in yellow, the others in white.
            int color = selected ? 0xFFFFFF00 : 0xFFFFFFFF;
            painter.drawTextAligned(label, color, 0xFF000000, x, y, screenWidth, screenHeight, 0, 3);
        }
    }
}
