/*
 * Serves as one row of the spirit-ball list. A single template is built with a loader, and
 * createItem produces row instances that each hold a copy of its scene. setScene selects frame 3
 * of the layout and takes that frame's size as the row's screenWidth and screenHeight. bindData
 * stores the row's PriceEntry, and onShown writes its quantity and price into layout nodes 2 and
 * 3. Only the template owns a loader, so update clears it only when it is present.
 */
package app.village8;

import app.base.BaseState;

import app.dialog.GridItem;

import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;

import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;

import app.shop2.PriceEntry;

import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class VillageScreenLayer extends GridItem {
    public AnimationCursor scene;
    public PriceEntry data;
    public PageList loader;

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void addSprite(Sprite parent, Actor child) {
        sprite.Scene.addSprite(this, parent, child);
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
        ButtonView buy = (ButtonView) scene.nodeAt(2);
        // data must be bound first. For example, num 5 shows as "X5".
        buy.text = new Text("X").appendInt(data.num);

        ButtonView price = (ButtonView) scene.nodeAt(3);
        price.text = Text.fromInt(data.fbPrice);
    }

    @Override
    public final void draw(Painter g) {
        scene.offsetX = (short) Sprite.getGlobalX(this);
        scene.offsetY = (short) Sprite.getGlobalY(this);
        // The scene is forced to the row size on each draw.
        scene.width = (short) screenWidth;
        scene.height = (short) screenHeight;
        scene.scale = Painter.multiplyColor(zOrder, alpha);

        scene.draw(g);
    }

    public final void setScene(AnimationCursor scene) {
        this.scene = scene;
        this.scene.frameIndex = 3;
        this.scene.refreshSize();
        // These inherited size fields become the row's size for the list's layout.
        screenWidth = this.scene.width;
        screenHeight = this.scene.height;
    }

    @Override
    public final void bindData(BaseState data) {
        this.data = (PriceEntry) data;
    }

    @Override
    public final BaseState getItemData() {
        return data;
    }

    @Override
    public final void updateTree() {
        // The returned command is ignored here.
        scene.processInput();
    }

    @Override
    public final void removeSprite(Sprite parent, Actor child) {
        sprite.Scene.removeSprite(this, parent, child);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final Rect2 getImage(int nodeType) {
        return null;
    }

    @Override
    public final Sprite findChild(Text id, boolean deep) {
        return sprite.Scene.findSprite(this, id, deep);
    }

    @Override
    public final GridItem createItem() {
        // Each new row gets a copied scene rather than the template's, so texts set in onShown
        // belong to that row.
        AnimationCursor sc = scene.copy();
        VillageScreenLayer inst = new VillageScreenLayer();
        inst.setScene(sc);
        return inst;
    }

    @Override
    public final void update() {
        // Rows made by createItem have no loader, and only the template has one.
        if (loader != null) {
            loader.clear();
        }
        sprite.Scene.resetSprites(this);
    }
}
