/*
 * Draws one entry of the record list as an item whose height follows its wrapped text. onShown
 * builds the record's message, lays it out with node 6's font, margins and spacing, and grows the
 * item to fit. draw rebuilds the message on each frame and repeats onShown when it has changed.
 * bindData must run before onShown, and onShown before draw, because both use the bound record and
 * its last message.
 */
package game.village3;

import app.base.BaseState;
import app.text.Canvas2;
import app.dialog.GridItem;
import app.festival.FbRecord;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class VillageScene extends GridItem {

    public PageList sprite;
    public AnimationCursor stage;
    public FbRecord widget;
    public Text amount;

    @Override
    public final Sprite findChild(Text name, boolean synthetic) {
        return Scene.findSprite(this, name, synthetic);
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite parent, Actor actor) {
        Scene.addSprite(this, parent, actor);
    }

    @Override
    public final void removeSprite(Sprite parent, Actor actor) {
        Scene.removeSprite(this, parent, actor);
    }

    @Override
    public final void updateTree() {
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
        return this.widget;
    }

    @Override
    public final Rect2 getImage(int slot) {
        return null;
    }

    /**
     * Each item gets its own copy of the template's stage, as in the slot list.
     */
    @Override
    public final GridItem createItem() {
        AnimationCursor copiedStage = this.stage.copy();
        VillageScene result = new VillageScene();

        result.setStage(copiedStage);
        return result;
    }

    @Override
    public final void onShown() {
        this.amount = this.widget.buildMessage();

        Rect2 box = this.stage.boundsFor(6);
        GameLayer layer = (GameLayer) this.stage.nodeAt(6);
        Canvas2 layout = new Canvas2();

        // The layout width is the item width, so the text wraps within the item.
        layout.setSize(this.screenWidth, this.screenHeight);
        layout.setStyle(layer.fontSize, layer.marginLeft, layer.marginTop, layer.marginRight, layer.marginBottom, layer.lineSpacing);
        layout.setText(this.amount);
        layout.layout();

        // Grow the item so the wrapped text fits
        this.screenHeight = layout.height + (this.stage.height - box.height);
        this.stage.height = (short) this.screenHeight;
        layer.text = this.amount;
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void update() {
        if (this.sprite != null) {
            this.sprite.clear();
        }

        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        this.widget = (FbRecord) data;
    }

    @Override
    public final void draw(Painter g) {
        int x = Sprite.getGlobalX(this);
        int y = Sprite.getGlobalY(this);

        this.stage.offsetX = (short) x;
        this.stage.offsetY = (short) y;
        // The stage is sized to the item before the message check, so onShown measures against the
        // current size.
        this.stage.width = (short) this.screenWidth;
        this.stage.height = (short) this.screenHeight;
        this.stage.scale = Painter.multiplyColor(this.zOrder, this.alpha);

        Text updated = this.widget.buildMessage();

        // Rebuilding the message on each frame keeps the item in step with a record that changed
        // after it was shown.
        if (!this.amount.equalsText(updated)) {
            onShown();
        }

        this.stage.draw(g);
    }

    public final void setStage(AnimationCursor stage) {
        this.stage = stage;
        // Frame 7 sets the default item size before any text is measured.
        this.stage.frameIndex = 7;
        this.stage.refreshSize();
        this.screenWidth = this.stage.width;
        this.screenHeight = this.stage.height;
    }
}
