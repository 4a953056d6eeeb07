/*
 * Grid cell that shows one pet, or an empty slot when bound to null, using its own AnimationCursor
 * layout. bindData stores the pet and calls onShown, which picks layout frame 1 or 2, fills the
 * level text, slot and rank columns and backlight, and requests the pet's animation image. draw
 * re-runs onShown when the pet id kept in state no longer matches, places the layout at the cell's
 * global position, reveals the pet sprite once its animation model is done, and refreshes the
 * level text when the level changes. The container calls delegate to Scene and Sprite helpers.
 */
package app.scene2;

import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.platform.Painter;
import app.GameState;
import app.pet.Pet;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class PetPanel extends GridItem {

    public PageList owner;
    public AnimationCursor sprite;
    /**
     * Holds the id of the pet last shown. With no pet, -2 set by bindData stays negative because
     * onShown leaves it unchanged, so every draw calls onShown again.
     */
    public int state;
    public Pet petData;
    public app.layout.Sprite petSprite;
    /**
     * Last level written into text node 7, so draw rebuilds that text only when the level changes.
     */
    public int level;
    /**
     * False until the current pet's animation model is done and it has been placed; onShown resets
     * it for each newly shown pet.
     */
    public boolean started;
    public boolean loaded;

    @Override
    public final void update() {
        if (this.owner != null) {
            // The owner list is cleared before the sprites are reset on every update.
            this.owner.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(final BaseState petData) {
        this.petData = (Pet) petData;
        // A null pet marks the slot as empty, which draw then keeps redrawing through onShown.
        if (this.petData == null) {
            this.state = -2;
        }
        this.onShown();
    }

    @Override
    public final Sprite findChild(final Text text, final boolean b) {
        return Scene.findSprite(this, text, b);
    }

    @Override
    public final Rect2 getImage(final int n) {
        return null;
    }

    @Override
    public final void addChild(final Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(final Sprite sprite, final Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void draw(final Painter painter) {
        // Rebuild when the bound pet changed or an empty slot is not shown yet
        if (this.petData != null) {
            // Pets are compared by id, so binding another Pet object with the same petId does not
            // trigger a rebuild.
            if (this.state != this.petData.petId) {
                this.onShown();
            }
        } else if (this.state < 0) {
            this.onShown();
        }
        // The short casts keep only the low 16 bits, so coordinates outside -32768..32767 wrap
        // around.
        this.sprite.offsetX = (short) Sprite.getGlobalX(this);
        this.sprite.offsetY = (short) Sprite.getGlobalY(this);
        // The layout is tinted with the item's zOrder value and alpha combined by multiplyColor.
        this.sprite.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        if (this.petData != null) {
            if (this.started) {
                this.petSprite.visible = this.loaded;
            } else {
                // Keep the pet hidden until its animation has loaded
                this.petSprite.visible = false;
                // Placement inside node 9's bounds and the default direction are applied once, on
                // the first draw after the image model reports done.
                if (this.petSprite.image.model.isDone()) {
                    this.started = true;
                    final Rect2 boundsFor = this.sprite.boundsFor(9);
                    GameState.adjustViewDefault(this.petSprite, boundsFor, 3);
                    // Only an animation still on frame 0 is turned to direction 2.
                    if (this.petSprite.image.frameIndex == 0) {
                        this.petSprite.image.setDirection(2);
                    }
                }
            }
            final int level = this.petData.getLevel();
            if (this.level != level) {
                ((ButtonView) this.sprite.nodeAt(7)).text = Text.fromInt(
                        this.level = level);
            }
        }
        this.sprite.draw(painter);
    }

    public final void setSprite(final AnimationCursor sprite) {
        this.sprite = sprite;
        // Frame 1 is the pet layout; the size is measured after choosing it so the cell's screen
        // width and height match that frame.
        this.sprite.frameIndex = 1;
        this.sprite.refreshSize();
        this.screenWidth = this.sprite.width;
        this.screenHeight = this.sprite.height;
        // Node 9 holds the pet animation that draw shows or hides.
        this.petSprite = (app.layout.Sprite) this.sprite.nodeAt(9);
        this.loaded = true;
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(final Sprite sprite, final Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
        return this.petData;
    }

    @Override
    public final GridItem createItem() {
        // The layout is copied so each new item owns its own nodes; setSprite then measures it and
        // picks node 9 from the copy.
        final AnimationCursor copy = this.sprite.copy();
        final PetPanel petPanel = new PetPanel();
        petPanel.setSprite(copy);
        return petPanel;
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
        final GameState instance = GameState.getInstance();
        if (this.petData != null) {
            // Frame 1 is used for a bound pet and frame 2 for an empty slot.
            this.sprite.frameIndex = 1;
            final ButtonView levelView = (ButtonView) this.sprite.nodeAt(7);
            this.level = this.petData.getLevel();
            levelView.text = Text.fromInt(this.level);
            this.state = this.petData.petId;
        } else {
            this.sprite.frameIndex = 2;
        }
        this.sprite.refreshSize();
        if (this.petData != null) {
            final Pet pet = this.petData;
            final GameState gameState = GameState.getInstance();
            final ImageDrawNode imageDrawNode = (ImageDrawNode) this.sprite.nodeAt(15);
            gameState.player.resources.getValue(6);
            imageDrawNode.visible = false;
            final app.layout.Sprite sprite = (app.layout.Sprite) this.sprite.nodeAt(2);
            sprite.visible = true;
            // Column is the slot minus one, so slot 1 shows column 0.
            sprite.image.setColumn(pet.template.slot - 1);
            final app.layout.Sprite sprite2 = (app.layout.Sprite) this.sprite.nodeAt(14);
            sprite2.visible = true;
            // Rank is offset by 101, so rank 101 shows column 0 and rank 103 column 2.
            sprite2.image.setColumn(pet.template.rank - 101);
            final app.layout.Sprite sprite3 = (app.layout.Sprite) this.sprite.nodeAt(50);
            final Text text = new Text("petbacklight");
            gameState.serverLogic.getPak(text);
            sprite3.image = gameState.serverLogic.getPak(text, null);
            // Scale the back light to fill its slot (in 1/10000 units)
            final Rect2 boundsFor = this.sprite.boundsFor(50);
            // Scales are in units of 1/10000 with integer division: a slot 80 wide over an image
            // 160 wide gives 80*10000/160 = 5000, half size.
            sprite3.image.scaleW = boundsFor.width * 10000 / sprite3.image.bounds.width;
            sprite3.image.scaleH = boundsFor.height * 10000 / sprite3.image.bounds.height;
            sprite3.image.setColumn(pet.template.slot - 1);
            this.petSprite.image = instance.serverLogic.getPak(this.petData.template.id,
                    null);
            // Resetting started makes the next draw hide the pet until the newly requested image
            // has loaded.
            this.started = false;
        }
    }
}
