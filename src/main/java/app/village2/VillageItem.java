/*
 * Grid cell that shows one QuestChain: its step index, start text, end text with user tokens
 * replaced, and rewards joined by "|". A template item holding a layout node is cloned by
 * createItem, which copies the node and binds it. bindData then sets the chain, and onShown fills
 * the texts and assigns label. draw relies on label being set by onShown, and switches the frame
 * by whether the chain has started.
 */
package app.village2;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.quest.Reward;
import app.quest2.QuestChain;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class VillageItem extends GridItem {

    public AnimationCursor node;
    public QuestChain data;
    public GameLayer label;
    public PageList scene;

    /**
     * The initial data comes from the static current; bindData replaces it.
     */
    public VillageItem() {
        this.data = (QuestChain) VillageItem.current;
    }

    @Override
    public final Sprite findChild(Text nameText, boolean recursive) {
        return Scene.findSprite(this, nameText, recursive);
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        if (this.scene != null) {
            this.scene.clear();
        }

        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        this.data = (QuestChain) data;
    }

    @Override
    public final void addChild(Actor sprite) {
        Sprite.addPending(this, sprite);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor animation) {
        Scene.addSprite(this, sprite, animation);
    }

    @Override
    public final void draw(Painter g) {
        // Children are drawn before the node here, so the node's layout is painted over them.
        Scene.drawScene(this, g);
        if (this.data.started) {
            this.node.frameIndex = 2;
            this.label.visible = false;
        } else {
            this.node.frameIndex = 3;
            this.label.visible = true;
        }

        this.node.offsetX = (short) Sprite.getGlobalX(this);
        this.node.offsetY = (short) Sprite.getGlobalY(this);
        // The node size follows screenWidth and screenHeight, which bindNode copied from the node
        // after refreshSize.
        this.node.width  = (short) this.screenWidth;
        this.node.height = (short) this.screenHeight;
        this.node.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.node.draw(g);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor animation) {
        Scene.removeSprite(this, sprite, animation);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
        return this.data;
    }

    /**
     * The new item gets a copy of this item's node, bound through bindNode; its data is set later
     * through bindData.
     */
    @Override
    public final GridItem createItem() {
        AnimationCursor anchorNode = this.node.copy();
        VillageItem item = new VillageItem();
        item.bindNode(anchorNode);
        return item;
    }

    public final void bindNode(AnimationCursor node) {
        this.node = node;
        // Size is measured with frame 2 selected and stored as the item's screen size.
        this.node.frameIndex = 2;
        this.node.refreshSize();
        this.screenWidth = node.width;
        this.screenHeight = node.height;
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
        ((ButtonView) this.node.nodeAt(4)).text = Text.fromInt(this.data.stepIndex);
        ((ButtonView) this.node.nodeAt(5)).text = this.data.startPoint;
        ((GameLayer) this.node.nodeAt(2)).text = game.replaceUserTokens(this.data.endPoint, false, null);

        this.label = (GameLayer) this.node.nodeAt(3);
        GameLayer v1 = this.label;
        QuestChain questChain = this.data;

        // join the reward descriptions with "|"
        Text delimiter = new Text("|");
        Text result = new Text();
        int i = 0;
        int count = questChain.rewards.size();
        while (i < count) {
            Reward reward = (Reward) questChain.rewards.get(i);
            Text value = reward.describe();
            if (value != null) {
                // The delimiter is added only when text is already present, and rewards whose
                // describe returns null are skipped: rewards describing "A", null and "B" give
                // "A|B".
                result = result.length() > 0 ? result.concatText(delimiter) : result;
                result = result.concatText(value);
            }
            i++;
        }
        v1.text = result;
    }
}
