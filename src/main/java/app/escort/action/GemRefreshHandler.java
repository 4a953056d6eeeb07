/*
 * Runs when an EscortMenu confirmation dialog finishes and carries out the paid action for its
 * mode. Refresh mode charges the cost for the current refresh count and sends a refresh request
 * whose reply, through EscortResultHandler, decides the new NPC. Summon mode charges a fixed
 * price, selects the last NPC locally, refreshes the menu and sends the request with no callback.
 * setMenuAndMode must be called before the dialog closes, because detach reads menu and mode.
 */
package app.escort.action;

import app.GameState;
import app.base.BaseState;
import app.dialog.MenuPanel;
import app.escort.NpcReward;
import app.platform.Text;
import app.village12.EscortHandler;
import sprite.FinishHandler;

/**
 * 钻石刷新镖银处理器。
 */
public final class GemRefreshHandler extends FinishHandler {

    public EscortMenu menu;

    // 刷新镖银模式
    static final int MODE_REFRESH_THIEF = 0;

    // 召唤模式
    static final int MODE_REFRESH_GEM = 1;

    /**
     * 刷新操作模式
     */
    public int mode;

    public GemRefreshHandler() {
        super();
        // The menu cast from current is replaced by setMenuAndMode.
        menu = (EscortMenu) current;
    }

    @Override
    public final void detach (final BaseState state) {
        switch (this.mode) {
        case MODE_REFRESH_THIEF: {
            // 主客户端
            final GameState rs = menu.client;
            if (rs.hasActiveFlag()) {
                rs.stateMachine.buildingHandler.refreshManorByDay();
                break;
            }
            // 本次刷新所需钻石。
            final int priceOfAmount = rs.escortData.npcRefreshConfig.getCost(rs.escortData.refreshTimes);
            // 钻石不足时无法刷新。
            if (rs.player.resources.getValue(0) <
                    priceOfAmount) {
                // 当钻石不足时，弹出提示横幅。
                final MenuPanel p = new MenuPanel();
                p.openAt(new Text("钻石不足"), 1, null);
                return;
            }
            // 记录刷新次数。
            rs.escortData.refreshTimes++;
            // 从玩家中扣除相应钻石
            final int cost = priceOfAmount;
            // The cost is charged by passing its negative to addFarmPoints.
            rs.addFarmPoints(0 - cost);
            // 当前选中NPC。
            final int support = rs.escortData.escortRecord.npcId;
            final NpcReward npcRewards = (NpcReward) rs.escortData.npcRewards.
                    get(support);
            // 发送钻石刷新NPC请求数据给服务器。
            final EscortHandler handler = rs.stateMachine.sceneHandler;
            // The result handler is bound to this menu so that its 6601 reply refreshes the same
            // panel; the NPC change waits for that reply.
            final EscortResultHandler res = new EscortResultHandler();
            res.menu = menu;
            handler.sendRefreshNPC(res, cost, npcRewards.index);
            break;
        }
        // Summon mode updates the selection and redraws at once instead of waiting for a reply,
        // because its request carries a null callback.
        case MODE_REFRESH_GEM: {
            final GameState client = menu.client;
            if (client.hasActiveFlag()) {
                client.stateMachine.buildingHandler.refreshManorByDay();
                break;
            }
            final int m1 = client.escortData.npcRefreshConfig.fbPriceHighNpc;
            if (client.player.resources.getValue(0) < m1) {
                // 当钻石不足时，弹出提示横幅。
                final MenuPanel p = new MenuPanel();
                p.openAt(new Text("钻石不足"), 1, null);
                return;
            }
            // 直接选中最后一个NPC
            client.escortData.refreshTimes++;
            final int mozi = client.escortData.npcRewards.size();
            // Summoning selects the last NPC, index size - 1, whatever was selected before.
            client.escortData.escortRecord.npcId = mozi - 1;
            // 扣除对应钻石额度。
            client.addFarmPoints(0 - m1);
            // 更新客户端页面展示
            menu.refresh();
            // 当前选中NPC。
            final int last = client.escortData.escortRecord.npcId;
            final NpcReward rewards = (NpcReward) client.escortData.npcRewards.
                    get(last);
            // 发送请求给服务器，不需要回调。
            final EscortHandler h1 = client.stateMachine.sceneHandler;
            h1.sendRefreshNPC(null, m1, rewards.index);
            break;
        }
        }
    }

    /**
     * 设定运镖菜单与刷新模式。
     * @param menu 运镖菜单
     * @param mode 刷新模式({@link #MODE_REFRESH_THIEF}或{@link #MODE_REFRESH_GEM})
     */
    public final void setMenuAndMode(EscortMenu menu, int mode) {
        this.menu = menu;
        this.mode = mode;
    }

}
