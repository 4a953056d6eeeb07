/*
 * Draws one pet as a grid cell. bindPage attaches the layout cursor, bindData attaches the Pet,
 * and each draw moves the cursor to this item's global position and size before drawing it. When
 * the bound pet's petId differs from lastSeen, draw calls onShown, which fills in the level text,
 * the pet image and the backlight, and picks image columns from the template's slot and rank. The
 * pet sprite is shown only while its image model reports done. bindPage must run before draw, and
 * bindData must run before the first draw.
 */
package app.breed;

import app.GameState;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.layout.Sprite;
import app.pet.Pet;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;

/**
 * 怪兽列表项。
 * 显示怪兽等级、形象与背光，绑定的怪兽变化时刷新显示。
 */
public final class PetBacklightPage
        extends GridItem {
    public PageList ui;
    public AnimationCursor page;
    public Pet petData;
    /**
     * Holds the petId that onShown last rendered, so draw can tell when the item was rebound to
     * another pet. A new item starts at 0, so its first draw calls onShown only for a pet whose id
     * is not 0.
     */
    public int lastSeen;
    /**
     * Node 5 of the bound page; bindPage sets it, and onShown replaces its image for each pet.
     */
    public Sprite petPage;

    @Override
    public final sprite.Sprite findChild(Text path, boolean create) {
        return Scene.findSprite(this, path, create);
    }

    @Override
    public final Rect2 getImage(int layerIndex) {
        return null;
    }

    @Override
    public final void update() {
        if (this.ui != null) {
            this.ui.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        this.petData = ((app.pet.Pet) data);
    }

    @Override
    public final void addChild(Actor actor) {
        sprite.Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(sprite.Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void draw(Painter painter) {
        // The cursor is placed every frame, so the layout draws at wherever the grid currently
        // puts this item.
        this.page.offsetX = (short) sprite.Sprite.getGlobalX(this);
        this.page.offsetY = (short) sprite.Sprite.getGlobalY(this);
        this.page.width = (short) this.screenWidth;
        this.page.height = (short) this.screenHeight;
        this.page.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        // Refreshing only on a changed id keeps the pak lookups in onShown out of every frame.
        if (this.lastSeen != this.petData.petId) {
            this.onShown();
        }
        // 怪兽形象加载完成后才显示
        if (this.petPage.image.model.isDone()) {
            // The pet image is fitted into node 5's bounds with adjustViewDefault mode 3 each
            // frame while it is loaded.
            Rect2 pageBounds = this.page.boundsFor(5);
            GameState.adjustViewDefault(this.petPage, pageBounds, 3);
            this.petPage.visible = true;
        } else {
            this.petPage.visible = false;
        }
        this.page.draw(painter);
    }

    public final void bindPage(AnimationCursor page) {
        this.page = page;
        // Frame 5 is selected before refreshSize, and the item's screen size is then taken from
        // the page's resulting width and height.
        this.page.frameIndex = 5;
        this.page.refreshSize();
        this.petPage = (Sprite) this.page.nodeAt(5);
        this.screenWidth = this.page.width;
        this.screenHeight = this.page.height;
    }

    @Override
    public final void updateTree() {
        this.page.processInput();
    }

    @Override
    public final void removeSprite(sprite.Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        return sprite.Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
        return this.petData;
    }

    @Override
    public final GridItem createItem() {
        // The cursor from page.copy() is bound to a fresh item, which has no pet until bindData is
        // called on it.
        AnimationCursor cursor = this.page.copy();
        PetBacklightPage page = new PetBacklightPage();
        page.bindPage(cursor);
        return page;
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
        this.lastSeen = this.petData.petId;
        ((ButtonView) this.page.nodeAt(8)).text = Text.fromInt(petData.getLevel());
        this.petPage.image = this.game.serverLogic.getPak(this.petData.template.id, null);
        Sprite backlightPage = (Sprite) this.page.nodeAt(22);
        Text cls = new Text("petbacklight");
        this.game.serverLogic.getPak(cls);
        backlightPage.image = this.game.serverLogic.getPak(cls, null);
        // 按节点 22 的区域缩放背光（万分比）
        Rect2 backlightBounds = this.page.boundsFor(22);
        // The scale is in ten-thousandths. For example, bounds 120 wide over an image 240 wide
        // gives 120*10000/240 = 5000, which is half size. An image of zero width or height would
        // throw ArithmeticException here.
        int wb = backlightBounds.width * 10000 / backlightPage.image.bounds.width;
        backlightPage.image.scaleW = wb;
        wb = backlightBounds.height * 10000 / backlightPage.image.bounds.height;
        backlightPage.image.scaleH = wb;
        // Slot is 1-based, so slot 1 selects column 0 for the backlight and, below, for node 54.
        int column = this.petData.template.slot - 1;
        backlightPage.image.setColumn(column);
        Sprite extraNode = (Sprite) this.page.nodeAt(54);
        wb = this.petData.template.slot - 1;
        extraNode.image.setColumn(wb);
        Sprite rowNode = (Sprite) this.page.nodeAt(55);
        // Rank is offset by 101: rank 101 selects column 0 of node 55, and rank 103 selects column
        // 2.
        wb = this.petData.template.rank - 101;
        rowNode.image.setColumn(wb);
    }
}
