/*
 * Grid item that shows one ServerInfo in a layout view: a status badge in node 11 and the server
 * name in node 10. setView fixes frame 22, keeps node 11 as the badge label and sizes the item
 * from the view, and createItem builds each new item from a copy of the view. bindData stores the
 * server, and onShown turns its status into badge text and colour before writing the name. draw
 * only re-anchors, resizes and redraws the view.
 */
package app.game.handler;

import app.base.BaseState;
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

/**
 * 服务器页签 - 网格中单个服务器项（带状态标签、显示名称）
 * Server tab page - grid item showing server status badge and name
 */
public final class ServerStatusPage extends GridItem {
    public AnimationCursor view;
    public ButtonView label;
    public PageList timer;
    /**
     * The server bound through bindData. onShown reads its status and name, so it must be bound
     * before the item is shown.
     */
    public ServerInfo item;

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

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
    public final void addSprite(Sprite sprite, Actor name) {
        Scene.addSprite(this, sprite, name);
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
    public final void draw(Painter g) {
        // Position comes from the global coordinates and size from the item's screen size, and
        // both are narrowed to short.
        view.offsetX = (short) Sprite.getGlobalX(this);
        view.offsetY = (short) Sprite.getGlobalY(this);
        view.width = (short) screenWidth;
        view.height = (short) screenHeight;
        view.scale = Painter.multiplyColor(zOrder, alpha);
        view.draw(g);
    }

    public final void setView(AnimationCursor view) {
        this.view = view;
        // The size copied into screenWidth and screenHeight is read after refreshSize, once frame
        // 22 is already chosen.
        this.view.frameIndex = 22;
        // Node 11 is kept as the badge label, and onShown changes its text and colour.
        this.label = (ButtonView) view.nodeAt(11);
        this.view.refreshSize();
        screenWidth = this.view.width;
        screenHeight = this.view.height;
    }

    @Override
    public final void updateTree() {
        view.processInput();
    }

    @Override
    public final BaseState getItemData() {
        return item;
    }

    @Override
    public final GridItem createItem() {
        // Each new item is made from a copy of this view and goes through setView, which takes
        // node 11 from that copy.
        AnimationCursor viewCopy = view.copy();
        ServerStatusPage item = new ServerStatusPage();
        item.setView(viewCopy);
        return item;
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
        int state = item.status;
        // Statuses 1 and 2 each get their own badge text and colour. Every other value, including
        // 0 and 3, gets the default badge.
        switch (state) {
            case 1:
                label.text = new Text("\u706b\u7206"); // 火爆
                label.color = -65536;
                break;
            case 2:
                label.text = new Text("\u65b0\u670d"); // 新服
                label.color = -14397440;
                break;
            default:
                label.text = new Text("\u7ef4\u62a4"); // 维护
                label.color = -1422080;
                break;
        }
        ((ButtonView) view.nodeAt(10)).text = item.name;
    }
}
