/*
 * Draws one selectable row of a tech upgrade list from a bound TechNode. init keeps node 8's
 * original text as a template. draw switches between frames 6 and 7 by selection and fills that
 * template with the node's current level. onShown sets the tech name and an icon picture.
 * createItem builds each further row from canvas.copy() run through init, and bindData must run
 * before draw or onShown, since both read item.
 */
package app.village6;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.Text;
import app.tech.TechNode;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class UpgradePanel extends GridItem {
    public PageList scene;
    public AnimationCursor canvas;
    public TechNode item;
    public ButtonView icon;
    public Text iconName;

    @Override
    public final Sprite findChild(Text id, boolean deep) {
        return Scene.findSprite(this, id, deep);
    }

    @Override
    public final Rect2 getImage(int idx) {
        return null;
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        Scene.handleInput(this);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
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
    public final void removeSprite(Sprite sprite, Actor action) {
        Scene.removeSprite(this, sprite, action);
    }

    @Override
    public final void update() {
        if (this.scene != null) {
            this.scene.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void draw(Painter painter) {
        Scene.drawScene(this, painter);
        // Frame 7 is used when selected and 6 otherwise. The size is then forced to the sprite's
        // size so both frames fill the same slot.
        if (this.selected) {
            this.canvas.frameIndex = 7;
        } else {
            this.canvas.frameIndex = 6;
        }
        Text t = Text.fromInt(this.item.getLevel());
        // The text is refilled from the kept template every frame, so it follows setLevel changes
        // without rebinding.
        this.icon.text = this.iconName.replaceAll(game.tokenDollar0, t);
        this.canvas.offsetX = (short)Sprite.getGlobalX(this);
        this.canvas.offsetY = (short)Sprite.getGlobalY(this);
        this.canvas.width = (short)this.screenWidth;
        this.canvas.height = (short)this.screenHeight;
        this.canvas.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.canvas.draw(painter);
    }

    @Override
    public final void bindData(BaseState data) {
        this.item = (TechNode)data;
    }

    @Override
    public final BaseState getItemData() {
        return this.item;
    }

    @Override
    public final GridItem createItem() {
        AnimationCursor canvas = this.canvas.copy();
        // The new row goes through init, so it starts on frame 6 with node 8's template read again
        // from the copied canvas.
        UpgradePanel item = new UpgradePanel();
        item.init(canvas);
        return item;
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
        ImageDrawNode image = (ImageDrawNode)this.canvas.nodeAt(4);
        ObjectList list = this.canvas.owner.getChildren(8);
        ButtonView name = (ButtonView)this.canvas.nodeAt(7);
        name.text = game.npcNameData.getName(this.item.tech.techId);
        // the icon index follows the tech id, clamped to the last icon
        int idx = this.item.tech.techId - 9801;
        // Indexes past the end fall back to the last picture. Example: 5 pictures and tech id 9801
        // + 7 give index 7, clamped to 4.
        int last = list.size() - 1;
        if (idx >= last) {
            idx = last;
        }
        image.image = (Picture)list.get(idx);
    }

    public final void init(AnimationCursor canvas) {
        this.canvas = canvas;
        // Frame 6 is the unselected frame, and its refreshed size becomes the row's size.
        canvas.frameIndex = 6;
        this.icon = (ButtonView)canvas.nodeAt(8);
        // This is read before any replacement, and draw fills its game.tokenDollar0 token from it.
        this.iconName = this.icon.text;
        canvas.refreshSize();
        this.screenWidth = canvas.width;
        this.screenHeight = canvas.height;
    }
}
