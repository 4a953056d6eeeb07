/*
 * Confirms the purchase of one more storage slot. It prices the slot from the current capacity
 * held in resource 17 and the vipGiftData fields. If resource 0 covers the price, it charges it,
 * raises the capacity by one, reports the purchase to the server and rebuilds the market slots.
 */
package app.shop3;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Text;

import app.base.BaseState;
import app.dialog.DialogBox;
import sprite.FinishHandler;

public final class BuyKnapsackAction extends FinishHandler {
    public MarketScene market;

    public BuyKnapsackAction() {
        market = (MarketScene) current;
    }

    @Override
    public final void detach(BaseState parent) {
        GameState gs = GameState.getInstance();
        int capacity = gs.player.resources.getValue(17);
        // The price grows linearly past count and is then clamped between vipGiftData.capacity and
        // level; for example capacity 12, count 10, limit 5 and a capacity field of 20 give
        // (12-10)*5+20 = 30. SlotClickHandler shows the same formula, so change both together.
        int cost = (capacity - gs.vipGiftData.count) * gs.vipGiftData.limit + gs.vipGiftData.capacity;
        if (cost > gs.vipGiftData.level) {
            cost = gs.vipGiftData.level;
        } else if (cost < gs.vipGiftData.capacity) {
            cost = gs.vipGiftData.capacity;
        }
        // When the balance is short, a dialog shows the cost and no balance or capacity changes.
        if (gs.player.resources.getValue(0) < cost) {
            gs.playerStats.playSound(13);
            new DialogBox().open(new Text("钻石不足"), new Text("需要").concatText(Text.fromInt(cost)).concatText(new Text("钻石")), 6, null);
        } else {
            gs.playerStats.playSound(0);
            // The charge is applied as a negative amount before the new capacity is stored.
            gs.addFarmPoints(0 - cost);
            capacity++;
            gs.player.resources.setValue(17, capacity);
            gs = GameState.getInstance();
            Text module = new Text("villagecp");
            Text service = new Text("user");
            Text action = new Text("buyStuffKnapsack");
            ConfigNode params = new ConfigNode();
            Text key = new Text();
            key.setValue("FBAmt");
            params.put(key, cost);
            gs.stateMachine.sendRequest(gs.stateMachine.apiHost, module, service, action, 6701, params,
                    true, true, true, null);
            // Rebuilding the slots adds one empty slot and moves the buy slot to the new capacity
            // index.
            market.refreshSlots();
        }
    }
}
