/*
 * Shows a timed message panel. A show call sizes a prebuilt view around the given text, centres it
 * on the screen and adds the panel to the map state's sprites. updateTree then counts down a frame
 * budget and calls finish when the budget runs out or the input check fires. finish hands the
 * panel to its parent for removal with a move animation, adds a resize animation and notifies the
 * stored handler. The size captured in the constructor is restored on every show, so repeated
 * calls start from the same view size.
 */
package app.dialog;

import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.ImageView2;
import app.layout.PageList;
import app.GameState;
import app.platform.IntPair;
import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import app.text.Canvas2;
import game.animation.MoveAnimation;
import game.animation.ResizeAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

public final class MenuPanel extends Sprite {
    public AnimationCursor cursor;
    public int delay;
    public FinishHandler callback;
    public PageList screen;
    /**
     * Size of the view as first built, recorded once in the constructor and restored at the start
     * of every show.
     */
    private short baseWidth;
    private short baseHeight;

    /**
     * Passes the panel to its parent for removal with a move animation as the effect. It then adds
     * a resize animation that runs from the current rect to one of the same size at y 0. The
     * handler is called with null straight away, not when the animations end.
     */
    private void finish() {
        MoveAnimation hiding = new MoveAnimation();
        MoveAnimation.start(hiding, this, true, 15, 255, 0);
        parent.removeSprite(this, hiding);
        ResizeAnimation resize = new ResizeAnimation();
        ResizeAnimation.start(resize, this, false, 15,
                posX, posY, screenWidth, screenHeight,
                posX, 0, screenWidth, screenHeight);
        parent.addChild(resize);
        if (callback != null) {
            callback.detach(null);
        }
    }

    @Override
    public Sprite findChild(Text key2, boolean recursive) {
        return null;
    }

    @Override
    public Rect2 getImage(int index) {
        return null;
    }

    /**
     * The base size is read only after refreshSize, so it reflects the refreshed view rather than
     * its unsized state.
     */
    public MenuPanel() {
        locked = true;
        app.GameState client = app.GameState.getInstance();
        tag = client.infoBox;
        screen = client.buildRenderInfo();
        screen.load(64, -1);
        cursor = screen.createView(64);
        cursor.refreshSize();
        baseWidth = cursor.width;
        baseHeight = cursor.height;
    }

    @Override
    public void update() {
        screen.clear();
    }

    @Override
    public void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    /**
     * Animated variant: frame index 1, picture 0, a budget of 3 × 30 = 90 updates and no handler.
     */
    public void open(Text text) {
        show(true, text, 0, 3, null);
    }

    public void openAt(Text text, int frame, FinishHandler handler) {
        show(false, text, 0, frame, handler);
    }

    /**
     * Picture 6 and a budget of 1 × 30 = 30 updates.
     */
    public void openWith(Text text, FinishHandler handler) {
        show(false, text, 6, 1, handler);
    }

    /**
     * The view is moved to the panel's global position on every draw, so changes to the panel's
     * position show up without touching the view; its scale comes from zOrder and alpha through
     * Painter.multiplyColor.
     */
    @Override
    public void draw(Painter painter) {
        cursor.offsetX = (short) Sprite.getGlobalX(this);
        cursor.offsetY = (short) Sprite.getGlobalY(this);
        cursor.scale = Painter.multiplyColor(zOrder, alpha);
        cursor.draw(painter);
    }

    /**
     * The align argument only picks the picture, and the label's own align is always set to 6. The
     * frame argument sets the close budget, and animate picks frame index 1 over 0.
     */
    public void show(boolean animate, Text text, int align, int frame, FinishHandler listener) {
        if (animate) {
            cursor.frameIndex = 1;
        } else {
            cursor.frameIndex = 0;
        }
        callback = listener;
        cursor.width = baseWidth;
        cursor.height = baseHeight;
        GameLayer label = (GameLayer) cursor.nodeAt(1);
        label.text = text;
        label.align = 6;
        // Widest text allowed is the screen width less 20, less the view's non-label width. With a
        // cell count of 320, a view 170 wide and a label 130 wide, the limit is 320 - 20 - 40 =
        // 260.
        Rect2 bounds = cursor.boundsFor(1);
        IntPair margins = new IntPair();
        margins.first = Screen.getCellCount();
        margins.first -= 20;
        margins.first -= cursor.width - bounds.width;
        margins.second = Screen.getTileSize();
        margins.second -= 20;
        margins.second -= cursor.height - bounds.height;
        // The renderer lays the text out within that width and the label's height, using the
        // label's style; after layout and fit, its width and height give the text's size.
        Canvas2 renderer = new Canvas2();
        renderer.setSize(margins.first, bounds.height);
        renderer.setStyle(label.fontSize, label.color, label.outlineColor, label.lineSpacing, 6, label.outlineFlags);
        renderer.setText(text);
        renderer.layout();
        renderer.fit();
        // The label slot is swapped for the text width, but the view never becomes narrower than
        // the label slot itself.
        cursor.width = (short) (cursor.width - bounds.width + renderer.width);
        if (cursor.width < bounds.width) {
            cursor.width = (short) bounds.width;
        }
        cursor.height = (short) (cursor.height - bounds.height + renderer.height);
        // The align argument indexes the owner's child list 3; a null entry leaves node 5's image
        // as it was.
        Picture photo = (Picture) cursor.owner.getChildren(3).get(align);
        if (photo != null) {
            ((ImageView2) cursor.nodeAt(5)).image = photo;
        }
        // counted down once per update; the panel closes itself at zero
        delay = frame * 30;
        // Centring uses the screen size, not the panel's own size. For example (320 - 170) / 2 = 75.
        posX = (Screen.getCellCount() - cursor.width) / 2;
        // Vertical centring follows the same rule against the tile size.
        posY = (Screen.getTileSize() - cursor.height) / 2;
        screenWidth = cursor.width;
        screenHeight = cursor.height;
        app.GameState.getInstance().mapState.addSprite(this, null);
    }

    /**
     * Nothing happens while pressed is set. Otherwise the panel closes once delay reaches zero, or
     * earlier when the input check fires. For example, a budget of 90 finishes on the 91st
     * unpressed update.
     */
    @Override
    public void updateTree() {
        if (!pressed) {
            if (delay <= 0) {
                finish();
            } else if (app.platform.GameState.isDownNow(134217728)) {
                finish();
            } else {
                delay--;
            }
        }
    }

    /**
     * Same as openAt except that picture index 5 is used.
     */
    public void openAbove(Text text, int frame, FinishHandler handler) {
        show(false, text, 5, frame, handler);
    }

    /**
     * Same as openAt with picture index 4.
     */
    public void openBelow(Text text, int frame, FinishHandler handler) {
        show(false, text, 4, frame, handler);
    }

    /**
     * Reports busy while Sprite.hasChildren holds for the panel.
     */
    @Override
    public boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /**
     * Same as openAt with picture index 3.
     */
    public void openLeftOf(Text text, int frame, FinishHandler handler) {
        show(false, text, 3, frame, handler);
    }

    /**
     * Same as openAt with picture index 2.
     */
    public void openRightOf(Text text, int frame, FinishHandler handler) {
        show(false, text, 2, frame, handler);
    }

    /**
     * Same as openAt with picture index 8.
     */
    public void openOver(Text text, int frame, FinishHandler handler) {
        show(false, text, 8, frame, handler);
    }
}
