package game.ui.screen;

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
 * The notice a treasure-map cell action opens when the map is done (BattleAction on the final
 * box lists the rewards it granted; MoveToGridAction on an opened box): a panel of layout 117
 * (view, built from root) shown modally. Any button on it closes the notice and hands control to
 * handler (the treasure map's exit, action 35).
 */
public final class ActionScreen extends Scene {
    public FinishHandler handler;
    public PageList root;
    public AnimationCursor view;
    private boolean closing;

    public ActionScreen() {
        this.root = this.game.buildRenderInfo();
    }

    /** Fades the notice out and runs handler once. */
    public final void close() {
        if (this.closing) {
            return;
        }
        this.closing = true;
        MoveAnimation fade = new MoveAnimation();
        MoveAnimation.start(fade, this, true, 6, 255, 0);
        this.parent.removeSprite(this, fade);
        if (this.handler != null) {
            this.handler.detach(null);
        }
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        if (!this.closing && this.view.processInput() > 0) {
            this.game.playerStats.playSound(0);
            this.close();
        }
        Scene.handleInput(this);
    }

    @Override
    public final void draw(Painter painter) {
        this.view.offsetX = (short) Sprite.getGlobalX(this);
        this.view.offsetY = (short) Sprite.getGlobalY(this);
        this.view.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.view.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void update() {
        this.root.clear();
        Scene.resetSprites(this);
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override
    public final Rect2 getImage(int index) {
        return this.view.boundsFor(index);
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
