/*
 * Shows a refine-stone shop scene whose header displays the current count of item 900. It offers
 * three purchase tiers. Commands 2, 4 and 5 choose tiers 1, 2 and 3. purchaseRefineStone looks up
 * that tier's diamond price and stone count, compares the price with the player's diamonds
 * (resource 0), and shows either a shortage message or a confirmation dialog. That dialog reports
 * back through a RefineStoneHandler in mode 2. Command 1 fades the screen out and removes it from
 * its parent.
 */
package app.refine;

import app.dialog.MenuPanel;
import app.dialog.DialogBox;

import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;

import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;

import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class RefineStoneScreen extends Scene {
    public AnimationCursor scene;
    public ButtonView layout;
    public FinishHandler panel;

    public Text costText;
    /**
     * Set by purchaseRefineStone. stoneCost is read again by RefineStoneHandler when the purchase
     * is confirmed.
     */
    public int stoneCost;
    public int diamondCost;

    public PageList resources;

    @Override
    public final Rect2 getImage(int nodeType) {
        return null;
    }

    @Override
    public final Sprite findChild(Text id, boolean deep) {
        return sprite.Scene.findSprite(this, id, deep);
    }

    @Override
    public final void update() {
        // Resources are released and child sprites are reset before any attached panel is
        // finished.
        resources.clear();
        sprite.Scene.resetSprites(this);

        if (panel != null) {
            panel.detach(null);
        }

    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void addSprite(Sprite parent, Actor child) {
        sprite.Scene.addSprite(this, parent, child);
    }

    @Override
    public final void draw(Painter g) {
        scene.offsetX = (short) Sprite.getGlobalX(this);
        scene.offsetY = (short) Sprite.getGlobalY(this);
        scene.scale = Painter.multiplyColor(zOrder, alpha);

        // This runs every frame, so a count credited by the handler appears in costText's $0 slot
        // without a refresh call.
        Text text = Text.fromInt(game.vipGiftData.getCount(900));
        layout.text = costText.replaceAll(game.tokenDollar0, text);

        scene.draw(g);

        sprite.Scene.drawScene(this, g);
    }

    @Override
    public final void updateTree() {
        // Child sprites update before this screen reads its own input, and Scene.handleInput runs
        // after that.
        sprite.Scene.updateScene(this);
        int command = scene.processInput();
        switch (command) {
            case 1: {
                game.playerStats.playSound(0);
                MoveAnimation animitor = new MoveAnimation();
                MoveAnimation.start(animitor, this, true, 6, 255, 0);
                parent.removeSprite(this, animitor);
                break;
            }

            case 2:
                purchaseRefineStone(1);
                break;

            case 4:
                purchaseRefineStone(2);
                break;

            case 5:
                purchaseRefineStone(3);
                break;
        }

        sprite.Scene.handleInput(this);
    }

    /**
     * For example, command 4 gives stoneType 2, which uses fbPrice1 and num1. Any other value
     * keeps the costs from the previous call.
     */
    private void purchaseRefineStone(int stoneType) {
        switch (stoneType) {
            case 1:
                diamondCost = game.artifactsData.fbPrice0;
                stoneCost = game.artifactsData.num0;
                break;
            case 2:
                diamondCost = game.artifactsData.fbPrice1;
                stoneCost = game.artifactsData.num1;
                break;
            case 3:
                diamondCost = game.artifactsData.fbPrice2;
                stoneCost = game.artifactsData.num2;
                break;
        }

        int diamond = game.player.resources.getValue(0);
        // A price equal to the balance is allowed. With diamondCost 50 and 50 diamonds, the
        // confirmation opens.
        if (diamondCost > diamond) {
            new MenuPanel().openAt(new Text("钻石不足。"), 1, null);
        } else {
            // 购买确认
            RefineStoneHandler handler = new RefineStoneHandler();
            // The handler reads stoneCost from this owner, so the owner must be this screen.
            handler.owner = this;
            handler.mode = 2;
            Text message = new Text("消费$0钻石购买$1精炼石，是否继续？");
            // $0 becomes the diamond price and $1 the stone count. For example, 100 and 10 give
            // "消费100钻石购买10精炼石，是否继续？".
            message = message.replaceAll(game.tokenDollar0, Text.fromInt(diamondCost));
            message = message.replaceAll(game.tokenDollar1, Text.fromInt(stoneCost));

            DialogBox box = new DialogBox();
            box.open(new Text("购买精炼石"), message, 6, handler, null);
        }
    }

    @Override
    public final void removeSprite(Sprite parent, Actor child) {
        sprite.Scene.removeSprite(this, parent, child);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    public RefineStoneScreen() {
        super();
        resources = game.buildRenderInfo();
    }
}
