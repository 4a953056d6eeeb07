/*
 * A single option row built from frame 11 of layout 19. A click on widget 14, counted only when
 * isFlicked() is true, plays a sound and opens a confirmation DialogBox. That box carries a
 * MenuController bound to this panel with code 1. The download itself happens elsewhere, in
 * ResourceCheckScreen.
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
 * Option row that asks for confirmation before downloading all resources.
 */
public final class DownloadAllPanel extends Sprite {
    public PageList layout;
    public AnimationCursor form;

    public DownloadAllPanel() {
        locked = true;
        layout = GameState.getInstance().buildRenderInfo();
        layout.load(19, -1);
        form = layout.createView(19);
        form.frameIndex = 11;
        form.refreshSize();
        // The sprite's size starts as the form's size. draw copies it back every frame, so the
        // sprite's size is what gets drawn.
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
        // Input is processed on every frame, but a click only counts while isFlicked() holds.
        int clicked = form.processInput();
        if (app.platform.GameState.isFlicked()) {
            switch (clicked) {
                case 14:
                    {
                        GameState.getInstance().playerStats.playSound(0);
                        MenuController action = new MenuController();
                        // Code 1 marks this as the download-all request, next to code 2 for
                        // clearing the cache and 0 for logging out.
                        action.setPage(this, 1);
                        Text title = new Text("\u4e0b\u8f7d\u5168\u90e8\u8d44\u6e90");
                        Text message = new Text("\u5efa\u8bae\u5728wifi\u62163G\u73af\u5883\u4e0b\u8fdb\u884c\u6b64\u64cd\u4f5c\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");
                        new DialogBox().open(title, message, 6, action, null);
                        break;
                    }
                default:
                    break;
            }
        }
        // Called every frame with its result ignored, unlike the check-box rows, which resync when
        // it returns true.
        app.platform.GameState.isReleasedNow(134217728);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
