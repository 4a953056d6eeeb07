package app.shop4;

import app.GameState;
import app.base.BaseState;
import app.platform.Text;

/**
 * The pay point the player picked in the recharge dialog's pay list (ShopPurchaseScene, from the
 * CMGE pay list 6416), which the dialog's pay button (command 17) hands to the SDK: payAmount the
 * price in yuan, payItem the product's name, channel the pay point's id (the SDK's order number).
 * The list's first pay point is picked when the list arrives, until a row is tapped.
 */
public final class PayStore extends BaseState {
    public Text payAmount = new Text();
    public Text payItem = new Text();
    public String channel;

    /** The server the purchase is made on (the SDK's first pay argument). */
    public final int getCount() {
        return GameState.getInstance().player.serverId.toInt();
    }
}
