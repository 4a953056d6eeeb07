package app.battle8;

import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.platform.Painter;

/**
 * A grid item of the magic tower and the map editor drawn by one layout view (view) at the item's
 * place and size; it takes input only while shown.
 */
public abstract class ViewItem extends GridItem {
    public AnimationCursor view;

    public final void setView(AnimationCursor view) {
        this.view = view;
        view.refreshSize();
        screenWidth = view.width;
        screenHeight = view.height;
    }

    @Override
    public final void onShown() {
        active = true;
    }

    @Override
    public final void onHidden() {
        active = false;
    }

    /** Draws view with its top left at (x, y), the item's size and its fade. */
    protected final void drawView(Painter painter, int x, int y) {
        view.offsetX = (short) x;
        view.offsetY = (short) y;
        view.width = (short) screenWidth;
        view.height = (short) screenHeight;
        view.scale = Painter.multiplyColor(zOrder, alpha);
        view.draw(painter);
    }
}
