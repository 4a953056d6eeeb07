package app.battle8.ui.result;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import sprite.Scene;

/**
 * One entry of the floor list: the layout-137 view of a tower map (a GridLayout of mapTable). The
 * template loads the layout into pages; copies made by createItem share the template's view copy.
 */
public final class ResultBottomPopup extends GridItem {
    public PageList pages;
    public AnimationCursor view;
    public BaseState data;

    public final void setView(AnimationCursor view) {
        this.view = view;
        view.refreshSize();
        screenWidth = view.width;
        screenHeight = view.height;
    }

    @Override
    public final void update() {
        if (pages != null) {
            pages.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        this.data = data;
    }

    @Override
    public final BaseState getItemData() {
        return data;
    }

    @Override
    public final GridItem createItem() {
        ResultBottomPopup copy = new ResultBottomPopup();
        copy.setView(view.copy());
        return copy;
    }

    @Override
    public final void onShown() {
        active = true;
    }

    @Override
    public final void onHidden() {
        active = false;
    }

    @Override
    public final void updateTree() {
        view.processInput();
        handleInput(this);
    }

    @Override
    public final void draw(Painter painter) {
        view.offsetX = (short) getGlobalX(this);
        view.offsetY = (short) getGlobalY(this);
        view.width = (short) screenWidth;
        view.height = (short) screenHeight;
        view.scale = Painter.multiplyColor(zOrder, alpha);
        view.draw(painter);
    }
}
