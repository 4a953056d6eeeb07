package app.ui.battle;

import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.IntHolder;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * Info panel of one treasure map, opened from the map list in edit mode (layout 117, frame 55).
 * The opener fills id, cost and description and the label nodes; the panel shows the cost and
 * the description. Button skillButton (node 46) picks the map: sender is told its id in an
 * IntHolder and the panel closes. Any other button closes the panel without a pick.
 */
public final class BattlePanel extends Scene {
    public FinishHandler sender;
    public PageList layout;
    public AnimationCursor scene;
    public ButtonView portrait;
    public ButtonView nameLabel;
    public ButtonView levelLabel;
    public ButtonView hpLabel;
    public ButtonView atkLabel;
    public ButtonView skillButton;
    public GameLayer list;
    public int id;
    public int cost;
    public Text description;

    public BattlePanel() {
        this.layout = this.game.buildRenderInfo();
    }

    private void close() {
        MoveAnimation animation = new MoveAnimation();
        MoveAnimation.start(animation, this, true, 6, 255, 0);
        this.parent.removeSprite(this, animation);
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override
    public final Rect2 getImage(int index) {
        return this.scene.boundsFor(index);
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
    public final void draw(Painter painter) {
        if (this.levelLabel != null) {
            this.levelLabel.text = Text.fromInt(this.cost);
        }
        if (this.list != null && this.description != null) {
            this.list.text = this.description;
        }
        this.scene.offsetX = (short) Sprite.getGlobalX(this);
        this.scene.offsetY = (short) Sprite.getGlobalY(this);
        this.scene.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.scene.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        int pressed = this.scene.processInput();
        if (pressed > 0) {
            this.game.playerStats.playSound(0);
            if (pressed == 46 && this.sender != null) {
                IntHolder picked = new IntHolder();
                picked.value = this.id;
                this.sender.detach(picked);
            }
            this.close();
        }
        Scene.handleInput(this);
    }

    @Override
    public final void update() {
        this.layout.clear();
        Scene.resetSprites(this);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
