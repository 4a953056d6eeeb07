/*
 * Runs a modal result panel: a Scene that draws a loaded AnimationCursor view and turns its button
 * presses into callbacks. The constructor pushes a resource pack that update pops again, and the
 * view must be assigned before the first draw. Pressing next or retry starts a fade-out with
 * removal, then fires the matching callback.
 */
package app.battle4;

import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * 战斗结算面板
 */
public final class BattleEndPage extends Scene {
    public FinishHandler nextCallback;
    public FinishHandler retryCallback;
    public FinishHandler closeCallback;

    public BattleScreenBase battle;
    // 动画信息
    public PageList loader;
    public AnimationCursor view;

    public BattleEndPage() {
        game.serverLogic.pushPak();
        loader = game.buildRenderInfo();
    }

    private void showResultOverlay() {
        MoveAnimation mps = new MoveAnimation();
        // Runs a fade from 255 down to 0 over 6 steps and passes that animation to the parent's
        // removeSprite.
        MoveAnimation.start(mps, this, true, 6, 255, 0);
        parent.removeSprite(this, mps);
    }

    @Override
    public final Sprite findChild(Text tag, boolean deep) {
        return Scene.findSprite(this, tag, deep);
    }

    @Override
    public final Rect2 getImage(int i) {
        return null;
    }

    @Override
    public final void update() {
        loader.clear();
        Scene.resetSprites(this);
        // Pops the pack pushed in the constructor before the close callback runs.
        game.serverLogic.popPak();
        if (closeCallback != null) {
            closeCallback.detach(null);
        }
    }

    @Override
    public final void addChild(Actor newChild) {
        Sprite.addPending(this, newChild);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor animation) {
        Scene.addSprite(this, sprite, animation);
    }

    @Override
    public final void draw(Painter painter) {
        int c = Painter.multiplyColor(zOrder, alpha);
        view.offsetX = (short) Sprite.getGlobalX(this);
        view.offsetY = (short) Sprite.getGlobalY(this);
        view.scale = c;
        view.draw(painter);
        // Child sprites are drawn after the view, so they appear on top of it.
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // A result of 9 fires next and 14 fires retry, each after the fade-out has started; any
        // other value does nothing.
        switch (view.processInput()) {
            case 9:
                showResultOverlay();
                if (nextCallback != null) {
                    nextCallback.detach(null);
                }
                break;
            case 14:
                showResultOverlay();
                if (retryCallback != null) {
                    retryCallback.detach(null);
                }
                break;
            default:
                break;
        }
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor animation) {
        Scene.removeSprite(this, sprite, animation);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
