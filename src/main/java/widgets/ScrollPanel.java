package widgets;

import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * A scene that stacks its sprites top to bottom inside its padding, each as wide as the panel less
 * the padding, and, when scrollable, lets the stack be dragged up and down while it is taller than
 * the panel. The background (when drawBackground is set) fills the panel in backgroundColor.
 */
public final class ScrollPanel extends Scene {
    public boolean drawBackground;
    public int backgroundColor;
    public boolean scrollable;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int spacing;
    // How far the stack is moved up, in pixels.
    public int scrollY;

    public static void setScrollable(ScrollPanel panel, boolean scrollable) {
        panel.scrollable = scrollable;
        if (!scrollable) {
            panel.scrollY = 0;
        }
    }

    public ScrollPanel() {
        this.drawBackground = true;
        this.backgroundColor = 0xc0000000;
        this.scrollable = true;
        this.paddingLeft = 4;
        this.paddingTop = 4;
        this.paddingRight = 4;
        this.paddingBottom = 4;
    }

    /** Height of the whole stack, padding included. */
    public final int contentHeight() {
        int height = this.paddingTop + this.paddingBottom;
        ObjectList list = this.sprites;
        int n = list.size();
        for (int i = 0; i < n; i++) {
            Sprite s = (Sprite) list.get(i);
            if (s.removing) continue;
            height += s.screenHeight + (i > 0 ? this.spacing : 0);
        }
        return height;
    }

    /** Places every sprite below the one before it, moved up by scrollY. */
    public final void layoutChildren() {
        int maxScroll = Math.max(0, this.contentHeight() - this.screenHeight);
        this.scrollY = Math.max(0, Math.min(this.scrollY, maxScroll));
        int y = this.paddingTop - this.scrollY;
        int width = this.screenWidth - this.paddingLeft - this.paddingRight;
        ObjectList list = this.sprites;
        int n = list.size();
        for (int i = 0; i < n; i++) {
            Sprite s = (Sprite) list.get(i);
            if (s.removing) continue;
            Sprite.setBounds(s, this.paddingLeft, y, width, s.screenHeight);
            y += s.screenHeight + this.spacing;
        }
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
        this.layoutChildren();
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final void draw(Painter painter) {
        int x = Sprite.getGlobalX(this);
        int y = Sprite.getGlobalY(this);
        if (this.drawBackground) {
            painter.fillColorRect(x, y, this.screenWidth, this.screenHeight,
                    Painter.multiplyColor(Painter.multiplyColor(this.zOrder, this.alpha),
                            this.backgroundColor));
        }
        painter.saveClip();
        painter.intersectClip(x, y, this.screenWidth, this.screenHeight);
        Scene.drawScene(this, painter);
        painter.restoreClip();
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // A drag that began inside the panel moves the stack with the pointer.
        if (this.scrollable && app.platform.GameState.isLongPress()) {
            int sx = Sprite.toLocalX(this, app.platform.GameState.getStartX());
            int sy = Sprite.toLocalY(this, app.platform.GameState.getStartY());
            if (Rect2.contains(0, 0, this.screenWidth, this.screenHeight, sx, sy)) {
                this.scrollY -= app.platform.GameState.getDeltaY();
            }
        }
        this.layoutChildren();
        Scene.handleInput(this);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
