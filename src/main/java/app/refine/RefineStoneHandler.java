/*
 * Receives the result of the refine-stone purchase confirmation dialog opened by
 * RefineStoneScreen. Only mode 2 acts, and every other mode does nothing. Mode 2 credits the
 * owner's stoneCost to item 900 in vipGiftData and then sends a buyRefineStone request to the
 * server with that count as "num". It depends on the owner's stoneCost still holding the value
 * that purchaseRefineStone set before the dialog opened.
 */
package app.refine;

import app.config.ConfigNode;

import app.GameState;

import app.base.BaseState;


import app.platform.Text;

import app.village12.FBMoneyHandler;

import sprite.FinishHandler;

public final class RefineStoneHandler extends FinishHandler {
    public int mode;
    public RefineStoneScreen owner = (RefineStoneScreen) current;

    @Override
    public final void detach(BaseState node2) {
        switch (mode) {
            case 2: {
                RefineStoneScreen owner = this.owner;
                // The local count is raised first so that the screen's next draw already shows the
                // new total.
                owner.game.vipGiftData.addItem(900, owner.stoneCost);
                FBMoneyHandler sh = owner.game.stateMachine.giftHandler;
                int count = owner.stoneCost;

                // 通知服务器本次购买
                GameState session = GameState.getInstance();
                Text module = new Text("villagecp");
                Text category = new Text("artifacts");
                Text action = new Text("buyRefineStone");
                ConfigNode params = new ConfigNode();
                Text key = new Text();
                key.setValue("num");
                // The quantity sent is the same stoneCost that was credited above.
                params.put(key, count);
                session.stateMachine.sendRequest(session.stateMachine.apiHost, module, category, action, 7305, params, true, true, true, null);
                break;
            }
        }
    }
}
