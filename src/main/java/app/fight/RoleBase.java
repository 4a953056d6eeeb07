package app.fight;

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
 * The arena's role window (layout 45), opened from ArenaScreen's click id 10. ArenaScreen loads
 * the layout, sizes it, keeps node 4's bounds in bounds and places the window with startDrag;
 * layout event 1 closes it with the same fade as it opened, and task, when set, is told once it
 * is gone.
 */
public final class RoleBase extends Scene {
    public FinishHandler task;
    public PageList uiFactory;
    public AnimationCursor layout;
    public Rect2 bounds;
    /** 0 while open; 1 once the closing fade has started, so a second close is ignored. */
    public int pendingState;

    public RoleBase() {
        this.game.serverLogic.pushPak();
        this.uiFactory = this.game.buildRenderInfo();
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
        addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite child, Actor actor) {
        Scene.addSprite(this, child, actor);
    }

    @Override
    public final void removeSprite(Sprite child, Actor actor) {
        Scene.removeSprite(this, child, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void draw(Painter painter) {
        this.layout.offsetX = (short) Sprite.getGlobalX(this);
        this.layout.offsetY = (short) Sprite.getGlobalY(this);
        this.layout.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.layout.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        switch (this.layout.processInput()) {
            case 1:
                this.game.playerStats.playSound(0);
                this.close();
                break;
            default:
                break;
        }
        Scene.updateScene(this);
        Scene.handleInput(this);
    }

    /** Tears the window down once its parent has removed it. */
    @Override
    public final void update() {
        this.uiFactory.clear();
        Scene.resetSprites(this);
        this.game.serverLogic.popPak();
        if (this.task != null) {
            this.task.detach(null);
        }
    }

    /** Fades out from 255 to 0 and hands the window to its parent for removal. */
    public final void close() {
        if (this.pendingState != 0) {
            return;
        }
        this.pendingState = 1;
        MoveAnimation animation = new MoveAnimation();
        MoveAnimation.start(animation, this, true, 6, 255, 0);
        this.parent.removeSprite(this, animation);
    }
}
