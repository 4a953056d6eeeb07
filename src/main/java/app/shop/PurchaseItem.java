package app.shop;

import app.platform.Text;

import app.base.BaseState;

/**
 * index is the source array position; priceDesc holds the config "price" text.
 */
public final class PurchaseItem extends BaseState {
    public int index;
    public Text id;
    public Text name = new Text();
    public Text desc = new Text();
    public int fbMoney;
    public Text priceDesc;
    /** The store's amount for the product (event 12's TradeRecord.price); the catalog gives only priceDesc. */
    public int price;
    public Text extraText = new Text();
}
