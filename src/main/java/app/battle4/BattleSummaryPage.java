/*
 * Runs the same panel flow as BattleEndPage, plus a reward list: BeastInfoPage fills the view and
 * adds summaryPanel as a child sprite, which drawScene paints over the view. The pack pushed by
 * the constructor is popped in update, and the view must be set before drawing. The next and close
 * callbacks receive the battle, while retry receives null.
 */
package app.battle4;

import app.dialog.ScrollableList;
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
 * 战斗结算面板（带奖励列表）
 */
public final class BattleSummaryPage extends Scene {
    public FinishHandler nextCallback;
    public FinishHandler retryCallback;
    public FinishHandler closeCallback;

    public BattleScreenBase battle;
    // 动画信息
    public PageList loader;
    public AnimationCursor view;
    // 奖励列表
    public ScrollableList summaryPanel;

    public BattleSummaryPage() {
        game.serverLogic.pushPak();
        loader = game.buildRenderInfo();
    }

    private void showResultOverlay() {
        MoveAnimation mps = new MoveAnimation();
        MoveAnimation.start(mps, this, true, 6, 255, 0);
        // Fades from 255 down to 0 and passes that animation to the parent's removeSprite.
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
        // Pops the pack pushed in the constructor, then hands the battle to the close callback.
        game.serverLogic.popPak();
        if (closeCallback != null) {
            closeCallback.detach(battle);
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
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // A result of 9 fades the panel out and passes the battle to next; a result of 14 fades it
        // out and calls retry with null.
        switch (view.processInput()) {
            case 9:
                showResultOverlay();
                if (nextCallback != null) {
                    nextCallback.detach(battle);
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
