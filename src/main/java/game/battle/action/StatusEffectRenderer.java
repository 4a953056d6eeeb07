package game.battle.action;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.battle.action.BuffAction;
import app.map.state.RewardByType;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * One slot of the treasure-map effect bar (StageScreen.promptDialog): an effect the map holds (a
 * RewardByType of MapController2.rewards) with its description. Layout 117, frame 57: node 37 the
 * text. Clicking a slot hands its effect to action 41, which shows the long description.
 */
public final class StatusEffectRenderer extends GridItem {
    public PageList layout;
    public AnimationCursor panel;
    public RewardByType entry;
    public ButtonView label;

    public void setPanel(AnimationCursor cursor) {
        this.panel = cursor;
        // The frame is set before nodeAt and refreshSize, which read it.
        this.panel.frameIndex = 57;
        this.label = (ButtonView) cursor.nodeAt(37);
        this.panel.refreshSize();
        this.screenWidth = this.panel.width;
        this.screenHeight = this.panel.height;
    }

    @Override
    public void bindData(BaseState data) {
        this.entry = (RewardByType) data;
    }

    @Override
    public BaseState getItemData() {
        return this.entry;
    }

    @Override
    public GridItem createItem() {
        // Each row draws through its own copy of the panel.
        StatusEffectRenderer row = new StatusEffectRenderer();
        row.setPanel(this.panel.copy());
        return row;
    }

    @Override
    public void draw(Painter painter) {
        this.panel.offsetX = (short) getGlobalX(this);
        this.panel.offsetY = (short) getGlobalY(this);
        this.panel.width = (short) this.screenWidth;
        this.panel.height = (short) this.screenHeight;
        this.panel.scale = Painter.withAlpha(this.zOrder, this.alpha);
        if (this.entry != null) {
            this.label.text = BuffAction.describeEffect(this.entry.kind, this.entry.amount);
        }
        this.panel.draw(painter);
    }

    @Override
    public void update() {
        if (this.layout != null) {
            this.layout.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override
    public void addChild(Actor child) {
        addPending(this, child);
    }

    @Override
    public void addSprite(Sprite child, Actor actor) {
        Scene.addSprite(this, child, actor);
    }

    @Override
    public void removeSprite(Sprite child, Actor actor) {
        Scene.removeSprite(this, child, actor);
    }

    @Override
    public boolean isBusy() {
        return hasChildren(this);
    }

    @Override
    public Rect2 getImage(int id) {
        return null;
    }
}
