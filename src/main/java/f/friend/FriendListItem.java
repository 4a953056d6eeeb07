/*
 * A grid cell that shows one friend name. The grid clones a template cell through createItem,
 * which copies the view and runs setView so the clone uses frame 1 and takes the view's size.
 * bindData stores the name, and onShown writes it into anchored node 1 and marks the cell active.
 * getItemData returns that same name, and onHidden only clears the active flag.
 */
package f.friend;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class FriendListItem extends GridItem {
    /**
     * May be null; update clears it only when set.
     */
    public PageList stage;
    public AnimationCursor view;
    public Text friendName;

    @Override
    public final Sprite findChild(Text text, boolean skipSelf) {
        return Scene.findSprite(this, text, skipSelf);
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        if (this.stage != null) {
            this.stage.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        // data must be a Text, because any other type fails the cast.
        this.friendName = (Text) data;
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
        // Child sprites are drawn before the view here, the reverse of FightScreen, and the view
        // is stretched to the cell's screen size on every frame.
        Scene.drawScene(this, painter);
        this.view.offsetX = (short) Sprite.getGlobalX(this);
        this.view.offsetY = (short) Sprite.getGlobalY(this);
        this.view.width = (short) this.screenWidth;
        this.view.height = (short) this.screenHeight;
        this.view.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.view.draw(painter);
    }

    public final void setView(AnimationCursor view) {
        this.view = view;
        this.view.frameIndex = 1;
        this.view.refreshSize();
        // The cell's size follows the view after refreshSize, so draw writes the same size back
        // unless the cell is resized.
        this.screenWidth = this.view.width;
        this.screenHeight = this.view.height;
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);

        // The result of processInput is discarded, so the cell starts no action of its own.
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
        return this.friendName;
    }

    @Override
    public final GridItem createItem() {
        AnimationCursor copy = this.view.copy();
        FriendListItem item = new FriendListItem();
        item.setView(copy);
        return item;
    }

    @Override
    public final void onHidden() {
        this.active = false;
    }

    @Override
    public final void onShown() {
        this.active = true;

        AnchoredNode node = (AnchoredNode) this.view.nodeAt(1);
        // Node 1 must be an AnchoredNode; the name text goes in as its image.
        node.image = this.friendName;
    }
}
