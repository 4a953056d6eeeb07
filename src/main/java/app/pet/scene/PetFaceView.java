/*
 * Renders one cell of the stored-pet grid in PetScene. The grid clones a template cell through
 * createItem and binds a PetSlot with bindData. It then calls onShown, which fills the name,
 * colour and image columns and requests the pet and glow images. draw re-syncs the layout every
 * frame, shows each image once its model reports done, and refreshes the countdown label from
 * getRemainingTime. Only slot state 0 gets content; other states leave the layout untouched.
 */
package app.pet.scene;

import app.GameState;
import app.base.BaseState;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.dialog.GridItem;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class PetFaceView extends GridItem {
    /**
     * Layout for this cell; each cell made by createItem owns its own copy of the template.
     */
    public AnimationCursor node;
    /**
     * Page list that PetScene sets on the template cell only; copies made by createItem leave it
     * null, so their update skips the clear.
     */
    public PageList host;
    public ButtonView badge;
    public app.layout.Sprite body;
    public app.layout.Sprite glow;
    public PetSlot slot;

    @Override
    public final void bindData(BaseState data) {
        this.slot = (PetSlot) data;
    }

    @Override
    public final void addChild(Actor action) {
        Sprite.addPending(this, action);
    }

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final void addSprite(Sprite item, Actor hover) {
        Scene.addSprite(this, item, hover);
    }

    @Override
    public final void removeSprite(Sprite item, Actor hover) {
        Scene.removeSprite(this, item, hover);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void onShown() {
        // Both images start hidden. draw shows each only after its model reports done, so a partly
        // loaded image is never drawn.
        switch (this.slot.state) {
            case 0:
                this.node.frameIndex = 0;
                ButtonView size = (ButtonView) this.node.nodeAt(4);
                size.text = this.game.npcNameData.getName(this.slot.pet.template.id);
                size.color = this.game.palette.colorForLevel(this.slot.pet.template.count);
                Text name = new Text("petbacklight");
                this.glow.image = this.game.serverLogic.getPak(name, null);
                this.glow.visible = false;
                this.body.image = this.game.serverLogic.getPak(this.slot.pet.template.id, null);
                this.body.visible = false;
                app.layout.Sprite stars = (app.layout.Sprite) this.node.nodeAt(5);
                // Columns are zero-based, hence the offsets: star level 3 selects column 2, rank
                // 101 selects column 0, and slot value 1 selects column 0.
                stars.image.setColumn(this.slot.pet.getStarLevel() - 1);
                stars = (app.layout.Sprite) this.node.nodeAt(7);
                stars.image.setColumn(this.slot.pet.template.rank - 101);
                stars = (app.layout.Sprite) this.node.nodeAt(2);
                stars.image.setColumn(this.slot.pet.template.slot - 1);
                this.badge.text = Text.fromInt(this.slot.pet.getLevel());
                break;
            default:
                break;
        }
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void draw(Painter graphics) {
        this.node.frameIndex = 0;
        // Copies the cell's current global position, size and combined zOrder/alpha into the
        // layout each frame, so it draws where the grid placed the cell.
        this.node.offsetX = (short) Sprite.getGlobalX(this);
        this.node.offsetY = (short) Sprite.getGlobalY(this);
        this.node.width = (short) this.screenWidth;
        this.node.height = (short) this.screenHeight;
        this.node.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        switch (this.slot.state) {
            case 0:
                if (!this.body.visible && this.body.image.model.isDone()) {
                    Rect2 selfRect = this.node.boundsFor(3);
                    GameState.adjustViewDefault(this.body, selfRect, 3);
                    this.body.visible = true;
                }
                if (!this.glow.visible && this.glow.image.model.isDone()) {
                    Rect2 selfRect = this.node.boundsFor(9);
                    // Scales the glow in units of 1/10000 against a divisor of 70; a frame 140
                    // wide gives 140 * 10000 / 70 = 20000.
                    int scaleX = (selfRect.width * 10000) / 70;
                    int scaleY = (selfRect.height * 10000) / 70;
                    this.glow.image.scaleW = scaleX;
                    this.glow.image.scaleH = scaleY;
                    // The glow column follows template.count, the same value that picks the name
                    // colour in onShown.
                    this.glow.image.setColumn(this.slot.pet.template.count - 1);
                    this.glow.visible = true;
                }
                // Only a non-negative remaining time rewrites the countdown label; a negative
                // value keeps the previous text.
                int number = this.game.bookData.getRemainingTime(this.slot.pet);
                if (number >= 0) {
                    ButtonView num = (ButtonView) this.node.nodeAt(1);
                    num.text = Text.formatTime(number);
                    break;
                }
                break;
        }
        this.node.draw(graphics);
    }

    @Override
    public final void updateTree() {
        this.node.processInput();
    }

    @Override
    public final BaseState getItemData() {
        return this.slot;
    }

    @Override
    public final GridItem createItem() {
        // Clones the template layout so each grid cell draws independently; the host page list is
        // not carried over.
        AnimationCursor v = this.node.copy();
        PetFaceView vi = new PetFaceView();
        vi.init(v);
        return vi;
    }

    public final void init(AnimationCursor node) {
        this.node = node;
        this.node.frameIndex = 0;
        this.node.refreshSize();
        this.body = (app.layout.Sprite) this.node.nodeAt(3);
        this.glow = (app.layout.Sprite) this.node.nodeAt(9);
        this.badge = (ButtonView) this.node.nodeAt(11);
        this.screenWidth = this.node.width;
        this.screenHeight = this.node.height;
    }

    @Override
    public final void update() {
        if (this.host != null) {
            // Only the template cell has a host to clear; every cell then resets its child
            // sprites.
            this.host.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final Rect2 getImage(int id) {
        return null;
    }
}
