/*
 * Runs the popup for buying a mana trade. setupScene must run first: it loads layout 74, keeps
 * node 1's text as a template and starts a move animation with the view at screen centre. draw
 * fills the template with the cost, the fixed income of 40 and the purchases left, and updateTree
 * handles the buy and close buttons. Each purchase updates local resources at once and sends a
 * manaTrade request, and update, on teardown, reports the purchase count to the daily target.
 */
package game.village2;

import app.config.ConfigNode;

import app.GameState;
import app.dialog.MenuPanel;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.vip.HeroUnit;
import app.vip.VipConfig;
import app.village12.ManorApi;
import app.village12.ExpendSender;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

public final class VillageScene extends Sprite {

    public Text text;
    public AnimationCursor sprite; // 精灵
    public GameLayer infoList;
    public GameState game = GameState.getInstance();
    public PageList uiManager; // 引用的ui管理器文件
    public FinishHandler dialog;
    /**
     * Purchases made while this popup is open.
     */
    public int tradeCount;

    public VillageScene() {
        game = GameState.getInstance();
        uiManager = game.buildRenderInfo();
    }

    @Override
    public final Sprite findChild(Text name, boolean b) {
        return null;
    }

    @Override
    public final Rect2 getImage(int imageId) {
        return this.sprite.boundsFor(imageId);
    }

    @Override
    public final void update() {
        // All purchases count toward the manaTradeTask target in one call on teardown; e.g. three
        // buys add 3.
        if (this.tradeCount > 0) {
            game.dailyTargetData.addProgress(game.dailyTargetData.manaTradeTask, this.tradeCount);
        }
        this.uiManager.clear();
        if (this.dialog != null) {
            this.dialog.detach(null);
        }
    }

    @Override
    public final void addChild(Actor actor) {
        addPending(this, actor);
    }

    @Override
    public final void draw(Painter painter) {
        this.sprite.offsetX = (short) getGlobalX(this);
        this.sprite.offsetY = (short) getGlobalY(this);
        this.sprite.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        // Purchases left equal manaTimes of the vip entry chosen by resource 12, minus resource
        // 15; e.g. manaTimes 5 with resource 15 at 3 shows 2.
        int fightBonus = game.vipConfig.getFightBonus();
        int currentIndex = game.player.resources.getValue(12); // 当前索引值
        HeroUnit currentRole = (HeroUnit) game.vipConfig.entries.get(currentIndex);
        int addAmount = game.player.resources.getValue(15);
        int share = currentRole.manaTimes - addAmount;

        // 这段会设置计算后的文字
        Text fightBonusText = Text.fromInt(fightBonus);
        // Replacing from the saved template rather than from the node text keeps the tokens in
        // place for the next frame.
        Text result1 = this.text.replaceAll(this.game.tokenDollar0, fightBonusText);
        // 40 is also the food granted and the income sent for each purchase.
        Text incomeText = Text.fromInt(40);
        Text result2 = result1.replaceAll(this.game.tokenDollar1, incomeText);
        Text shareText = Text.fromInt(share);
        Text result3 = result2.replaceAll(this.game.tokenDollar2, shareText);
        this.infoList.text = result3;
        this.sprite.draw(painter);
    }

    @Override
    public final void updateTree() {
        switch (sprite.processInput()) {
            case 3: // 用钻石补充
            {
                // With the active flag set, the manor refresh runs and no purchase happens.
                if (this.game.hasActiveFlag()) {
                    this.game.playerStats.playSound(13);
                    ManorApi manor = this.game.stateMachine.buildingHandler;
                    ManorApi.refreshManorByDay();
                    return;
                }
                int num = game.player.resources.getValue(15);
                int currentIndex = game.player.resources.getValue(12); // 当前索引值
                HeroUnit currentHero = (HeroUnit) game.vipConfig.entries.get(currentIndex);
                int share = currentHero.manaTimes - num;
                // The same purchases-left value as in draw; at zero the "今日补充次数用完" message is
                // shown instead.
                if (share > 0) {
                    VipConfig vipConfig = game.vipConfig;
                    int fightBonus = vipConfig.getFightBonus();
                    // The cost is checked against resource 0 before anything changes, so a short
                    // balance leaves all state untouched.
                    if (fightBonus > this.game.player.resources.getValue(0)) {
                        this.game.playerStats.playSound(13);
                        MenuPanel dialog = new MenuPanel();
                        dialog.openAt(new Text("钻石不足"), 1, null);
                        return;
                    }
                    this.game.playerStats.playSound(0);
                    // Local update first: one more purchase in resource 15, 40 food, and the cost
                    // taken by addFarmPoints with a negative amount.
                    game.player.resources.setValue(15, num + 1);
                    this.game.addFood(40);
                    this.game.addFarmPoints(-fightBonus);
                    ExpendSender menu = this.game.stateMachine.storeHandler;
                    GameState instance = GameState.getInstance();
                    Text villageCp = new Text("villagecp");
                    Text userNode = new Text("user");
                    Text methodName = new Text("manaTrade");
                    ConfigNode config = new ConfigNode();
                    Text tempText = new Text();
                    tempText.setValue("income");
                    // The request carries the income and the cost under "FBAmt".
                    config.put(tempText, 40);

                    tempText.setValue("FBAmt");
                    config.put(tempText, fightBonus);

                    instance.stateMachine.sendRequest(instance.stateMachine.apiHost, villageCp, userNode, methodName, 6501, config, true, true, true, null);
                    this.tradeCount++;
                    return;
                }
                this.game.playerStats.playSound(13);
                MenuPanel dialog2 = new MenuPanel();
                dialog2.openAt(new Text("今日补充次数用完"), 1, null);
                break;
            }
            case 6: // 关闭
            {
                this.game.playerStats.playSound(0);
                // Closing starts a move animation and lets the parent remove the popup with it
                // attached.
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                this.parent.removeSprite(this, anim);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final boolean isBusy() {
        return hasChildren(this);
    }

    public final void setupScene() {
        // sprite is null until this runs, so draw and updateTree depend on it.
        this.uiManager.load(74, -1);
        this.sprite = this.uiManager.createView(74);
        this.sprite.refreshSize();
        this.dialog = null;
        this.infoList = (GameLayer) this.sprite.nodeAt(1);
        this.text = this.infoList.text;
        MoveAnimation anim = new MoveAnimation();
        MoveAnimation.start(anim, this, false, 6, 0, 255);
        // Centres the view; e.g. a screen 800 wide and a view 400 wide give x 200.
        startDrag(this, anim, (screenWidth - this.sprite.width) / 2, (screenHeight - this.sprite.height) / 2, this.sprite.width, this.sprite.height);
    }
}
