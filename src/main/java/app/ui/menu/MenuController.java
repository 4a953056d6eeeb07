/*
 * Runs a menu screen that its animation cursor draws, and reports the player's pick when the
 * screen closes. The constructor calls pushPak on the server logic and update calls popPak, so
 * each instance pairs one push with one teardown. The pick is held in selectedIndex, with -1
 * meaning none. updateTree asks the parent to remove the screen with a move animation, and update
 * then passes any index of zero or more to the step handler, wrapped in an IntHolder.
 */
package app.ui.menu;

import app.GameState;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.IntHolder;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.dialog.ScrollGridView;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/** Menu screen that reports the selected index to its finish handler when torn down. */
public final class MenuController extends Scene {

    public AnimationCursor scene;
    public FinishHandler step;
    public ScrollGridView view;
    public PageList layout;
    public int pageCount;
    public int selectedIndex;

    public MenuController() {
        GameState g = GameState.getInstance();
        g.serverLogic.pushPak();
        layout = g.buildRenderInfo();
        // Starts with no pick, so a teardown before any choice notifies no handler.
        selectedIndex = -1;
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return null;
    }

    @Override
    public final Rect2 getImage(int n) {
        return scene.boundsFor(n);
    }

    @Override
    public final void update() {
        // Index 0 counts as a real pick: only negative values, or a null step, skip the callback.
        if (step != null && selectedIndex >= 0) {
            IntHolder h = new IntHolder();
            h.value = selectedIndex;
            step.detach(h);
        }
        layout.clear();
        Scene.resetSprites(this);
        // Matches the pushPak in the constructor and runs only after the handler has received the
        // index.
        game.serverLogic.popPak();
    }

    @Override
    public final void addChild(Actor s) {
        Sprite.addPending(this, s);
    }

    @Override
    public final void addSprite(Sprite s, Actor a) {
        Scene.addSprite(this, s, a);
    }

    @Override
    public final void draw(Painter canvas) {
        scene.offsetX = (short) getGlobalX(this);
        scene.offsetY = (short) getGlobalY(this);
        scene.scale = Painter.multiplyColor(zOrder, alpha);
        scene.draw(canvas);
        Scene.drawScene(this, canvas);
    }

    /* code 37 drops the selection before closing like code 61 */
    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        int code = scene.processInput();
        switch (code) {
            // There is no break here, so control falls into case 61 and a cancel still closes the
            // screen.
            case 37: {
                selectedIndex = -1;
            }
            case 61: {
                // The new animation is handed to the parent's removeSprite, so this screen leaves
                // with that motion.
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                parent.removeSprite(this, anim);
                break;
            }
        }
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite s, Actor a) {
        Scene.removeSprite(this, s, a);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
