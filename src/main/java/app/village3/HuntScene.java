/*
 * Runs the hunt screen. Four paid tiers roll a random pet or fragment reward, a shared cooldown
 * limits hunting, and six exchange slots show fragment progress. The constructor asks the server
 * for the player's hunt state and builds a seed-shuffled list of candidate pet IDs and the six
 * exchange records. initScene then binds layout 97's nodes, and refreshSlots keeps the buttons and
 * labels in step with game.huntData. Each frame, updateTree maps panel clicks to a tier, a slot or
 * the cooldown prompt, and draw shows the remaining cooldown as HH:MM:SS. A hunt advances the
 * cooldown, rolls the reward in runHunt and reports it with request 4501, while clearing the
 * cooldown goes through HuntCallback mode 1 and closing a slot window goes through mode 2.
 */
package app.village3;

import app.config.ConfigNode;

import app.GameState;
import app.cooldown.CooldownState;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.ordered.ListSorter;
import app.ordered.ValueComparator;
import app.pet.PetSortEntry;
import app.pet.exchange.PetExchangeWindow;
import app.melledor.PetExchangeRecord;
import app.platform.IndexSearcher;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village12.ReservedD;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

// ============================================================================
// HuntScene - 狩猎场景
// ============================================================================
public final class HuntScene extends Scene {
    /**
     * Layout view 97, created in initScene. Every node lookup, click and bound comes from it, so
     * initScene must run before draw or updateTree.
     */
    public AnimationCursor panel;

    /**
     * Detached in update when the scene is torn down, and initScene resets it to null.
     */
    public FinishHandler handler;
    public ButtonView timerLabel; // 计时器文字
    public int defaultColor; // 计时器默认颜色
    public IntList resultStream; // 狩猎结果(ispet, id, level, starLevel)
    public ObjectList slotConfigs; // 6个槽位的兑换配置
    public int selectedSlot; // 当前选中槽索引0-5
    /**
     * Loads layout 97 and is cleared in update.
     */
    public PageList loader;

    // NPC按钮，对应图层5/6/7/8
    public AnchoredNode button0, button1, button2, button3;
    // NPC价格标签，对应图层24/25/26/27
    public ButtonView price0, price1, price2, price3;
    // 槽位文字，对应图层15/16
    public ButtonView slotLabel0, slotLabel1;
    // 对应图层17/18
    public ButtonView slotLabel2, slotLabel3;
    // 对应图层19/50
    public ButtonView slotLabel4, slotLabel5;

    /** 打乱顺序后的宠物ID列表(runHunt选宠物用) */
    public IntList pendingIds;

    /** 构造方法 - 设置刷新标志+发送网络请求+分类宠物+初始化槽位列表 */
    public HuntScene() {
        super();

        this.slotConfigs = null;

        // Pairs with the popPak call in update.
        game.serverLogic.pushPak();
        this.tag = game.huntingForm;
        this.loader = game.buildRenderInfo();
        // Pending state 3 is taken up by the next updateTree, and in that state only the close
        // button responds.
        this.userFlags = 3;

        // 请求狩猎场名单
        final PetCaptureHandler callback = new PetCaptureHandler();
        callback.game = this;
        final ReservedD session = game.stateMachine.huntHandler;
        final GameState gameState = GameState.getInstance();
        final Text module = new Text("villagecp");
        final Text action = new Text("hunter");
        final Text command = new Text("getmyhunt");
        final ConfigNode node = new ConfigNode();
        // Request 4500 (getmyhunt) carries an empty body, and PetCaptureHandler receives the reply
        // with this scene as its game.
        gameState.stateMachine.sendRequest(gameState.stateMachine.apiHost, module, action, command, 4500, node, false, true, true, callback);

        this.pendingIds = new IntList();
        final IndexSearcher picker = new IndexSearcher();
        // Seeding with the player's stored seed makes the shuffle come out the same for the same
        // seed and the same candidate list.
        picker.setSeed(game.player.randomSeed);

        // 筛选 group==0 且 slot==1 的宠物
        final ObjectList list = new ObjectList();
        final ObjectList keys = game.pets.petIndex.byId.keys();
        final int keyCount = keys.size();

        for (int i = 0; i < keyCount; ++i) {
            final Text key = (Text)keys.get(i);
            final int petId = key.toInt();
            final PetSortEntry sortEntry = game.pets.petIndex.getPet(petId);

            // Only pets with group 0 and slot 1 become hunt candidates.
            if (sortEntry.group == 0 && sortEntry.slot == 1) {
                list.add(key);
            }
        }

        // 排序后随机抽取，打乱顺序添加到pendingIds
        final ValueComparator comparator = new ValueComparator();
        // Sorting first gives the seeded draws a fixed starting order, whatever order keys()
        // returned.
        ListSorter.sort(list, comparator, false);
        int remaining;

        // A draw-and-remove shuffle. Each pass takes a random index below the remaining size; for
        // example, with [4,7,9] and a draw of 1, 7 goes first and [4,9] remain. The loop ends when
        // the list is empty.
        for (remaining = list.size(); remaining != 0; remaining = list.size()) {
            final int index = picker.nextInt(0, remaining);
            final Text picked = (Text)list.get(index);
            list.removeAt(index);
            final int pickedId = picked.toInt();
            this.pendingIds.add(pickedId);
        }

        // 读取宠物碎片兑换配置(type=0的项)
        final ObjectList configs = new ObjectList();
        final int recordCount = game.petFragmentData.exchangeRecords.items.size();

        for (int j = 0; j < recordCount; ++j) {
            final PetExchangeRecord exchangeEntry = (PetExchangeRecord)game.petFragmentData.exchangeRecords.get(j);
            // Only records with takeType 0 become slots. Later code reads indexes 0-5, so at least
            // six such records are expected.
            if (exchangeEntry.takeType == 0) {
                configs.add(exchangeEntry);
            }
        }

        this.slotConfigs = configs;
    }

    /** 执行狩猎 - 根据档位和概率计算奖励并上报服务器 */
    private void runHunt(final int tier) {
        // Called only from updateTree after the coin check and advanceCooldown, so the cdEndTime
        // reported below already includes the new cooldown.
        final int farmPoints = game.getFarmPoints();
        int isPet = 1;
        int level = 1;
        // Farm points set the level bands; for example, 30 points give a lowLevel of 10 and a
        // highLevel of 15.
        final int highLevel = farmPoints / 2;
        final int lowLevel = farmPoints / 3;

        // 根据档位决定：花费/是否宠物/等级范围
        int rewardId;
        int coinDelta;
        // Higher tiers change every odd. The fragment chance rises through 100, 500, 1000 and 2000
        // out of 10000, and the pet pool widens to the first 6, 12, 18 or 24 shuffled IDs. The
        // high-band chance rises through 50, 100, 150 and 200 out of 1000, and the coin price
        // rises with them.
        switch (tier) {
            case 1: {
                // A fragment result sets isPet to 0, uses a random slot's psId as the reward ID
                // and leaves level at 1.
                if (game.random.nextInt(0, 10000) < 100) {
                    isPet = 0;
                    rewardId = this.slotConfigId(game.random.nextInt(0, 6));
                }
                else {
                    final int index = game.random.nextInt(0, 6);
                    // pendingIds must hold at least 6 entries for this tier, and 12, 18 and 24
                    // entries for the higher ones.
                    rewardId = this.pendingIds.get(index);
                    if (game.random.nextInt(0, 1000) < 50) {
                        level = game.random.nextInRange(lowLevel, highLevel);
                    }
                    else {
                        level = game.random.nextInRange(1, lowLevel);
                    }
                }
                coinDelta = -8000;
                break;
            }
            case 2: {
                if (game.random.nextInt(0, 10000) < 500) {
                    isPet = 0;
                    rewardId = this.slotConfigId(game.random.nextInt(0, 6));
                }
                else {
                    final int index = game.random.nextInt(0, 12);
                    rewardId = this.pendingIds.get(index);
                    if (game.random.nextInt(0, 1000) < 100) {
                        level = game.random.nextInRange(lowLevel, highLevel);
                    }
                    else {
                        level = game.random.nextInRange(1, lowLevel);
                    }
                }
                coinDelta = -12000;
                break;
            }
            case 3: {
                if (game.random.nextInt(0, 10000) < 1000) {
                    isPet = 0;
                    rewardId = this.slotConfigId(game.random.nextInt(0, 6));
                }
                else {
                    final int index = game.random.nextInt(0, 18);
                    rewardId = this.pendingIds.get(index);
                    if (game.random.nextInt(0, 1000) < 150) {
                        level = game.random.nextInRange(lowLevel, highLevel);
                    }
                    else {
                        level = game.random.nextInRange(1, lowLevel);
                    }
                }
                coinDelta = -25000;
                break;
            }
            case 4: {
                if (game.random.nextInt(0, 10000) < 2000) {
                    isPet = 0;
                    rewardId = this.slotConfigId(game.random.nextInt(0, 6));
                }
                else {
                    final int index = game.random.nextInt(0, 24);
                    rewardId = this.pendingIds.get(index);
                    if (game.random.nextInt(0, 1000) < 200) {
                        level = game.random.nextInRange(lowLevel, highLevel);
                    }
                    else {
                        level = game.random.nextInRange(1, lowLevel);
                    }
                }
                coinDelta = -40000;
                break;
            }
            // An unknown tier charges nothing and reports reward ID 0 as a level 1 pet.
            default: {
                level = 1;
                isPet = 1;
                rewardId = 0;
                coinDelta = 0;
                break;
            }
        }

        // 拼接NPC状态字符串(4个int用逗号连接)
        final int status0 = game.huntData.getNpcStatus(0);
        final int status1 = game.huntData.getNpcStatus(1);
        final int status2 = game.huntData.getNpcStatus(2);
        final int status3 = game.huntData.getNpcStatus(3);
        final Text empty = new Text();
        final Text comma = new Text(",");
        // Builds the four NPC statuses as "s0,s1,s2,s3", for example "1,1,0,0". The string already
        // includes any status change updateTree made just before this call.
        Text concat = empty.appendInt(status0);
        concat = concat.concatText(comma);
        concat = concat.appendInt(status1);
        concat = concat.concatText(comma);
        concat = concat.appendInt(status2);
        concat = concat.concatText(comma);
        concat = concat.appendInt(status3);

        // 按extraMap中的权重随机星级，未命中时为1
        final CooldownState huntData = game.huntData;
        final int weightCount = huntData.extraMap.size();
        int totalWeight = 0;

        for (int i = 0; i < weightCount; ++i) {
            totalWeight += huntData.extraMap.get(i);
        }

        // The loop walks the cumulative weights and takes the 1-based index of the first bucket
        // whose running sum exceeds the roll.
        final int roll = GameState.getInstance().random.nextInt(0, totalWeight);
        int weightSum = 0;
        int starLevel = 0;

        // For example, weights [50,30,20] with a roll of 65 give running sums of 50 and then 80,
        // so starLevel is 2. A roll that no bucket covers falls back to 1.
        while (true) {
            if (starLevel >= weightCount) {
                starLevel = 1;
                break;
            }
            weightSum += huntData.extraMap.get(starLevel);

            if (roll < weightSum) {
                ++starLevel;
                break;
            }

            ++starLevel;
        }

        // 扣除金币
        game.addCoins(coinDelta);
        final int amount = 0 - coinDelta;

        // 上报狩猎结果
        final PetCaptureHandler callback = new PetCaptureHandler();
        callback.game = this;
        final ReservedD session = game.stateMachine.huntHandler;
        final int cdEndTime = game.huntData.cdEndTime;
        final int cdIsRed = game.huntData.cdIsRed;
        final GameState gameState = GameState.getInstance();
        final Text module = new Text("villagecp");
        final Text action = new Text("hunter");
        final Text command = new Text("hunting");
        final ConfigNode demoHuntData = new ConfigNode();
        final Text key = new Text();
        key.setValue("cdEndTime");
        demoHuntData.put(key, cdEndTime);
        key.setValue("cdIsRed");
        demoHuntData.put(key, cdIsRed);
        key.setValue("Amt");
        demoHuntData.put(key, amount);
        key.setValue("NPCStatus");
        demoHuntData.put(key, concat);
        // The nested pet node holds id, level, ispet and starLevel, plus isNew for pets only.
        final ConfigNode configNode = new ConfigNode();
        key.setValue("id");
        configNode.put(key, rewardId);
        key.setValue("level");
        configNode.put(key, level);
        key.setValue("ispet");
        configNode.put(key, isPet);
        final Text petKey = new Text("starLevel");
        configNode.put(petKey, starLevel);

        // 如果是宠物，标记是否新宠
        if (isPet == 1) {
            petKey.setValue("isNew");
            // isNew is 0 for a pet the player already owns and 1 otherwise, and fragment results
            // leave it out.
            if (gameState.pets.isOwned(rewardId)) {
                configNode.put(petKey, 0);
            }
            else {
                configNode.put(petKey, 1);
            }
        }

        petKey.setValue("pet");
        demoHuntData.put(petKey, configNode);

        final GameState gameState2 = GameState.getInstance();
        demoHuntData.put(new Text("opdate"), gameState2.mapHolder2.currentTime());
        // Request 4501 (hunting) sends the rolled result, and PetCaptureHandler receives the
        // reply.
        gameState2.stateMachine.sendRequest(gameState2.stateMachine.apiHost, module, action, command, 4501, demoHuntData, true, true, true, callback);

        // 更新狩猎每日目标
        game.dailyTargetData.addProgress(game.dailyTargetData.hunterPetTask, 1);

        // 记录结果
        this.resultStream = new IntList();
        this.resultStream.add(isPet);
        this.resultStream.add(rewardId);
        this.resultStream.add(level);
        this.resultStream.add(starLevel);
    }

    /** 打开槽位详情 - 打开宠物兑换窗口(模式2回调) */
    private void openSlot(final int slot) {
        game.playerStats.playSound(0);
        // Pending state 0 makes the next updateTree run refreshSlots and turns on the click
        // handling for state 0.
        this.userFlags = 0;
        this.selectedSlot = slot;
        final int slotConfigId = this.slotConfigId(this.selectedSlot);
        final PetExchangeWindow exchangeForm = new PetExchangeWindow();
        final HuntCallback callback = new HuntCallback();
        // Mode 2 makes the callback refresh the slot labels when the exchange window finishes.
        callback.configure(this, 2);
        exchangeForm.setupExchange(slotConfigId, callback);
    }

    /** 取槽位宠物ID */
    private int slotConfigId(final int index) {
        // Slot index i maps to the i-th record with takeType 0. Its psId serves as the fragment
        // reward ID, the exchange window key and the fragment-count lookup key.
        return ((PetExchangeRecord)this.slotConfigs.get(index)).psId;
    }

    /** 推进冷却 - 如果冷却已过期重置为当前时间，累加冷却时间 */
    private void advanceCooldown() {
        final int now = game.mapHolder2.currentTime();
        // An expired end time is reset to now, so the added cooldown counts from the present and
        // not from an end time in the past.
        if (game.huntData.cdEndTime < now) {
            game.huntData.cdEndTime = now;
        }
        final CooldownState huntData = game.huntData;
        // For example, now is 1000 and the old end of 900 becomes 1000, then adding a reserveB of
        // 600 gives 1600. With a reserveA of 500, the 600 seconds left exceed it and the cooldown
        // locks.
        huntData.cdEndTime += game.huntData.reserveB;
        // While cdIsRed is 1, NPC clicks open the paid clear prompt instead of hunting. This lasts
        // until draw sees the time run out or the player pays.
        if (game.huntData.cdEndTime - now > game.huntData.reserveA) {
            game.huntData.cdIsRed = 1;
            this.timerLabel.color = -65536;
        }
    }

    /** 确认清除冷却 - 弹出确认对话框(模式1回调) */
    private void confirmClearCooldown() {
        final HuntCallback callback = new HuntCallback();
        callback.configure(this, 1);
        // The quoted price comes from the seconds left at this moment, and HuntCallback recomputes
        // it when the player confirms.
        final int remaining = game.huntData.cdEndTime - game.mapHolder2.currentTime();
        final Text costText = Text.fromInt(game.bookData.costTable.getHuntCost(remaining));
        Text text = new Text("是否花费");
        text = text.concatText(costText);
        final Text suffix = new Text("钻石清除冷却时间");
        text = text.concatText(suffix);
        // The mode 1 callback carries out the payment after the player confirms.
        new DialogBox().open(new Text("正在冷却"), text, 6, callback, null);
    }

    @Override
    public final Sprite findChild(final Text name, final boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final Rect2 getImage(final int index) {
        return this.panel.boundsFor(index);
    }

    @Override
    public final void update() {
        // Teardown frees the loader, resets the sprites, pops the pak pushed in the constructor
        // and lets any finish handler run.
        this.loader.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
        if (this.handler != null) {
            this.handler.detach(null);
        }
    }

    @Override
    public final void addChild(final Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(final Sprite child, final Actor actor) {
        Scene.addSprite(this, child, actor);
    }

    @Override
    public final void draw(final Painter painter) {
        // Fits the six slot icon nodes (3 and 9-13, filled in initScene) into their layout bounds
        // every frame.
        GameState.adjustViewDefault((app.layout.Sprite)this.panel.nodeAt(3), this.panel.boundsFor(3), 3);
        GameState.adjustViewDefault((app.layout.Sprite)this.panel.nodeAt(9), this.panel.boundsFor(9), 3);
        GameState.adjustViewDefault((app.layout.Sprite)this.panel.nodeAt(10), this.panel.boundsFor(10), 3);
        GameState.adjustViewDefault((app.layout.Sprite)this.panel.nodeAt(11), this.panel.boundsFor(11), 3);
        GameState.adjustViewDefault((app.layout.Sprite)this.panel.nodeAt(12), this.panel.boundsFor(12), 3);
        GameState.adjustViewDefault((app.layout.Sprite)this.panel.nodeAt(13), this.panel.boundsFor(13), 3);
        final int now = game.mapHolder2.currentTime();

        // 计时器倒数
        int remaining = game.huntData.cdEndTime - now;
        // The lock color is reapplied every frame while cdIsRed is 1, and an expired timer
        // overrides it in the next check.
        if (game.huntData.cdIsRed == 1) {
            this.timerLabel.color = -65536;
        }
        final ButtonView timerLabel = this.timerLabel;
        // Running out of time is where the lock clears without payment, and a negative remainder
        // is shown as zero.
        if (remaining <= 0) {
            game.huntData.cdIsRed = 0;
            this.timerLabel.color = this.defaultColor;
            remaining = 0;
        }

        // For example, 3725 seconds give 1 hour, 2 minutes and 5 seconds. Each part is zero-padded
        // to two digits, giving 01:02:05.
        final int hours = remaining / 3600;
        final int minutes = (remaining - hours * 3600) / 60;
        final int seconds = remaining % 60;
        final Text hoursText = Text.fromInt(hours).padLeft(2, '0');
        final Text minutesText = Text.fromInt(minutes).padLeft(2, '0');
        final Text secondsText = Text.fromInt(seconds).padLeft(2, '0');
        final Text colon = Text.fromChar(':');
        final Text empty = new Text();
        final Text concatText = empty.concatText(hoursText);
        final Text concatText2 = concatText.concatText(colon);
        final Text concatText3 = concatText2.concatText(minutesText);
        final Text concatText4 = concatText3.concatText(colon);
        timerLabel.text = concatText4.concatText(secondsText);
        final int multiplyColor = Painter.multiplyColor(this.alpha, this.zOrder);
        // The panel follows the scene's global position and takes the multiplyColor result as its
        // scale before it draws.
        this.panel.offsetX = (short)Sprite.getGlobalX(this);
        this.panel.offsetY = (short)Sprite.getGlobalY(this);
        this.panel.scale = multiplyColor;
        this.panel.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // userFlags is a pending state. It is copied into userData once and reset to -1, so
        // entering state 0 refreshes the slots only on that frame.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            switch (this.userData) {
                case 0: {
                    this.refreshSlots();
                    break;
                }
            }
        }
        final int clicked = this.panel.processInput();
        // Click 1 closes the screen in any state with a fade from 255 to 0.
        switch (clicked) {
            case 1: {
                game.playerStats.playSound(0);
                final MoveAnimation animation = new MoveAnimation();
                MoveAnimation.start(animation, this, true, 6, 255, 0);
                this.parent.removeSprite(this, animation);
                break;
            }
        }
        // All other clicks act only in state 0.
        switch (this.userData) {
            case 0: {
                switch (clicked) {
                    // Tier buttons 5-8 act only when their NPC status is 1 and resource 3 covers
                    // the price shown in initScene. A short balance plays sound 13 with a notice.
                    case 5: {
                        if (game.huntData.getNpcStatus(0) == 1) {
                            if (game.player.resources.getValue(3) < 8000) {
                                game.playerStats.playSound(13);
                                final Text message = new Text("金币不足");
                                final MenuPanel menuPanel = new MenuPanel();
                                menuPanel.openAt(message, 1, null);
                            }
                            else {
                                game.playerStats.playSound(0);
                                // Tier 1 stays open after use and has a 400 in 1000 chance to open
                                // tier 2.
                                if (game.huntData.cdIsRed == 0) {
                                    this.advanceCooldown();
                                    if (game.random.nextInt(0, 1000) < 400) {
                                        game.huntData.setNpcStatus(1, 1);
                                    }
                                    this.runHunt(1);
                                }
                                else {
                                    this.confirmClearCooldown();
                                }
                            }
                        }
                        break;
                    }
                    case 6: {
                        if (game.huntData.getNpcStatus(1) == 1) {
                            if (game.player.resources.getValue(3) < 12000) {
                                game.playerStats.playSound(13);
                                final Text message = new Text("金币不足");
                                final MenuPanel menuPanel = new MenuPanel();
                                menuPanel.openAt(message, 1, null);
                            }
                            else {
                                game.playerStats.playSound(0);
                                if (game.huntData.cdIsRed == 0) {
                                    // Tiers 2 and 3 close themselves when used, and each has a 400
                                    // in 1000 chance to open the next tier. These status changes
                                    // happen before runHunt, so its NPCStatus string includes
                                    // them.
                                    game.huntData.setNpcStatus(1, 0);
                                    this.advanceCooldown();
                                    if (game.random.nextInt(0, 1000) < 400) {
                                        game.huntData.setNpcStatus(2, 1);
                                    }
                                    this.runHunt(2);
                                }
                                else {
                                    this.confirmClearCooldown();
                                }
                            }
                        }
                        break;
                    }
                    case 7: {
                        if (game.huntData.getNpcStatus(2) == 1) {
                            if (game.player.resources.getValue(3) < 25000) {
                                game.playerStats.playSound(13);
                                final Text message = new Text("金币不足");
                                final MenuPanel menuPanel = new MenuPanel();
                                menuPanel.openAt(message, 1, null);
                            }
                            else {
                                game.playerStats.playSound(0);
                                if (game.huntData.cdIsRed == 0) {
                                    game.huntData.setNpcStatus(2, 0);
                                    this.advanceCooldown();
                                    if (game.random.nextInt(0, 1000) < 400) {
                                        game.huntData.setNpcStatus(3, 1);
                                    }
                                    this.runHunt(3);
                                }
                                else {
                                    this.confirmClearCooldown();
                                }
                            }
                        }
                        break;
                    }
                    case 8: {
                        if (game.huntData.getNpcStatus(3) == 1) {
                            if (game.player.resources.getValue(3) < 40000) {
                                game.playerStats.playSound(13);
                                final Text message = new Text("金币不足");
                                final MenuPanel menuPanel = new MenuPanel();
                                menuPanel.openAt(message, 1, null);
                            }
                            else {
                                game.playerStats.playSound(0);
                                if (game.huntData.cdIsRed == 0) {
                                    // Tier 4 closes itself and opens no further tier.
                                    game.huntData.setNpcStatus(3, 0);
                                    this.advanceCooldown();
                                    this.runHunt(4);
                                }
                                else {
                                    this.confirmClearCooldown();
                                }
                            }
                        }
                        break;
                    }
                    // Clicks 9-13 open slots 1-5, and click 3 opens slot 0, matching the icon
                    // nodes assigned in initScene.
                    case 9: {
                        this.openSlot(1);
                        break;
                    }
                    case 10: {
                        this.openSlot(2);
                        break;
                    }
                    case 11: {
                        this.openSlot(3);
                        break;
                    }
                    case 12: {
                        this.openSlot(4);
                        break;
                    }
                    case 13: {
                        this.openSlot(5);
                        break;
                    }
                    case 2: {
                        // Click 2 offers the paid clear only while the cooldown is locked.
                        if (game.huntData.cdIsRed == 1) {
                            game.playerStats.playSound(0);
                            this.confirmClearCooldown();
                        }
                        break;
                    }
                    case 3: {
                        this.openSlot(0);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default:
                break;
        }
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(final Sprite child, final Actor actor) {
        Scene.removeSprite(this, child, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /** 加载狩猎场UI，设6个槽位、4个NPC按钮、计时器、宠物背光 */
    public final void initScene() {
        this.handler = null;
        // Node indexes used below all refer to layout 97: buttons 5-8, prices 24-27, labels 15-19
        // and 50, backlights 51-56 and the timer at node 4.
        this.loader.load(97, -1);
        this.panel = this.loader.createView(97);
        this.panel.refreshSize();
        // Centers the panel and clamps top to at least 28. For example, a screen height of 320 and
        // a panel height of 300 give 10, which is raised to 28.
        final int left = (screenWidth - this.panel.width) / 2;
        int top = (screenHeight - this.panel.height) / 2;
        if (top < 28) {
            top = 28;
        }
        final ButtonView buttonView = (ButtonView)this.panel.nodeAt(45);
        buttonView.text = game.npcNameData.getName(3010);
        this.button0 = (AnchoredNode)this.panel.nodeAt(5);
        this.button1 = (AnchoredNode)this.panel.nodeAt(6);
        this.button2 = (AnchoredNode)this.panel.nodeAt(7);
        this.button3 = (AnchoredNode)this.panel.nodeAt(8);
        // NPC buttons start disabled with their prices hidden until refreshSlots reads the hunt
        // state.
        this.button0.enabled = false;
        this.button1.enabled = false;
        this.button2.enabled = false;
        this.button3.enabled = false;
        this.price0 = (ButtonView)this.panel.nodeAt(24);
        this.price1 = (ButtonView)this.panel.nodeAt(25);
        this.price2 = (ButtonView)this.panel.nodeAt(26);
        this.price3 = (ButtonView)this.panel.nodeAt(27);
        this.price0.text = new Text("8000金币");
        this.price1.text = new Text("12000金币");
        this.price2.text = new Text("25000金币");
        this.price3.text = new Text("40000金币");
        this.price0.visible = false;
        this.price1.visible = false;
        this.price2.visible = false;
        this.price3.visible = false;
        this.slotLabel0 = (ButtonView)this.panel.nodeAt(15);
        this.slotLabel1 = (ButtonView)this.panel.nodeAt(16);
        this.slotLabel2 = (ButtonView)this.panel.nodeAt(17);
        this.slotLabel3 = (ButtonView)this.panel.nodeAt(18);
        this.slotLabel4 = (ButtonView)this.panel.nodeAt(19);
        this.slotLabel5 = (ButtonView)this.panel.nodeAt(50);
        app.layout.Sprite sprite = (app.layout.Sprite)this.panel.nodeAt(51);
        final Text key = new Text("petbacklight");
        game.serverLogic.getPak(key);
        sprite.image = game.serverLogic.getPak(key, null);
        Rect2 rect2 = this.panel.boundsFor(51);
        // The scale is the bounds-to-image ratio times 10000; for example, bounds 80 wide over an
        // image 64 wide give 12500.
        sprite.image.scaleW = rect2.width * 10000 / sprite.image.bounds.width;
        sprite.image.scaleH = rect2.height * 10000 / sprite.image.bounds.height;
        sprite.animated = true;
        sprite = (app.layout.Sprite)this.panel.nodeAt(52);
        final Text key2 = new Text("petbacklight");
        game.serverLogic.getPak(key2);
        sprite.image = game.serverLogic.getPak(key2, null);
        rect2 = this.panel.boundsFor(52);
        sprite.image.scaleW = rect2.width * 10000 / sprite.image.bounds.width;
        sprite.image.scaleH = rect2.height * 10000 / sprite.image.bounds.height;
        sprite.animated = true;
        sprite = (app.layout.Sprite)this.panel.nodeAt(53);
        final Text key3 = new Text("petbacklight");
        game.serverLogic.getPak(key3);
        sprite.image = game.serverLogic.getPak(key3, null);
        rect2 = this.panel.boundsFor(53);
        sprite.image.scaleW = rect2.width * 10000 / sprite.image.bounds.width;
        sprite.image.scaleH = rect2.height * 10000 / sprite.image.bounds.height;
        sprite.animated = true;
        sprite = (app.layout.Sprite)this.panel.nodeAt(54);
        final Text key4 = new Text("petbacklight");
        game.serverLogic.getPak(key4);
        sprite.image = game.serverLogic.getPak(key4, null);
        rect2 = this.panel.boundsFor(54);
        sprite.image.scaleW = rect2.width * 10000 / sprite.image.bounds.width;
        sprite.image.scaleH = rect2.height * 10000 / sprite.image.bounds.height;
        sprite.animated = true;
        sprite = (app.layout.Sprite)this.panel.nodeAt(55);
        final Text key5 = new Text("petbacklight");
        game.serverLogic.getPak(key5);
        sprite.image = game.serverLogic.getPak(key5, null);
        rect2 = this.panel.boundsFor(55);
        sprite.image.scaleW = rect2.width * 10000 / sprite.image.bounds.width;
        sprite.image.scaleH = rect2.height * 10000 / sprite.image.bounds.height;
        sprite.animated = true;
        sprite = (app.layout.Sprite)this.panel.nodeAt(56);
        final Text key6 = new Text("petbacklight");
        game.serverLogic.getPak(key6);
        sprite.image = game.serverLogic.getPak(key6, null);
        rect2 = this.panel.boundsFor(56);
        sprite.image.scaleW = rect2.width * 10000 / sprite.image.bounds.width;
        sprite.image.scaleH = rect2.height * 10000 / sprite.image.bounds.height;
        sprite.animated = true;
        this.timerLabel = (ButtonView)this.panel.nodeAt(4);
        // Kept so that draw and HuntCallback can restore the timer color after the lock ends.
        this.defaultColor = this.timerLabel.color;
        // Slot 0's icon is node 3 and slots 1-5 use nodes 9-13, and each icon gets the pak for its
        // record's exchangePId.
        for (int i = 0; i < 6; ++i) {
            final PetExchangeRecord exchangeEntry = (PetExchangeRecord)this.slotConfigs.get(i);
            final int exchangePId = exchangeEntry.exchangePId;
            app.layout.Sprite sprite2 = (app.layout.Sprite)this.panel.nodeAt(3);
            switch (i) {
                case 1: {
                    sprite2 = (app.layout.Sprite)this.panel.nodeAt(9);
                    break;
                }
                case 2: {
                    sprite2 = (app.layout.Sprite)this.panel.nodeAt(10);
                    break;
                }
                case 3: {
                    sprite2 = (app.layout.Sprite)this.panel.nodeAt(11);
                    break;
                }
                case 4: {
                    sprite2 = (app.layout.Sprite)this.panel.nodeAt(12);
                    break;
                }
                case 5: {
                    sprite2 = (app.layout.Sprite)this.panel.nodeAt(13);
                    break;
                }
            }
            sprite2.image = game.serverLogic.getPak(exchangePId, null);
        }
        final MoveAnimation animation = new MoveAnimation();
        // Fades in from 0 to 255 and places the panel at the left and top computed above.
        MoveAnimation.start(animation, this, false, 6, 0, 255);
        Sprite.startDrag(this, animation, left, top, this.panel.width, this.panel.height);
    }

    /** 刷新槽位状态 - 更新4个NPC按钮可用状态+6槽位文字(已有数量/需求数量) */
    public final void refreshSlots() {
        // 设置4个按钮可用状态
        this.button0.enabled = false;
        this.button1.enabled = false;
        this.button2.enabled = false;
        this.button3.enabled = false;
        // Each button is enabled only when its status is 1, and its price is shown only while the
        // button is enabled.
        if (game.huntData.getNpcStatus(0) == 1) {
            this.button0.enabled = true;
        }
        if (game.huntData.getNpcStatus(1) == 1) {
            this.button1.enabled = true;
        }
        if (game.huntData.getNpcStatus(2) == 1) {
            this.button2.enabled = true;
        }
        if (game.huntData.getNpcStatus(3) == 1) {
            this.button3.enabled = true;
        }
        this.price0.visible = this.button0.enabled;
        this.price1.visible = this.button1.enabled;
        this.price2.visible = this.button2.enabled;
        this.price3.visible = this.button3.enabled;

        // 刷新6个槽位文字
        for (int i = 0; i < 6; ++i) {
            final int petId = this.slotConfigId(i);
            // The label reads owned/required, for example 3/10. A count below the requirement uses
            // color -1, and a met count uses the other color.
            final int owned = game.petFragmentData.getSlotValue(petId);
            final int required = game.petFragmentData.getExchangeNum(petId);
            final Text concatText = Text.fromInt(owned).concatText(new Text("/"));
            final Text concatText2 = concatText.concatText(Text.fromInt(required));
            switch (i) {
                case 0: {
                    this.slotLabel0.text = concatText2;
                    if (owned < required) {
                        this.slotLabel0.color = -1;
                        break;
                    }
                    this.slotLabel0.color = -15343104;
                    break;
                }
                case 1: {
                    this.slotLabel1.text = concatText2;
                    if (owned < required) {
                        this.slotLabel1.color = -1;
                        break;
                    }
                    this.slotLabel1.color = -15343104;
                    break;
                }
                case 2: {
                    this.slotLabel2.text = concatText2;
                    if (owned < required) {
                        this.slotLabel2.color = -1;
                        break;
                    }
                    this.slotLabel2.color = -15343104;
                    break;
                }
                case 3: {
                    this.slotLabel3.text = concatText2;
                    if (owned < required) {
                        this.slotLabel3.color = -1;
                        break;
                    }
                    this.slotLabel3.color = -15343104;
                    break;
                }
                case 4: {
                    this.slotLabel4.text = concatText2;
                    if (owned < required) {
                        this.slotLabel4.color = -1;
                        break;
                    }
                    this.slotLabel4.color = -15343104;
                    break;
                }
                case 5: {
                    this.slotLabel5.text = concatText2;
                    if (owned < required) {
                        this.slotLabel5.color = -1;
                        break;
                    }
                    this.slotLabel5.color = -15343104;
                    break;
                }
            }
        }
    }
}
