/*
 * A self-removing sprite that shows layout view 63 for a quest chain, waits waitCount ticks, then
 * slides upward off-screen and passes the chain to its listener. The constructor takes the chain
 * from the static current, loads the view and sizes the node; draw only positions and paints it.
 */
package app.village2;

import app.GameState;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.quest2.QuestChain;
import game.animation.ResizeAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

public final class VillageSprite extends Sprite {

    public int waitCount;
    public QuestChain config;
    public FinishHandler listener;
    public AnimationCursor node;
    public PageList scene;

    public VillageSprite() {
        this.config = (QuestChain) VillageSprite.current;
        this.locked = true;
        this.scene = GameState.getInstance().buildRenderInfo();
        this.scene.load(63, -1);
        this.node = this.scene.createView(63);
        this.node.refreshSize();
    }

    @Override
    public final Sprite findChild(Text nameText, boolean recursive) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        this.scene.clear();
    }

    @Override
    public final void addChild(Actor sprite) {
        Sprite.addPending(this, sprite);
    }

    @Override
    public final void draw(Painter g) {
        this.node.offsetX = (short) Sprite.getGlobalX(this);
        this.node.offsetY = (short) Sprite.getGlobalY(this);
        this.node.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.node.draw(g);
    }

    @Override
    public final void updateTree() {
        // Each tick with waitCount above 0 only decrements it. With waitCount 3, ticks one to
        // three count down and the fourth starts the slide.
        if (this.waitCount <= 0) {
            // slide the sprite up out of view, then notify the listener
            ResizeAnimation anim = new ResizeAnimation();
            // The resize keeps width and height and moves y from posY to -screenHeight, so the
            // sprite ends with its bottom edge at y 0.
            int endY = 0 - this.screenHeight;
            ResizeAnimation.start(anim, this, true, 6, this.posX, this.posY, this.screenWidth, this.screenHeight, this.posX, endY, this.screenWidth, this.screenHeight);
            this.parent.removeSprite(this, anim);
            if (this.listener != null) {
                this.listener.detach(this.config);
            }
        } else {
            --this.waitCount;
        }
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
