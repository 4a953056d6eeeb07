/*
 * Purchase page inside a ShopScene. draw compares resource 12 with lastIndex to scroll the outer
 * scene, sizes the progress bar at node 7 from resource 13 against the next reward value, and
 * writes the two labels and the badge. updateTree runs a two-state machine through userFlags and
 * userData. State 0 handles taps: close, pick a pay row, or pay through SdkFacade. State 1 waits,
 * with the request counter raised, until game.stateIndex becomes 101, which sends the payment
 * request, or 102, which shows a failure dialog. page, scene, spawn, label1, label2 and title must
 * be set before draw.
 */
package app.shop4;

import app.GameState;
import app.dialog.DialogBox;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.ImageView3;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.scene.ShopScene;
import app.shop.ShopItem;
import app.account.login.SdkFacade;
import app.village12.PaymentHandler;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * 商店购买页，嵌入 ShopScene。
 * 显示进度条与达到下一档所需的数量，处理支付请求及支付结果。
 */
public final class ShopPurchaseScene
        extends Scene {
    public AnimationCursor page;
    public ShopScene scene;
    public FinishHandler nextHandler;
    public Rect2 spawn;
    public ButtonView label1;
    public ButtonView label2;
    public Text title;
    /**
     * Starts at 0, so the first draw scrolls the outer page unless resource 12 is also 0.
     */
    public int lastIndex;
    public PageList ui;

    public ShopPurchaseScene() {
        this.ui = game.buildRenderInfo();
        // userFlags 0 makes the first updateTree enter state 0 without raising the request
        // counter.
        this.userFlags = 0;
    }

    @Override
    public final Sprite findChild(Text path, boolean create) {
        return Scene.findSprite(this, path, create);
    }

    @Override
    public final Rect2 getImage(int layerIndex) {
        return null;
    }

    @Override
    public final void update() {
        this.ui.clear();
        Scene.resetSprites(this);
        if (this.nextHandler != null) {
            this.nextHandler.detach(null);
        }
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
        this.page.offsetX = (short) Sprite.getGlobalX(this);
        this.page.offsetY = (short) Sprite.getGlobalY(this);
        this.page.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        int nextIdx = this.game.player.resources.getValue(12);
        // 档位变化时把外层页面滚动到对应位置
        if (this.lastIndex != nextIdx) {
            int sec = nextIdx - 1;
            int clamped = sec < 0 ? 0 : sec;
            // The scroll moves one outer screen width per step, times 100, negated. For example,
            // index 3 with width 480 gives step 2 and scrollPos -96000. Indexes 0 and 1 both give
            // 0.
            this.scene.owner.scrollPos = 0 - (clamped * this.scene.screenWidth * 100);
            this.lastIndex = nextIdx;
        }
        int currentIndex = this.scene.target.selectedIndex;
        ImageView3 coinBar = (ImageView3) this.page.nodeAt(7);
        int nextItemIdx = nextIdx + 1;
        // Past the last config entry there is no next target, so the bar uses the full spawn width
        // and both labels are hidden.
        if (nextItemIdx >= this.game.vipConfig.entries.size()) {
            coinBar.layout(this.page.width, this.page.height, this.spawn.x, this.spawn.y, this.spawn.width, this.spawn.height);
            this.label1.visible = false;
            this.label2.visible = false;
        } else {
            int collected = this.game.player.resources.getValue(13);
            int needed = this.game.vipConfig.getRewardValue(nextItemIdx);
            // The bar width comes from Arrays.clamp applied to collected, needed and the full
            // spawn width; the rest of the layout matches the full bar.
            int clamped = Arrays.clamp(collected, 0, 14, needed, this.spawn.width);
            coinBar.layout(this.page.width, this.page.height, this.spawn.x, this.spawn.y, clamped, this.spawn.height);
            this.label1.visible = true;
            this.label2.visible = true;
            // With needed 500 and collected 320, $0 becomes 180, and $1 becomes nextItemIdx.
            Text remaining = Text.fromInt(needed - collected);
            Text withRemaining = this.title.replaceAll(this.game.tokenDollar0, remaining);
            Text pageNum = Text.fromInt(nextItemIdx);
            this.label1.text = withRemaining.replaceAll(this.game.tokenDollar1, pageNum);
            // label2 reads collected/target, for example 320/500 when the selected index is below
            // nextItemIdx, and otherwise 320/???.
            Text prefix = Text.fromInt(collected).concat("/");
            if (currentIndex < nextItemIdx) {
                int nextNeeded = this.game.vipConfig.getRewardValue(currentIndex + 1);
                this.label2.text = prefix.appendInt(nextNeeded);
            } else {
                this.label2.text = prefix.concat("???");
            }
        }
        ButtonView badge = (ButtonView) this.page.nodeAt(3);
        // The badge shows the selected index plus one. It is drawn fully opaque when resource 12
        // is above that index, and at alpha 128 otherwise.
        badge.text = Text.fromInt(currentIndex + 1);
        TransformedNode badgeBg = (TransformedNode) this.page.nodeAt(4);
        if (nextIdx > currentIndex) {
            badge.color = -1; // 不透明白色
            badgeBg.color = -1; // 不透明白色
        } else {
            badgeBg.color = Painter.argb(128, 255, 255, 255);
            badge.color = Painter.argb(128, 255, 255, 255);
        }
        this.page.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // A userFlags value of 0 or more is a pending state switch. It is copied into userData
        // once and then reset to -1, so entering state 1 raises the request counter only once. The
        // 101 and 102 paths lower the counter again.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            int nextPage2 = this.userData;
            switch (nextPage2) {
                case 1: {
                    this.game.stateMachine.incrementRequestCount();
                    break;
                }
            }
        }
        int userAction;
        switch (this.userData) {
            case 0: {
                userAction = this.page.processInput();
                switch (userAction) {
                    case 1: { // CMD 1
                        this.game.playerStats.playSound(0);
                        MoveAnimation anim = new MoveAnimation();
                        MoveAnimation.start(anim, this, true, 6, 255, 0);
                        this.parent.removeSprite(this, anim);
                        break;
                    }
                    case 20:
                    case 21:
                    case 22: {
                        // Taps on rows 20 to 22 map to pay points 0 to 2.
                        pick(userAction - 20);
                        break;
                    }
                    case 17: { // CMD 17
                        GameState state2 = GameState.getInstance();
                        SdkFacade sdkFacade = SdkFacade.getInstance();
                        // pay uses the values stored by pick. The amount text is parsed with
                        // toInt, and the description is the amount, a comma, then the item name.
                        Text amountText = state2.store.payAmount;
                        Text itemText = state2.store.payItem;
                        Text prefix = amountText.concat(",");
                        Text description = prefix.concatText(itemText);
                        int amount = amountText.toInt();
                        int count = state2.store.getCount();
                        String channel = state2.store.channel;
                        sdkFacade.pay(count, itemText, amount, new Text(channel), description);
                        // State 1 waits for the payment result with the request counter raised.
                        this.userFlags = 1;
                        break;
                    }
                }
                // State 0 also reacts to results 101 and 102. Each result resets stateIndex to -1,
                // so it is handled once.
                switch (this.game.stateIndex) {
                    case 101: {
                        this.game.stateIndex = -1;
                        this.game.stateMachine.decrementRequestCount();
                        PaymentHandler paymentHandler = this.game.stateMachine.paymentHandler;
                        PaymentHandler.sendPaymentRequest();
                        break;
                    }
                    case 102: {
                        this.game.stateIndex = -1;
                        this.game.stateMachine.decrementRequestCount();
                        new DialogBox().open(new Text("购买提示"),

                                                    new Text("购买失败，请重试"), 3, null);
                        break;
                    }
                }
                break;
            }
            case 1: { // 处理支付结果后回到状态 0
                switch (this.game.stateIndex) {
                    case 101: {
                        this.game.stateIndex = -1;
                        this.game.stateMachine.decrementRequestCount();
                        PaymentHandler paymentHandler = this.game.stateMachine.paymentHandler;
                        PaymentHandler.sendPaymentRequest();
                        // userFlags 0 returns to state 0 on the next frame without raising the
                        // counter.
                        this.userFlags = 0;
                        break;
                    }
                    case 102: {
                        this.game.stateIndex = -1;
                        this.game.stateMachine.decrementRequestCount();
                        new DialogBox().open(new Text("购买提示"),

                                                    new Text("购买失败，请重试"), 3, null);
                        this.userFlags = 0;
                        break;
                    }
                }
                break;
            }
        }
        Scene.handleInput(this);
    }

    /**
     * A tap on row n of the pay list (nodes 20-22, filled by ShopPacketHandler from the pay list
     * 6416) picks its pay point for the pay button: the game's store keeps its price, name and
     * id, the pay description 18 shows its description and the picked row is drawn yellow.
     */
    final void pick(int row) {
        GameState state = GameState.getInstance();
        // A row past the end of the catalog is ignored; for example, row 2 with only two pay
        // points does nothing.
        if (row >= state.loginRewardData.catalog.size()) {
            return;
        }
        ShopItem item = (ShopItem) state.loginRewardData.catalog.get(row);
        state.store.payAmount = item.price;
        state.store.payItem = item.name;
        // channel keeps the id's value, which the pay tap later wraps in a new Text.
        state.store.channel = item.id.value;
        ((GameLayer) this.page.nodeAt(18)).text = item.desc;
        for (int i = 0; i < 3; i++) {
            ((ButtonView) this.page.nodeAt(20 + i)).color = i == row ? Painter.argb(255, 255, 224, 32) : -1;
        }
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
