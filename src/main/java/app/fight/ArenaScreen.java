/*
 * Runs the arena window. It loads the player's arena state from the server, shows the ranked
 * opponent list, the four latest fight records, rank rewards and the reward countdown, and handles
 * challenges, replays, cooldown clearing and buying extra challenges. Control goes through a
 * one-shot step in updateTree chosen by userFlags. Step 0 sends the getmyarena request.
 * addChild(DataResponse) parses the reply into ArenaData and sets step 1, which builds the list
 * and labels. While userData stays 1, each frame refreshes the countdown and handles clicked
 * layout node ids. Dialogs and the opponent list call back in through ArenaCallback.
 */
package app.fight;

import app.config.ConfigNode;

import app.GameState;

import app.platform.Arrays;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;

import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.ImageDrawNode;
import app.layout.ImageView2;
import app.layout.PageList;

import app.data.DataArray;

import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.dialog.ScrollableList;

import app.battle2.TopPopup;
import app.battle4.BattleResultPage;
import app.battle2.TimeSpan;

import app.battle4.BattleTextState;

import game.animation.MoveAnimation;

import game.replydata.DataResponse;

import app.village12.ArenaDungeonSender;

import navigation.Navigator;

import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class ArenaScreen extends Scene {
    /**
     * Gets detach(null) when update tears the scene down; init clears it.
     */
    public FinishHandler task;
    /**
     * UI tree built from layout 43; every widget is reached by a fixed node id through nodeAt.
     */
    public AnimationCursor layout;
    /**
     * Scrolling opponent list. Each run of step 1 replaces it, and draw keeps it inside bounds.
     */
    public ScrollableList dialog;
    /**
     * Area of layout node 5, where the opponent list is placed.
     */
    public Rect2 bounds;
    public ArenaData arenaData;
    /**
     * Diamond price of the last dialog shown or purchase made, recomputed before each use.
     */
    public int diamondCost;
    /**
     * Opponent whose challenge was blocked by cooldown, kept while the clear-cooldown dialog is
     * open.
     */
    public FightData pendingOpponent;
    public FightStatus selectedRecord;
    public FightData selectedOpponent;
    public PageList uiFactory;
    /**
     * Day count seen by the last updateRankReward call, used to skip unchanged refreshes.
     */
    public int lastRewardDays;

    public ArenaScreen() {
        // Pushes a resource pack that update pops when the scene is discarded.
        this.game.serverLogic.pushPak();
        this.tag = this.game.defaultTag;
        this.uiFactory = this.game.buildRenderInfo();
        // With -1 here, the first updateRankReward(true) counts as a change for any non-negative
        // day count.
        this.lastRewardDays = -1;
    }

    /**
     * Asks the player to spend diamonds on clearing the cooldown. autoFight selects mode 3, which
     * marks the clear as part of a challenge; otherwise mode 1 is used.
     */
    private void showClearCooldownDialog(boolean autoFight) {
        this.game.playerStats.playSound(0);
        DialogBox box = new DialogBox();
        ArenaCallback handler = new ArenaCallback();
        if (autoFight) {
            handler.bind(this, 3);
        } else {
            handler.bind(this, 1);
        }
        Text title = new Text("清除冷却时间");
        Text costText = new Text();
        int cooldown = this.arenaData.getCooldown();
        // The price comes from the cost table for the remaining cooldown and is kept in
        // diamondCost for the message.
        this.diamondCost = this.game.bookData.costTable.getArenaCost(cooldown);
        costText.setValue("花费");
        Text message = costText.appendInt(this.diamondCost).concat("钻石清除冷却时间");
        int playerDiamonds = this.game.player.resources.getValue(0);
        // If the player lacks diamonds, the dialog opens without the callback, so confirming
        // spends nothing.
        if (this.diamondCost > playerDiamonds) {
            box.open(title, message.concat("。\n`cff0000钻石不足"), 3, null);
        } else {
            box.open(title, message.concat("？"), 3, handler, null);
        }
    }

    // Refreshes the rank reward label; with onlyIfChanged it skips the refresh while the reward day count is unchanged.
    private void updateRankReward(boolean onlyIfChanged) {
        int rewardDays = this.arenaData.daysUntilReward();
        boolean changed = !onlyIfChanged || rewardDays != this.lastRewardDays;
        this.lastRewardDays = rewardDays;
        if (changed) {
            GameLayer rankText = (GameLayer) this.layout.nodeAt(4);
            Text rankRewardText = new Text();
            rankRewardText.setValue("排名奖励：`cff0000");
            ArenaRewards rankInfo = ArenaRewards.forRank(this.arenaData.rank);
            rankText.text = rankRewardText.appendInt(rankInfo.gold).concat("`C金币，`cff0000").appendInt(rankInfo.prestige).concat("`C声望");
        }
    }

    /**
     * Hides the four record labels (nodes 11 to 14) and their backgrounds (nodes 27 to 30). No
     * stale record shows while data loads, or when fewer records arrive.
     */
    private void hideHistorySlots() {
        for (int i2 = 0; i2 < 4; i2++) {
            GameLayer gameLayer = (GameLayer) this.layout.nodeAt(i2 + 11);
            ImageDrawNode imageDrawNode = (ImageDrawNode) this.layout.nodeAt(i2 + 27);
            gameLayer.visible = false;
            imageDrawNode.visible = false;
        }
    }

    @Override
    public final Sprite findChild(Text str, boolean deep) {
        return Scene.findSprite(this, str, deep);
    }

    @Override
    public final Rect2 getImage(int imageIndex) {
        return null;
    }

    @Override
    public final void update() {
        // Tears the scene down: clears the render factory, resets sprites, pops the pack pushed by
        // the constructor, then notifies task with a null state.
        this.uiFactory.clear();
        Scene.resetSprites(this);
        this.game.serverLogic.popPak();
        if (this.task != null) {
            this.task.detach(null);
        }
    }

    /**
     * Checks cooldown before the remaining count. With cooldown left it offers the clear dialog in
     * auto-fight mode. With no challenges left it shows a notice. Otherwise it asks the server for
     * the opponent's fight by oppId. selectedOpponent is recorded even when the fight is blocked.
     */
    public final void challenge(FightData opponent) {
        this.selectedOpponent = opponent;
        if (this.arenaData.getCooldown() > 0) {
            this.pendingOpponent = opponent;
            showClearCooldownDialog(true);
        } else if (this.arenaData.challengesLeft <= 0) {
            Text noChallengeText = new Text("没有挑战次数了。");
            new MenuPanel().openAt(noChallengeText, 1, null);
        } else {
            FightResultHandler handler = new FightResultHandler();
            handler.scene = this;
            ArenaDungeonSender.sendGetUserFight(handler, this.selectedOpponent.oppId, null);
        }
    }

    public final void playReplay(FightStatus record) {
        BattleResultPage fightStatus = new BattleResultPage();
        fightStatus.name = record.title;
        fightStatus.extraText = record.description;
        fightStatus.level = record.level;
        fightStatus.count = record.count;
        // Flagged records are fights the player started. The player's avatar goes on the player
        // side and the opponent's avatar (read from oppAvatar) on the enemy side; otherwise the
        // two swap.
        if (record.flagged) {
            fightStatus.playerAvatarName = this.game.player.avatarUrl;
            fightStatus.enemyAvatarName = record.message;
        } else {
            fightStatus.playerAvatarName = record.message;
            fightStatus.enemyAvatarName = this.game.player.avatarUrl;
        }
        // ready is whether the player won, and it also picks the result text.
        fightStatus.battleState.reachable = record.ready;
        fightStatus.battleState.path = record.payload;
        fightStatus.description = ArenaRewards.resultFor(record.ready);
        ((TopPopup) this.game.saveBase.createScene(9, 1, false)).setConfig(fightStatus, null);
        // The arena slides out once the result page opens as scene 9 and is configured.
        close();
    }

    /**
     * Handles the getmyarena reply. It swaps in a fresh ArenaData shared with residenceData, then
     * parses myArena, the history and the opponents. Finally it sets userFlags to 1 so the next
     * updateTree builds the view; this also happens when data2 is null.
     */
    public final void addChild(DataResponse msg) {
        this.game.residenceData.arenaData = new ArenaData();
        this.arenaData = this.game.residenceData.arenaData;
        ArenaData arenaData = this.arenaData;
        ConfigNode configNode = msg.data2;
        if (configNode != null) {
            Text selectExpression = new Text();
            selectExpression.setValue("myArena");
            arenaData.parse(configNode.getNode(selectExpression));
            selectExpression.setValue("myArenaHistory");
            DataArray dataArray = configNode.getArray(selectExpression);
            if (dataArray != null) {
                arenaData.history = new ObjectList();
                int count = dataArray.size();
                for (int index = 0; index < count; index++) {
                    ConfigNode node = dataArray.get(index);
                    FightStatus fightStatus = new FightStatus();
                    GameState user = GameState.getInstance();
                    Text historyKey = new Text();
                    historyKey.setValue("oppAvatar");
                    fightStatus.message = node.getText(historyKey);
                    historyKey.setValue("status");
                    // 1/2: the player attacked and won/lost, 3/4: the player was attacked and won/lost
                    switch (node.getInt(historyKey)) {
                        case 1:
                            // title and limit hold the attacker's name and uid, description and
                            // cost the defender's. The player's own side is filled here and the
                            // opponent's side below.
                            fightStatus.title = user.player.name;
                            fightStatus.limit = user.player.uid;
                            fightStatus.ready = true;
                            fightStatus.flagged = true;
                            break;
                        case 2:
                            fightStatus.title = user.player.name;
                            fightStatus.limit = user.player.uid;
                            fightStatus.ready = false;
                            fightStatus.flagged = true;
                            break;
                        case 3:
                            fightStatus.description = user.player.name;
                            fightStatus.cost = user.player.uid;
                            fightStatus.ready = true;
                            fightStatus.flagged = false;
                            break;
                        case 4:
                            fightStatus.description = user.player.name;
                            fightStatus.cost = user.player.uid;
                            fightStatus.ready = false;
                            fightStatus.flagged = false;
                            break;
                        default:
                            break;
                    }
                    historyKey.setValue("oppuId");
                    // A set title means the player attacked, so the opponent is stored as
                    // defender. An unknown status leaves title null and flagged false, so the
                    // opponent is stored as attacker.
                    if (fightStatus.title != null) {
                        fightStatus.cost = node.getInt(historyKey);
                        historyKey.setValue("oppName");
                        fightStatus.description = node.getText(historyKey);
                    } else {
                        fightStatus.limit = node.getInt(historyKey);
                        historyKey.setValue("oppName");
                        fightStatus.title = node.getText(historyKey);
                    }
                    // Whichever side the player was on, level ends up as the attacker's level and
                    // count as the defender's.
                    if (fightStatus.flagged) {
                        historyKey.setValue("level");
                        fightStatus.level = node.getInt(historyKey);
                        historyKey.setValue("oppLevel");
                        fightStatus.count = node.getInt(historyKey);
                    } else {
                        historyKey.setValue("oppLevel");
                        fightStatus.level = node.getInt(historyKey);
                        historyKey.setValue("level");
                        fightStatus.count = node.getInt(historyKey);
                    }
                    // force is the fight time, rank the ranking after the fight, capacity the
                    // ranking before it, and amount the record id later sent with getfile.
                    historyKey.setValue("dateline");
                    fightStatus.force = node.getInt(historyKey);
                    historyKey.setValue("ranking");
                    fightStatus.rank = node.getInt(historyKey);
                    historyKey.setValue("rankingOld");
                    fightStatus.capacity = node.getInt(historyKey);
                    historyKey.setValue("id");
                    fightStatus.amount = node.getInt(historyKey);
                    arenaData.history.add(fightStatus);
                }
            }
            selectExpression.setValue("myArenaOpp");
            DataArray opponentArray = configNode.getArray(selectExpression);
            if (opponentArray != null) {
                arenaData.opponents = new ObjectList();
                // Walks the array from the end, so opponents enter the list in reverse server
                // order before sorting.
                for (int index2 = opponentArray.size() - 1; index2 >= 0; index2--) {
                    ConfigNode node = opponentArray.get(index2);
                    FightData fightData = new FightData();
                    Text opponentKey = new Text();
                    opponentKey.setValue("arenaRanking");
                    // Opponents without arenaRanking keep FightData's default oppRanking.
                    if (node.has(opponentKey)) {
                        fightData.oppRanking = node.getInt(opponentKey);
                    }
                    opponentKey.setValue("uId");
                    fightData.oppId = node.getInt(opponentKey);
                    opponentKey.setValue("uName");
                    fightData.oppName = node.getText(opponentKey);
                    opponentKey.setValue("level");
                    fightData.oppLevel = node.getInt(opponentKey);
                    opponentKey.setValue("uAvatar");
                    fightData.oppAvatar = node.getText(opponentKey);
                    arenaData.opponents.add(fightData);
                }
                // Order opponents by arena ranking, highest value first
                int length = arenaData.opponents.size();
                // Each pass swaps any larger later value into position i, and data tracks the
                // value now at i. Example: [3,7,5] becomes [7,3,5] in the first pass and [7,5,3]
                // in the second.
                for (int i = 0; i < length; i++) {
                    FightData data = (FightData) arenaData.opponents.get(i);
                    for (int j2 = i + 1; j2 < length; j2++) {
                        FightData data2 = (FightData) arenaData.opponents.get(j2);
                        if (data.oppRanking < data2.oppRanking) {
                            arenaData.opponents.setAt(i, data2);
                            arenaData.opponents.setAt(j2, data);
                            data = data2;
                        }
                    }
                }
            }
        }
        this.userFlags = 1;
    }

    @Override
    public final void addChild(Actor object) {
        Sprite.addPending(this, object);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor handler) {
        Scene.addSprite(this, sprite, handler);
    }

    @Override
    public final void draw(Painter image) {
        // The layout is drawn at the scene's global position, with multiplyColor of zOrder and
        // alpha as its scale.
        int color = Painter.multiplyColor(this.zOrder, this.alpha);
        this.layout.offsetX = (short) Sprite.getGlobalX(this);
        this.layout.offsetY = (short) Sprite.getGlobalY(this);
        this.layout.scale = color;
        this.layout.draw(image);
        if (this.dialog != null) {
            // The opponent list is pinned to the list area each frame, before the children draw.
            Sprite.setBounds(this.dialog, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        }
        Scene.drawScene(this, image);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // Id of the layout node activated this frame; it is acted on only while userData is 1.
        int layoutHandler = this.layout.processInput();
        // userFlags requests a one-shot step. It is copied to userData and reset to -1 so the step
        // runs once, while userData keeps the current step for the per-frame code below.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            switch (this.userData) {
                case 0: {
                    hideHistorySlots();
                    AnchoredNode node = (AnchoredNode) this.layout.nodeAt(1);
                    // Node 1 stays disabled until step 1 re-enables it after the data arrives.
                    node.enabled = false;
                    FightResultHandler handler = new FightResultHandler();
                    handler.scene = this;
                    GameState user = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text section = new Text("arena");
                    Text action = new Text("getmyarena");
                    ConfigNode params = new ConfigNode();
                    params.put(new Text("opdate"), user.mapHolder2.currentTime());
                    // Request 2002 fetches the myArena, myArenaHistory and myArenaOpp data that
                    // addChild(DataResponse) parses.
                    user.stateMachine.sendRequest(user.stateMachine.apiHost, module, section, action, 2002, params, false, true, true, handler);
                    break;
                }
                case 1: {
                    AnchoredNode node2 = (AnchoredNode) this.layout.nodeAt(1);
                    node2.enabled = true;
                    updateRankReward(false);
                    if (this.dialog != null) {
                        // Removes any previous list so a reload does not stack two lists.
                        Scene.removeSprite(this, this.dialog, null);
                        this.dialog = null;
                    }
                    ObjectList operations = this.arenaData.opponents;
                    FightScene itemView = new FightScene();
                    itemView.root = itemView.game.buildRenderInfo();
                    itemView.root.load(43, -1);
                    itemView.setCanvas(itemView.root.createView(43));
                    // Picking an opponent calls back in mode 0, which leads to challenge.
                    ArenaCallback handler2 = new ArenaCallback();
                    handler2.bind(this, 0);
                    this.dialog = new ScrollableList();
                    ScrollableList.setup(this.dialog, false, operations, itemView, handler2);
                    this.dialog.scrollOffset = 0;
                    // The list starts at the first opponent, with 4 pixels between rows.
                    this.dialog.itemGap = 4;
                    Scene.addSprite(this, this.dialog, null);
                    updateChallengeCount();

                    ButtonView buttonView = (ButtonView) this.layout.nodeAt(15);
                    buttonView.text = this.game.player.name;

                    ButtonView buttonView2 = (ButtonView) this.layout.nodeAt(6);
                    buttonView2.text = Text.fromInt(this.arenaData.rank);

                    ButtonView buttonView3 = (ButtonView) this.layout.nodeAt(8);
                    buttonView3.text = Text.fromInt(this.game.player.resources.getValue(6));

                    // Hides all slots first, so with fewer than four records the unused slots stay
                    // hidden.
                    hideHistorySlots();

                    int slotsToShow = Arrays.min(4, this.arenaData.history.size());
                    for (int i = 0; i < slotsToShow; i++) {
                        FightStatus fightStatus = (FightStatus) this.arenaData.history.get(i);
                        GameLayer slotLayer = (GameLayer) this.layout.nodeAt(i + 11);
                        Text recordText = new Text();
                        // Elapsed time since the fight is shown in the largest non-zero unit.
                        // Below a minute, more than 30 seconds shows seconds and anything else
                        // shows 刚刚. Example: 45 seconds gives 45秒前, 20 seconds gives 刚刚.
                        TimeSpan timeSpan = TimeSpan.fromDifference(GameState.getInstance().mapHolder2.currentTime(), fightStatus.force);

                        int days = timeSpan.days();
                        Text timeText;
                        if (days > 0) {
                            timeText = recordText.appendInt(days).concat("天前");
                        } else {
                            int hours = timeSpan.hours() % 24;
                            if (hours > 0) {
                                timeText = recordText.appendInt(hours).concat("小时前");
                            } else {
                                int minutes = timeSpan.minutes();
                                if (minutes > 0) {
                                    timeText = recordText.appendInt(minutes).concat("分钟前");
                                } else {
                                    int seconds = timeSpan.seconds % 60;
                                    if (seconds > 30) {
                                        timeText = recordText.appendInt(seconds).concat("秒前");
                                    } else {
                                        timeText = recordText.concat("刚刚");
                                    }
                                }
                            }
                        }

                        // The sentence reads attacker, 挑战, defender, with 你 standing in for the
                        // player's side, then the result taken from ready.
                        Text challengeText = (fightStatus.flagged ? timeText.concat("你") : timeText.concatText(fightStatus.title)).concat("挑战");
                        Text defenderText;
                        if (fightStatus.flagged) {
                            defenderText = challengeText.concatText(fightStatus.description);
                        } else {
                            defenderText = challengeText.concat("你");
                        }
                        Text resultText;
                        if (fightStatus.ready) {
                            resultText = defenderText.concat("你获胜了。");
                        } else {
                            resultText = defenderText.concat("你战败了。");
                        }

                        // capacity is the old ranking and rank the new one. A smaller new number
                        // shows green with an up arrow, a larger one red with a down arrow, an
                        // equal one plain. Example: 50 to 42 shows 42↑ in green.
                        slotLayer.text = fightStatus.capacity > fightStatus.rank ? resultText.concat(" `c00b208").appendInt(fightStatus.rank).concat("\u2191")
                                : fightStatus.capacity < fightStatus.rank ? resultText.concat(" `cff0000").appendInt(fightStatus.rank).concat("\u2193") : resultText.appendInt(fightStatus.rank);
                        slotLayer.visible = true;
                        ((ImageDrawNode) this.layout.nodeAt(i + 27)).visible = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Per-frame work, done only once the data has been shown.
        switch (this.userData) {
            case 1: {
                // Rebuilds the reward label only when the day count changes.
                updateRankReward(true);
                ArenaData arenaData = this.arenaData;
                int now = arenaData.game.mapHolder2.currentTime();
                TimeSpan timeSpan = TimeSpan.fromDifference(arenaData.rewardTime, now);
                int rewardDays = timeSpan.days();
                // Negative seconds are clamped to zero before the span is formatted.
                timeSpan.seconds = Arrays.max(0, timeSpan.seconds);
                Text timeSpanText;
                // The clock is shown only when this span is under one day.
                if (rewardDays <= 0) {
                    timeSpanText = timeSpan.format(true);
                } else {
                    timeSpanText = null;
                }
                ButtonView buttonView = (ButtonView) this.layout.nodeAt(24);
                buttonView.text = new Text("领奖时间：");
                ArenaData arenaData2 = this.arenaData;
                Text rewardText = new Text();
                // Day words come from daysUntilReward: 3 or more gives 3天后, 2 gives 后天 and 1 gives
                // 明天, each in green. 0 or less clears the text, colour code included.
                int e = arenaData2.daysUntilReward();
                if (e > 0) {
                    rewardText.setValue("`c00ff00");
                }
                if (e >= 3) {
                    rewardText = rewardText.concat("3天后");
                } else if (e >= 2) {
                    rewardText = rewardText.concat("后天");
                } else if (e > 0) {
                    rewardText = rewardText.concat("明天");
                } else {
                    rewardText.setValue("");
                }
                buttonView.text = buttonView.text.concatText(rewardText);
                if (timeSpanText != null) {
                    buttonView.text = buttonView.text.concatText(timeSpanText);
                }
                Text rewardNote = this.arenaData.rewardNote();
                ButtonView buttonView2 = (ButtonView) this.layout.nodeAt(23);
                AnchoredNode anchoredNode = (AnchoredNode) this.layout.nodeAt(19);
                // With no reward note, the note label and node 19 are hidden; node 19 also opens
                // the clear-cooldown dialog below.
                if (rewardNote == null) {
                    buttonView2.visible = false;
                    anchoredNode.visible = false;
                } else {
                    buttonView2.visible = true;
                    anchoredNode.visible = true;
                    buttonView2.text = this.arenaData.rewardNote();
                }
                // Ids 11 to 14 are the history slots
                boolean openRecord;
                // Handles the clicked node id; only the history slots set openRecord.
                switch (layoutHandler) {
                    case 1:
                        this.game.playerStats.playSound(0);
                        close();
                        openRecord = false;
                        break;
                    // Opens the layout 45 panel centred the way init centres the arena, with its
                    // top at least 28 pixels down, and navigates to it.
                    case 10: {
                        this.game.playerStats.playSound(0);
                        RoleBase roleBase = new RoleBase();
                        roleBase.task = null;
                        roleBase.uiFactory.load(45, -1);
                        roleBase.layout = roleBase.uiFactory.createView(45);
                        roleBase.layout.refreshSize();
                        int x = (roleBase.screenWidth - roleBase.layout.width) / 2;
                        int top = (roleBase.screenHeight - roleBase.layout.height) / 2;
                        int y = top < 28 ? 28 : top;
                        roleBase.bounds = roleBase.layout.boundsFor(4);
                        roleBase.pendingState = 0;
                        MoveAnimation anim = new MoveAnimation();
                        MoveAnimation.start(anim, roleBase, false, 6, 0, 255);
                        Sprite.startDrag(roleBase, anim, x, y, roleBase.layout.width, roleBase.layout.height);
                        Navigator.open(this, roleBase);
                        openRecord = false;
                        break;
                    }
                    case 11:
                        openRecord = true;
                        break;
                    case 12:
                        openRecord = true;
                        break;
                    case 13:
                        openRecord = true;
                        break;
                    case 14:
                        openRecord = true;
                        break;
                    case 19:
                        // A clear from this button is not tied to a challenge, so it uses mode 1.
                        showClearCooldownDialog(false);
                        openRecord = false;
                        break;
                    case 20: {
                        this.game.playerStats.playSound(0);
                        // Same price rule as ArenaCallback mode 2, which recomputes the price when
                        // the player confirms.
                        this.diamondCost = this.game.bookData.challengePrice.amount * (this.arenaData.buyCount + 1);

                        DialogBox buyPanel = new DialogBox();
                        ArenaCallback handler = new ArenaCallback();
                        handler.bind(this, 2);
                        Text buyTitle = new Text("购买挑战次数");
                        Text buyText = new Text();
                        buyText.setValue("花费");
                        Text costText = buyText.appendInt(this.diamondCost).concat("钻石");

                        int playerDiamonds2 = this.game.player.resources.getValue(0);
                        // If the player lacks diamonds, the panel has no callback and confirming
                        // buys nothing.
                        if (this.diamondCost > playerDiamonds2) {
                            buyPanel.open(buyTitle, costText.concat("。\n`cff0000钻石不足"), 3, null);
                        } else {
                            buyPanel.open(buyTitle, costText.concat("？"), 3, handler, null);
                        }
                        openRecord = false;
                        break;
                    }
                    default:
                        openRecord = false;
                        break;
                }
                if (openRecord) {
                    this.game.playerStats.playSound(0);
                    // Slot ids map to history indexes, 11 to 0 through 14 to 3. Only slots backed
                    // by a record are made visible.
                    int selectedIndex = layoutHandler - 11;
                    this.selectedRecord = (FightStatus) this.arenaData.history.get(selectedIndex);
                    // Without a payload, the record's fight file is fetched by its id (request
                    // 2013); otherwise the replay opens at once.
                    if (this.selectedRecord.payload == null) {
                        FightResultHandler callback = new FightResultHandler();
                        callback.scene = this;
                        FightStatus record = this.selectedRecord;
                        GameState user = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text section = new Text("arena");
                        Text action = new Text("getfile");
                        ConfigNode params = new ConfigNode();
                        Text idKey = new Text();
                        idKey.setValue("id");
                        params.put(idKey, record.amount);
                        user.stateMachine.sendRequest(user.stateMachine.apiHost, module, section, action, 2013, params, true, true, true, callback);
                    } else {
                        playReplay(this.selectedRecord);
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
    public final void removeSprite(Sprite sprite, Actor handler) {
        Scene.removeSprite(this, sprite, handler);
    }

    /**
     * Deducts the cost locally before sending clearcd (request 2004). lastClearTime is stamped at
     * once, not when the reply arrives. autoFight is passed along on the handler.
     */
    public final void clearCooldown(boolean autoFight) {
        FightResultHandler handler = new FightResultHandler();
        handler.scene = this;
        handler.autoFight = autoFight;
        int cooldown = this.arenaData.getCooldown();
        // The cost is recomputed from the cooldown at this moment, not taken from the dialog.
        this.diamondCost = this.game.bookData.costTable.getArenaCost(cooldown);
        this.game.addDiamonds(0 - this.diamondCost);
        GameState user = GameState.getInstance();
        Text text = new Text("villagecp");
        Text text2 = new Text("arena");
        Text text3 = new Text("clearcd");
        ConfigNode configNode = new ConfigNode();
        configNode.put(new Text("opdate"), user.mapHolder2.currentTime());
        user.stateMachine.sendRequest(user.stateMachine.apiHost, text, text2, text3, 2004, configNode, true, true, true, handler);
        this.arenaData.lastClearTime = this.game.mapHolder2.currentTime();
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /**
     * Must run before the first draw or updateTree, since both read the layout built here. The
     * ArenaData already held by residenceData is reused when present.
     */
    public final void init() {
        this.task = null;
        if (this.game.residenceData.arenaData == null) {
            this.game.residenceData.arenaData = new ArenaData();
        }
        this.arenaData = this.game.residenceData.arenaData;
        this.uiFactory.load(43, -1);
        this.layout = this.uiFactory.createView(43);
        this.layout.refreshSize();
        int x = (this.screenWidth - this.layout.width) / 2;
        int top = (this.screenHeight - this.layout.height) / 2;
        // Centres the window but keeps its top at least 28 pixels down. Example: screen height 320
        // and layout height 300 give a top of 10, raised to 28.
        int y = top < 28 ? 28 : top;
        ButtonView buttonView = (ButtonView) this.layout.nodeAt(16);
        buttonView.text = this.game.npcNameData.getName(3007);
        this.bounds = this.layout.boundsFor(5);
        ImageView2 imageView = (ImageView2) this.layout.nodeAt(9);
        imageView.image = this.game.avatarCache.loadEntry(this.game.player.avatarUrl, imageView.image).getImage();
        MoveAnimation anim = new MoveAnimation();
        // Plays the opening animation from 0 to 255, the reverse of close, and drags the scene to
        // the centred position.
        MoveAnimation.start(anim, this, false, 6, 0, 255);
        Sprite.startDrag(this, anim, x, y, this.layout.width, this.layout.height);
    }

    public final void close() {
        MoveAnimation moveAnimation = new MoveAnimation();
        // Plays the closing animation from 255 to 0, and the parent removes the scene with it.
        MoveAnimation.start(moveAnimation, this, true, 6, 255, 0);
        this.parent.removeSprite(this, moveAnimation);
    }

    public final void updateChallengeCount() {
        // Shows today's remaining challenges on node 22.
        GameLayer controlTimesLabel = (GameLayer) this.layout.nodeAt(22);
        controlTimesLabel.text = new Text("今日还可挑战`cea4d00").appendInt(this.arenaData.challengesLeft).concat("次");
        AnchoredNode purchaseGroup = (AnchoredNode) this.layout.nodeAt(20);
        // The buy group (node 20, also the buy button id) shows only when the current VIP entry
        // allows extra fights.
        if (this.game.vipConfig.getCurrentEntry().addFight) {
            purchaseGroup.visible = true;
        } else {
            purchaseGroup.visible = false;
        }
    }
}
