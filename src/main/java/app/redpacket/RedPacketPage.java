/*
 * A scene for the red packet event. The constructor pushes a server package, builds the ticker and
 * sizes the day list to 21 slots; update undoes this by clearing the ticker, popping the package
 * and detaching any open dialog. Each frame, updateTree reads the page view's input. Code 1 closes
 * the page, and code 5 tries to claim the rebate, checking the claimed flag, the activity end and
 * the settlement time in that order. Every claim outcome that gets past those checks also closes
 * the page through a move animation.
 */
package app.redpacket;

import app.dialog.MenuPanel;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.dialog.ScrollGridView;

import game.animation.MoveAnimation;

import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class RedPacketPage extends Scene {
    public ObjectList dayList = null;
    public ButtonView amountLabel;
    public AnimationCursor pageView;
    public Text message;
    public FinishHandler dialog;
    /**
     * Taken from the static current when the page object is created, since field initializers run
     * before the constructor body.
     */
    public ScrollGridView pageStyle = (ScrollGridView) RedPacketPage.current;
    public PageList ticker;

    public RedPacketPage() {
        // Paired with popPak in update, so each constructed page must eventually be updated
        // exactly once to balance the stack.
        game.serverLogic.pushPak();
        this.ticker = game.buildRenderInfo();
        this.dayList = new ObjectList();
        // the calendar always shows at least 21 day slots
        this.dayList.setSize(21);
    }

    private void showRedPacketDialog() {

        MoveAnimation anim = new MoveAnimation();


        // The started animation is handed to the parent's removeSprite together with this page.
        MoveAnimation.start(anim, this, true, 6, 255, 0);
        this.parent.removeSprite(this, anim);

    }

    @Override
    public final Rect2 getImage(int index) {

        return null;
    }

    @Override
    public final Sprite findChild(Text name, boolean recursive) {

        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final void update() {
        this.ticker.clear();
        Scene.resetSprites(this);
        this.game.serverLogic.popPak();
        if (this.dialog != null) {
            this.dialog.detach(null);
        }

    }

    @Override
    public final boolean isBusy() {

        return Sprite.hasChildren(this);
    }


    @Override
    public final void updateTree() {
        Scene.updateScene(this);

        // Only codes 1 and 5 do anything; every other input value just falls through to
        // handleInput.
        switch (this.pageView.processInput()) {
            case 1:

                this.game.playerStats.playSound(0);
                showRedPacketDialog();
                break;

            case 5:

                // A claim happens only when the rebate is not yet taken, the activity has not
                // ended and the settlement end has passed. For example, with settlementEndTime
                // 900, end 2000 and now 1000, the claim branch runs; with now 800 the not-yet
                // message shows instead.
                if (this.game.shoppingSeedData.isRewardOpen) {
                    this.game.playerStats.playSound(13);
                    Text text = new Text("已经领取过了。");
                    new MenuPanel().openAt(text, 1, null);
                } else {
                    int now = this.game.mapHolder2.currentTime();
                    if (now >= this.game.timeWindows.activity.end) {
                        this.game.playerStats.playSound(13);
                        Text text = new Text("活动已经结束。");
                        new MenuPanel().openAt(text, 1, null);
                    } else if (now >= this.game.shoppingSeedData.settlementEndTime) {
                        // Whether the total is positive or not, openRewardPanel is called and the
                        // page closes. Only the message and sound differ between the two cases.
                        int amount = this.game.shoppingSeedData.getTotalRewards();
                        if (amount > 0) {
                            this.game.playerStats.playSound(0);
                            Text text = new Text("领取返利$0钻石。");
                            Text amountText = Text.fromInt(amount);
                            // The total replaces the $0 token in the template, so an amount of 35
                            // yields the same text with 35 in place of $0.
                            Text msg = text.replaceAll(this.game.tokenDollar0, amountText);
                            new MenuPanel().openAbove(msg, 1, null);
                            this.game.shoppingSeedData.openRewardPanel();
                            showRedPacketDialog();
                        } else {
                            this.game.playerStats.playSound(13);
                            Text text = new Text("没有返利可领。");
                            new MenuPanel().openAt(text, 1, null);
                            this.game.shoppingSeedData.openRewardPanel();
                            showRedPacketDialog();
                        }
                    } else {
                        this.game.playerStats.playSound(13);
                        Text text = new Text("还未到领取时间。");
                        new MenuPanel().openAt(text, 1, null);
                    }
                }
                break;
        }

        Scene.handleInput(this);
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
    public final void removeSprite(Sprite sprite, Actor actor) {

        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final void draw(Painter painter) {

        // The page view is drawn before the child scene, so children appear on top of it.
        int color = Painter.multiplyColor(this.zOrder, this.alpha);
        this.pageView.offsetX = (short) Sprite.getGlobalX(this);
        this.pageView.offsetY = (short) Sprite.getGlobalY(this);
        this.pageView.scale = color;
        this.pageView.draw(painter);
        Scene.drawScene(this, painter);
    }
}
