/*
 * Renders one cell of the bag grid in PetScene for each slot state: an owned pet, an empty slot or
 * the buy-space slot, each shown through its own layout frame. onShown fills the cell for the
 * bound slot and records the pet and state it used. draw compares those with the current slot each
 * frame and reruns onShown when either changed. It then reveals the pet and glow images once
 * loaded and refreshes the level badge and the indicator nodes. createItem clones the layout, so
 * each grid cell has its own copy.
 */
package app.pet.scene;

import app.GameState;
import app.base.BaseState;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageDrawNode;
import app.layout.LayoutNode;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.pet.Pet;
import app.dialog.GridItem;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class PetView extends GridItem {
    public AnimationCursor sprite;
    public PageList host;
    public app.layout.Sprite body;
    public app.layout.Sprite head;
    public ButtonView badge;
    public ImageDrawNode eyes;
    public ImageDrawNode mouth;
    public LayoutNode shadow;
    public PetSlot slot;
    /**
     * Pet and state seen by the last onShown. draw uses them to notice that the grid rebound this
     * cell or that the slot's state changed, for example after a purchase.
     */
    public Pet lastSlot;
    public int lastState;
    /**
     * Passed to init and read only by createItem, which hands it on to each clone; PetScene passes
     * 0.
     */
    public int level;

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
        this.lastSlot = this.slot.pet;
        this.lastState = this.slot.state;
        // Frame 8 shows an owned pet, 3 an empty slot and 4 the buy slot, matching the states set
        // in PetScene.refresh.
        switch (this.slot.state) {
            case 0:
                this.sprite.frameIndex = 8;
                Text t = new Text("petbacklight");
                this.head.image = this.game.serverLogic.getPak(t, null);
                this.head.visible = false;
                this.body.image = this.game.serverLogic.getPak(this.slot.pet.template.id, null);
                this.body.visible = false;
                ButtonView size = (ButtonView) this.sprite.nodeAt(4);
                size.text = this.game.npcNameData.getName(this.slot.pet.template.id);
                size.color = this.game.palette.colorForLevel(this.slot.pet.template.count);
                app.layout.Sprite stars = (app.layout.Sprite) this.sprite.nodeAt(5);
                // Columns are zero-based: star level 1 gives column 0 and rank 101 gives column 0.
                stars.image.setColumn(this.slot.pet.getStarLevel() - 1);
                stars = (app.layout.Sprite) this.sprite.nodeAt(7);
                stars.image.setColumn(this.slot.pet.template.rank - 101);
                stars = (app.layout.Sprite) this.sprite.nodeAt(2);
                stars.image.setColumn(this.slot.pet.template.slot - 1);
                return;
            case 1:
                this.sprite.frameIndex = 3;
                return;
            case 2:
                this.sprite.frameIndex = 4;
                return;
            default:
                return;
        }
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void draw(Painter graphics) {
        this.sprite.offsetX = (short) Sprite.getGlobalX(this);
        this.sprite.offsetY = (short) Sprite.getGlobalY(this);
        this.sprite.width = (short) this.screenWidth;
        this.sprite.height = (short) this.screenHeight;
        this.sprite.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        // Rebuild the cell when the bound slot changed.
        if (this.slot.pet != this.lastSlot) {
            onShown();
        } else if (this.slot.state != this.lastState) {
            onShown();
        }
        // Images requested in onShown stay hidden until their models report done, so each is
        // positioned or scaled once and then shown.
        switch (this.slot.state) {
            case 0:
                if (!this.body.visible && this.body.image.model.isDone()) {
                    Rect2 selfRect = this.sprite.boundsFor(3);
                    GameState.adjustViewDefault(this.body, selfRect, 3);
                    this.body.visible = true;
                }
                if (!this.head.visible && this.head.image.model.isDone()) {
                    Rect2 selfRect = this.sprite.boundsFor(9);
                    // Same 1/10000 scaling as the stored-pet cell: a frame 70 high gives scaleH
                    // 10000.
                    int scaleX = (selfRect.width * 10000) / 70;
                    int scaleY = (selfRect.height * 10000) / 70;
                    this.head.image.scaleW = scaleX;
                    this.head.image.scaleH = scaleY;
                    this.head.image.setColumn(this.slot.pet.template.count - 1);
                    this.head.visible = true;
                }
                // Node 12's visibility follows Arrays.indexMatches on cdIsRed. The level is
                // re-read every frame, so the badge follows level changes without a rebind.
                this.shadow.visible = Arrays.indexMatches(this.slot.pet.cdIsRed, 1);
                int curLevel = this.slot.pet.getLevel();
                this.badge.text = Text.fromInt(curLevel);
                // Node 10 shows for a temporary pet and node 8 for a pet in a formation.
                this.eyes.visible = this.slot.pet.isTemp();
                this.mouth.visible = this.slot.pet.isFormation();
                break;
        }
        this.sprite.draw(graphics);
    }

    @Override
    public final void updateTree() {
        this.sprite.processInput();
    }

    @Override
    public final BaseState getItemData() {
        return this.slot;
    }

    @Override
    public final GridItem createItem() {
        // Each clone gets its own layout copy plus the template's level, but no host page list.
        AnimationCursor v = this.sprite.copy();
        PetView vi = new PetView();
        vi.init(v, this.level);
        return vi;
    }

    /**
     * Node references are taken while frame 8, the owned-pet frame, is active. The template is
     * then left on frame 3, and its measured size becomes the cell size.
     */
    public final void init(AnimationCursor v, int local) {
        this.sprite = v;
        this.level = local;
        this.sprite.frameIndex = 8;
        this.sprite.refreshSize();
        this.head = (app.layout.Sprite) this.sprite.nodeAt(9);
        this.body = (app.layout.Sprite) this.sprite.nodeAt(3);
        this.eyes = (ImageDrawNode) this.sprite.nodeAt(10);
        this.mouth = (ImageDrawNode) this.sprite.nodeAt(8);
        this.badge = (ButtonView) this.sprite.nodeAt(11);
        this.shadow = this.sprite.nodeAt(12);
        this.sprite.frameIndex = 3;
        this.screenWidth = this.sprite.width;
        this.screenHeight = this.sprite.height;
    }

    @Override
    public final void update() {
        if (this.host != null) {
            this.host.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final Rect2 getImage(int id) {
        return null;
    }
}
