/*
 * Handles both steps of buying spirit balls from the VillageScreen list. In mode 1 it is the
 * list's item handler: it receives the tapped PriceEntry, checks the price against the player's
 * diamonds, and opens a confirmation dialog backed by a new instance in mode 2. When the
 * confirmation arrives, mode 2 reads the list's selected entry, adds its num as mana, subtracts
 * its price from farm points, and sends a monBall request to the server. init must run before
 * detach, because both modes read owner.
 */
package app.village8;

import app.config.ConfigNode;

import app.GameState;

import app.base.BaseState;


import app.dialog.DialogBox;
import app.dialog.MenuPanel;

import app.platform.Text;

import app.shop2.PriceEntry;

import app.village12.ExpendSender;

import sprite.FinishHandler;

public final class SpiritBallPurchase extends FinishHandler {
    public int mode;
    public VillageScreen owner = (VillageScreen) current;

    public final void init(VillageScreen owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void detach(BaseState node2) {
        switch (mode) {
            case 1: {
                // In mode 1, node2 must be a PriceEntry, namely the tapped row's data.
                PriceEntry data = (PriceEntry) node2;
                int diamond = owner.game.player.resources.getValue(0);
                // A price equal to the balance proceeds to the confirmation dialog.
                if (data.fbPrice > diamond) {
                    new MenuPanel().openAt(new Text("钻石不足。"), 1, null);
                } else {
                    // 购买确认
                    SpiritBallPurchase handler = new SpiritBallPurchase();
                    handler.init(owner, 2);
                    GameState game = GameState.getInstance();
                    Text message = new Text("消费$0钻石购买$1精灵球，是否继续？");
                    message = message.replaceAll(game.tokenDollar0, Text.fromInt(data.fbPrice));
                    message = message.replaceAll(game.tokenDollar1, Text.fromInt(data.num));

                    DialogBox box = new DialogBox();
                    box.open(new Text("购买精灵球"), message, 6, handler, null);
                }
            }
            break;
            case 2: {
                // Mode 2 does not use node2. It reads the entry at battle.selectedIndex again, so
                // the list selection must still match the row that was confirmed.
                PriceEntry data = (PriceEntry) owner.battle.adapter.get(owner.battle.selectedIndex);
                GameState game = GameState.getInstance();
                game.addMana(data.num);
                // The price is negated. For example, fbPrice 30 calls addFarmPoints(-30).
                game.addFarmPoints(0 - data.fbPrice);

                ExpendSender stats = game.stateMachine.storeHandler;
                int num = data.num;
                int price = data.fbPrice;

                // 通知服务器本次购买
                GameState session = GameState.getInstance();
                Text module = new Text("villagecp");
                Text category = new Text("user");
                Text action = new Text("monBall");
                ConfigNode params = new ConfigNode();
                Text key = new Text();
                key.setValue("income");
                // The request carries the quantity as "income" and the price as "FBAmt".
                params.put(key, num);
                key.setValue("FBAmt");
                params.put(key, price);
                session.stateMachine.sendRequest(session.stateMachine.apiHost, module, category, action, 6502, params, true, true, true, null);
            }
            break;
        }
    }

}
