package app.shop4;

import app.layout.AnchoredNode;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.ordered.KeyedList;
import app.protocol.Callback;
import app.protocol.Response;
import app.shop.ShopItem;

/**
 * 购买页的响应回调：收到 6416 时显示节点 17、18、19，并更新节点 18 的数值。
 */
public final class ShopPacketHandler
        extends Callback {
    public ShopPurchaseScene scene;

    public ShopPacketHandler() {
        // The scene is taken from the static current field, so it must be set before construction.
        this.scene = (ShopPurchaseScene) ShopPacketHandler.current;
    }

    @Override
    public final void setIndex(int index) {
    }

    @Override
    public final void setResponse(Response resp) {
        // Only response 6416 is handled. It reveals nodes 17 to 19 and sets node 18 to the login
        // reward count.
        switch (resp.code) {
            case 6416: { // CMD 6416
                // Until the player picks a row, the pay button pays the first pay point, which the
                // pay description (paydesc) tells of.
                this.scene.pick(0);
                ((ButtonView) this.scene.page.nodeAt(19)).visible = true;
                GameLayer gameLayer = (GameLayer) this.scene.page.nodeAt(18);
                gameLayer.text = this.scene.game.loginRewardData.filterId;
                gameLayer.visible = true;
                ((AnchoredNode) this.scene.page.nodeAt(17)).visible = true;
                // The pay list's rows (nodes 20-22): each pay point's name and price, which a tap
                // picks for the pay button (ShopPurchaseScene.pick).
                KeyedList points = this.scene.game.loginRewardData.catalog;
                for (int i = 0; i < 3; i++) {
                    ButtonView row = (ButtonView) this.scene.page.nodeAt(20 + i);
                    row.visible = i < points.size();
                    if (row.visible) {
                        ShopItem point = (ShopItem) points.get(i);
                        row.text = point.name.concat(" ").concatText(point.priceDesc);
                    }
                }
                break;
            }
        }
    }
}
