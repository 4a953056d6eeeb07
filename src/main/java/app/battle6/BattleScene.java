/*
 * Renders one stage row of a grid list from a ScanTarget bound through bindData. createItem copies
 * the row's AnimationCursor into a fresh row, and setCanvas points that row at the copy and takes
 * its size. Each draw places the cursor at the row's global position. It compares the cached
 * level, mode and selected values with the target and calls onShown when any of them differs;
 * onShown picks the frame, name, hero icon, highlight and star mask. The hero icon is fitted on
 * the first draw where its image model reports done.
 */
package app.battle6;

import app.GameState;
import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import app.layout.AnimationCursor;
import app.layout.ImageDrawNode;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import sprite.Actor;
import sprite.Sprite;
import sprite.Scene;
import app.dialog.GridItem;

public final class BattleScene extends GridItem {
    public PageList pageList;
    public app.layout.Sprite icon;
    public ScanTarget target;
    public boolean selected;
    public int level;
    public AnimationCursor context;
    public int mode;
    /** Set when the row is shown again with fresh stage data. */
    public boolean dirty;

    /**
     * Every cloned row starts on frame 8 and reads node 9 as its icon; the row's size is read from
     * the cursor after refreshSize.
     */
    private void setCanvas(AnimationCursor cursor) {
        this.context = cursor;
        this.context.frameIndex = 8;
        this.context.refreshSize();
        this.icon = (app.layout.Sprite) this.context.nodeAt(9);
        this.screenWidth = this.context.width;
        this.screenHeight = this.context.height;
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        if (this.pageList != null) this.pageList.clear();
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        this.target = (ScanTarget) data;
    }

    @Override
    public final void addSprite(Sprite child, Actor actor) {
        Scene.addSprite(this, child, actor);
    }

    /**
     * draw reads target.score and target.selected, so bindData must have run first. The cached
     * fields start at 0 and false, so a row with level 0, mode 0 and not selected skips onShown
     * until one of them changes.
     */
    @Override
    public final void draw(Painter painter) {
        this.context.offsetX = (short) Sprite.getGlobalX(this);
        this.context.offsetY = (short) Sprite.getGlobalY(this);
        this.context.width = (short) this.screenWidth;
        this.context.height = (short) this.screenHeight;
        this.context.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        boolean changed = this.level != this.target.score.y;
        if (!changed) changed = this.mode != this.target.score.x;
        if (!changed) changed = this.selected != this.target.selected;
        if (changed) this.onShown();
        // fit the hero icon once its image has finished loading
        if (this.icon != null && !this.icon.loaded && this.icon.image.model.isDone()) {
            GameState.adjustViewDefault(this.icon, this.context.boundsFor(9), 3);
            // Setting loaded limits the fit to one call per image; onShown clears it whenever it
            // assigns a new hero image.
            this.icon.loaded = true;
        }
        this.context.draw(painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateChildren(this);
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite child, Actor actor) {
        Scene.removeSprite(this, child, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
        return this.target;
    }

    @Override
    public final GridItem createItem() {
        AnimationCursor cursor = this.context.copy();
        BattleScene item = new BattleScene();
        item.setCanvas(cursor);
        return item;
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
        // Caching these values first is what stops draw from calling onShown again on the next
        // frame.
        this.level = this.target.score.y;
        this.mode = this.target.score.x;
        this.selected = this.target.selected;
        this.dirty = true;
        GameState state = GameState.getInstance();
        if (this.target.dungeon.hidden) {
            // Hidden stages use frames 10 to 12 and other stages frames 7 to 9, for levels 1 to 3.
            // Any other level, e.g. 0, keeps whatever frame was set before.
            switch (this.level) {
                case 1: this.context.frameIndex = 10; break;
                case 2: this.context.frameIndex = 11; break;
                case 3: this.context.frameIndex = 12; break;
                default: break;
            }
        } else {
            switch (this.level) {
                case 1: this.context.frameIndex = 7; break;
                case 2: this.context.frameIndex = 8; break;
                case 3: this.context.frameIndex = 9; break;
                default: break;
            }
        }
        this.context.refreshSize();
        Text name = state.npcNameData.getName(this.target.dungeon.nameId);
        ((ButtonView) this.context.nodeAt(10)).text = name;
        // frames 7 and 10 have no hero icon
        boolean noIcon;
        if (this.context.frameIndex == 7) noIcon = true;
        else if (this.context.frameIndex == 10) noIcon = true;
        else noIcon = false;
        if (!noIcon) {
            this.icon = (app.layout.Sprite) this.context.nodeAt(9);
            // A heroId of zero or less keeps the icon's current image and loaded flag.
            if (this.target.dungeon.heroId > 0) {
                this.icon.image = state.serverLogic.getPak(this.target.dungeon.heroId, null);
                this.icon.loaded = false;
            }
        }
        ((ImageDrawNode) this.context.nodeAt(11)).visible = this.target.selected;
        if (this.target.score.y == 3) {
            // three-digit star mask, '1' for every star earned
            app.layout.TextNode stars = (app.layout.TextNode) this.context.nodeAt(4);
            Text first = new Text("1");
            Text second;
            // For x = 2 the mask is built as "1", then "11", then "110". An x of 0 or 1 still
            // gives "100", because the first digit is always '1' here.
            if (this.target.score.x >= 2) {
                second = first.concat("1");
            } else {
                second = first.concat("0");
            }
            stars.setPaddedText(this.target.score.x >= 3 ? second.concat("1") : second.concat("0"), '0');
        }
    }

    /**
     * Loads page 53 into a new page list and uses the view it creates as this row's template
     * cursor; createItem copies from it.
     */
    public final void initScene() {
        this.pageList = this.game.buildRenderInfo();
        this.pageList.load(53, -1);
        this.setCanvas(this.pageList.createView(53));
    }
}
