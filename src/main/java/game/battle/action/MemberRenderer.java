package game.battle.action;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.map.state.SpawnEntry;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * One row of the treasure-map team list (StageScreen.battleDialog): a team member (a SpawnEntry of
 * the current map) with its number and its life as "current/max". Layout 117, frame 56: node 40
 * the member's label, node 39 its life.
 */
public final class MemberRenderer extends GridItem {
    public PageList layout;
    public AnimationCursor panel;
    public SpawnEntry entry;
    public ButtonView nameLabel;
    public ButtonView hpLabel;

    public void setPanel(AnimationCursor cursor) {
        this.panel = cursor;
        // The frame is set before nodeAt and refreshSize, which read it.
        this.panel.frameIndex = 56;
        this.nameLabel = (ButtonView) cursor.nodeAt(40);
        this.hpLabel = (ButtonView) cursor.nodeAt(39);
        this.panel.refreshSize();
        this.screenWidth = this.panel.width;
        this.screenHeight = this.panel.height;
    }

    @Override
    public void bindData(BaseState data) {
        this.entry = (SpawnEntry) data;
    }

    @Override
    public BaseState getItemData() {
        return this.entry;
    }

    @Override
    public GridItem createItem() {
        // Each row draws through its own copy of the panel.
        MemberRenderer row = new MemberRenderer();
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
            this.nameLabel.text = new Text("No.").appendInt(this.entry.id + 1);
            this.hpLabel.text = Text.fromInt(this.entry.current).concat("/").appendInt(this.entry.max);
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
