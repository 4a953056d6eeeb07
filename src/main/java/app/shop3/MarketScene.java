/*
 * Runs the item storage screen. setupScene loads layout 89, builds a ScrollGridView of
 * ItemDetailScene cells over items, fills them with refreshSlots and fades the screen in,
 * centered. Each frame, draw writes resource 7 into the title, and updateTree handles close
 * (result 1) and sell (result 5). updateTree also hides the detail view once the selected slot no
 * longer holds a known item. The pushPak in the constructor is paired with the popPak in update.
 * SellStuffScene and BuyKnapsackAction call refreshSlots after changing stock or capacity.
 */
package app.shop3;

import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.stats.CounterHolder;
import app.dialog.ScrollGridView;
import app.platform.ObjectList;
import app.platform.Painter;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import app.ordered.ListSorter;

public final class MarketScene extends Scene {
    public Rect2 bounds;
    public ObjectList items;
    public PageList stage;
    public AnimationCursor canvas;
    public FinishHandler dialog;
    public AnchoredNode listView;
    public Text titleText;
    public ScrollGridView itemList;
    public ButtonView titleLabel;

    public MarketScene() {
        items = null;
        // Paired with popPak in update.
        game.serverLogic.pushPak();
        stage = game.buildRenderInfo();
    }

    @Override
    public final void update() {
        stage.clear();
        resetSprites(this);
        game.serverLogic.popPak();
        if (dialog != null) {
            dialog.detach(null);
        }
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void addChild(Actor elem) {
        addPending(this, elem);
    }

    @Override
    public final void addSprite(Sprite elem, Actor anchor) {
        addSprite(this, elem, anchor);
    }

    @Override
    public final void removeSprite(Sprite elem, Actor anchor) {
        removeSprite(this, elem, anchor);
    }

    @Override
    public final boolean isBusy() {
        return hasChildren(this);
    }

    @Override
    public final Sprite findChild(Text targetName, boolean recursive) {
        return findSprite(this, targetName, recursive);
    }

    @Override
    public final void draw(Painter g) {
        int color = Painter.multiplyColor(zOrder, alpha);
        canvas.offsetX = (short) getGlobalX(this);
        canvas.offsetY = (short) getGlobalY(this);
        canvas.scale = color;
        // The original titleText template is kept from setupScene, so tokenDollar0 can be replaced
        // afresh every frame with the current value of resource 7.
        Text text = Text.fromInt(game.player.resources.getValue(7));
        titleLabel.text = titleText.replaceAll(game.tokenDollar0, text);
        canvas.draw(g);
        // The canvas is drawn first and the child sprites, including the grid, are drawn over it.
        Scene.drawScene(this, g);
    }

    @Override
    public final void updateTree() {
        MoveAnimation moveAnimation;
        Scene.updateScene(this);
        // A userFlags value of 0 or more is moved into userData and then set to -1, so it is
        // copied only once.
        if (userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
        }
        switch (canvas.processInput()) {
            case 1:
                game.playerStats.playSound(0);
                moveAnimation = new MoveAnimation();
                MoveAnimation.start(moveAnimation, this, true, 6, 255, 0);
                parent.removeSprite(this, moveAnimation);
                break;
            // Builds the sell dialog from the cell at itemList.selectedIndex, so a cell must be
            // selected when result 5 arrives.
            case 5: {
                game.playerStats.playSound(0);
                SellStuffScene sellScene = new SellStuffScene();
                sellScene.market = this;
                sellScene.stage.load(89, -1);
                sellScene.canvas = sellScene.stage.createView(89);
                sellScene.canvas.frameIndex = 9;
                sellScene.canvas.refreshSize();
                sellScene.item = (ItemDetailScene) sellScene.market.itemList.sprites.get(sellScene.market.itemList.selectedIndex);
                // maxCount is the held amount; count starts at 1, and SellStuffScene keeps it
                // between 1 and maxCount.
                sellScene.maxCount = sellScene.item.item.getValue();
                sellScene.plusButton = (AnchoredNode) sellScene.canvas.nodeAt(11);
                sellScene.minusButton = (AnchoredNode) sellScene.canvas.nodeAt(12);
                sellScene.countLabel = (ButtonView) sellScene.canvas.nodeAt(13);
                sellScene.count = 1;
                ((ButtonView) sellScene.canvas.nodeAt(16)).text = sellScene.market.game.npcNameData.getName(sellScene.item.item.slot);
                sellScene.iconView = (app.layout.Sprite) sellScene.canvas.nodeAt(15);
                ((ButtonView) sellScene.canvas.nodeAt(17)).text = Text.fromInt(sellScene.maxCount);
                Text slotText = Text.fromInt(sellScene.item.item.slot);
                sellScene.iconView.image = sellScene.item.game.serverLogic.getPak(slotText, null);
                sellScene.iconView.loaded = false;
                sellScene.priceLabel = (ButtonView) sellScene.canvas.nodeAt(14);
                // priceFormat keeps the label's original template so that updatePrice can
                // substitute tokenDollar0 again on each change.
                sellScene.priceFormat = sellScene.priceLabel.text;
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, sellScene, false, 6, 0, 255);
                // The dialog is centered on the screen using the canvas size from frame 9.
                Sprite.startDrag(sellScene, anim, (sellScene.screenWidth - sellScene.canvas.width) / 2, (sellScene.screenHeight - sellScene.canvas.height) / 2, sellScene.canvas.width, sellScene.canvas.height);
                // Shows the price for the initial count of 1.
                sellScene.updatePrice();
                break;
            }
        }
        // Hides the detail view when the selected cell is empty or findItem no longer knows its
        // slot, for example after the last unit was sold.
        if (listView.visible) {
            ItemDetailScene selected = (ItemDetailScene) itemList.sprites.get(itemList.selectedIndex);
            if (selected.item != null) {
                CounterHolder counterHolder = selected.item;
                if (CounterHolder.findItem(selected.item.slot) == null) {
                    listView.visible = false;
                }
            } else {
                listView.visible = false;
            }
        }
        Scene.handleInput(this);
    }

    public final void setupScene() {
        this.dialog = null;
        this.stage.load(89, -1);
        this.canvas = this.stage.createView(89);
        this.canvas.refreshSize();
        this.listView = (AnchoredNode) this.canvas.nodeAt(5);
        this.bounds = this.canvas.boundsFor(6);
        this.items = new ObjectList();
        SlotClickHandler clickHandler = new SlotClickHandler();
        clickHandler.market = this;
        clickHandler.slotIndex = 0;
        ItemDetailScene itemScene = new ItemDetailScene();
        ItemDetailScene itemScene2 = itemScene;
        // The template cell gets its own render-info list, loaded with layout 89.
        itemScene.layer = itemScene2.game.buildRenderInfo();
        itemScene2.layer.load(89, -1);
        itemScene2.setCanvas(itemScene2.layer.createView(89));
        this.itemList = new ScrollGridView();
        // Hands the grid the items list, the template cell and the click handler; refreshSlots
        // later refills this same items object.
        ScrollGridView.setUp(this.itemList, false, this.items, itemScene2, clickHandler);
        this.itemList.scrollOffset = 0;
        this.itemList.spacingH = 2;
        this.itemList.spacingV = 2;
        addSprite(this, this.itemList, null);
        Sprite sprite = this.itemList;
        Rect2 rect2 = this.bounds;
        setBounds(sprite, rect2.x, rect2.y, rect2.width, rect2.height);
        // Runs only after listView, itemList and items exist, since refreshSlots uses all three.
        refreshSlots();
        this.titleLabel = (ButtonView) this.canvas.nodeAt(4);
        this.titleText = this.titleLabel.text;
        // Centers the screen but keeps its top at 28 or more; for example a screen height of 300
        // and a canvas height of 260 give 20, which is raised to 28.
        int i = (this.screenWidth - this.canvas.width) / 2;
        int i2 = (this.screenHeight - this.canvas.height) / 2;
        int i3 = i2;
        if (i2 < 28) {
            i3 = 28;
        }
        MoveAnimation moveAnimation = new MoveAnimation();
        MoveAnimation moveAnimation2 = moveAnimation;
        MoveAnimation.start(moveAnimation, this, false, 6, 0, 255);
        Sprite.startDrag(this, moveAnimation2, i, i3, this.canvas.width, this.canvas.height);
    }

    public final void refreshSlots() {
        // Clears the selection and hides the detail view, because the rebuilt list may shift the
        // entries.
        this.listView.visible = false;
        this.itemList.selectedIndex = -1;
        this.items.clear();
        ObjectList vec = new ObjectList();
        vec.addAll(this.game.vipGiftData.pending.items);
        // The pending items are sorted by slot through ItemPriceComparator before they are laid
        // out.
        ListSorter.sort(vec, new ItemPriceComparator(), false);
        int i = vec.size();
        int i2 = this.game.player.resources.getValue(17);
        // One entry more than the capacity: indices 0 to capacity.
        int i3 = i2 + 1;
        // the slot at the capacity index stays empty; it is the one that buys more room
        for (int i4 = 0; i4 < i3; i4++) {
            CounterHolder obj = null;
            // Index capacity stays null. Lower indices take held items in sorted order, with
            // zero-count items replaced by empty holders, and the rest up to the capacity get
            // empty holders. For example, capacity 3 with 2 items gives item0, item1, empty, null.
            // Items beyond the capacity are not listed.
            if (i4 != i2) {
                if (i4 < i) {
                    obj = (CounterHolder) vec.get(i4);
                    if (obj.getValue() == 0) {
                        obj = new CounterHolder();
                    }
                } else if (i4 < i2) {
                    obj = new CounterHolder();
                }
            }
            this.items.add(obj);
        }
    }
}
