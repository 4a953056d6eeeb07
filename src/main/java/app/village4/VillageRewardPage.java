/*
 * Scene for claiming today's village bonus. On each frame, updateTree looks up today's RechargeDay
 * and relabels the close node once that day is claimed. On input code 3 it plays a sound. If today
 * is unclaimed, it marks the day claimed, joins every day's claimed flag and sends a
 * villagecp/bonus/receive request with code 1107, whose reply goes to VillageRewardAction. In both
 * cases the page then closes with a move animation. update clears the ticker and detaches any
 * dialog before resetting sprites.
 */
package app.village4;

import app.GameState;
import app.config.ConfigNode;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.recharge.RechargeCalendar;
import app.rechargeday.RechargeDay;
import app.village12.ManorApi;

import game.animation.MoveAnimation;

import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class VillageRewardPage extends Scene {
    public AnimationCursor pageView;
    public AnchoredNode closeLabel;
    public FinishHandler dialog;
    public PageList ticker = this.game.buildRenderInfo();

    @Override
    public final Sprite findChild(Text name, boolean recursive) {

        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final Rect2 getImage(int index) {

        return null;
    }

    @Override
    public final void update() {
        this.ticker.clear();
        if (this.dialog != null)
            this.dialog.detach(null);
        Scene.resetSprites(this);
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
        this.pageView.offsetX = (short) Sprite.getGlobalX(this);
        this.pageView.offsetY = (short) Sprite.getGlobalY(this);
        this.pageView.scale = Painter.multiplyColor(zOrder, alpha);
        this.pageView.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);

        RechargeDay today = this.game.redPacketData.getTodayRecharge();

        // Checked on every frame, so the label changes once claimed is set below or by other code.
        if (today.claimed) {
            this.closeLabel.image = new Text("关闭");
        }

        switch (this.pageView.processInput()) {

            case 3:
                this.game.playerStats.playSound(0);

                if (!today.claimed) {

                    VillageRewardAction action = new VillageRewardAction();
                    action.page = this;

                    // Set before the flags are joined, so today's entry is sent as 1 in the same
                    // request.
                    today.claimed = true;
                    RechargeCalendar calendar = this.game.redPacketData;
                    // claimed flags of all days joined as "1|0|..."
                    Text text = new Text();
                    int count = calendar.rechargeDays.size();
                    // With days claimed, unclaimed and claimed, the loop yields 1|0|1. A separator
                    // goes before every element after the first, and an empty calendar sends empty
                    // text.
                    for (int i = 0; i < count; i++) {
                        text = (i > 0 ? text.concat("|") : text).appendInt(((RechargeDay) calendar.rechargeDays.get(i)).claimed ? 1 : 0);
                    }
                    ManorApi manorApi = calendar.game.stateMachine.buildingHandler;
                    boolean fileEmpty = calendar.fileEmpty;
                    GameState state = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text group = new Text("bonus");
                    Text operation = new Text("receive");
                    ConfigNode node = new ConfigNode();
                    Text key = new Text();
                    key.setValue("file");
                    node.put(key, text);
                    key.setValue("act");
                    Text value = new Text();
                    // The act field is new while the calendar's file is empty and update
                    // otherwise; VillageRewardAction clears fileEmpty after a successful reply.
                    if (fileEmpty) {
                        value.setValue("new");
                    } else {
                        value.setValue("update");
                    }
                    node.put(key, value);
                    // The request carries the file and act fields, uses code 1107 and names the
                    // action as its callback for the reply.
                    state.stateMachine.sendRequest(state.stateMachine.apiHost, module, group, operation, 1107, node, true, true, true, action);
                }

                // Runs whether or not a claim was sent, so pressing code 3 always closes the page.
                MoveAnimation anim = new MoveAnimation();


                MoveAnimation.start(anim, this, true, 6, 255, 0);
                this.parent.removeSprite(this, anim);


                break;

        }

        Scene.handleInput(this);
    }
}
