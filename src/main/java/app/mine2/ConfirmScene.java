package app.mine2;

import app.GameState;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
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
 * The mine's confirm panel (layout 119, frame 21, its text in label): the caller fills the label
 * and slides it in. A confirm press (results 3 and 4, as DialogBox reads its buttons) slides it
 * out and runs handler; a cancel press (6 or 10) only slides it out.
 */
public final class ConfirmScene extends Scene {

    public AnimationCursor panel;
    public PageList pages;
    public GameLayer label;
    public FinishHandler handler;

    /**
     * Begins the server logic scope that update() ends, as the mine's help panel does.
     */
    public ConfirmScene() {
        GameState state = GameState.getInstance();
        state.serverLogic.pushPak();
        pages = state.buildRenderInfo();
    }

    @Override
    public final void update() {
        pages.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        boolean confirmed = false;
        boolean close = false;
        switch (panel.processInput()) {
            case 3:
            case 4:
                confirmed = true;
                close = true;
                break;
            case 6:
            case 10:
                close = true;
                break;
            default:
                break;
        }
        if (close) {
            game.playerStats.playSound(0);
            MoveAnimation anim = new MoveAnimation();
            MoveAnimation.start(anim, this, true, 6, 255, 0);
            parent.removeSprite(this, anim);
            if (confirmed && handler != null) {
                handler.detach(this);
            }
        }
        Scene.handleInput(this);
    }

    @Override
    public final void draw(Painter painter) {
        panel.offsetX = (short) Sprite.getGlobalX(this);
        panel.offsetY = (short) Sprite.getGlobalY(this);
        panel.scale = Painter.multiplyColor(zOrder, alpha);
        panel.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void addSprite(Sprite child, Actor position) {
        Scene.addSprite(this, child, position);
    }

    @Override
    public final Rect2 getImage(int maxRange) {
        return panel.boundsFor(maxRange);
    }

    @Override
    public final void addChild(Actor animation) {
        Sprite.addPending(this, animation);
    }

    @Override
    public final void removeSprite(Sprite child, Actor position) {
        Scene.removeSprite(this, child, position);
    }

    @Override
    public final Sprite findChild(Text name, boolean param2) {
        return null;
    }
}
