/*
 * Shows the claim page and sends the claim request. The constructor pushes a pak level and update
 * pops it, so the two bracket the page's life; update also runs the controller's detach when a
 * controller is set. Each frame, updateTree reads page input: action 23 closes the page. Action 29
 * sends the claim directly, or, when the pet bag is full, opens a cost dialog whose
 * StoneMineCallback charges and then calls sendBreedRequest. page must be set before draw, and
 * village before sendBreedRequest.
 */
package app.breed;

import app.GameState;
import app.config.ConfigNode;
import app.dialog.DialogBox;
import app.land.PlotSlot;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.upgrade.UpgradeRange;
import app.village12.StarPetHandler;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * 领养页。
 * 怪兽空间没有空位时询问是否消耗钻石开一个空位，否则直接发送 villagecp breed claim 请求。
 */
public final class VillageBreedPage
        extends Scene {
    public PageList ui;
    public AnimationCursor page;
    public FinishHandler controller;
    public PlotSlot village;

    public VillageBreedPage() {
        // This pushPak is matched by the popPak in update.
        game.serverLogic.pushPak();
        this.ui = game.buildRenderInfo();
    }

    /**
     * 以模式 6 的过渡动画交给场景管理器切换本页。
     */
    private void openDialog() {
        MoveAnimation anim = new MoveAnimation();
        // The parent's removeSprite receives the move animation (mode 6, values 255 and 0)
        // together with this page, so closing runs through the parent.
        MoveAnimation.start(anim, this, true, 6, 255, 0);
        this.parent.removeSprite(this, anim);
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
        game.serverLogic.popPak();
        // controller is optional; when it is set, its detach runs with a null context as the page
        // closes.
        if (this.controller != null) {
            this.controller.detach(null);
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
        this.page.draw(painter);
        // The page layout is drawn first and the scene's child sprites on top of it.
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        int userAction = this.page.processInput();
        switch (userAction) {
            case 23: { // CMD 23
                game.playerStats.playSound(0);
                this.openDialog();
                break;
            }
            case 29: { // CMD 29
                // When the pet bag is full (pets.bag.isFull()), a confirm dialog quotes the current range value as
                // the diamond cost; otherwise the claim is sent at once.
                if (game.pets.bag.isFull()) {
                    game.playerStats.playSound(13);
                    // StoneMineCallback calls findRange again on confirm, so it charges the value
                    // current at that moment.
                    UpgradeRange costRange = game.bookData.rangeList.findRange();
                    Text costMsg = new Text("领养提示");
                    Text baseMsg = new Text("怪兽空间没有空位，是否消耗$0钻石开一个空位？");
                    Text cost = Text.fromInt(costRange.value);
                    // The $0 token is replaced by the cost, so a cost of 20 puts 20 into the
                    // question.
                    Text message = baseMsg.replaceAll(game.tokenDollar0, cost);
                    StoneMineCallback handler = new StoneMineCallback();
                    handler.scene = this;
                    // Mode 1 is the only mode StoneMineCallback acts on.
                    handler.mode = 1;
                    new DialogBox().open(costMsg, message, 6, handler, null);
                } else {
                    game.playerStats.playSound(0);
                    this.sendBreedRequest();
                }
                break;
            }
        }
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

    /**
     * 发送 villagecp breed claim 请求，然后切换本页。
     * <p>
     * 参数：cellIndex=槽位序号+1, isNew, opdate=日期。
     */
    public final void sendBreedRequest() {
        // The slot is marked inactive before the request goes out.
        this.village.active = false;
        int dateStamp = game.mapHolder2.currentTime();
        StarPetHandler starPets = game.stateMachine.starPetHandler;
        int slotIndex = this.village.index;
        GameState state = GameState.getInstance();
        Text cpName = new Text("villagecp");
        Text cmdName = new Text("breed");
        Text actName = new Text("claim");
        ConfigNode params = new ConfigNode();
        PlotSlot slot = (PlotSlot) state.plotManager.cells.get(slotIndex);
        Text keyText = new Text("cellIndex");
        // cellIndex is 1-based in the request, so slot index 0 is sent as 1.
        params.put(keyText, slotIndex + 1);
        keyText.setValue("isNew");
        // isNew is 0 when the slot's plantId is an owned pet, otherwise 1.
        if (state.pets.isOwned(slot.plantId)) {
            params.put(keyText, 0);
        } else {
            params.put(keyText, 1);
        }
        keyText.setValue("opdate");
        params.put(keyText, dateStamp);
        // The request goes to apiHost with code 7703 and no callback, and the page closes at once
        // without waiting for a reply.
        state.stateMachine.sendRequest(state.stateMachine.apiHost, cpName, cmdName, actName, 7703, params, true, true, true, null);
        this.openDialog();
    }
}
