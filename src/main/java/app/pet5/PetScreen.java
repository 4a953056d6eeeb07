/*
 * The pet evolution screen. The constructor opens a pak scope and a PageList, and enter chooses
 * the pet's gift piece and its next-colour cost, builds layout 46 with a material grid, and slides
 * the page in. updateTree turns page commands into an evolution request, a close, or an
 * instant-upgrade dialog whose confirm runs PetButtonHandler mode 2. PetCallback sets giftPending
 * on code 6300 and calls showEnhanceDialog to slide the page out. update then clears the page,
 * closes the pak scope and reports giftPending to uiController.
 */
package app.pet5;

import app.GameState;
import app.config.ConfigNode;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.dialog.ScrollGridView;
import game.animation.MoveAnimation;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.platform.UiAction;
import app.pet.Pet;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import app.sprite.Sprite;
import app.stats.GiftFormula;
import app.stats.UpgradeCost;
import game.logic.buff.BuffRules;
import app.village12.Reserved;
import game.role.Equipment;

/**
 * 宠物进化界面。
 */
public final class PetScreen extends Scene {
    /** 动画光标 */
    public AnimationCursor scene;
    /** UI侦听器 */
    public FinishHandler uiController;
    /** 宠物装备信息 */
    public Equipment petInfo;
    /** 升级费用数据 */
    public UpgradeCost costData;
    /** 宠物数据 */
    public Pet petData;
    /** 滚动面板 */
    public ScrollGridView tipPanel;
    /** 是否已完成赠送 */
    public boolean giftPending;
    /** 所需钻石 */
    public int diamondCost;
    /** 本次消耗的材料 */
    public ObjectMap pendingGift = null;
    /** 页面列表状态 */
    public PageList state;

    /**
     * 创建宠物界面并渲染状态。
     */
    public PetScreen() {
        // This push is matched by popPak in update, or in enter when no page opens.
        game.serverLogic.pushPak();
        // Guide tasks (app.battle.anim.FightSequence) find the open screen by this tag.
        this.tag = game.tianFuForm;
        state = game.buildRenderInfo();
    }

    /**
     * 显示消息弹窗。
     *
     * @param s 字符串
     */
    private static void showMessage(Text s) {
        MenuPanel popup = new MenuPanel();
        popup.openAt(s, 1, null);
    }

    /**
     * 扣除材料并发送进化礼包请求。
     */
    private void sendEvolveGift() {
        // Both callers in updateTree call this only when costData.canUpgrade() is true, so full
        // amounts are deducted with no capping.
        PetCallback cb = new PetCallback();
        cb.screen = this;
        petInfo.color++;
        UpgradeCost gd = costData;
        GameState gs = GameState.getInstance();
        gs.addReputation(0 - gd.minLevel);
        int costSize = gd.costs.size();
        ObjectList costKeys = gd.costs.keys();
        for (int i = 0; i < costSize; i++) {
            Text itemKey = (Text) costKeys.get(i);
            Text countVal = (Text) gd.costs.getEntry(itemKey);
            int itemId = itemKey.toInt();
            // Required amounts are removed whole: a required "4" becomes addItem(id, -4).
            int count = 0 - countVal.toInt();
            gs.vipGiftData.addItem(itemId, count);
        }

        // 分发升级请求。
        Reserved sm = game.stateMachine.reserved;
        int petId = petData.petId;
        Equipment ei = petInfo;
        UpgradeCost gd2 = costData;
        GameState gs2 = GameState.getInstance();
        Text url = new Text("villagecp");
        Text ctrl = new Text("petgift");
        Text action = new Text("evolutionpetgift");
        short reqCmd = 6300;
        ConfigNode params = new ConfigNode();
        Text tmpKey = new Text();

        tmpKey.setValue("mypId");
        params.put(tmpKey, petId);

        tmpKey.setValue("YueLi");
        // YueLi carries the full minLevel here and FBAmt is not sent, unlike the diamond path in
        // PetButtonHandler.
        params.put(tmpKey, gd2.minLevel);

        ConfigNode giftStuff = new ConfigNode();
        tmpKey.setValue("giftStuff");
        params.put(tmpKey, giftStuff);

        ObjectList keys = gd2.costs.keys();
        int requiredCount = keys.size();
        for (int i = 0; i < requiredCount; i++) {
            Text key = (Text) keys.get(i);
            Text value = (Text) gd2.costs.getEntry(key);
            int v = value.toInt();
            // Materials with a zero count are left out, and the others are sent as their positive
            // required text.
            if (v != 0) {
                giftStuff.put(key, value);
            }
        }

        ConfigNode ecfg = new ConfigNode();
        tmpKey.setValue("petGift");
        params.put(tmpKey, ecfg);

        ConfigNode icfg = new ConfigNode();
        Text prefix = Equipment.typeKey(ei.type);
        ecfg.put(prefix, icfg);

        tmpKey.setValue("ResId");
        icfg.put(tmpKey, ei.resId);
        tmpKey.setValue("Color");
        icfg.put(tmpKey, ei.color);

        gs2.stateMachine.sendRequest(gs2.stateMachine.apiHost, url, ctrl, action, reqCmd, params, true, true, true, cb);
    }

    /**
     * 查找子精灵。
     *
     * @param name 名称
     * @param deep 是否深度搜索
     * @return Sprite
     */
    @Override
    public final sprite.Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    /**
     * 获取图像资源。
     *
     * @param resId 资源ID
     * @return Rect2
     */
    @Override
    public final Rect2 getImage(int resId) {
        // Returns null for every resId.
        return null;
    }

    /**
     * 释放界面并通知侦听器是否已完成赠送。
     */
    @Override
    public final void update() {
        // This closes the PageList and the pak scope that the constructor opened.
        state.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
        if (uiController != null) {
            UiAction action = new UiAction();
            // The flag is 1 only if PetCallback saw code 6300 before the screen closed.
            action.flag = giftPending ? 1 : 0;
            uiController.detach(action);
        }
    }

    /**
     * 添加子精灵。
     *
     * @param child 子精灵
     */
    @Override
    public final void addChild(Actor child) {
        addPending(this, child);
    }

    /**
     * 添加精灵。
     *
     * @param parent 参数parent
     * @param child 子精灵
     */
    @Override
    public final void addSprite(sprite.Sprite parent, Actor child) {
        Scene.addSprite(this, parent, child);
    }

    /**
     * 绘制精灵。
     *
     * @param g 参数g
     */
    @Override
    public final void draw(Painter g) {
        int color = Painter.multiplyColor(zOrder, alpha);
        AnimationCursor s = scene;
        s.offsetX = (short) getGlobalX(this);
        s.offsetY = (short) getGlobalY(this);
        s.scale = color;
        s.draw(g);
        // The page is drawn first, so child sprites such as tipPanel appear on top of it.
        Scene.drawScene(this, g);
    }

    /**
     * 更新精灵树。
     */
    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // Only commands 28, 43 and 47 are handled; every command still reaches handleInput at the
        // end.
        int cmd = scene.processInput();
        switch (cmd) {
            case 28:
                if (costData.canUpgrade()) {
                    game.playerStats.playSound(0);
                    sendEvolveGift();
                } else {
                    game.playerStats.playSound(13);
                    Text msg = new Text();
                    int mana = game.player.resources.getValue(7);
                    // The message depends on resource 7: with 40 held and minLevel 60 the first
                    // notice shows, and otherwise the materials notice shows.
                    if (mana < costData.minLevel) {
                        msg.setValue("魔晶不足。");
                        showMessage(msg);
                    } else {
                        msg.setValue("材料不足。");
                        showMessage(msg);
                    }
                }

                break;
            case 43:
                game.playerStats.playSound(0);
                // This closes the screen without a request, so giftPending keeps its current
                // value.
                showEnhanceDialog();
                break;

            case 47:
                boolean canUpgrade = costData.canUpgrade();
                game.playerStats.playSound(0);
                if (!canUpgrade) {
                    // diamondCost is set only for the dialog text; on confirm, mode 2 reads
                    // getCost again.
                    diamondCost = costData.getCost();
                    DialogBox dialog = new DialogBox();
                    Text title = new Text("立即强化");
                    Text content = (new Text("花费")).appendInt(diamondCost).concat("钻石立即强化?");
                    PetButtonHandler leftBtnHandler = new PetButtonHandler();
                    leftBtnHandler.setScreen(this, 2);
                    dialog.open(title, content, 3, leftBtnHandler, null);
                } else {
                    sendEvolveGift();
                }

                break;
        }

        Scene.handleInput(this);
    }

    /**
     * 移除子精灵。
     *
     * @param parent 参数parent
     * @param child 子精灵
     */
    @Override
    public final void removeSprite(sprite.Sprite parent, Actor child) {
        Scene.removeSprite(this, parent, child);
    }

    /**
     * 检查是否繁忙。
     *
     * @return boolean
     */
    @Override
    public final boolean isBusy() {
        return hasChildren(this);
    }

    /**
     * Opens the evolution page (layout 46) for pet; a null pet means the first pet of the bag.
     * petInfo is the pet's gift piece of the lowest type, costData what raising its colour by one
     * takes (game.formulaConfig, the GiftColor table: the formula of the next colour, for the
     * piece's type). tipPanel lists one PetSlot per material, so a tap opens the dungeon that
     * drops it (PetButtonHandler mode 1); a material already held in full is locked. A pet
     * without a gift piece, or a piece at the last colour, gets a message and no page.
     */
    public final void enter(Pet pet) {
        // With no pet given, bag index 0 is used; an empty bag leaves pet null and ends in the
        // no-talent message.
        if (pet == null) {
            ObjectList bag = game.pets.bag.bagPets.items;
            if (bag.size() > 0) {
                pet = (Pet) bag.get(0);
            }
        }
        Equipment gift = null;
        if (pet != null) {
            ObjectList gifts = pet.gifts.values();
            int count = gifts.size();
            for (int i = 0; i < count; i++) {
                Equipment piece = (Equipment) gifts.get(i);
                // Null pieces are skipped, and with equal types the earlier piece is kept.
                if (piece != null && (gift == null || piece.type < gift.type)) {
                    gift = piece;
                }
            }
        }
        UpgradeCost cost = null;
        if (gift != null) {
            // The formula for the next colour is looked up: a piece at colour 2 uses entry 3. A
            // missing formula or type entry leaves cost null and shows the highest-quality
            // message.
            GiftFormula formula = (GiftFormula) BuffRules.lookup(game.formulaConfig.giftFormulas, gift.color + 1);
            if (formula != null) {
                cost = (UpgradeCost) BuffRules.lookup(formula.entries, gift.type);
            }
        }
        if (cost == null) {
            showMessage(new Text(gift == null ? "该怪兽没有天赋。" : "天赋已经达到最高品质。"));
            // No page (parent stays null): the pak scope the constructor opened is closed here,
            // as update() never runs for it.
            game.serverLogic.popPak();
            return;
        }
        this.petData = pet;
        this.petInfo = gift;
        this.costData = cost;
        // giftPending is reset on each entry so update reports only this visit.
        this.giftPending = false;
        this.state.load(46, -1);
        this.scene = this.state.createView(46);
        this.scene.frameIndex = 0;
        this.scene.refreshSize();

        ObjectList slots = new ObjectList();
        ObjectList keys = cost.costs.keys();
        int keyCount = keys.size();
        for (int i = 0; i < keyCount; i++) {
            Text key = (Text) keys.get(i);
            PetSlot slot = new PetSlot();
            slot.petIndex = key.toInt();
            slot.spiritCost = ((Text) cost.costs.getEntry(key)).toInt();
            // A slot locks once the held count reaches the requirement: 5 held of 5 is locked.
            slot.locked = game.vipGiftData.getCount(slot.petIndex) >= slot.spiritCost;
            slots.add(slot);
        }
        PetButtonHandler slotHandler = new PetButtonHandler();
        slotHandler.setScreen(this, 1);
        PetPageState cell = new PetPageState();
        // The template cell gets its own PageList with layout 46, and grid clones copy its
        // AnimationCursor through createItem.
        cell.pageView = game.buildRenderInfo();
        cell.pageView.load(46, -1);
        cell.addChild(cell.pageView.createView(46));
        this.tipPanel = new ScrollGridView();
        ScrollGridView.setUp(this.tipPanel, true, slots, cell, slotHandler);
        this.tipPanel.selectedIndex = 0;
        // The grid fills the bounds of node 3 of the page.
        Rect2 area = this.scene.boundsFor(3);
        sprite.Sprite.setBounds(this.tipPanel, area.x, area.y, area.width, area.height);
        Scene.addSprite(this, this.tipPanel, null);

        // Centred, but never above 28 from the top, as the other pet pages.
        int x = (this.screenWidth - this.scene.width) / 2;
        // Example: screenHeight 320 and a page height 300 give y = 10, which is raised to 28.
        int y = (this.screenHeight - this.scene.height) / 2;
        if (y < 28) {
            y = 28;
        }
        MoveAnimation anim = new MoveAnimation();
        MoveAnimation.start(anim, this, false, 6, 0, 255);
        sprite.Sprite.startDrag(this, anim, x, y, this.scene.width, this.scene.height);
    }

    /**
     * 播放移动动画。
     */
    public final void showEnhanceDialog() {
        MoveAnimation ma = new MoveAnimation();
        // These arguments run the entry animation in reverse. removeSprite goes through parent,
        // which is null when enter returned early, so this needs an opened page.
        MoveAnimation.start(ma, this, true, 6, 255, 0);
        parent.removeSprite(this, ma);
    }
}
