/*
 * Runs a centred exchange panel. The player pays a cost from VipConfig.getTierBonus() to receive
 * computeCost() coins, limited per day by the goldTimes of the hero entry selected by resource 12.
 * open loads layout 0x4b and must run before drawing, input handling or getImage, because it sets
 * map, overlay and title. Each draw rebuilds the label from the title template; each accepted
 * trade updates resources, counts itself in resource 14 and is reported to the server. On update,
 * the trades made while the panel was open are added to daily target progress before the layout is
 * cleared and the callback notified.
 */
package app.village11;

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

    public PageList sceneLoader;
    public FinishHandler callback;
    /**
     * Trades completed while this panel is open; update adds them to the goldTradeTask progress.
     */
    public int tradeCount;
    public GameLayer overlay;
    /**
     * Original overlay text with its tokens, kept so each draw can rebuild the label even though
     * overlay.text is overwritten.
     */
    public Text title;
    public GameState game = GameState.getInstance();
    public AnimationCursor map;

    public VillageScene() {
        this.game = GameState.getInstance();
        this.sceneLoader = this.game.buildRenderInfo();
    }

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        // Returns the view's bounds for a node index, so it needs open to have set map.
        return map.boundsFor(index);
    }

    @Override
    public final void update() {
        // Only a positive count is reported; the layout is cleared afterwards, and the callback,
        // if set, is told with a null caller.
        if (this.tradeCount > 0) {
            this.game.dailyTargetData.addProgress(this.game.dailyTargetData.goldTradeTask, this.tradeCount);
        }
        this.sceneLoader.clear();
        if (this.callback != null) {
            this.callback.detach(null);
        }
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void draw(Painter g) {
        // The view follows this sprite's global position, and its scale is set from zOrder
        // combined with alpha.
        this.map.offsetX = (short) Sprite.getGlobalX(this);
        this.map.offsetY = (short) Sprite.getGlobalY(this);
        this.map.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        VipConfig tradeData = this.game.vipConfig;
        int bonusWorkDays = VipConfig.getTierBonus();
        int shouldPay = this.game.vipConfig.computeCost();
        int hero_slot = this.game.player.resources.getValue(12);
        HeroUnit pc_hero = (HeroUnit) this.game.vipConfig.entries.get(hero_slot);
        int dailyData = this.game.player.resources.getValue(14);
        // Trades left today are goldTimes minus the count in resource 14; for example, 5 allowed
        // and 2 done leaves 3.
        int remain = pc_hero.goldTimes - dailyData;
        Text r_bonus = Text.fromInt(bonusWorkDays);
        // Tokens are replaced in order on the kept template: cost for tokenDollar0, coin prize for
        // tokenDollar1 and trades left for tokenDollar2.
        Text r_label = this.title.replaceAll(this.game.tokenDollar0, r_bonus);
        r_bonus = Text.fromInt(shouldPay);
        r_label = r_label.replaceAll(this.game.tokenDollar1, r_bonus);
        r_bonus = Text.fromInt(remain);
        r_label = r_label.replaceAll(this.game.tokenDollar2, r_bonus);
        this.overlay.text = r_label;
        this.map.draw(g);
    }

    @Override
    public final void updateTree() {
        // Result 3 handles a trade request and result 6 closes the panel; other results are
        // ignored.
        switch (this.map.processInput()) {
            case 3: {
                    // When the game's active flag is set, no trade takes place: sound 13 plays and
                    // the manor is refreshed by day.
                    if (this.game.hasActiveFlag()) {
                        this.game.playerStats.playSound(13);
                        ManorApi manor = this.game.stateMachine.buildingHandler;
                        ManorApi.refreshManorByDay();
                        break;
                    }
                    int hero_slot = this.game.player.resources.getValue(12);
                    HeroUnit pc_hero = (HeroUnit) this.game.vipConfig.entries.get(hero_slot);
                    int dailyData = this.game.player.resources.getValue(14);
                    int remain = pc_hero.goldTimes - dailyData;
                    // The daily limit is checked before the cost, so a player short on both sees
                    // only the limit message.
                    if (remain <= 0) {
                        this.game.playerStats.playSound(13);
                        MenuPanel panel = new MenuPanel();
                        Text message = new Text("\u4eca\u65e5\u5151\u6362\u6b21\u6570\u7528\u5b8c\u3002");
                        panel.openAt(message, 1, null);
                        break;
                    }
                    VipConfig priceData = this.game.vipConfig;
                    int diamondCost = VipConfig.getTierBonus();
                    int playerDiamonds = this.game.player.resources.getValue(0);
                    // The cost is compared with resource 0; an equal amount is enough.
                    if (diamondCost > playerDiamonds) {
                        this.game.playerStats.playSound(13);
                        MenuPanel panel = new MenuPanel();
                        Text message = new Text("\u94bb\u77f3\u4e0d\u8db3");
                        panel.openAt(message, 1, null);
                        break;
                    }
                    this.game.playerStats.playSound(0);
                    int goldPrize = this.game.vipConfig.computeCost();
                    // The new daily count is stored before coins are added, and the cost is passed
                    // to addFarmPoints as a negative amount.
                    dailyData++;
                    this.game.player.resources.setValue(14, dailyData);
                    this.game.addCoins(goldPrize);
                    this.game.addFarmPoints(0 - diamondCost);
                    ExpendSender tradeTracker = this.game.stateMachine.storeHandler;
                    // Report the completed trade to the server
                    GameState server = GameState.getInstance();
                    Text r_app = new Text("villagecp");
                    Text r_module = new Text("user");
                    Text r_action = new Text("goldTrade");
                    // The request carries the prize under "income" and the cost under "FBAmt".
                    ConfigNode params = new ConfigNode();
                    Text key = new Text();
                    key.setValue("income");
                    params.put(key, goldPrize);
                    key.setValue("FBAmt");
                    params.put(key, diamondCost);
                    server.stateMachine.sendRequest(server.stateMachine.apiHost, r_app, r_module, r_action, 6500, params, true, true, true, null);
                    this.tradeCount++;
                    break;
                }
            case 6: {
                    this.game.playerStats.playSound(0);
                    MoveAnimation closeAnim = new MoveAnimation();
                    // Closing runs a MoveAnimation from 0xff to 0 and removes this sprite from its
                    // parent with it.
                    MoveAnimation.start(closeAnim, this, true, 6, 0xff, 0);
                    this.parent.removeSprite(this, closeAnim);
                    break;
                }
        }
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    public final void open() {
        this.sceneLoader.load(0x4b, -1);
        this.map = this.sceneLoader.createView(0x4b);
        this.map.refreshSize();
        // callback is cleared here, so it must be assigned after open for update to notify anyone.
        this.callback = null;
        this.overlay = (GameLayer) this.map.nodeAt(1);
        this.title = this.overlay.text;
        MoveAnimation openAnim = new MoveAnimation();
        MoveAnimation.start(openAnim, this, false, 6, 0, 0xff);
        // Centres the panel: x is (screenWidth - map.width) / 2, so a 300-wide view on a 480-wide
        // screen starts at 90.
        Sprite.startDrag(this, openAnim, (this.screenWidth - this.map.width) / 2, (this.screenHeight - this.map.height) / 2, this.map.width, this.map.height);
    }
}
