/*
 * A single option row built from frame 12 of layout 19. Its only interaction is widget 13: when
 * isFlicked() is true, a click there plays a sound and opens a DialogBox. That box carries a
 * MenuController bound to this panel with code 2. The panel itself clears nothing and holds no
 * state beyond its layout and form.
 */
package screens.settings.panels;

import app.GameState;
import app.dialog.DialogBox;
import app.game.setting.MenuController;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import sprite.Actor;
import sprite.Sprite;
import app.platform.Text;

/**
 * Option row that asks for confirmation before clearing the cache.
 */
public final class ClearCachePanel extends Sprite {
    public PageList layout;
    public AnimationCursor form;

    public ClearCachePanel() {
        locked = true;
        layout = GameState.getInstance().buildRenderInfo();
        layout.load(19, -1);
        form = layout.createView(19);
        form.frameIndex = 12;
        form.refreshSize();
        // The size is taken from the form once here. draw writes screenWidth and screenHeight back
        // into the form each frame, so resizing the sprite resizes the drawn row.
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
        form.offsetX = (short) Sprite.getGlobalX(this);
        form.offsetY = (short) Sprite.getGlobalY(this);
        form.scale = Painter.multiplyColor(zOrder, alpha);
        form.width = (short) screenWidth;
        form.height = (short) screenHeight;
        form.draw(g);
    }

    @Override
    public final void updateTree() {
        // processInput runs every frame, but its result is acted on only when isFlicked() is true.
        int clicked = form.processInput();
        if (app.platform.GameState.isFlicked()) {
            switch (clicked) {
                case 13:
                    {
                        GameState.getInstance().playerStats.playSound(0);
                        MenuController action = new MenuController();
                        // Code 2 separates this request from the download-all row (1) and the
                        // logout row (0), which use the same controller class.
                        action.setPage(this, 2);
                        Text title = new Text("\u6e05\u9664\u7f13\u5b58");
                        Text message = new Text("\u662f\u5426\u6e05\u9664\u6e38\u620f\u8bbe\u7f6e\u3001\u79c1\u4fe1\u8bb0\u5f55\u548c\u7cfb\u7edf\u6d88\u606f\u8bb0\u5f55\uff1f");
                        new DialogBox().open(title, message, 6, action, null);
                        break;
                    }
                default:
                    break;
            }
        }
        // The result is discarded here, while the check-box rows use the same call to decide when
        // to resync.
        app.platform.GameState.isReleasedNow(134217728);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
