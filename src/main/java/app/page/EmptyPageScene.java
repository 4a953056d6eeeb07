/*
 * A sprite that only draws its page. Each draw copies the sprite's global position, screen size
 * and combined zOrder and alpha into the cursor, then draws it. updateTree reads no input, and
 * findChild never returns a child. page must be assigned before the first draw; update clears the
 * render list built in the constructor.
 */
package app.page;

import app.GameState;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Sprite;

/**
 * 只绘制页面、不处理输入的简单子页。
 */
public final class EmptyPageScene
        extends Sprite {
    public AnimationCursor page;
    public PageList ui;

    public EmptyPageScene() {
        this.ui = GameState.getInstance().buildRenderInfo();
    }

    @Override
    public final Sprite findChild(Text path, boolean create) {
        // Returns null for any path, even when create is true.
        return null;
    }

    @Override
    public final Rect2 getImage(int layerIndex) {
        return null;
    }

    @Override
    public final void update() {
        this.ui.clear();
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void draw(Painter painter) {
        this.page.offsetX = (short) Sprite.getGlobalX(this);
        this.page.offsetY = (short) Sprite.getGlobalY(this);
        this.page.width = (short) this.screenWidth;
        this.page.height = (short) this.screenHeight;
        this.page.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.page.draw(painter);
    }

    @Override
    public final void updateTree() {
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
