/*
 * Sell dialog for one market item, configured by MarketScene when its input returns 5. While the
 * plus or minus node has focus and the checked click occurs, count moves within 1 to maxCount and
 * updatePrice shows the entry's quantity times count. Result 9 credits the coins, reports the
 * sale, removes count units from vipGiftData, refreshes the market and fades out; result 10 just
 * fades out.
 */
package app.shop3;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.stats.CounterHolder;
import app.stats.ItemEntry;
import app.dialog.MenuPanel;
import app.platform.Painter;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import sprite.Actor;
import sprite.Sprite;

public final class SellStuffScene extends Sprite {
    public MarketScene market;
    public PageList stage = GameState.getInstance().buildRenderInfo();
    public AnimationCursor canvas;
    public app.layout.Sprite iconView;
    public ButtonView countLabel;
    public Text priceFormat;
    public ButtonView priceLabel;
    public ItemDetailScene item;
    public int count;
    public int maxCount;
    public AnchoredNode plusButton;
    public AnchoredNode minusButton;

    @Override
    public final Rect2 getImage(int index) {
        return canvas.boundsFor(index);
    }

    @Override
    public final Sprite findChild(Text targetName, boolean recursive) {
        return null;
    }

    @Override
    public final void addChild(Actor elem) {
        addPending(this, elem);
    }

    @Override
    public final boolean isBusy() {
        return hasChildren(this);
    }

    @Override
    public final void update() {
        stage.clear();
    }

    @Override
    public final void draw(Painter g) {
        canvas.offsetX = (short) Sprite.getGlobalX(this);
        canvas.offsetY = (short) Sprite.getGlobalY(this);
        canvas.scale = Painter.multiplyColor(zOrder, alpha);
        canvas.draw(g);
        // The icon is placed once, after the canvas is drawn, when its image model is done; it is
        // centered in the bounds of node 15.
        if (iconView != null && !iconView.loaded && iconView.image.model.isDone()) {
            Rect2 r = canvas.boundsFor(15);
            GameState.adjustViewCentered(iconView, r, 3);
            iconView.loaded = true;
        }
    }

    @Override
    public final void updateTree() {
        switch (canvas.processInput()) {
            case 9: {
                market.game.playerStats.playSound(0);
                CounterHolder counterHolder = item.item;
                ItemEntry entry = CounterHolder.findItem(item.item.slot);
                // The unit price is the quantity field of the slot's ItemEntry, so 15 each times 4
                // gives 60 coins, the same product that updatePrice shows.
                int coins = entry.quantity * count;
                market.game.addCoins(coins);
                new MenuPanel().openLeftOf(new Text("获得金币：").concatText(Text.fromInt(coins)), 1, null);

                int i = item.item.slot;
                int j = count;
                GameState gs = GameState.getInstance();
                Text module = new Text("villagecp");
                Text service = new Text("stuff");
                Text action = new Text("sell");
                ConfigNode params = new ConfigNode();
                Text key = new Text();
                key.setValue("giftStuffId");
                params.put(key, i);
                key.setValue("num");
                params.put(key, j);
                key.setValue("amt");
                params.put(key, coins);
                gs.stateMachine.sendRequest(gs.stateMachine.apiHost, module, service, action, 6700, params,
                        true, true, false, null);

                // count is negated so that addItem removes that many units, for example 4 becomes
                // -4. The dialog closes right after, so the negative count is never shown.
                count = -count;
                market.game.vipGiftData.addItem(item.item.slot, count);
                // The market rebuilds its slots from the reduced stock, which resets the
                // selection.
                market.refreshSlots();
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                parent.removeSprite(this, anim);
                break;
            }
            case 10: {
                market.game.playerStats.playSound(0);
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                parent.removeSprite(this, anim);
                break;
            }
        }
        // Adjusts count only while the plus or minus node has focus and the checked click occurs.
        AnchoredNode node = canvas.currentNode().getFocused();
        if (node == plusButton) {
            if (app.platform.GameState.isClicked(134217728)) {
                count++;
                // Capped at the held amount.
                if (count > maxCount) {
                    count = maxCount;
                }
                updatePrice();
            }
        } else if (node == minusButton && app.platform.GameState.isClicked(134217728)) {
            count--;
            // Never drops below 1, so a sale always covers at least one unit.
            if (count <= 0) {
                count = 1;
            }
            updatePrice();
        }
    }

    public final void updatePrice() {
        GameState gs = GameState.getInstance();
        countLabel.text = Text.fromInt(count);
        CounterHolder counterHolder = item.item;
        // The findItem result is used directly, so the slot must still have an ItemEntry whenever
        // the price is refreshed.
        Text temp = Text.fromInt(CounterHolder.findItem(item.item.slot).quantity * count);
        priceLabel.text = priceFormat.replaceAll(gs.tokenDollar0, temp);
    }
}
