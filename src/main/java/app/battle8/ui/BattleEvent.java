package app.battle8.ui;

import app.GameState;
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
 * The magic tower's floor-cleared panel (layout 137, the frame the battle cell picks), listing the
 * rewards granted. Any button on it closes it with a fade; once it is gone handler runs (the battle
 * cell passes the save-and-leave action).
 */
public final class BattleEvent extends Scene {
    public GameState state;
    public FinishHandler handler;
    public PageList scene;
    public AnimationCursor view;

    public BattleEvent() {
        state = GameState.getInstance();
        state.serverLogic.pushPak();
        scene = state.buildRenderInfo();
        handler = null;
    }

    @Override
    public final Sprite findChild(Text text, boolean recursive) {
        return Scene.findSprite(this, text, recursive);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor command) {
        Scene.addSprite(this, sprite, command);
    }

    @Override
    public final void addChild(Actor sprite) {
        Sprite.addPending(this, sprite);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor command) {
        Scene.removeSprite(this, sprite, command);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        if (view.processInput() > 0 && !removing) {
            state.playerStats.playSound(0);
            MoveAnimation anim = new MoveAnimation();
            MoveAnimation.start(anim, this, true, 6, 255, 0);
            this.parent.removeSprite(this, anim);
        }
        handleInput(this);
    }

    @Override
    public final void draw(Painter painter) {
        view.offsetX = (short) Sprite.getGlobalX(this);
        view.offsetY = (short) Sprite.getGlobalY(this);
        view.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        view.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void update() {
        scene.clear();
        resetSprites(this);
        state.serverLogic.popPak();
        if (handler != null) {
            FinishHandler h = handler;
            handler = null;
            h.detach(null);
        }
    }

    @Override
    public final Rect2 getImage(int index) {
        return view.boundsFor(index);
    }
}
