/*
 * Runs the daily lottery panel: a grid of nine randomly drawn rewards, one of which the player
 * claims per draw, with a daily draw limit set by VIP level. userFlags acts as a one-shot command
 * that updateTree consumes at the start of a frame, copying it into userData and resetting it to
 * -1: 0 deals a new grid, 1 counts a draw and sends the lottery request, 2 marks every slot
 * granted. userData then steers per-frame behaviour and which buttons respond. showDialog must run
 * first, as it builds the view that draw and updateTree use.
 */
package app.scene3;

import app.GameState;
import app.config.ConfigNode;
import app.dialog.MenuPanel;
import app.dialog.ScrollGridView;
import app.extra.ItemEntry;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village12.EmptyMarker;
import app.village12.ManorApi;
import app.vip.HeroUnit;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class VillageScene extends Scene {

    public AnimationCursor view;
    public ScrollGridView dialog;
    public FinishHandler popup;
    public Rect2 layoutData;
    public ButtonView timeLabel;
    public Text originalText;
    public boolean vipMode;
    /**
     * Filled with nine RewardEntry slots by command 0; command 2 relies on that count.
     */
    public ObjectList rewardList = null;
    /**
     * Last claimed slot, whose name and index go into the command-1 request.
     */
    public RewardEntry lastReward;
    public PageList resources = game.buildRenderInfo();
    /**
     * Draws requested while this panel is open, added to the daily target on close.
     */
    public int dayCount;

    public VillageScene() {
        rewardList = new ObjectList();
        // Starting at 0 makes the first frame deal the grid.
        userFlags = 0;
    }

    @Override
    public final Sprite findChild(Text text, boolean refresh) {
        return Scene.findSprite(this, text, refresh);
    }

    @Override
    public final void update() {
        resources.clear();
        Scene.resetSprites(this);
        // A set popup handler is detached with null data.
        if (popup != null) {
            popup.detach(null);
        }
    }

    @Override
    public final void addSprite(Sprite sprite, Actor parent) {
        Scene.addSprite(this, sprite, parent);
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor parent) {
        Scene.removeSprite(this, sprite, parent);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // A non-negative userFlags is a pending command; resetting it to -1 makes each command run
        // only once.
        if (userFlags >= 0) {
            userData = userFlags;
            userFlags = -1;
            switch (userData) {
            case 0:
                MapScene villageScene2 = new MapScene();
                // Each deal builds a cell prototype from layout 86 and a tap listener in mode 1
                // that claims the tapped slot.
                villageScene2.renderer = villageScene2.game.buildRenderInfo();
                villageScene2.renderer.load(86, -1);
                villageScene2.bindCursor(villageScene2.renderer.createView(86));
                VillageTapListener villageClickHandler = new VillageTapListener();
                villageClickHandler.village = this;
                villageClickHandler.mode = 1;
                // The previous grid is removed from its parent before a new one replaces it.
                if (dialog != null) {
                    dialog.parent.removeSprite(dialog, null);
                }
                dialog = new ScrollGridView();
                ScrollGridView.setUp(
                        dialog, false, rewardList, villageScene2, villageClickHandler
                );
                ScrollGridView gridScroller = dialog;

                gridScroller.scrollOffset = 0;

                gridScroller.spacingH = 7;
                gridScroller.spacingV = 3;
                addSprite(dialog, null);
                rewardList.clear();
                // Picks are independent, so one pool item can fill several slots. Each slot copies
                // the item's name, its quantity as amount and its bonus as index; index is the
                // value applyReward credits.
                int total = game.dayLotteryData.items.size();
                int count = 0;
                // nine random entries from the day's lottery pool
                while (count < 9) {
                    int pick = game.random.nextInt(0, total);
                    ItemEntry mountItem = (ItemEntry) game.dayLotteryData.items.get(pick);
                    RewardEntry villageReward = new RewardEntry();
                    villageReward.name = mountItem.name;
                    villageReward.amount = mountItem.quantity;
                    villageReward.index = mountItem.bonus;
                    rewardList.add(villageReward);
                    ++count;
                }
                break;
            case 1:
                // Resource 16 is the day's draw count; it is raised here, before the request is
                // sent, not on the reply.
                int drawCount
                        = game.player.resources.getValue(16);
                drawCount = drawCount + 1;
                game.player.resources.setValue(16, drawCount);
                dayCount++;
                DailyRewardHandler dailyRewardHandler = new DailyRewardHandler();
                dailyRewardHandler.village = this;
                EmptyMarker emptyHolderJ = game.stateMachine.miscHandler;
                Text rewardName = lastReward.name;
                // The slot's name is sent as 'influence' and its index as 'num'; the reply reaches
                // DailyRewardHandler under code 4000.
                int rewardNum = lastReward.index;
                GameState gameState = GameState.getInstance();
                Text strMod = new Text("villagecp");
                Text strCmd = new Text("daylottery");
                Text strAction = new Text("lottery");
                ConfigNode requestData = new ConfigNode();
                Text strKey = new Text();
                strKey.setValue("influence");
                requestData.put(strKey, rewardName);
                strKey.setValue("num");
                requestData.put(strKey, rewardNum);
                gameState.stateMachine.sendRequest(
                        gameState.stateMachine.apiHost, strMod, strCmd,
                        strAction, 4000, requestData, true, true, true,
                        dailyRewardHandler
                );
                int vipLevel
                        = game.player.resources.getValue(
                        12
                );
                HeroUnit vipLevelData
                        = (HeroUnit) game.vipConfig.entries.get(vipLevel);
                // Remaining draws are dayLTimes of the VIP level minus the new count; with 5
                // allowed and a count of 2 the label shows 3. The template stays in originalText,
                // so the token can be replaced again.
                Text remaining
                        = Text.fromInt(vipLevelData.dayLTimes - drawCount);
                timeLabel.text
                        = originalText.replaceAll(game.tokenDollar0, remaining);
                break;
            case 2:
                // Relies on rewardList holding at least nine slots, as the last deal leaves it.
                for (int j = 0; j < 9; ++j) {
                    ((RewardEntry)
                            rewardList.get(j)).granted = true;
                }
                break;
            }
        }
        // This switch runs every frame on the current state, not only when a command arrives.
        switch (userData) {
        case 0:
            // In VIP mode, state 0 claims a random slot automatically; applyReward then queues
            // command 1, so this repeats every frame only while hasActiveFlag holds.
            if (!vipMode) {
                break;
            }
            int i2
                    = rewardList.size();
            int picked
                    = game.random.nextInt(0, i2);
            applyReward((RewardEntry) rewardList.get(picked));
            break;
        case 2:
            // In VIP mode, once a claim is granted, a new deal starts while the day's draws
            // remain, which keeps the automatic loop going.
            if (!vipMode) {
                break;
            }
            int vipLevel
                    = game.player.resources.getValue(
                    12
            );
            HeroUnit vipCfg
                    = (HeroUnit) game.vipConfig.entries.get(vipLevel);
            int todaySignCount
                    = game.player.resources.getValue(16);
            if (todaySignCount < vipCfg.dayLTimes) {
                userFlags = 0;
            }
            break;
        }
        switch (view.processInput()) {
        // vip 开关
        case 8:
            // Turning VIP mode off is always allowed; turning it on needs autoDayL for the
            // player's VIP level, otherwise an error sound and a fixed message.
            if (vipMode) {
                game.playerStats.playSound(0);
                vipMode = false;
            } else {
                // 判断玩家 vip 级别
                int vipLevel
                        = game.player.resources.getValue(
                        12
                );
                HeroUnit vipCfg
                        = (HeroUnit) game.vipConfig.entries.get(vipLevel);
                boolean vipEnabled = vipCfg.autoDayL;
                if (vipEnabled) {
                    game.playerStats.playSound(0);
                    vipMode = true;
                } else {
                    game.playerStats.playSound(13);
                    // VIP等级不够
                    MenuPanel menuPanel = new MenuPanel();
                    Text text7 = new Text("VIP\u7b49\u7ea7\u4e0d\u591f");
                    menuPanel.openAt(text7, 1, null);
                }
            }
            break;
        case 6:
            // Acts only after a claim is granted (state 2): a true hasActiveFlag refreshes the
            // manor and stops; otherwise a new deal starts if draws remain, or a fixed message
            // shows.
            if (userData == 2) {
                if (game.hasActiveFlag()) {
                    game.playerStats.playSound(13);
                    ManorApi manorData
                            = game.stateMachine.buildingHandler;
                    ManorApi.refreshManorByDay();
                    break;
                }
                int vipLevel
                        = game.player.resources.getValue(
                        12
                );
                HeroUnit vipCfg
                        = (HeroUnit) game.vipConfig.entries.get(vipLevel);
                int signCount
                        = game.player.resources.getValue(16);
                if (signCount < vipCfg.dayLTimes) {
                    game.playerStats.playSound(0);
                    userFlags = 0;
                    break;
                }
                game.playerStats.playSound(13);
                // 今日机会已用完
                MenuPanel menuPanel = new MenuPanel();
                Text text6 = new Text("\u4eca\u65e5\u673a\u4f1a\u5df2\u7528\u5b8c");
                menuPanel.openAt(text6, 1, null);
            }
            break;
        case 1:
            // Closing is refused while a claim request is waiting for its reply (state 1).
            if (userData != 1) {
                game.playerStats.playSound(0);
                // Draws made while the panel was open are credited to the daily lottery target
                // before the closing animation and removal.
                game.dailyTargetData.addProgress(game.dailyTargetData.dayLotteryTask, dayCount);
                MoveAnimation movePath3 = new MoveAnimation();
                MoveAnimation.start(
                        movePath3, this, true, 6, 255, 0
                );
                parent.removeSprite(this, movePath3);
            }
            break;
        }
        // The grid is fitted to node 2's bounds every frame.
        if (dialog != null) {
            Sprite.setBounds(
                dialog,
                layoutData.x, layoutData.y,
                layoutData.width, layoutData.height
            );
        }
        Scene.handleInput(this);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final Rect2 getImage(int nodeIndex) {
        return null;
    }

    @Override
    public final void draw(Painter painter) {
        // The view takes the scene's global position and a scale derived from zOrder and alpha,
        // and child sprites draw over it afterwards.
        int scale = Painter.multiplyColor(zOrder, alpha);
        view.offsetX = (short)
                       Sprite.getGlobalX(this);
        view.offsetY = (short)
                       Sprite.getGlobalY(this);
        view.scale = scale;
        view.draw(painter);
        Scene.drawScene(this, painter);
    }

    public final void showDialog() {
        popup = null;
        // Layout 86 is the same layout that command 0 uses for cells.
        resources.load(86, -1);
        view = resources.createView(86);
        view.refreshSize();
        timeLabel = (ButtonView) view.nodeAt(7);
        originalText = timeLabel.text;
        int vipLevel = game.player.resources.getValue(
                12
        );
        HeroUnit vipCfg
                = (HeroUnit) game.vipConfig.entries.get(vipLevel);
        int signCount
                = game.player.resources.getValue(16);
        Text remaining
                = Text.fromInt(vipCfg.dayLTimes - signCount);
        // 字符串格式化
        timeLabel.text
                = originalText.replaceAll(game.tokenDollar0, remaining);
        // Node 2's bounds hold the grid; node 7 is the remaining-draws label.
        layoutData = view.boundsFor(2);
        // Centred on screen but never above y 28: a view 300 high on a screen 320 high gives y 10,
        // which is raised to 28.
        int x = (screenWidth - view.width) / 2;
        int y = (screenHeight - view.height) / 2;

        if (y < 28) {
            y = 28;
        }
        MoveAnimation movePath = new MoveAnimation();
        MoveAnimation.start(
                movePath, this, false, 6, 0, 255
        );
        Sprite.startDrag(
                this, movePath,
                x, y,
                view.width, view.height
        );
    }

    /**
     * Claims one slot. When game.hasActiveFlag() is true, the manor is refreshed instead and
     * nothing is credited, marked or queued.
     */
    public final void applyReward(RewardEntry villageReward) {
        if (game.hasActiveFlag()) {
            ManorApi manorData
                    = game.stateMachine.buildingHandler;
            ManorApi.refreshManorByDay();
        } else {
            // Command 1 on the next frame counts the draw and sends the request for this slot.
            userFlags = 1;
            game.playerStats.playSound(0);
            this.lastReward = villageReward;
            villageReward.granted = true;
            // Each of the five name checks credits index to a different resource and shows the
            // award in a panel placed differently; the second argument is 0 in VIP mode and 1
            // otherwise. A name that matches none still marks the slot granted and queues the
            // request, with nothing credited.
            Text text = new Text();
            Text rewardIndex
                    = Text.fromInt(villageReward.index);
            MenuPanel menuPanel = new MenuPanel();
            // 金币
            Text strMoney = new Text("money");
            if (villageReward.name.equalsText(
                    strMoney
            )) {
                game.addCoins(villageReward.index);
                text.setValue("\u83b7\u5f97\u91d1\u5e01\uff1a");
                text = text.concatText(rewardIndex);
                if (vipMode) {
                    menuPanel.openLeftOf(text, 0, null);
                } else {
                    menuPanel.openLeftOf(text, 1, null);
                }
            }
            // 食物
            Text strGoods = new Text("goodsNum");
            if (villageReward.name.equalsText(
                    strGoods
            )) {
                game.addWood(villageReward.index);
                text.setValue("\u83b7\u5f97\u98df\u7269\uff1a");
                text = text.concatText(rewardIndex);
                if (vipMode) {
                    menuPanel.openBelow(text, 0, null);
                } else {
                    menuPanel.openBelow(text, 1, null);
                }
            }
            // 钻石
            Text strFBMoney = new Text("FBMoney");
            if (villageReward.name.equalsText(
                    strFBMoney
            )) {
                game.addFarmPoints(villageReward.index);
                text.setValue("\u83b7\u5f97\u94bb\u77f3\uff1a");
                text = text.concatText(rewardIndex);
                if (vipMode) {
                    menuPanel.openAbove(text, 0, null);
                } else {
                    menuPanel.openAbove(text, 1, null);
                }
            }
            // 精灵球
            Text strMonBallNum = new Text("monBallNum");
            if (villageReward.name.equalsText(
                    strMonBallNum
            )) {
                game.addMana(villageReward.index);
                text.setValue("\u83b7\u5f97\u7cbe\u7075\u7403\uff1a");
                text = text.concatText(rewardIndex);
                if (vipMode) {
                    menuPanel.openRightOf(text, 0, null);
                } else {
                    menuPanel.openRightOf(text, 1, null);
                }
            }
            // 声望
            Text strReputation = new Text("reputation");
            if (villageReward.name.equalsText(
                    strReputation
            )) {
                // The 'reputation' slot is credited through addGold.
                game.addGold(villageReward.index);
                text.setValue("\u83b7\u5f97\u58f0\u671b\uff1a");
                text = text.concatText(rewardIndex);
                if (vipMode) {
                    menuPanel.openOver(text, 0, null);
                } else {
                    menuPanel.openOver(text, 1, null);
                }
            }
        }
    }

}
