package app.battle8.ui.result;

import app.base.BaseState;
import app.battle8.ViewItem;
import app.dialog.GridItem;
import app.layout.PageList;
import app.platform.Painter;
import sprite.Scene;

/**
 * One entry of the floor list: the layout-137 view of a tower map (a GridLayout of mapTable). The
 * template loads the layout into pages; copies made by createItem share the template's view copy.
 */
public final class ResultBottomPopup extends ViewItem {
    public PageList pages;
    public BaseState data;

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
    public final void updateTree() {
        view.processInput();
        handleInput(this);
    }

    @Override
    public final void draw(Painter painter) {
        drawView(painter, getGlobalX(this), getGlobalY(this));
    }
}
