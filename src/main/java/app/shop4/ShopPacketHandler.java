package app.shop4;

import app.layout.AnchoredNode;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.protocol.Callback;
import app.protocol.Response;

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
                ((ButtonView) this.scene.page.nodeAt(19)).visible = true;
                GameLayer gameLayer = (GameLayer) this.scene.page.nodeAt(18);
                gameLayer.text = this.scene.game.loginRewardData.filterId;
                gameLayer.visible = true;
                ((AnchoredNode) this.scene.page.nodeAt(17)).visible = true;
                break;
            }
        }
    }
}
