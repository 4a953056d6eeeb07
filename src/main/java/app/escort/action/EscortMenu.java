/*
 * Shows the escort selection panel and turns its button presses into escort actions. Each frame
 * draw places the cached layout view at the sprite's global position, and updateTree maps the
 * index returned by panel.processInput to an action: start an escort, open a gem-cost confirmation
 * dialog, show a reward tip or close. The selected NPC is client.escortData.escortRecord.npcId, an
 * index into npcRewards, and refresh() rebuilds the highlights and labels from it.
 * GemRefreshHandler calls back into refresh and setButtons after a confirmation. panel, timeLabel,
 * rewardLabel and the two templates are never assigned here, so they must be set before draw,
 * updateTree or refresh runs.
 */
package app.escort.action;

import app.platform.Arrays;

import app.config.ConfigNode;

import app.GameState;
import app.dialog.DialogBox;
import app.escort.NpcReward;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.tip.TipPopup;
import app.vip.HeroUnit;
import app.village12.EscortHandler;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

public final class EscortMenu extends Sprite {

    /**
     * 来自{@link #ui}缓存
     */
    public AnimationCursor panel;

    /**
     * 所属客户端
     */
    public GameState client = (GameState) current;

    /**
     * {@link #panel}中的文本控件。
     */
    public ButtonView timeLabel, rewardLabel;

    /**
     * 界面中所有元素的定义
     */
    public PageList ui;

    /**
     * 处理模态窗口关闭后的回调动作
     */
    public FinishHandler listener;

    /**
     * 时间显示元素模板
     */
    public Text timeTemplate;

    /**
     * 奖励显示元素模板
     */
    public Text amountTemplate;

    /**
     * Replaces the field initializer's cast of current with the GameState singleton, then builds
     * the layout definitions that update() clears later.
     */
    public EscortMenu() {
        super();
        client = GameState.getInstance();
        ui = client.buildRenderInfo();
    }

    /**
     * 自动将界面收起
     */
    private void playAnimation() {
        // Starts the closing animation and hands it to the parent together with this sprite, so
        // removal is tied to that animation; used after an escort starts and by the close button.
        final MoveAnimation m = new MoveAnimation();
        MoveAnimation.start(m, this, true, 6, 0xFF, 0);
        parent.removeSprite(this, m);
    }

    /**
     * 执行窗口清除工作
     */
    @Override
    public final void update () {
        // Clearing ui drops the layout definitions; a set listener is then told with a null state.
        ui.clear();
        if ( listener != null )
            listener.detach(null);
    }

    @Override
    public final Sprite findChild(Text name, boolean direct) {
        // Always null, so lookups by name never find anything inside this menu.
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        // Same node bounds that updateTree uses to anchor reward tips.
        return this.panel.boundsFor(index);
    }

    @Override
    public final void addChild(Actor actor) {
        // Actors are queued through addPending rather than attached at once.
        addPending(this, actor);
    }

    @Override
    public final void draw(Painter g) {
        // Offsets are refreshed on every draw, so the panel follows the sprite when it moves;
        // coordinates are cut to short.
        panel.offsetX = (short) getGlobalX(this);
        panel.offsetY = (short) getGlobalY(this);
        panel.scale = Painter.multiplyColor(
                zOrder, this.alpha);
        panel.draw(g);
    }

    /**
     * 设置刷新按钮与召唤按钮是否显示
     * @param thely 刷新按钮是否显示
     * @param button 召唤按钮是否显示(仅在已解锁时生效)
     */
    public final void setButtons(boolean thely, boolean button) {
        ((app.layout.AnchoredNode) panel.nodeAt(
                15)).visible = thely;
        // Node 15 is the refresh button and node 24 the summon button. Summon is shown only when
        // both the argument and the current VIP entry's buyNpcEscort are true, so setButtons(true,
        // true) still hides it without that flag.
        final HeroUnit c =client. vipConfig.getCurrentEntry();
        final app.layout.AnchoredNode n = (AnchoredNode) panel.nodeAt(24);
        if (c.buyNpcEscort) {
            n.visible = button;
        } else {
            n.visible = false;
        }
    }

    @Override
    public final void updateTree() {
        // The returned value is a node index of the layout: 11 starts an escort, 15 refreshes, 24
        // summons, 25 closes, and 14, 21, 22, 23 and 26 show reward tips.
        int indexOfSelection = panel.processInput();
        switch (indexOfSelection) {
            case 11: {
                // While the active flag is set, the press is refused: sound 13 plays, the manor
                // view is rebuilt and no escort data changes. Cases 15 and 24 and
                // GemRefreshHandler use the same guard.
                if (client.hasActiveFlag()) {
                    client.playerStats.playSound(13);
                    // 刷新上层UI界面
                    client.stateMachine.buildingHandler.refreshManorByDay();
                    break;
                }
                // getFarmPoints is the multiplier for the reward and is also stored as the
                // record's level.
                final int indexOfParameter = client.getFarmPoints();
                client.playerStats.playSound(0);
                final int recordsOfPanel =
                        client.mapHolder2.currentTime();
                // 当前选中NPC显示索引
                indexOfSelection = client.escortData.escortRecord.npcId;
                // 获取当前NPC
                final NpcReward stampOfRecord =
                        (NpcReward) client.escortData.npcRewards.get(
                                indexOfSelection);
                // 运镖所得金币不低于该NPC的最低金额
                final int f = stampOfRecord.baseMoney *
                        indexOfParameter;
                // The reward is the larger of baseMoney times the multiplier and minMoney; for
                // example baseMoney 50 and multiplier 12 give 600, and a minMoney of 800 raises it
                // to 800.
                final int price = Arrays.max(f,
                        stampOfRecord.minMoney);
                // 累加当天运镖次数
                client.escortData.escortTimes++;
                client.escortData.escortRecord.money = price;
                client.escortData.escortRecord.npcId = stampOfRecord.index;
                client.escortData.escortRecord.reputation = stampOfRecord.reputation;
                // The deadline is the current map time plus the NPC's duration, with the same time
                // value sent below as opdate.
                client.escortData.escortRecord.escortDateline = stampOfRecord.duration + recordsOfPanel;
                client.escortData.escortRecord.loadNpc();
                // The player's name, avatar and uid are copied in; EscortDialog later finds the
                // player's own entry in escortList by this uid.
                client.escortData.escortRecord.name = client.player.name;
                client.escortData.escortRecord.avatar = client.player.avatarUrl;
                client.escortData.escortRecord.uid = client.player.uid;
                client.escortData.escortRecord.level = indexOfParameter;
                client.escortData.escortRecord.robbedTimes = 0;
                // 加入进行中的运镖列表
                client.escortData.escortList.add(client.escortData.escortRecord);
                final EscortHandler data = client.stateMachine.sceneHandler;
                final int money = client.escortData.escortRecord.money;
                final int amntOfFame = client.escortData.escortRecord.reputation;
                final int timeSpent = stampOfRecord.duration;
                final int serialNumberOfNpc = stampOfRecord.index;
                final GameState rs = GameState.getInstance();
                // Builds a villagecp/escort/escort request with code 6602 and no callback; a
                // single key object is set and put once for each of the five parameters.
                final Text cmd = new Text("villagecp");
                final Text module = new Text("escort");
                final Text action = new Text("escort");
                final ConfigNode params = new ConfigNode();
                final Text key = new Text();
                key.setValue("opdate");
                params.put(key, recordsOfPanel);
                key.setValue("duration");
                params.put(key, timeSpent);
                key.setValue("NPCId");
                params.put(key, serialNumberOfNpc);
                key.setValue("Amt");
                params.put(key, money);
                key.setValue("reputation");
                params.put(key, amntOfFame);
                rs.stateMachine.sendRequest(rs.stateMachine.apiHost, cmd, module, action, 6602, params, true, true, false,
                        null);
                // 日常任务计数加1
                client.dailyTargetData.addProgress(client.dailyTargetData.escortTask, 1);
                // The menu closes right after the request; it does not wait for a server reply.
                playAnimation();
                break;
            }
            case 15: {
                if (client.hasActiveFlag()) {
                    client.playerStats.playSound(13);
                    client.stateMachine.buildingHandler.refreshManorByDay();
                    break;
                }
                client.playerStats.playSound(0);
                // 钻石刷新确认对话框的处理器
                final GemRefreshHandler g = new GemRefreshHandler();
                g.setMenuAndMode(this, GemRefreshHandler.MODE_REFRESH_THIEF);
                // 本次刷新所需钻石
                final int a = client.escortData.npcRefreshConfig.getCost(client.escortData.refreshTimes);
                final Text c = Text.fromInt(a);
                Text z = new Text("是否花费$0钻石刷新镖银");
                z = z.replaceAll(client.tokenDollar0, c);
                final DialogBox dlg = new DialogBox();
                dlg.open(new Text("刷新镖银"), z, 6, g, null);
                break;
            }
            case 24: {
                if (client.hasActiveFlag()) {
                    client.playerStats.playSound(13);
                    client.stateMachine.buildingHandler.refreshManorByDay();
                    break;
                }
                client.playerStats.playSound(0);
                Text r = new Text("召唤$0");
                // Summoning always targets the last NPC, index size - 1, at the fixed
                // fbPriceHighNpc price.
                final int m = client.escortData.npcRewards.size() - 1;
                final Text n = ((NpcReward) client.escortData.npcRewards.get(m)).getDescription();
                r = r.replaceAll(client.tokenDollar0, n);
                final Text f = r;
                // The title uses the name as $0, while the body puts the name in $1 before putting
                // the price in $0.
                r = new Text("花费$0钻石召唤$1。");
                r = r.replaceAll(client.tokenDollar1, n);
                final int s = client.escortData.npcRefreshConfig.fbPriceHighNpc;
                Text k = Text.fromInt(s);
                r = r.replaceAll(client.tokenDollar0, k);
                final Text t = r;
                // 召唤确认对话框
                final GemRefreshHandler t1 = new GemRefreshHandler();
                t1.setMenuAndMode(this, GemRefreshHandler.MODE_REFRESH_GEM);
                final DialogBox z1 = new DialogBox();
                z1.open(f, t, 6, t1, null);
                break;
            }
            case 14:
            case 21:
            case 22:
            case 23:
            case 26: {
                // 弹出对应NPC的奖励提示
                int r1 = 0;
                switch (indexOfSelection) {
                    case 21: r1 = 1; break;
                    case 22: r1 = 2; break;
                    case 23: r1 = 3; break;
                    case 26: r1 = 4; break;
                }
                final int indexOfParameter1 = client.getFarmPoints();
                final NpcReward stampOfRecord = (NpcReward) client.escortData.npcRewards.get(r1);
                final int price1 = stampOfRecord.baseMoney*
                        indexOfParameter1;
                // Same reward formula as starting an escort and refresh(), so the tip shows what
                // that NPC would pay now.
                final int minCoin = Arrays.max(price1, stampOfRecord.minMoney);
                final int fame = stampOfRecord.reputation;
                Text l = new Text("押镖奖励$0金币 $1声望");
                final Text y = Text.fromInt(minCoin);
                Text y1 = Text.fromInt(fame);
                l = l.replaceAll(client.tokenDollar0, y);
                l = l.replaceAll(client.tokenDollar1, y1);
                // The tip is anchored to the bounds of the pressed node and is limited to the
                // screen width.
                final Rect2 uu = this.panel.boundsFor(
                        indexOfSelection);
                final TipPopup tt = new TipPopup();
                tt.placePopup(l, uu.x, uu.y, uu.width, uu.height, 16,
                        screenWidth);
                // The tip's timer is set to 90.
                tt.timer = 90;
                break;
            }
            case 25:
                // The close button has no active-flag guard; it only plays a sound and closes.
                client.playerStats.playSound(0);
                playAnimation();
                break;
        }
    }

    @Override
    public final boolean isBusy() {
        // The menu counts as busy while it has children, such as pending actors.
        return hasChildren(this);
    }

    /**
     * 将配置数据与用户数据重填到界面中。
     */
    public final void refresh() {
        // NPC选项控件
        final ObjectList nps = new ObjectList();
        // Layout nodes 1 to 5 are the NPC option slots; the loop below reads this list by reward
        // index.
        nps.add((app.layout.AnchoredNode) panel.nodeAt(1));
        nps.add((app.layout.AnchoredNode) panel.nodeAt(2));
        nps.add((app.layout.AnchoredNode) panel.nodeAt(3));
        nps.add((app.layout.AnchoredNode) panel.nodeAt(4));
        nps.add((app.layout.AnchoredNode) panel.nodeAt(5));
        // 已是最后一个NPC时隐藏刷新与召唤按钮
        final int count = client.escortData.npcRewards.size();
        final int lastSerialNumberOfNpc = client.escortData.escortRecord.npcId;
        // When the last NPC is already selected, refresh and summon are both hidden. Otherwise
        // both are requested, and summon still depends on the VIP check in setButtons.
        if (lastSerialNumberOfNpc == count - 1) {
            setButtons(false, false);
        } else {
            setButtons(true, true);
        }
        // 重设默认选定的NPC。
        for (int i = 0; i < count; i++) {
            final app.layout.AnchoredNode a = (app.layout.AnchoredNode) nps.get(i);
            // alternateMode marks only the slot whose index equals the selected npcId and clears
            // all the others.
            if (i == lastSerialNumberOfNpc) {
                a.alternateMode = true;
            } else {
                a.alternateMode = false;
            }
        }
        // 当前选中NPC
        final NpcReward np = (NpcReward) client.escortData.npcRewards.get(lastSerialNumberOfNpc);
        // 设置用时界面
        final Text timeText = Text.formatTime(np.duration);
        this.timeLabel.text = timeTemplate.replaceAll(
                client.tokenDollar0, timeText);
        // 奖励数值
        final Text i = Text.fromInt(
                Arrays.max(client.getFarmPoints() * np.baseMoney,
                        np.minMoney));
        // amountTemplate takes the computed gold in $0, and its result takes the reputation in $1.
        final Text j = amountTemplate.replaceAll(
                client.tokenDollar0, i);
        final Text objAmntOfFame = Text.fromInt(np.reputation);
        rewardLabel.text = j.replaceAll(
                client.tokenDollar1, objAmntOfFame);
    }

}
