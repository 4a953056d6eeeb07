/*
 * Grid item that shows one ServerInfo's name in node 13 of a layout view, with no status badge or
 * selection styling. setView fixes frame 18 and sizes the item from the refreshed view, and
 * createItem builds a new item from a copy of the view. bindData stores the server, and onShown
 * writes its name into the view. Each draw re-anchors the view at the item's global position and
 * size before drawing it.
 */
package app.game.handler;

import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.server.ServerInfo;
import app.dialog.GridItem;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;
import app.base.BaseState;

/**
 * 服务器网格子项 - 显示服务器名称
 * Grid item showing a server name
 */
public final class ShopPage extends GridItem {
    /**
     * The server bound by bindData. onShown dereferences it, so the server must be bound before
     * the item is shown.
     */
    public ServerInfo item;
    public AnimationCursor view;
    public PageList timer;

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final Rect2 getImage(int animIdx) {
        return null;
    }

    @Override
    public final void update() {
        // timer is never assigned in this class, so the null check lets update run when no render
        // info has been attached.
        if (timer != null) {
            timer.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        this.item = (ServerInfo) data;
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor name) {
        Scene.addSprite(this, sprite, name);
    }

    @Override
    public final void draw(Painter g) {
        view.offsetX = (short) Sprite.getGlobalX(this);
        view.offsetY = (short) Sprite.getGlobalY(this);
        view.width = (short) screenWidth;
        view.height = (short) screenHeight;
        // Scale comes from Painter.multiplyColor of zOrder and alpha, the same way as in the other
        // grid items.
        view.scale = Painter.multiplyColor(zOrder, alpha);
        view.draw(g);
    }

    public final void setView(AnimationCursor view) {
        this.view = view;
        this.view.frameIndex = 18;
        this.view.refreshSize();
        screenWidth = this.view.width;
        screenHeight = this.view.height;
    }

    @Override
    public final void updateTree() {
        view.processInput();
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor name) {
        Scene.removeSprite(this, sprite, name);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
        return item;
    }

    @Override
    public final GridItem createItem() {
        // Copying the view and passing it through setView gives the new item frame 18 and its own
        // measured size.
        AnimationCursor viewCopy = view.copy();
        ShopPage item = new ShopPage();
        item.setView(viewCopy);
        return item;
    }

    @Override
    public final void onHidden() {
    }

    /**
     * Only the name is written here, and nothing else in the view depends on the bound server.
     */
    @Override
    public final void onShown() {
        ((ButtonView) view.nodeAt(13)).text = item.name;
    }
}
