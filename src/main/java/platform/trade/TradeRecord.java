package platform.trade;

import app.base.BaseState;
import app.platform.Text;

/**
 * One product as the store describes it (event 12 carries a list of them): key is the product id
 * of the shop catalog, price the amount in the store's currency, priceDesc its display text.
 */
public final class TradeRecord extends BaseState {
    public Text key;
    public Text name;
    public Text description;
    public Text priceDesc;
    public int price;
}
