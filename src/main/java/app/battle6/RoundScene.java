/*
 * Renders one revealed sweep round in a grid list from a bound RoomEntry. setCanvas and createItem
 * give each clone a copy of the cursor fixed to frame 1. onShown turns the entry's loot into one
 * formatted summary text and sets it on text node 5. It then resizes the row so its height follows
 * the measured text. draw places the cursor at the row's global position using that height.
 */
package app.battle6;

import app.GameState;
import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import app.text.Canvas2;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import sprite.Actor;
import sprite.Sprite;
import sprite.Scene;
import app.dialog.GridItem;

public final class RoundScene extends GridItem {
    public PageList ui;
    public AnimationCursor canvas;
    public RoomEntry entry;

    @Override public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override public final Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override public final Rect2 getImage(int index) {
        return null;
    }

    @Override public final void update() {
        if (this.ui != null) this.ui.clear();
        Scene.resetSprites(this);
    }

    @Override public final void bindData(BaseState data) {
        this.entry = (RoomEntry) data;
    }

    @Override public final void addSprite(Sprite child, Actor actor) {
        Scene.addSprite(this, child, actor);
    }

    /**
     * Width and height come from screenWidth and screenHeight, so the height set in onShown is the
     * one that gets drawn.
     */
    @Override public final void draw(Painter painter) {
        this.canvas.offsetX = (short) Sprite.getGlobalX(this);
        this.canvas.offsetY = (short) Sprite.getGlobalY(this);
        this.canvas.width = (short) this.screenWidth;
        this.canvas.height = (short) this.screenHeight;
        this.canvas.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.canvas.draw(painter);
    }

    public final void setCanvas(AnimationCursor cursor) {
        this.canvas = cursor;
        this.canvas.frameIndex = 1;
        this.canvas.refreshSize();
        this.screenWidth = this.canvas.width;
        this.screenHeight = this.canvas.height;
    }

    @Override public final void updateTree() {
        Scene.updateChildren(this);
        Scene.handleInput(this);
    }

    @Override public final void removeSprite(Sprite child, Actor actor) {
        Scene.removeSprite(this, child, actor);
    }

    @Override public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override public final BaseState getItemData() {
        return this.entry;
    }

    @Override public final GridItem createItem() {
        AnimationCursor cursor = this.canvas.copy();
        RoundScene item = new RoundScene();
        item.setCanvas(cursor);
        return item;
    }

    @Override public final void onHidden() {
    }

    @Override public final void onShown() {
        // The frame is reselected and resized before canvas.height and the bounds of node 5 are
        // read for the margin used below.
        this.canvas.frameIndex = 1;
        this.canvas.refreshSize();
        GameLayer layer = (GameLayer) this.canvas.nodeAt(5);
        Rect2 textBounds = this.canvas.boundsFor(5);
        // With no entry bound, the node keeps its previous text and the row keeps its height.
        if (this.entry != null) {
            Text heading = new Text();
            heading.setValue("第");
            // The title carries the entry's 1-based index, and sections of the summary are joined
            // with '|'.
            Text title = heading.appendInt(this.entry.index).concat("轮扫荡|");
            RoomLoot loot = this.entry.room;
            // Experience and gold are always listed; crystals and diamonds appear only when above
            // zero. Each section opens with its own backquote tag from the text markup.
            Text rewards = new Text().concat("`c06a411").concat("经验 +").appendInt(loot.exp).concat("  金币 +").appendInt(loot.gold);
            if (loot.crystals > 0) rewards = rewards.concat("  魔晶 +").appendInt(loot.crystals);
            if (loot.diamonds > 0) rewards = rewards.concat("| ").concat("`cf76f09").concat("钻石 +").appendInt(loot.diamonds);
            // Each item is shown by the name looked up from its numeric id key, then '+' and the
            // stored amount text. Items the bag refused were already removed from this round's map
            // when the sweep was rolled.
            if (loot.items != null) {
                int itemCount = loot.items.size();
                if (itemCount > 0) {
                    rewards = rewards.concat("| ").concat("`c0606c9");
                    ObjectList keys = loot.items.keys();
                    for (int i = 0; i < itemCount; i++) {
                        Text itemId = (Text) keys.get(i);
                        Text amount = (Text) loot.items.getEntry(itemId);
                        GameState state = GameState.getInstance();
                        int id = itemId.toInt();
                        rewards = rewards.concatText(state.npcNameData.getName(id)).concat("+").concatText(amount).concat(" ");
                    }
                }
            }
            Text summary = title.concatText(rewards);
            // Only rounds that used a blessing charge get an expBonus above zero, so only their
            // rows get this extra section.
            if (this.entry.room.expBonus > 0) summary = summary.concat("|`cff2450兽神祝福：经验+").appendInt(this.entry.room.expBonus).concat("%");
            // measure the text so the row grows with its content
            Canvas2 measure = new Canvas2();
            measure.setSize(this.screenWidth, this.screenHeight);
            measure.setStyle(layer.fontSize, layer.color, layer.outlineColor, layer.lineSpacing, layer.align, layer.outlineFlags);
            measure.setText(summary);
            measure.layout();
            // The row keeps the part of the frame outside the text box and replaces the box height
            // with the measured one. A frame 80 high with text bounds 40 high and text measuring
            // 66 gives a row of 66 + 40 = 106.
            this.screenHeight = measure.height + (this.canvas.height - textBounds.height);
            this.canvas.height = (short) this.screenHeight;
            layer.text = summary;
        }
    }
}
