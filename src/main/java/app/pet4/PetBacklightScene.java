/*
 * Grid cell that draws one PetEntry through its own AnimationCursor: frame 27 with the pet's image
 * in node 8 for unlocked pets, frame 26 for locked ones. setView must run before draw or onShown,
 * since both use view and backlightSprite; createItem does this on a copied cursor. Each draw
 * copies the item's position, size and blended colour into the view. When the frame does not match
 * the pet's state, draw calls onShown to switch it. For unlocked pets, the backlight sprite is
 * fitted and shown only once its image has finished loading.
 */
package app.pet4;

import app.GameState;
import app.base.BaseState;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.pet.ui.PetEntry;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.dialog.GridItem;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * Grid item showing an unlocked pet over a backlight, or a locked frame.
 */
public final class PetBacklightScene extends GridItem {
    public AnimationCursor view;
    public app.layout.Sprite backlightSprite;
    public PageList target;
    public PetEntry pet;

    @Override
    public final Sprite findChild(Text text, boolean includeParents) {
	return Scene.findSprite(this, text, includeParents);
    }

    @Override
    public final Rect2 getImage(int index) {
	return null;
    }

    @Override
    public final void update() {
	if (this.target != null) {
	    this.target.clear();
	}
	Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState state) {
	this.pet = (PetEntry) state;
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
    public final void draw(Painter painter) {
	Scene.drawScene(this, painter);
	this.view.offsetX = (short) Sprite.getGlobalX(this);
	this.view.offsetY = (short) Sprite.getGlobalY(this);
	this.view.width = (short) this.screenWidth;
	this.view.height = (short) this.screenHeight;
	// The view's scale field carries the colour from zOrder and alpha, so fading the item fades
	// the whole view.
	this.view.scale = Painter.multiplyColor(this.zOrder, this.alpha);
	if (this.pet.unlocked) {
	    if (this.view.frameIndex == 27) {
		// This runs once per image load: visible stays true until onShown hides it again, and a
		// half-loaded image is never fitted.
		if (!this.backlightSprite.visible && this.backlightSprite.image.model.isDone()) {
		    Rect2 starBounds = this.view.boundsFor(8);
		    GameState.adjustViewDefault(this.backlightSprite, starBounds, 3);
		    this.backlightSprite.visible = true;
		}
	    } else {
		this.onShown();
	    }
	} else if (this.view.frameIndex != 26) {
	    this.onShown();
	}
	this.view.draw(painter);
    }

    public final void setView(AnimationCursor viewPanel) {
	this.view = viewPanel;
	// Frame 27 is selected before refreshSize so the measured size and node 8 come from the
	// unlocked layout.
	this.view.frameIndex = 27;
	this.view.refreshSize();
	this.backlightSprite = (app.layout.Sprite) this.view.nodeAt(8);
	this.backlightSprite.enabled = false;
	this.backlightSprite.visible = false;
	// The item's own size is taken from the view, so grid layout follows the animation frame.
	this.screenWidth = this.view.width;
	this.screenHeight = this.view.height;
    }

    @Override
    public final void updateTree() {
	Scene.updateScene(this);
	this.view.processInput();
	Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
	Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
	return Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
	return this.pet;
    }

    @Override
    public final GridItem createItem() {
	// The new item works on view.copy() rather than this item's cursor, so frame and sprite
	// changes in one cell do not reach another.
	AnimationCursor viewCopy = this.view.copy();
	PetBacklightScene item = new PetBacklightScene();
	item.setView(viewCopy);
	return item;
    }

    @Override
    public final void onShown() {
	if (this.pet.unlocked) {
	    this.view.frameIndex = 27;
	    // The pet's image is requested by id and stays hidden until draw sees that it has loaded.
	    this.backlightSprite.image = game.serverLogic.getPak(this.pet.petInfo.id, null);
	    this.backlightSprite.visible = false;
	} else {
	    this.view.frameIndex = 26;
	}
	app.layout.Sprite nameSprite = (app.layout.Sprite) this.view.nodeAt(10);
	Text spriteName = new Text("petbacklight");
	this.game.serverLogic.getPak(spriteName);
	nameSprite.image = game.serverLogic.getPak(spriteName, null);
	Rect2 nameBounds = this.view.boundsFor(10);
	// Scales are in units of 1/10000. For example, a node 50 wide over an image 100 wide gives
	// scaleW 5000, so the image is drawn at half width to fill the node.
	nameSprite.image.scaleW = nameBounds.width * 10000 / nameSprite.image.bounds.width;
	nameSprite.image.scaleH = nameBounds.height * 10000 / nameSprite.image.bounds.height;
    }

    @Override
    public final void onHidden() {
	// NOP
    }
}
